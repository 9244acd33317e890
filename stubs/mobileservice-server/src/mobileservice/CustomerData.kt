// Part of the stand-in for the mobile-service backend (not part of this project): the customers'
// data (e-mail, first and last name), seeded from the data file's users, which a signed-in
// customer reads (GET /customer/data) and saves (POST /customer/data).
package mobileservice

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class CustomerData(server: MobileServiceServer, private val accounts: Accounts, users: JsonArray?) {

    /** Each user's data by user name: {"email", "firstName", "lastName"}, each one optional. */
    val data = ConcurrentHashMap<String, JsonObject>()

    init {
        users?.forEach {
            val user = it.jsonObject
            data[user.getValue("username").jsonPrimitive.content] = fields(user)
        }
        server.get("/customer/data") { call ->
            val username = accounts.signedIn(call) ?: return@get MobileServiceServer.Reply.error(401, "Not signed in")
            MobileServiceServer.Reply.ok(data[username] ?: JsonObject(emptyMap()))
        }
        server.post("/customer/data") { call ->
            val username = accounts.signedIn(call) ?: return@post MobileServiceServer.Reply.error(401, "Not signed in")
            val saved = fields(call.json())
            data[username] = saved
            MobileServiceServer.Reply.ok(saved)
        }
    }

    private fun fields(json: JsonObject) = JsonObject(json.filterKeys { it in FIELDS })

    private companion object {
        val FIELDS = setOf("email", "firstName", "lastName")
    }
}
