// Part of the stand-in for the mobile-service backend (not part of this project): the catalogue it
// is given (the "catalogue" section of its data file) and serves: the manifest, with the hashes of
// the products, product presets and messages as they are now; the products (for signed-in
// customers, and as a static file); the product presets; the messages (static file). The static
// files are guarded by the htaccess logins the manifest hands out for this server. The catalogue
// may be replaced while the server runs (data); without one the endpoints answer 503.
package mobileservice

import java.security.MessageDigest
import java.util.Base64
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class Catalogue(private val server: MobileServiceServer, private val accounts: Accounts, catalogue: JsonObject?) {

    /**
     * {"manifest": {semester, holidays, tickeosConnectServers, anonymousType, ...},
     * "htaccess": [{realm, username, password}], "products": [...], "categoryTree": [...],
     * "productPresets": {identifier: {...}}, "messages": [{id, title, text}]}
     */
    @Volatile
    var data: JsonObject? = catalogue

    init {
        server.post("/manifest") { serve { manifest(it) } }
        server.post("/products") { call ->
            if (accounts.signedIn(call) == null) MobileServiceServer.Reply.error(401, "Not signed in")
            else serve { products(it) }
        }
        server.post("/productpresets") { serve { presets(it) } }
        listOf("manifest" to ::manifest, "products" to ::products, "messages" to ::messages).forEach { (name, content) ->
            server.post("/static/$name") { call ->
                if (call.header("Authorization") !in logins().map { "Basic " + it.token }) {
                    MobileServiceServer.Reply.error(401, "htaccess login required")
                } else serve(content)
            }
        }
    }

    private class Login(val realm: String, val username: String, val password: String) {
        val token: String = Base64.getEncoder().encodeToString("$username:$password".toByteArray(Charsets.UTF_8))
    }

    private fun serve(content: (JsonObject) -> JsonElement): MobileServiceServer.Reply {
        val catalogue = data ?: return MobileServiceServer.Reply.error(503, "No catalogue")
        return MobileServiceServer.Reply.ok(content(catalogue))
    }

    private fun logins(): List<Login> = (data?.get("htaccess") as? JsonArray).orEmpty().map {
        val login = it.jsonObject
        Login(text(login, "realm"), text(login, "username"), text(login, "password"))
    }

    private fun text(json: JsonObject, key: String) = json.getValue(key).jsonPrimitive.content

    private fun manifest(catalogue: JsonObject): JsonElement = JsonObject(
        (catalogue["manifest"] as? JsonObject).orEmpty() + mapOf(
            "htaccessStorage" to JsonArray(logins().map {
                buildJsonObject {
                    put("host", "127.0.0.1")
                    put("realm", it.realm)
                    put("username", it.username)
                    put("password", it.password)
                    put("protocolPortMap", buildJsonObject { put("https", server.port) })
                }
            }),
            "productHash" to hash(products(catalogue)),
            "productPresetsHash" to hash(presets(catalogue)),
            "messagesHash" to hash(messages(catalogue))
        )
    )

    private fun products(catalogue: JsonObject): JsonElement = buildJsonObject {
        put("products", catalogue["products"] ?: JsonArray(emptyList()))
        put("categoryTree", catalogue["categoryTree"] ?: JsonArray(emptyList()))
    }

    private fun presets(catalogue: JsonObject): JsonElement = catalogue["productPresets"] ?: JsonObject(emptyMap())

    private fun messages(catalogue: JsonObject): JsonElement = buildJsonObject {
        put("items", catalogue["messages"] ?: JsonArray(emptyList()))
    }

    /** SHA-256 of the content as sent, so that other content has another hash. */
    private fun hash(content: JsonElement) = JsonPrimitive(
        MessageDigest.getInstance("SHA-256").digest(content.toString().toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    )
}
