// Part of the stand-in for the mobile-service backend (not part of this project): the customers
// it knows, sign-in with user name and password (handing out an authorization), and sign-out.
package mobileservice

import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.addJsonObject

class Accounts(server: MobileServiceServer, users: JsonArray?) {

    private class User(val username: String, val password: String, val majorCustomer: Boolean)

    private val users = ConcurrentHashMap<String, User>()

    /** The callers signed in: the Authorization header they send, and their user name. */
    val sessions = ConcurrentHashMap<String, String>()

    private val random = SecureRandom()

    init {
        users?.forEach {
            val user = it.jsonObject
            addUser(
                user.getValue("username").jsonPrimitive.content,
                user.getValue("password").jsonPrimitive.content,
                user["majorCustomer"]?.jsonPrimitive?.boolean ?: false
            )
        }
        server.post("/customer/login") { call -> login(call) }
        server.post("/customer/logout") { call -> logout(call) }
    }

    fun addUser(username: String, password: String, majorCustomer: Boolean = false) {
        users[username] = User(username, password, majorCustomer)
    }

    fun checkPassword(username: String, password: String): Boolean = users[username]?.password == password

    fun isMajorCustomer(username: String): Boolean = users[username]?.majorCustomer == true

    /** The user name of a signed-in caller, or null. */
    fun signedIn(call: MobileServiceServer.Call): String? = call.header("Authorization")?.let { sessions[it] }

    private fun login(call: MobileServiceServer.Call): MobileServiceServer.Reply {
        val credentials = call.json()["credentials"]?.jsonObject
            ?: return MobileServiceServer.Reply.error(400, "No credentials")
        val user = users[credentials["username"]?.jsonPrimitive?.content]
        if (user == null || user.password != credentials["password"]?.jsonPrimitive?.content) {
            return MobileServiceServer.Reply.error(401, "Wrong user name or password")
        }
        val token = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        sessions["$TYPE $token"] = user.username
        return MobileServiceServer.Reply.ok(
            buildJsonObject {
                putJsonArray("authorizationTypes") {
                    addJsonObject { put("name", "Authorization"); put("type", TYPE); put("value", token) }
                }
            },
            mapOf("X-TICKeos-Major-Customer" to if (user.majorCustomer) "1" else "0")
        )
    }

    /** Ends the caller's session; an anonymous caller has none to end. */
    private fun logout(call: MobileServiceServer.Call): MobileServiceServer.Reply = when {
        call.header("Authorization")?.let { sessions.remove(it) } != null -> MobileServiceServer.Reply.ok(buildJsonObject {})
        call.header("X-TICKeos-Anonymous") == "1" -> MobileServiceServer.Reply.ok(buildJsonObject {})
        else -> MobileServiceServer.Reply.error(401, "Not signed in")
    }

    private companion object {
        const val TYPE = "TICKeos"
    }
}
