// Part of the stand-in for the mobile-service backend (not part of this project): the log upload.
// It keeps every message it receives, and the size of each upload.
package mobileservice

import java.util.Collections
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

class Logs(server: MobileServiceServer) {

    /** The messages received: {"messageCode", "message", "params": [{"key", "value"}]}. */
    val messages: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    /** The number of messages of each upload, in order. */
    val uploads: MutableList<Int> = Collections.synchronizedList(mutableListOf())

    init {
        server.post("/log") { call -> receive(call) }
    }

    fun receive(call: MobileServiceServer.Call): MobileServiceServer.Reply {
        val received = call.json()["messages"]?.jsonArray?.map { it.jsonObject }
            ?: return MobileServiceServer.Reply.error(400, "No messages")
        messages.addAll(received)
        uploads.add(received.size)
        return MobileServiceServer.Reply.ok(buildJsonObject {})
    }
}
