// Part of the stand-in for the mobile-service backend (not part of this project): the customer
// storage, a signed-in customer's entries by type and key (a value is a JSON object, as text):
// save (adds or replaces), list, delete. Seeded from the data file's "customerStorage":
// {username: {type: {key: value object}}}.
package mobileservice

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class CustomerStorage(server: MobileServiceServer, private val accounts: Accounts, data: JsonObject?) {

    class Item(val value: String, val updatedAt: Long)

    /** Per user name and type, the entries by key, in the order first saved. */
    val entries = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Item>>>()

    init {
        data?.forEach { (user, types) ->
            types.jsonObject.forEach { (type, items) ->
                items.jsonObject.forEach { (key, value) -> store(user, type)[key] = Item(value.toString(), System.currentTimeMillis()) }
            }
        }
        server.post("/customer/storage/save") { call -> signedIn(call) { user, body -> save(user, body) } }
        server.post("/customer/storage/list") { call -> signedIn(call) { user, body -> list(user, body) } }
        server.post("/customer/storage/delete") { call -> signedIn(call) { user, body -> delete(user, body) } }
    }

    private fun store(user: String, type: String) =
        entries.getOrPut(user) { ConcurrentHashMap() }.getOrPut(type) { Collections.synchronizedMap(LinkedHashMap()) }

    private fun signedIn(call: MobileServiceServer.Call, handle: (String, JsonObject) -> MobileServiceServer.Reply): MobileServiceServer.Reply {
        val user = accounts.signedIn(call) ?: return MobileServiceServer.Reply.error(401, "Not signed in")
        val body = call.json()
        if (text(body, "type").isNullOrBlank()) return MobileServiceServer.Reply.error(400, "No type")
        return handle(user, body)
    }

    private fun text(body: JsonObject, name: String) = body[name]?.jsonPrimitive?.content

    private fun save(user: String, body: JsonObject): MobileServiceServer.Reply {
        val key = text(body, "key")?.takeIf { it.isNotBlank() } ?: return MobileServiceServer.Reply.error(400, "No key")
        val value = text(body, "value")
        if (value == null || runCatching { Json.parseToJsonElement(value) !is JsonObject }.getOrDefault(true)) {
            return MobileServiceServer.Reply.error(400, "The value is not a JSON object")
        }
        val item = Item(value, System.currentTimeMillis())
        store(user, text(body, "type")!!)[key] = item
        return MobileServiceServer.Reply.ok(json(key, item))
    }

    private fun list(user: String, body: JsonObject): MobileServiceServer.Reply {
        val items = store(user, text(body, "type")!!).let { synchronized(it) { it.toMap() } }
        return MobileServiceServer.Reply.ok(buildJsonObject {
            putJsonArray("items") { items.forEach { (key, item) -> add(json(key, item)) } }
        })
    }

    private fun delete(user: String, body: JsonObject): MobileServiceServer.Reply {
        val removed = store(user, text(body, "type")!!).remove(text(body, "key"))
        return MobileServiceServer.Reply.ok(buildJsonObject { put("deleted", if (removed == null) 0 else 1) })
    }

    private fun json(key: String, item: Item) = buildJsonObject {
        put("key", key)
        put("value", item.value)
        put("updatedAt", item.updatedAt)
    }
}
