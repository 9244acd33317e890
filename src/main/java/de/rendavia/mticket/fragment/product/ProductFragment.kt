/*
 * Shows one product and sells it. The product and its cart are resolved off the main thread, then
 * the backend prices the cart for the chosen quantity. Only after both succeed are cartProduct and
 * price set, which makes setupNavigation offer the buy button. Buying runs the payment first. Only
 * a completed payment sends the order, which runs in the component's scope so it outlives the
 * screen; its result reaches the purchase event listeners.
 */
package de.rendavia.mticket.fragment.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import de.rendavia.mobileservice.buy.dto.BuyRequestDto
import de.rendavia.mobileservice.cartPrice.dto.CartPriceRequestDto
import de.rendavia.mobileservice.cartPrice.dto.CartPriceResponseDto
import de.rendavia.mticket.BaseFragment
import de.rendavia.mticket.TickeosLibrary
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.model.cartprice.CartProduct
import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.product.ProductIdentifier
import de.rendavia.mticket.payment.PaymentAccessor
import de.tickeos.mobile.android.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A product of the shop, named by a product preset (the host app's product data) or by a stored
 * product: its name, the price the backend gives for the cart, and its purchase. A purchase is
 * paid first; once paid, the order is sent, and the purchase event listeners are told either way.
 */
class ProductFragment : BaseFragment() {

    /**
     * Created on first use, after the fragment is attached, and kept for the fragment's lifetime.
     */
    private val component by lazy { MainComponentLocator.getMainComponent(requireContext()) }

    /**
     * Set together with price only after a successful price request; until then setupNavigation
     * shows no button.
     */
    private var cartProduct: CartProduct? = null

    private var price: CartPriceResponseDto? = null

    private lateinit var status: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.eos_ms_fragment_product, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        status = view.requireViewById(R.id.eos_ms_product_status)
        val arguments = initArguments()
        // Without a quantity argument, one item is priced; buy() reads it the same way, so the
        // order matches the price.
        val quantity = arguments.getInt(ARG_QUANTITY, 1)
        viewLifecycleOwner.lifecycleScope.launch {
            val (product, cart) = withContext(component.coDispatchers.io) { match(arguments) }
            // A missing product, or a preset that cannot be bought now, ends here with no price
            // request and no buy button.
            if (product == null || cart == null) {
                status.setText(R.string.eos_ms_product_not_available)
                return@launch
            }
            // Products without a name are shown by their product id.
            view.requireViewById<TextView>(R.id.eos_ms_product_name).text = product.name ?: product.productIdentifier.productId
            val priceView = view.requireViewById<TextView>(R.id.eos_ms_product_price)
            val cartPrice = try {
                withContext(component.coDispatchers.io) {
                    component.cartPriceRequestHandler.getCartPrice(CartPriceRequestDto(cart.toDto(), quantity)).result
                }
            } catch (e: Exception) {
                // A failed price request is logged and leaves both fields null, so the product
                // cannot be bought.
                LogCat.stackTrace(TAG, e)
                priceView.setText(R.string.eos_ms_product_price_failed)
                return@launch
            }
            priceView.text = getString(R.string.eos_ms_product_price, cartPrice.price, cartPrice.currency)
            price = cartPrice
            cartProduct = cart
            // setupNavigation may already have run while the fields were null and returned early,
            // so it runs again if the screen is already resumed.
            if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) setupNavigation()
        }
    }

    /**
     * The product and cart of the preset (when it can be bought now) or of the stored product.
     */
    private suspend fun match(arguments: Bundle): Pair<BaseProduct?, CartProduct?> {
        // A preset argument wins over a product argument; a preset that cannot be bought now gives
        // null for both, even if its product exists.
        arguments.getString(ARG_PRESET)?.let { identifier ->
            val result = component.productPresetMatcher().getProductPresetByIdentifier(identifier)
            return if (result.isPurchasable) result.product to result.preset?.cartProduct else null to null
        }
        val product = component.productRepository.getProductByIdentifier(arguments.getString(ARG_PRODUCT)?.let { ProductIdentifier(it) })
        // A stored product's cart carries only its identifier.
        return product to product?.let { CartProduct().apply { productIdentifier = it.productIdentifier } }
    }

    override fun setupNavigation() {
        val cart = cartProduct ?: return
        val price = price ?: return
        navigationController.updateButton(getString(R.string.eos_ms_product_buy)) { buy(cart, price) }
        navigationController.show()
    }

    private fun buy(cart: CartProduct, price: CartPriceResponseDto) {
        PaymentAccessor.pay(requireActivity(), price.price, price.currency) { paid ->
            if (!paid) {
                interrupted()
                return@pay
            }
            // The activity is captured now because the coroutine below can outlive the fragment,
            // and requireActivity() would then throw.
            val activity = requireActivity()
            val order = BuyRequestDto(cart.toDto(), initArguments().getInt(ARG_QUANTITY, 1))
            // The order is sent in the component's scope, not the view's, so leaving the screen
            // does not cancel a paid purchase.
            component.scope.launch {
                try {
                    component.buyRequestHandler.buy(order)
                } catch (e: Exception) {
                    LogCat.stackTrace(TAG, e)
                    // interrupted() changes a view, so it runs on the main dispatcher.
                    withContext(component.coDispatchers.main) { interrupted() }
                    return@launch
                }
                withContext(component.coDispatchers.main) {
                    TickeosLibrary.purchaseEventListeners.forEach { it.onPurchaseFinished(true, false) }
                    // the purchase ends this visit of the shop (the host app may open it again)
                    activity.finish()
                }
            }
        }
    }

    /**
     * Used both for a payment that was not completed and for a failed order after payment.
     */
    private fun interrupted() {
        status.setText(R.string.eos_ms_product_purchase_interrupted)
        TickeosLibrary.purchaseEventListeners.forEach { it.onPurchaseInterrupted() }
    }

    companion object {
        private const val TAG = "ProductFragment"
        private const val ARG_PRESET = "preset"
        private const val ARG_PRODUCT = "product"
        private const val ARG_QUANTITY = "quantity"

        /** The arguments for quantity times the product preset of that identifier. */
        @JvmStatic
        fun presetArguments(identifier: String?, quantity: Int): Bundle = bundleOf(ARG_PRESET to identifier, ARG_QUANTITY to quantity)

        /** The arguments for the stored product of that identifier. */
        @JvmStatic
        fun productArguments(identifier: String): Bundle = bundleOf(ARG_PRODUCT to identifier)
    }
}
