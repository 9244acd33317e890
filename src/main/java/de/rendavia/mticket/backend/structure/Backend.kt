package de.rendavia.mticket.backend.structure

import android.content.Context
import de.rendavia.mticket.model.ticket.security.TicketSecurityProvider
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger

/**
 * A mobile-service backend the ticket shop can talk to: where it is (protocol, host, port), its
 * display name, its time zone, the API key its requests and replies are signed with, and the
 * features it offers.
 */
class Backend(
    val key: String,
    name: String,
    val protocol: String,
    val host: String,
    port: Int?,
    val timeZone: TimeZone,
    apiKey: String,
    private val features: Set<String>
) {
    var name: String = name
        internal set

    /**
     * Null when the protocol's default port is used.
     */
    val port: AtomicInteger? = port?.let { AtomicInteger(it) }

    private var apiKey: String = apiKey

    fun getAPIKey(): String = apiKey

    internal fun setAPIKey(apiKey: String) {
        this.apiKey = apiKey
    }

    fun hasFeatureNativeLogin(): Boolean = "nativeLogin" in features

    fun hasFeatureTickeosConnect(): Boolean = "tickeosConnect" in features

    fun hasFeatureAnonymousPurchase(): Boolean = "anonymousPurchase" in features

    fun hasFeatureSkipPurchaseConfirmation(): Boolean = "skipPurchaseConfirmation" in features

    fun hasFeaturePersonalTopseller(): Boolean = "personalTopseller" in features

    fun hasFeatureTicketSync2(): Boolean = "ticketSync2" in features

    fun hasFeatureCreateFavoriteFromTicket(): Boolean = "createFavoriteFromTicket" in features

    fun hasFeatureBuyAgain(): Boolean = "buyAgain" in features

    fun hasFeatureProductDataReverseSearch(): Boolean = "productDataReverseSearch" in features

    fun hasFeatureFavorites(): Boolean = "favorites" in features

    fun hasTicketSecurityProvider(): Boolean = "ticketSecurityProvider" in features

    /**
     * The provider that secures this backend's tickets on the device; no provider is built in
     * yet, so none is handed out.
     */
    fun getTicketSecurityProvider(context: Context): TicketSecurityProvider? = null

    fun hasFeatureReverseLogicForPurchaseViaJourneyPlanner(): Boolean =
        "reverseLogicForPurchaseViaJourneyPlanner" in features
}
