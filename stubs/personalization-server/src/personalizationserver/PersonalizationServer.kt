// Stand-in for the personalization backend (not part of this project): a small HTTP server on
// 127.0.0.1 that does the work of the OAuth2 token endpoint and of the profile, registry, customer
// and id-verification calls the app's net.belteria.personalization.http.HTTP makes, answering from
// the state it keeps per user. The sign-in page is not served here: a run or test registers the
// client, the users and the authorization codes the page would have handed out (giveCode).
package personalizationserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class PersonalizationServer private constructor(private val server: HttpServer) {

    class Account(var userName: String, var password: String) {
        var profile: MutableMap<String, String>? = null
        var profileId: Long? = null
        var deactivated = false
        var marketingConsent: String? = null
        var securityAnswer: String? = null
        val sessions = sortedMapOf<Long, Session>()
    }

    class Session(val id: Long, val documentType: Int, var modified: Instant = Instant.now())

    private class Code(val account: Account, val codeChallenge: String?)
    private class Token(val account: Account, val expires: Instant)

    private val clients = mutableMapOf<String, String>()
    private val accounts = mutableListOf<Account>()
    private val codes = mutableMapOf<String, Code>()
    private val accessTokens = mutableMapOf<String, Token>()
    private val refreshTokens = mutableMapOf<String, Account>()
    private val idTokens = mutableMapOf<String, Account>()
    private var lastId = 0L

    /** How long the access tokens issued from now on are valid. */
    @Volatile var tokenLifetimeSeconds = 3600L

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    val tokenUrl: String get() = "$baseUrl/oauth/token"

    @Synchronized fun addClient(id: String, secret: String) { clients[id] = secret }

    @Synchronized fun addUser(userName: String, password: String): Account =
        Account(userName, password).also { accounts.add(it) }

    @Synchronized fun account(userName: String): Account? = accounts.find { it.userName == userName }

    /** An authorization code for [userName], as the sign-in page gives it; PKCE (S256) when a challenge is given. */
    @Synchronized fun giveCode(code: String, userName: String, codeChallenge: String? = null) {
        codes[code] = Code(account(userName) ?: error("no user $userName"), codeChallenge)
    }

    /** An id token of [userName] from an identity provider, as the provider's sign-in gives it. */
    @Synchronized fun giveIdToken(idToken: String, userName: String) {
        idTokens[idToken] = account(userName) ?: error("no user $userName")
    }

    fun stop() = server.stop(0)

    private class Failure(val status: Int, val body: JsonObject) : Exception()

    private fun fail(status: Int, message: String): Nothing =
        throw Failure(status, buildJsonObject { put("code", status); put("message", message) })

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            val text = exchange.requestBody.readBytes().decodeToString()
            val json = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
            synchronized(this) { 200 to route(exchange, json) }
        } catch (f: Failure) {
            f.status to f.body
        } catch (e: Exception) {
            400 to buildJsonObject { put("code", 400); put("message", "bad request: $e") }
        }
        val bytes = body?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (body == null) 204 else status, if (body == null) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange, body: JsonObject): JsonElement? {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trimEnd('/').split("/").drop(1)
        if (path == listOf("oauth", "token") && method == "POST") return token(body)
        val account = authorize(exchange)
        fun str(key: String) = (body[key] as? JsonPrimitive)?.contentOrNull
        fun ownProfile(id: String) = if (id != account.profileId?.toString()) fail(404, "no profile $id") else Unit
        return when {
            method == "GET" && path == listOf("profile") -> profileJson(account)
            method == "DELETE" && path == listOf("profile") -> {
                if (str("name") != account.userName || str("password") != account.password) fail(403, "wrong name or password")
                if (deletionChecks(account).second != 0L) fail(409, "the profile cannot be deleted now")
                accounts.remove(account)
                accessTokens.values.removeIf { it.account === account }
                refreshTokens.values.removeIf { it === account }
                idTokens.values.removeIf { it === account }
                buildJsonObject { put("userName", account.userName); put("deleted", Instant.now().toString()) }
            }
            method == "PATCH" && path.size == 2 && path[0] == "profile" -> {
                ownProfile(path[1])
                val profile = account.profile!!
                for (key in listOf("email", "title", "firstName", "lastName", "phoneNumber")) str(key)?.let { profile[key] = it }
                null
            }
            method == "POST" && path == listOf("profile", "password") -> {
                if (str("oldPassword") != account.password) fail(403, "wrong password")
                account.password = str("newPassword") ?: fail(400, "no new password")
                buildJsonObject { put("passwordChanged", Instant.now().toString()) }
            }
            method == "POST" && path == listOf("profile", "username") -> {
                if (str("password") != account.password) fail(403, "wrong password")
                val name = str("newUserName") ?: fail(400, "no user name")
                if (accounts.any { it !== account && it.userName == name }) fail(409, "user name $name is taken")
                account.userName = name
                account.profile?.put("userName", name)
                buildJsonObject { put("userName", name) }
            }
            method == "PATCH" && path.size == 3 && path[0] == "profile" && path[2] == "securityquestion" -> {
                ownProfile(path[1])
                if (str("password") != account.password) fail(403, "wrong password")
                if (account.securityAnswer != null && str("oldValue") != account.securityAnswer) fail(403, "wrong security question answer")
                account.securityAnswer = str("newValue") ?: fail(400, "no answer")
                null
            }
            method == "GET" && path == listOf("profile", "status") -> buildJsonObject {
                // Ordinals of the app's Status: 1 Registered, 2 Active, 3 Deactivated.
                put("status", if (account.deactivated) 3 else if (account.profileId == null) 1 else 2)
                account.marketingConsent?.let { put("marketingConsent", it) }
            }
            method == "GET" && path.size == 3 && path[0] == "profile" && path[2] == "candelete" -> {
                ownProfile(path[1])
                val (checks, summary) = deletionChecks(account)
                buildJsonObject { put("checkResults", JsonArray(listOf(checks))); put("summaryResult", summary) }
            }
            method == "POST" && path == listOf("registry", "profile") -> {
                if (idTokens[str("idToken")] !== account) fail(403, "the id token is not this account's")
                if (account.profileId != null) fail(409, "the profile exists")
                account.profileId = ++lastId
                account.profile = mutableMapOf("userName" to account.userName)
                str("provider")?.let { account.profile!!["provider"] = it }
                JsonPrimitive(account.profileId)
            }
            method == "POST" && path == listOf("registry", "profile", "refresh") -> {
                val id = account.profileId ?: fail(404, "no profile")
                account.profile!!["userName"] = account.userName
                JsonPrimitive(id)
            }
            method == "POST" && path == listOf("customer", "deactivate") -> {
                val byPassword = str("password") == account.password
                val byAnswer = account.securityAnswer != null && str("securityQuestionAnswer") == account.securityAnswer
                if (!byPassword && !byAnswer) fail(403, "wrong password or answer")
                account.deactivated = true
                buildJsonObject { put("status", 3) }
            }
            method == "POST" && path == listOf("customer", "marketing") -> {
                account.marketingConsent = str("value") ?: fail(400, "no value")
                buildJsonObject { put("marketingConsent", account.marketingConsent) }
            }
            method == "POST" && path == listOf("idverification", "sessions") -> {
                val type = str("documentType")?.toInt() ?: fail(400, "no document type")
                val session = Session(++lastId, type).also { account.sessions[it.id] = it }
                buildJsonObject {
                    put("sessionId", session.id)
                    put("accountIdQueryParams", "sessionId=${session.id}&documentType=$type")
                }
            }
            method == "GET" && path == listOf("idverification", "sessions") ->
                JsonArray(account.sessions.values.map { sessionJson(it) })
            path.size == 3 && path[0] == "idverification" && path[1] == "sessions" -> {
                val id = path[2].toLong()
                when (method) {
                    "GET" -> sessionJson(account.sessions[id] ?: fail(404, "no session $id"))
                    "DELETE" -> { account.sessions.remove(id) ?: fail(404, "no session $id"); null }
                    else -> fail(405, "$method not allowed")
                }
            }
            else -> fail(404, "no such call: $method ${exchange.requestURI.path}")
        }
    }

    private fun oauthError(error: String, description: String): Nothing =
        throw Failure(if (error == "invalid_client") 401 else 400,
            buildJsonObject { put("error", error); put("error_description", description) })

    private fun token(body: JsonObject): JsonObject {
        fun str(key: String) = (body[key] as? JsonPrimitive)?.contentOrNull
        val client = str("client_id")
        if (client == null || clients[client] == null || clients[client] != str("client_secret")) oauthError("invalid_client", "unknown client or wrong secret")
        val account = when (str("grant_type")) {
            "authorization_code" -> {
                val code = codes.remove(str("code")) ?: oauthError("invalid_grant", "unknown or used code")
                if (code.codeChallenge != null && code.codeChallenge != s256(str("code_verifier") ?: "")) oauthError("invalid_grant", "code verifier does not match")
                code.account
            }
            "refresh_token" -> refreshTokens.remove(str("refresh_token")) ?: oauthError("invalid_grant", "unknown refresh token")
            else -> oauthError("unsupported_grant_type", "grant type ${str("grant_type")}")
        }
        fun newToken() = UUID.randomUUID().toString()
        val access = newToken().also { accessTokens[it] = Token(account, Instant.now().plusSeconds(tokenLifetimeSeconds)) }
        val refresh = newToken().also { refreshTokens[it] = account }
        val id = newToken().also { idTokens[it] = account }
        return buildJsonObject {
            put("access_token", access); put("token_type", "Bearer"); put("expires_in", tokenLifetimeSeconds)
            put("refresh_token", refresh); put("id_token", id)
        }
    }

    private fun authorize(exchange: HttpExchange): Account {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val found = accessTokens[token]
        if (found == null || !found.expires.isAfter(Instant.now())) fail(401, "invalid or expired access token")
        return found.account
    }

    private fun profileJson(account: Account): JsonObject {
        val profile = account.profile ?: fail(404, "no profile")
        return buildJsonObject { put("id", account.profileId.toString()); profile.forEach { (k, v) -> put(k, v) } }
    }

    private fun sessionJson(session: Session) = buildJsonObject {
        put("id", session.id); put("sessionStatus", "open"); put("documentType", session.documentType.toString())
        put("submittedDocumentType", JsonNull); put("lastModified", session.modified.toString())
    }

    /** Deletion waits for open id-verification sessions: their check fails (1) while any is left. */
    private fun deletionChecks(account: Account): Pair<JsonObject, Long> {
        val open = account.sessions.size
        val result = if (open == 0) 0L else 1L
        val check = buildJsonObject {
            put("name", "openSessions"); put("code", 1); put("result", result)
            put("properties", buildJsonObject { put("count", open.toString()) })
        }
        return buildJsonObject {
            put("serviceName", "idverification"); put("performedChecks", JsonArray(listOf(check))); put("summaryResult", result)
        } to result
    }

    companion object {
        fun start(): PersonalizationServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            return PersonalizationServer(http).also { server ->
                http.createContext("/") { server.handle(it) }
                http.start()
            }
        }

        /**
         * For the start command (examples/calls.txt): client "app" (secret "app-secret"), user
         * "demo" (password "demo-password") with the code "demo-code" for the verifier
         * "demo-verifier" and the provider id token "demo-id-token".
         */
        fun startWithExampleAccount(): PersonalizationServer = start().apply {
            addClient("app", "app-secret")
            addUser("demo", "demo-password")
            giveCode("demo-code", "demo", s256("demo-verifier"))
            giveIdToken("demo-id-token", "demo")
        }

        /** The PKCE S256 challenge of a code verifier. */
        fun s256(verifier: String): String = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
    }
}
