/*
 * Rebuilds the product widget's item list in the background. doWork injects the repositories and
 * records the uptime. createItems then fills up to ten slots, from favorites, personal top sellers
 * and, only when both added nothing, server top sellers taken from the cached category tree.
 * performProductsUpdate drops non-server items that have no cart product, persists the list
 * through AppWidgetItemPeer, stores each item's cart product JSON and price, and refreshes the
 * widget. The item list, slot counter and stored favorites and top sellers are shared fields, so
 * createItems must run before performProductsUpdate.
 */
package de.rendavia.mticket.services.widget

import android.content.Context
import android.os.SystemClock
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.gson.Gson
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.buyticket.dashboard.topseller.TopSellerRepository
import de.rendavia.mticket.buyticket.favorite.FavoriteRepository
import de.rendavia.mticket.buyticket.product.ProductRepositoryWrapperImpl
import de.rendavia.mticket.common.GsonUtils
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.model.SummaryResult
import de.rendavia.mticket.model.cartprice.CartProduct
import de.rendavia.mticket.model.product.BaseFavorite
import de.rendavia.mticket.model.product.BasePersonalTopSeller
import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.product.ProductIdentifier
import de.rendavia.mticket.model.product.category_tree.CategoryTreeHelper
import de.rendavia.mticket.model.product.category_tree.app_models.CategoryIdentifier
import de.rendavia.mticket.model.widget.AppWidgetItem
import de.rendavia.mticket.request.product.ProductEndpointResponse
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey
import de.rendavia.mticket.sharedprefs.SharedPrefs
import de.rendavia.mticket.sharedprefs.SharedPrefsWrapper
import javax.inject.Inject

/**
 * Asynchronous worker to load products data.
 */
class ProductsWidgetUpdateWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    private val tag = "ProductsWidgetUpdateWorker"

    /**
     * Upper bound on widget slots; mPos is checked against it after each add.
     */
    private val maxItems = 10

    @Inject
    lateinit var mFavoriteRepository: FavoriteRepository

    @Inject
    lateinit var mTopSellerRepository: TopSellerRepository

    @Inject
    lateinit var sharedPrefs: SharedPrefsWrapper

    /**
     * Kept from createItems so getCartProductByPos can map favorite items back to their cart
     * products.
     */
    private var mFavorites: List<BaseFavorite> = ArrayList()
    private var mPersonalTopSellers: MutableList<BasePersonalTopSeller> = ArrayList()
    private val mWidgetItems: MutableList<AppWidgetItem> = ArrayList()

    private lateinit var mItemPeer: AppWidgetItemPeer
    /**
     * Next free slot; it is also written into each new item as its position.
     */
    private var mPos = 0

    /**
     * @return success
     */
    override suspend fun doWork(): Result {
        // Injection must come first, because the lateinit repositories and prefs are used below.
        MainComponentLocator.getMainComponent(applicationContext).inject(this@ProductsWidgetUpdateWorker)

        LogCat.v(tag, "doWork()")

        // The peer must exist before performProductsUpdate deletes, replaces or inserts items.
        mItemPeer = AppWidgetItemPeer(applicationContext)

        // remember the uptime of this update
        sharedPrefs.putLongPreference(MobileShopPrefKey.WIDGET_UPDATE_UPTIME, SystemClock.uptimeMillis())

        // Fills mWidgetItems, mFavorites and mPersonalTopSellers, which performProductsUpdate
        // reads afterwards.
        createItems()

        // start or continue actual update of products
        performProductsUpdate()
        return Result.success()
    }

    private suspend fun createItems() {
        val favorites = mFavoriteRepository.getAll()

        // Becomes false as soon as any favorite or personal top seller is added, so server top
        // sellers are used only when both sources contributed nothing.
        var canFillWithServer = true
        mPos = 0 // to count mPos this depends on local state

        if (BackendManager.getActiveBackend().hasFeatureFavorites()) {
            for (favorite in favorites) {
                val likelyCartProduct = SummaryResult.fromBaseFavorite(favorite)
                val summaryString: String? = likelyCartProduct?.summaryString

                // type 2: favorite
                mWidgetItems.add(AppWidgetItem(-1, mPos, 0, 2, favorite.favoriteId.toString(), null, favorite.favoriteName, summaryString))

                // check if we have not filled enough
                if (++mPos >= maxItems) {
                    // if we have enough here we dont have to get anything else
                    canFillWithServer = false
                    break
                }
                canFillWithServer = false
            }
        }

        if (mPos < maxItems) {
            if (BackendManager.getActiveBackend().hasFeaturePersonalTopseller()) {
                // Fetched only while slots remain after favorites.
                val topSellers = mTopSellerRepository.getTopThree()
                for (topSeller in topSellers) {
                    // type 3: personal topseller
                    mWidgetItems.add(
                        AppWidgetItem(
                            -1, mPos, 0, 3, topSeller.personalTopSellerId.toString(), null,
                            topSeller.personalTopSellerName, topSeller.personalTopSellerTicketDescription
                        )
                    )

                    if (++mPos >= maxItems) {
                        canFillWithServer = false
                        break
                    }
                    canFillWithServer = false
                }
                // All fetched top sellers are kept, including any past the cut-off, so later
                // lookups by id still find them.
                mPersonalTopSellers.addAll(topSellers)
            }
        }

        // fill the remaining slots with the server topsellers
        if (mPos < maxItems && canFillWithServer) {
            fillServerTopSellers()
        }

        // Assigned after filling, so lookups use the same list that produced the favorite items.
        mFavorites = favorites
    }

    private fun getServerTopSellerProductIdentifier(): List<ProductIdentifier> {
        // If Gson returns null for the cached category tree, no identifiers are returned and no
        // server top sellers are added.
        val productsResponse: ProductEndpointResponse =
            GsonUtils.getGson().fromJson<ProductEndpointResponse>(
                SharedPrefs.readString(applicationContext, MobileShopPrefKey.CATEGORIES_TREE, ""),
                ProductEndpointResponse::class.java
            ) ?: return ArrayList()

        // Takes the tree level under the topseller/tickeos category and collects every product
        // identifier below it.
        val categoryIdentifiers = CategoryTreeHelper.getTreeLevel(
            productsResponse.categoryTree, CategoryIdentifier("topseller", "tickeos")
        )
        return CategoryTreeHelper.getAllProductIdentifiersFromTree(categoryIdentifiers)
    }

    /**
     * Updates products to be displayed on widget
     *
     * @return always `false`
     */
    private fun performProductsUpdate(): Boolean {
        // With no items, stored rows are cleared and the widget is still refreshed so it shows the
        // empty state.
        if (mWidgetItems.isEmpty()) {
            // remove any items from the current database
            // nothing else to be done if we dont have any items
            mItemPeer.deleteAll(null, true)
            updateList()
            return false
        }

        // iterate positions and check if they are cartproducts
        var i = 0
        // A manual index lets removal step back. For example, with a favorite lacking a cart
        // product at index 0 and a server item at index 1, removing index 0 turns i into -1, then
        // 0, so the shifted server item is checked next.
        while (i < mWidgetItems.size) {
            if (getCartProductByPos(i) == null) {
                // type 1: server topseller
                if (mWidgetItems[i].type != 1) {
                    // Only server top sellers (type 1) may stay without a cart product.
                    mWidgetItems.removeAt(i)
                    --i
                }
                // otherwise we cant change it to a cart product
            }
            i++
        }

        // persist this list
        mItemPeer.replaceList(mWidgetItems)

        // and now perform the fill
        val size: Int = mWidgetItems.size
        // updateItem always returns true, so every item is processed.
        for (i in 0 until size) {
            if (!updateItem(i, mWidgetItems[i])) {
                break
            }
        }

        // in the end always update the list
        updateList()

        return false
    }

    private fun getCartProductByPos(pos: Int): CartProduct? {
        val item: AppWidgetItem = mWidgetItems[pos]
        var cartProduct: CartProduct? = null
        // Items are matched by id; if ids repeat, the last match wins.
        if (item.type == 2) {
            for (favorite in mFavorites) {
                if (favorite.favoriteId == item.favoriteId) {
                    cartProduct = favorite.cartProduct
                }
            }
        } else if (item.type == 3) {
            for (topSeller in mPersonalTopSellers) {
                if (topSeller.personalTopSellerId == item.personalTopSellerId) {
                    val ticketAction = topSeller.ticketAction
                    if (ticketAction != null) {
                        cartProduct = ticketAction.cartProduct
                    } else {
                        cartProduct = null
                    }
                }
            }
        }
        return cartProduct
    }

    private fun updateList() {
        ProductsAppWidgetProvider.refreshProductsList(applicationContext)
    }

    private fun updateItem(pos: Int, item: AppWidgetItem): Boolean {
        val gson: Gson = GsonUtils.getGson()
        val cartProduct: CartProduct? = getCartProductByPos(pos)

        // Server top sellers have no cart product here, so their data string is the JSON for null.
        val dataString: String = gson.toJson(cartProduct, CartProduct::class.java)
        item.dataString = dataString
        // The price is set only when present; otherwise the item keeps whatever price it already
        // had.
        if (cartProduct?.price != null) {
            item.price = cartProduct.price.toString()
        }

        mItemPeer.insert(item)
        return true
    }

    private fun fillServerTopSellers() {
        // Runs only when nothing was added earlier, so numbering starts at slot 0 and stops at
        // maxItems.
        ProductRepositoryWrapperImpl(applicationContext).getProductsByIdentifierList(getServerTopSellerProductIdentifier()) { topSellers: List<BaseProduct> ->
            for (topSeller in topSellers) {
                // type 1: server topseller
                mWidgetItems.add(
                    AppWidgetItem(
                        -1, mPos, 0, 1, topSeller.productIdentifier.serializedJsonString, null,
                        topSeller.ticketName, topSeller.ticketDescription
                    )
                )

                if (++mPos >= maxItems) {
                    break
                }
            }
        }
    }

    companion object {
        /**
         * Built from the class name to give the action and extra key a unique prefix.
         */
        @JvmStatic
        val ACTION_STATE_CHANGE: String =
            ProductsWidgetUpdateWorker::class.java.name + ".STATE_CHANGE"
        @JvmStatic
        val EXTRA_WIDGET_TYPE: String =
            ProductsWidgetUpdateWorker::class.java.name + ".WIDGET_TYPE"

        /**
         * Enqueues the widget update as unique work, keeping an already pending one.
         */
        fun scheduleWork(context: Context) {
            // With KEEP, an already pending or running request under this name stays in place and
            // the new one is dropped.
            val workRequest = OneTimeWorkRequest.Builder(ProductsWidgetUpdateWorker::class.java)
                .build()
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    ProductsWidgetUpdateWorker::class.java.name,
                    ExistingWorkPolicy.KEEP,
                    workRequest
                )
        }
    }
}
