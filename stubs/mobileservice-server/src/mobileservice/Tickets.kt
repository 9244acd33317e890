// Part of the stand-in for the mobile-service backend (not part of this project): the purchased
// tickets of its customers and of anonymous buyers (by customer code), the ticket sync (sync and
// sync2: the caller's credits and trips, the purchase ids it may hold, the ticket template colour
// file), the tickets endpoint (metadata, and as asked the template, Aztec content and next
// actions) and the colour file itself.
package mobileservice

import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Keeps purchased tickets in memory by purchase id, filled from the data's "purchased" list and by
 * add and remove. /sync and /sync2 share one handler. A caller with an Authorization header is
 * whoever accounts.signedIn names, a caller sending the anonymous header is the empty name, and
 * any other caller gets 401. Sync returns that name's credits and trips, its own purchase ids plus
 * the listed anonymous ones whose customer code matches, and the colour file's path with its
 * SHA-256 hex hash. /tickets returns the matching tickets' metadata, and adds next actions,
 * template and Aztec content only when their flag is true.
 */
class Tickets(server: MobileServiceServer, data: JsonObject?) {

    /** A purchased ticket: a customer's (owner) or an anonymous buyer's (customerCode). */
    class Ticket(val json: JsonObject) {
        val purchaseId = json.getValue("purchaseId").jsonPrimitive.content
        val owner = json["owner"]?.jsonPrimitive?.content
        val customerCode = json["customerCode"]?.jsonPrimitive?.content
    }

    private val accounts = server.accounts

    /** The tickets by purchase id. */
    val tickets = ConcurrentHashMap<String, Ticket>()

    private val credits = data?.get("credits")?.jsonArray ?: JsonArray(emptyList())

    private val trips = data?.get("trips")?.jsonArray ?: JsonArray(emptyList())

    private val templateColors: String? = data?.get("templateColors")?.toString()

    init {
        data?.get("purchased")?.jsonArray?.forEach { add(it.jsonObject) }
        server.post("/sync") { call -> sync(call) }
        server.post("/sync2") { call -> sync(call) }
        server.post("/tickets") { call -> tickets(call) }
        server.get(TEMPLATE_COLORS) { templateColors?.let { colors -> MobileServiceServer.Reply(200, colors) } ?: MobileServiceServer.Reply.error(404, "No colours") }
    }

    /** {"purchaseId", "owner" | "customerCode", "ticketId"?, "meta", "template"?, "aztecContent"?} */
    fun add(ticket: JsonObject) {
        Ticket(ticket).let { tickets[it.purchaseId] = it }
    }

    fun remove(purchaseId: String) {
        tickets.remove(purchaseId)
    }

    /** The signed-in caller's user name ("" for an anonymous caller), or null for a refused one. */
    private fun caller(call: MobileServiceServer.Call): String? = when {
        call.header("Authorization") != null -> accounts.signedIn(call)
        call.header("X-TICKeos-Anonymous") == "1" -> ""
        else -> null
    }

    private fun mayHave(user: String, ticket: Ticket?, customerCode: String?): Boolean = when {
        ticket == null -> false
        customerCode != null -> ticket.customerCode == customerCode
        else -> user.isNotEmpty() && ticket.owner == user
    }

    private fun sync(call: MobileServiceServer.Call): MobileServiceServer.Reply {
        val user = caller(call) ?: return MobileServiceServer.Reply.error(401, "Not signed in")
        val anonymous = call.json()["anonymousTickets"]?.jsonArray.orEmpty().map { it.jsonObject }
            .filter { mayHave(user, tickets[it.string("purchaseId")], it.string("customerCode") ?: "") }
            .map { it.string("purchaseId")!! }
        val own = tickets.values.filter { user.isNotEmpty() && it.owner == user }.map { it.purchaseId }
        return MobileServiceServer.Reply.ok(buildJsonObject {
            put("credits", JsonArray(credits.filter { it.jsonObject.string("owner") == user }))
            put("trips", JsonArray(trips.filter { it.jsonObject.string("owner") == user }))
            put("tickets", JsonArray((own + anonymous).distinct().map { JsonPrimitive(it) }))
            templateColors?.let { colors ->
                put("ticketTemplateColors", buildJsonObject {
                    put("url", TEMPLATE_COLORS)
                    put("hash", MessageDigest.getInstance("SHA-256").digest(colors.toByteArray()).joinToString("") { "%02x".format(it) })
                })
            }
        })
    }

    fun tickets(call: MobileServiceServer.Call): MobileServiceServer.Reply {
        val user = caller(call) ?: return MobileServiceServer.Reply.error(401, "Not signed in")
        val request = call.json()
        fun asked(flag: String) = request[flag]?.jsonPrimitive?.boolean == true
        val found = request["ticketIds"]?.jsonArray.orEmpty().mapNotNull { id ->
            val (purchaseId, customerCode) = when (id) {
                is JsonPrimitive -> id.content to null
                else -> id.jsonObject.string("id") to (id.jsonObject.string("customerCode") ?: "")
            }
            tickets[purchaseId]?.takeIf { mayHave(user, it, customerCode) }
        }
        return MobileServiceServer.Reply.ok(buildJsonObject {
            put("tickets", buildJsonObject {
                found.forEach { ticket ->
                    put(ticket.purchaseId, buildJsonObject {
                        put("ticketId", ticket.json.string("ticketId") ?: ticket.purchaseId)
                        put("purchaseId", ticket.purchaseId)
                        val meta = ticket.json["meta"]?.jsonObject ?: JsonObject(emptyMap())
                        put("meta", JsonObject(if (asked("includeNextActions")) meta else meta - "nextActions"))
                        if (asked("includeTemplate")) ticket.json["template"]?.let { put("template", it) }
                        if (asked("includeAztecContent")) ticket.json["aztecContent"]?.let { put("aztecContent", it) }
                    })
                }
            })
        })
    }

    private fun JsonObject.string(key: String): String? = (get(key) as? JsonPrimitive)?.takeIf { it.isString }?.content

    private fun JsonArray?.orEmpty(): List<JsonElement> = this ?: emptyList()

    companion object {
        const val TEMPLATE_COLORS = "/resources/ticket-template-colors"
    }
}
