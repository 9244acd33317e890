// Stand-in for the mobile-service backend (not part of this project): an HTTPS server on
// 127.0.0.1 (an ephemeral port). It checks the X-Api-Signature of every request with the
// backend's API key by the rule the app's client signs with, signs every reply so that the
// client's check passes, and answers from the state its parts keep (Accounts: users, sign-in and
// sign-out; Tickets: purchased tickets, ticket sync, template colours; Logs: log upload; Shop:
// cart price and purchase from the Catalogue; CustomerStorage: a customer's storage entries), seeded
// from a data file. A part registers its endpoints with post(path) { call -> } or get(path).
package mobileservice

import android.content.Context
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import de.rendavia.mticket.backend.BackendManager
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.json.JSONObject

class MobileServiceServer(val apiKey: String, data: JsonObject = JsonObject(emptyMap())) : AutoCloseable {

    /** A request as it arrived, and whether its signature was right. */
    class Received(val path: String, val headers: Map<String, String>, val body: String, val signatureValid: Boolean)

    class Call(val path: String, private val headers: Map<String, String>, val body: String) {
        fun header(name: String): String? = headers[name.lowercase()]

        fun json(): JsonObject = Json.parseToJsonElement(body.ifEmpty { "{}" }) as JsonObject
    }

    class Reply(val status: Int, val body: String, val headers: Map<String, String> = emptyMap()) {
        companion object {
            fun ok(json: JsonElement, headers: Map<String, String> = emptyMap()) = Reply(200, json.toString(), headers)

            /** The error body the client reads into TICKeosExceptionMessage. */
            fun error(status: Int, message: String) = Reply(status, buildJsonObject { put("message", message) }.toString())
        }
    }

    /** The key replies are signed with; anything but apiKey makes the client refuse them. */
    @Volatile
    var replyApiKey: String = apiKey

    val received: MutableList<Received> = Collections.synchronizedList(mutableListOf())

    private val routes = ConcurrentHashMap<String, (Call) -> Reply>()

    private val server: HttpsServer = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val port: Int get() = server.address.port

    val accounts = Accounts(this, data["users"]?.jsonArray)

    val tickets = Tickets(this, data["tickets"]?.jsonObject)

    val logs = Logs(this)

    val customerStorage = CustomerStorage(this, accounts, data["customerStorage"]?.jsonObject)

    /** Each request on its own thread, so that a slow one does not hold up the others. */
    private val executor = Executors.newCachedThreadPool { Thread(it, "mobileservice").apply { isDaemon = true } }

    init {
        server.executor = executor
        server.httpsConfigurator = HttpsConfigurator(StandinTls.serverContext())
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    val customerData = CustomerData(this, accounts, data["users"]?.jsonArray)

    /** The TICKeos Connect server's pages and the backend's authorize endpoint (see TConnect). */
    val tConnect = TConnect(this, accounts, customerData)

    /** Manifest, products, product presets and messages, from the data file's "catalogue" (see Catalogue). */
    val catalogue = Catalogue(this, accounts, data["catalogue"]?.jsonObject?.let(tConnect::resolve))

    /** Cart price and purchase, from the catalogue; the tickets bought go to tickets (see Shop). */
    val shop = Shop(this, accounts, catalogue, tickets)

    fun post(path: String, handler: (Call) -> Reply) {
        routes["POST $path"] = handler
    }

    fun get(path: String, handler: (Call) -> Reply) {
        routes["GET $path"] = handler
    }

    /**
     * Points every backend the app ships (its settings file) at this server, with its API key.
     */
    fun pointBackendsAt(context: Context) {
        val backends = context.assets.open("tickeos/backends.json").bufferedReader()
            .use { JSONObject(it.readText()) }.getJSONArray("backends")
        val settings = context.getSharedPreferences(BackendManager.SETTINGS, Context.MODE_PRIVATE).edit()
        for (i in 0 until backends.length()) {
            val key = backends.getJSONObject(i).getString("key")
            settings.putString("$key.host", "127.0.0.1").putInt("$key.port", port).putString("$key.apiKey", apiKey)
        }
        settings.commit()
    }

    override fun close() {
        server.stop(0)
        tConnect.close()
        executor.shutdownNow()
    }

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val headers = exchange.requestHeaders.entries.associate { (name, values) -> name.lowercase() to values.first() }
        val path = exchange.requestURI.rawPath
        val valid = hmac(requestSignatureFields(exchange, body, headers), apiKey)
            .equals(headers["x-api-signature"], ignoreCase = true)
        received.add(Received(path, headers, body, valid))
        val route = routes["${exchange.requestMethod} $path"]
        val reply = when {
            !valid -> Reply.error(401, "Invalid API signature")
            route == null -> Reply.error(404, "No endpoint ${exchange.requestMethod} $path")
            else -> runCatching { route(Call(path, headers, body)) }.getOrElse { Reply.error(500, it.toString()) }
        }
        send(exchange, reply)
    }

    /**
     * bodyHash|host|port|path[?query]|X-Eos-Date|Content-Type|Authorization|X-TICKeos-Anonymous|
     * X-EOS-SSO|User-Agent, with the first value of each query parameter, decoded; a missing
     * header is empty.
     */
    private fun requestSignatureFields(exchange: HttpExchange, body: String, headers: Map<String, String>): String {
        val query = exchange.requestURI.rawQuery?.split("&")
            ?.map { it.split("=", limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") } }
            ?.distinctBy { it[0] }
            ?.joinToString("&") { "${it[0]}=${it.getOrElse(1) { "" }}" }
        val host = headers["host"]?.substringBeforeLast(":") ?: "127.0.0.1"
        return listOf(
            hmac(body, apiKey), host, port.toString(),
            exchange.requestURI.rawPath + (query?.let { "?$it" } ?: ""),
            headers["x-eos-date"], headers["content-type"], headers["authorization"],
            headers["x-tickeos-anonymous"], headers["x-eos-sso"], headers["user-agent"]
        ).joinToString("|") { it ?: "" }
    }

    private fun send(exchange: HttpExchange, reply: Reply) {
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        val date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))
        val contentType = "application/json"
        exchange.responseHeaders.apply {
            reply.headers.forEach { (name, value) -> add(name, value) }
            add("Content-Type", contentType)
            add("X-Eos-Date", date)
            add("X-Api-Signature", hmac(hmac(reply.body, replyApiKey) + "|$date|$contentType", replyApiKey))
        }
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    /** HMAC-SHA512 of the UTF-8 text, as hex. */
    private fun hmac(text: String, key: String): String = Mac.getInstance("HmacSHA512")
        .apply { init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA512")) }
        .doFinal(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    companion object {
        /**
         * A server seeded from a data file: {"users": [{"username", "password", "majorCustomer"?,
         * "email"?, "firstName"?, "lastName"?}],
         * "tickets": {"purchased": [{"purchaseId", "owner" | "customerCode", "meta", "template"?,
         * "aztecContent"?}], "credits": [{"owner", ...}], "trips": [{"owner", ...}], "templateColors": {}}}.
         */
        fun fromFile(apiKey: String, file: File) =
            MobileServiceServer(apiKey, Json.parseToJsonElement(file.readText()) as JsonObject)
    }
}
