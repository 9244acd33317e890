// Part of the stand-in for the mobile-service backend (not part of this project), with a stand-in
// for the TICKeos Connect server the backend trusts. The server's pages are on their own plain
// HTTP server on 127.0.0.1 (an ephemeral port, baseUrl): the sign-in page (/auth, a form for the
// backend's users that keeps the PKCE code_challenge it is given and, signed in, leads to /done
// with a one-time code), /done, and the personal data page (/personal-data, with links to
// /personal-data/done and /personal-data/cancel). The backend's endpoint /tconnect/authorize takes
// such a code (with the verifier of its challenge) for an access token and the customer's
// names. The data file names the pages' address ${tconnectServer}.
package mobileservice

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

class TConnect(server: MobileServiceServer, private val accounts: Accounts, private val customerData: CustomerData) : AutoCloseable {

    private class Grant(val username: String, val challenge: String?)

    /** The codes handed out and not yet used. */
    private val grants = ConcurrentHashMap<String, Grant>()

    private val random = SecureRandom()

    private val pages: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${pages.address.port}"

    init {
        pages.createContext("/") { exchange -> exchange.use { page(it) } }
        pages.start()
        server.post("/tconnect/authorize") { call -> authorize(call) }
    }

    /** The JSON with ${tconnectServer} replaced by the pages' address. */
    fun resolve(json: JsonObject): JsonObject =
        Json.parseToJsonElement(json.toString().replace("\${tconnectServer}", baseUrl)) as JsonObject

    override fun close() = pages.stop(0)

    private fun page(exchange: HttpExchange) {
        val query = form(exchange.requestURI.rawQuery)
        when {
            exchange.requestURI.path == "/auth" && exchange.requestMethod == "POST" -> signIn(exchange)
            exchange.requestURI.path == "/auth" -> html(exchange, 200, signInForm(query["code_challenge"], null))
            exchange.requestURI.path == "/personal-data" -> html(exchange, 200,
                "<h1>Personal data</h1><a href=\"/personal-data/done\">Done</a> <a href=\"/personal-data/cancel\">Cancel</a>")
            exchange.requestURI.path in setOf("/done", "/personal-data/done", "/personal-data/cancel") ->
                html(exchange, 200, "<p>You may close this page.</p>")
            else -> html(exchange, 404, "<p>Not found</p>")
        }
    }

    private fun signIn(exchange: HttpExchange) {
        val fields = form(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val username = fields["username"] ?: ""
        val challenge = fields["code_challenge"]?.takeIf { it.isNotEmpty() }
        if (!accounts.checkPassword(username, fields["password"] ?: "")) {
            html(exchange, 200, signInForm(challenge, "Wrong user name or password"))
            return
        }
        val code = token()
        grants[code] = Grant(username, challenge)
        exchange.responseHeaders.add("Location", "$baseUrl/done?code=$code")
        exchange.sendResponseHeaders(302, -1)
    }

    private fun signInForm(challenge: String?, error: String?) = (error?.let { "<p>$it</p>" } ?: "") +
        "<form method=\"post\" action=\"/auth\"><input name=\"username\"><input name=\"password\" type=\"password\">" +
        "<input type=\"hidden\" name=\"code_challenge\" value=\"${challenge ?: ""}\"><button>Sign in</button></form>"

    private fun authorize(call: MobileServiceServer.Call): MobileServiceServer.Reply {
        val body = call.json()
        val grant = body["requestCode"]?.jsonPrimitive?.content?.let { grants.remove(it) }
            ?: return MobileServiceServer.Reply.error(400, "Unknown code")
        val verifier = body["verifier"]?.jsonPrimitive?.takeIf { it.isString }?.content
        if (grant.challenge != null && (verifier == null || s256(verifier) != grant.challenge)) {
            return MobileServiceServer.Reply.error(400, "The verifier does not match the code challenge")
        }
        val accessToken = token()
        accounts.sessions["Bearer $accessToken"] = grant.username
        return MobileServiceServer.Reply.ok(
            JsonObject((customerData.data[grant.username] ?: JsonObject(emptyMap())) + ("accessToken" to JsonPrimitive(accessToken))),
            mapOf("X-TICKeos-Major-Customer" to if (accounts.isMajorCustomer(grant.username)) "1" else "0")
        )
    }

    private fun s256(verifier: String) = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))

    private fun token() = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun form(text: String?): Map<String, String> = text.orEmpty().split("&").filter { it.isNotEmpty() }
        .map { it.split("=", limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") } }
        .associate { it[0] to it.getOrElse(1) { "" } }

    private fun html(exchange: HttpExchange, status: Int, body: String) {
        val bytes = "<!DOCTYPE html><html><body>$body</body></html>".toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
