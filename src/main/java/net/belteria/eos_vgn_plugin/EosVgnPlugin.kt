/*
 * Bridges a Flutter app to TickeosLibrary over one method channel and one event channel. Engine
 * attachment opens both channels, picks the library backend, initialises the library and registers
 * the plugin as purchase listener. Activity attachment then supplies the Activity that many calls
 * need, so those calls must come after it. Dart calls arrive in onMethodCall, which opens library
 * screens, queries login and ticket state, and answers through the call's Result. Screen-opening
 * calls keep the Dart navigation map in tabBarMap and install drawer and tab bar handlers that
 * send taps back through currentEventSink; after a purchase, the product list reopens with that
 * stored map.
 */
package net.belteria.eos_vgn_plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.drawerlayout.widget.DrawerLayout

import de.rendavia.mticket.GetTicketsCallback
import de.rendavia.mticket.LogoutCallback
import de.rendavia.mticket.TickeosActivity
import de.rendavia.mticket.TickeosLibrary
import de.rendavia.mticket.TickeosLibraryPurchaseEventListener
import de.rendavia.mticket.model.ticket.BaseTicketMeta

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

import java.util.Date

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

import net.belteria.eos_common_plugin.EosSideBarAdapter
import net.belteria.eos_common_plugin.data.EosDrawerAndTabBarData

class EosVgnPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware,
    PluginRegistry.ActivityResultListener, TickeosLibraryPurchaseEventListener {
    /**
     * The channel names must match the ones the Dart side opens, or calls and events never meet.
     */
    private val methodChannelKey = "de.tickeos/ticketingMethods"

    private val eventChannelKey = "de.tickeos/ticketingEvents"
    private lateinit var context: Context
    private lateinit var methodChannel: MethodChannel
    /**
     * Set by onListen and cleared by onCancel, so it is null whenever no Dart listener is
     * subscribed.
     */
    private var eventSink: EventChannel.EventSink? = null

    /**
     * Hands each event to the sink of the Dart side's subscription at the time it is sent, so the
     * navigation adapters, built once, reach a listener that subscribed after them or again.
     */
    private val currentEventSink = object : EventChannel.EventSink {
        override fun success(event: Any?) {
            eventSink?.success(event)
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            eventSink?.error(errorCode, errorMessage, errorDetails)
        }

        override fun endOfStream() {
            eventSink?.endOfStream()
        }
    }
    /**
     * Accessing this before onAttachedToActivity has run throws
     * UninitializedPropertyAccessException, so every Activity-based call depends on the plugin
     * being attached to an Activity first.
     */
    private lateinit var activity: Activity
    /**
     * The most recent navigation map from Dart, kept so onPurchaseFinished can rebuild the drawer
     * and tab bar without asking Dart again.
     */
    private var tabBarMap: Map<String, Any>? = null


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel =
            MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, methodChannelKey)
        methodChannel.setMethodCallHandler(this)
        EventChannel(
            flutterPluginBinding.flutterEngine.dartExecutor.binaryMessenger,
            eventChannelKey
        ).setStreamHandler(
            object : EventChannel.StreamHandler {
                override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink) {
                    this@EosVgnPlugin.eventSink = eventSink
                }

                override fun onCancel(arguments: Any?) {
                    // This clears the plugin's field, so events sent while the Dart side does not
                    // listen are dropped.
                    eventSink = null
                }
            }
        )
        context = flutterPluginBinding.applicationContext
        // Any exception from the three backend calls is caught and dropped, so init and listener
        // registration below still run; if an earlier call throws, the later ones in the block are
        // skipped.
        kotlin.runCatching {
            TickeosLibrary.updateBackend(
                context,
                "vgn-qs",
                "VGN Mobile-Shop Android QS",
                "VGN_QS_SECRET_PLACEHOLDER"
            )
            TickeosLibrary.updateBackend(
                context,
                "vgn-qs2",
                "VGN Mobile-Shop Android QS",
                "VGN_QS2_SECRET_PLACEHOLDER"
            )
            // After the two extra backends are registered, "vgn" becomes the active one; a later
            // "setBackend" call from Dart can switch it.
            TickeosLibrary.setBackend(context, "vgn")
        }
        // Runs whether or not the backend block above succeeded.
        TickeosLibrary.init(context)
        TickeosLibrary.addPurchaseEventListener(this)
        TickeosLibrary.setAnimationOnActivityChange(false)
    }


    /**
     * Each branch replies through result exactly once, some of them later from a library callback;
     * a method name that matches no branch falls into the empty else and gets no reply at all.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getCurrentUser" -> {
                result.success(currentUser)
            }

            "setBackend" -> {
                // The unchecked cast trusts Dart to send a string map, and a missing "backendKey"
                // makes the !! throw before any reply is sent.
                val arguments = call.arguments as Map<String, String?>
                TickeosLibrary.setBackend(context, arguments["backendKey"]!!)
                result.success("")
            }

            "showProductList" -> {
                val intent = Intent(
                    activity,
                    TickeosActivity::class.java
                )
                activity.startActivityForResult(intent, RequestCode.ticketingFinished)
                // Unlike the other screen calls, this one treats the whole argument map as the
                // navigation data rather than reading a "tabbarAndDrawer" entry from it.
                tabBarMap = call.arguments as Map<String, Any>
                tabBarMap?.let {
                    setTabbarAndDrawer(
                        EosDrawerAndTabBarData.fromMap(it),
                        RequestCode.ticketingFinished
                    )
                }
                result.success("")
            }

            "showPurchasedTicket" -> {
                val arguments = call.arguments as Map<String, String?>
                val purchaseId = arguments["purchaseId"]!!
                // Any Throwable from showTicket is still answered as success with the string
                // "error", so Dart has to check the returned value instead of catching a platform
                // error.
                try {
                    TickeosLibrary.showTicket(activity, purchaseId)
                    result.success("")
                } catch (t: Throwable) {
                    result.success("error")
                }
            }

            "getValidPurchasedTicketIds" -> {
                result.success("")
            }

            "getValidPurchasedTickets" -> {
                // The timestamp is taken before the asynchronous fetch, so tickets are judged
                // against the time of the call, not the time the callback runs.
                val currentTimestamp: Long = Date().time
                TickeosLibrary.getTickets(context, GetTicketsCallback { tickets ->
                    result.success(
                        convertTicketListToJson(
                            tickets.filter {
                                // A ticket is kept when either check passes.
                                // "hasValidPurchasedTickets" tests only isValid, so a ticket that
                                // passes only isFuture is listed here but does not make that call
                                // return true.
                                it.isValid(currentTimestamp)
                                        || it.isFuture(currentTimestamp)
                            }
                        )
                    )
                })
            }

            "hasValidPurchasedTickets" -> {
                val currentTimestamp: Long = Date().time
                TickeosLibrary.getTickets(context, GetTicketsCallback { tickets ->
                    result.success(
                        tickets.any { it.isValid(currentTimestamp) }
                    )
                })
            }


            "logout" -> {
                logout(result)
            }

            "login" -> {
                // The reply goes out right away, before the user has finished logging in; the
                // request code the library returns is then handed to the navigation adapters.
                val requestCode: Int = TickeosLibrary.showLoginScreen(activity, true)
                result.success("")

                (call.arguments as Map<String, Any>?)?.let {
                    // Null arguments skip this block, so the previously stored navigation map
                    // stays in place.
                    tabBarMap = it
                    setTabbarAndDrawer(
                        EosDrawerAndTabBarData.fromMap(it),
                        requestCode
                    )
                }
            }

            "isUserLoggedIn" -> {
                result.success(isUserLoggedIn)
            }

            "syncManifestSilent" -> {
                TickeosLibrary.syncManifest(context, true)
                result.success("")
            }

            "isPurchasable" -> {
                val arguments = call.arguments as Map<String, Any>
                val data = arguments.toSimpleProductData()

                TickeosLibrary.isProductPurchasable(
                    data,
                    context
                ) { purchasable: Boolean ->
                    Log.d("EOS", purchasable.toString() + ": " + data.toJson())
                    // The reply is sent from the library callback, so the Dart future completes
                    // only once the purchasability check answers.
                    result.success(purchasable)
                }
            }

            "showSeasonTicketSettings" -> {
                val requestCode: Int =
                    TickeosLibrary.showSeasonTicketManagementScreen(
                        activity,
                        false
                    )
                // A missing "tabbarAndDrawer" entry stores null, which clears the saved map, so a
                // later onPurchaseFinished installs no navigation handlers.
                tabBarMap = (call.arguments as Map<String, Any>)["tabbarAndDrawer"] as Map<String, Any>?
                tabBarMap?.let {
                    setTabbarAndDrawer(
                        EosDrawerAndTabBarData.fromMap(it),
                        requestCode
                    )
                }
                result.success("")
            }

            "showSettings" -> {
                val requestCode: Int =
                    TickeosLibrary.showInfoScreen(
                        activity,
                        false
                    )
                tabBarMap = (call.arguments as Map<String, Any>)["tabbarAndDrawer"] as Map<String, Any>?
                tabBarMap?.let {
                    setTabbarAndDrawer(
                        EosDrawerAndTabBarData.fromMap(it),
                        requestCode
                    )
                }
                result.success("")
            }

            "showProduct" -> {
                val arguments = call.arguments as Map<String, Any>
                val productData = arguments["product"] as Map<String, Any>
                val data = productData.toSimpleProductData()
                val requestCode: Int =
                    TickeosLibrary.showProduct(activity, data, true)
                result.success("")
                // Same as above: without "tabbarAndDrawer", tabBarMap becomes null and no handlers
                // are set.
                tabBarMap = arguments["tabbarAndDrawer"] as Map<String, Any>?
                tabBarMap?.let {
                    setTabbarAndDrawer(
                        EosDrawerAndTabBarData.fromMap(it),
                        requestCode
                    )
                }
            }

            else -> {}
        }
    }

    /**
     * Both flags are ignored. Every finished purchase reopens the product list under
     * RequestCode.ticketingFinished and reinstalls navigation from the stored map.
     */
    override fun onPurchaseFinished(
        productBought: Boolean,
        ei: Boolean
    ) {
        activity.finishActivity(8425)
        val intent = Intent(activity, TickeosActivity::class.java)
        activity.startActivityForResult(intent, RequestCode.ticketingFinished)
        tabBarMap?.let {
            setTabbarAndDrawer(
                EosDrawerAndTabBarData.fromMap(it),
                RequestCode.ticketingFinished
            )
        }
    }

    override fun onPurchaseInterrupted() {
    }


    /**
     * Replies only from the library's callbacks: success with an empty string, or an error with
     * code "error" and the throwable's message.
     */
    private fun logout(result: MethodChannel.Result) {
        TickeosLibrary.logoutCurrentUser(
            activity,
            object : LogoutCallback {
                override fun onLogoutComplete() {
                    result.success("")
                }

                override fun onLogoutError(throwable: Throwable) {
                    result.error("error", throwable.message, null)
                }
            })
    }

    /**
     * Queried from the library on each read, so it always reflects the current login state rather
     * than a cached value.
     */
    private val isUserLoggedIn: Boolean
        get() = TickeosLibrary.isUserLoggedIn(activity)

    /**
     * The drawer handler is set only when both eosDrawerData and its sideBarDataList are non-null,
     * and the tab bar handler only when eosTabBarData and its entries are non-null; otherwise this
     * call sets nothing for that part. The drawer lambda builds a fresh EosSideBarAdapter each
     * time the library invokes it with a context and layout.
     */
    private fun setTabbarAndDrawer(eosData: EosDrawerAndTabBarData, requestCode: Int) {
        eosData.eosDrawerData?.let { eosDrawerData ->
            eosDrawerData.sideBarDataList?.let {
                TickeosLibrary.setNavigationDrawerHandler(
                    EOSTickeosNavigationDrawerHandler(
                        { context: Context, layout: DrawerLayout? ->
                            EosSideBarAdapter(
                                context,
                                activity,
                                currentEventSink,
                                layout,
                                R.layout.menu_list_item,
                                eosDrawerData.sideBarDataList,
                                requestCode = requestCode
                            )
                        },
                        eosDrawerData.backgroundSidebarColor?.toInt(),
                        eosDrawerData.titleSideBar,
                        eosDrawerData.footerIconName
                    )
                )
            }
        }
        // The tab bar adapter sends through the Dart side's current subscription.
        eosData.eosTabBarData?.let { tabBarData ->
            tabBarData.entries?.let {
                TickeosLibrary.setTabBarHandler(
                    BottomNavigationBarAdapter(tabBarData, activity, currentEventSink, requestCode)
                )
            }
        }
    }

    /**
     * Falls back to an empty string when the library has no username.
     */
    private val currentUser: String
        get() = TickeosLibrary.getUsername(activity) ?: ""

    /**
     * Serialises the tickets as a JSON array string, in list order; an empty list gives "[]".
     */
    fun convertTicketListToJson(tickets: List<BaseTicketMeta>): String {
        return buildJsonArray {
            for (ticket in tickets) {
                add(convertTicketMetaDataToJson(ticket))
            }
        }.toString()
    }

    /**
     * Millisecond timestamps go through Date.toInstant(), whose toString is ISO-8601 in UTC, so 0
     * becomes "1970-01-01T00:00:00Z". The ticket's description is sent under the key
     * "detailedDescription".
     */
    private fun convertTicketMetaDataToJson(ticket: BaseTicketMeta): JsonElement {
        return buildJsonObject {
            put("purchaseId", ticket.purchaseId)
            put("title", ticket.title)
            put("detailedDescription", ticket.description)
            put("price", ticket.price)
            put("vat", ticket.vat)
            put("purchaseDate", Date(ticket.purchaseDatetime).toInstant().toString())
            put("validityBegin", Date(ticket.validityBegin).toInstant().toString())
            put("validityEnd", Date(ticket.validityEnd).toInstant().toString())
        }
    }


    /**
     * Undoes the method handler and the purchase listener registration made in onAttachedToEngine.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        TickeosLibrary.purchaseEventListeners.remove(this)
    }

    /**
     * Returning false tells Flutter this listener did not consume the result, so other listeners
     * still receive it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.d("Plugin", "onAttachedToActivity")
        activity = binding.activity
        // The result listener is added only here; a reattach for configuration changes updates
        // only the Activity reference.
        binding.addActivityResultListener(this)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        Log.d("Plugin", "onReattachedToActivityForConfigChanges")
    }

    override fun onDetachedFromActivity() {
    }

    override fun onDetachedFromActivityForConfigChanges() {}


}
