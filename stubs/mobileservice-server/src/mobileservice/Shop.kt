// Part of the stand-in for the mobile-service backend (not part of this project): the shop. The
// cart price is quantity times the prices the cart's products (its sub-products included) have in
// the catalogue it holds ("price", a decimal string; the catalogue's "currency"). A purchase by a
// signed-in customer records the order and adds its tickets (one per quantity, valid from now for
// the product's "validity", an ISO-8601 duration, one day without) to Tickets for the buyer, so
// that the buyer's next ticket sync brings them.
package mobileservice

import java.math.BigDecimal
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class Shop(server: MobileServiceServer, private val accounts: Accounts, private val catalogue: Catalogue, private val tickets: Tickets) {

    /** An order as it was placed: by whom, the cart product as sent, how many, the total and the tickets made. */
    class Order(val username: String, val cartProduct: JsonObject, val quantity: Int, val price: BigDecimal, val purchaseIds: List<String>)

    val orders: MutableList<Order> = Collections.synchronizedList(mutableListOf())

    private val orderNumbers = AtomicInteger(1)

    init {
        server.post("/cartprice") { call -> cartPrice(call) }
        server.post("/buy") { call -> buy(call) }
    }

    /** A cart that the catalogue prices: its products (the main one first) and how many. */
    private class Cart(val products: List<JsonObject>, val quantity: Int, val currency: String) {
        val unitPrice: BigDecimal = products.fold(BigDecimal.ZERO) { sum, it -> sum + BigDecimal(it.getValue("price").jsonPrimitive.content) }
        val price: BigDecimal = unitPrice * BigDecimal(quantity)
    }

    /** The cart of the request {"cartProduct", "quantity"}, or the reply that refuses it. */
    private fun priced(call: MobileServiceServer.Call): Pair<Cart?, MobileServiceServer.Reply?> {
        val data = catalogue.data ?: return null to MobileServiceServer.Reply.error(503, "No catalogue")
        val request = call.json()
        val quantity = (request["quantity"] as? JsonPrimitive)?.int ?: 1
        val products = products(data, request["cartProduct"] as? JsonObject)
        return when {
            quantity < 1 -> null to MobileServiceServer.Reply.error(400, "Quantity below one")
            products == null -> null to MobileServiceServer.Reply.error(400, "The cart names a product without a price")
            else -> Cart(products, quantity, data["currency"]?.jsonPrimitive?.content ?: "EUR") to null
        }
    }

    /** The catalogue's products of the cart product and its sub-products; null when one is unknown or has no price. */
    private fun products(data: JsonObject, cartProduct: JsonObject?): List<JsonObject>? {
        val id = cartProduct?.get("productIdentifier")?.jsonObject?.get("productId")?.jsonPrimitive?.content ?: return null
        val product = (data["products"] as? JsonArray).orEmpty().map { it.jsonObject }
            .firstOrNull { it["productIdentifier"]?.jsonObject?.get("productId")?.jsonPrimitive?.content == id && it["price"] != null }
            ?: return null
        val subProducts = (cartProduct["subProducts"] as? JsonObject).orEmpty().values.map { products(data, it as? JsonObject) ?: return null }
        return listOf(product) + subProducts.flatten()
    }

    private fun cartPrice(call: MobileServiceServer.Call): MobileServiceServer.Reply {
        val (cart, refused) = priced(call)
        return refused ?: MobileServiceServer.Reply.ok(buildJsonObject {
            put("price", cart!!.price.toPlainString())
            put("currency", cart.currency)
        })
    }

    private fun buy(call: MobileServiceServer.Call): MobileServiceServer.Reply {
        val user = accounts.signedIn(call) ?: return MobileServiceServer.Reply.error(401, "Not signed in")
        val (cart, refused) = priced(call)
        if (refused != null) return refused
        val names = cart!!.products.map { it["name"]?.jsonPrimitive?.content ?: "" }
        val validity = Duration.parse(cart.products.first()["validity"]?.jsonPrimitive?.content ?: "P1D")
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        val order = orderNumbers.getAndIncrement()
        val purchaseIds = (1..cart.quantity).map { "O$order-$it" }
        purchaseIds.forEach { purchaseId ->
            tickets.add(buildJsonObject {
                put("purchaseId", purchaseId)
                put("owner", user)
                putJsonObject("meta") {
                    put("title", names.first())
                    put("description", names.drop(1).joinToString(", "))
                    put("purchaseDatetime", now.toString())
                    put("validityBegin", now.toString())
                    put("validityEnd", now.plus(validity).toString())
                    put("price", cart.unitPrice.toPlainString())
                }
                putJsonObject("template") { putJsonArray("pages") { add("<h1>${names.first()}</h1>") } }
            })
        }
        orders.add(Order(user, call.json().getValue("cartProduct").jsonObject, cart.quantity, cart.price, purchaseIds))
        return MobileServiceServer.Reply.ok(buildJsonObject { putJsonArray("purchaseIds") { purchaseIds.forEach { add(it) } } })
    }
}
