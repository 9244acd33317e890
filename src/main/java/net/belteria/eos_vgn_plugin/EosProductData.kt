/*
 * Converts loosely typed string-keyed maps into the ticketing library's product and location
 * objects, and turns the library's product data back into JSON strings. On the way in, both
 * product builders read fixed keys with hard casts and call toLocation for the origin, destination
 * and optional via entries. On the way out, both toJson functions share toJsonElement for nested
 * locations. A missing key or a value of the wrong runtime type throws during the cast, so callers
 * must send exactly the expected shapes.
 */
package net.belteria.eos_vgn_plugin

import de.rendavia.mticket.TICKeosMobileShopLocation
import de.rendavia.mticket.TICKeosMobileShopProductData
import de.rendavia.mticket.TICKeosMobileShopSimpleProductData
import de.rendavia.mticket.model.location.BaseLocation
import de.rendavia.mticket.productdata.ProductData
import de.rendavia.mticket.productdata.ShopLocation
import de.rendavia.mticket.productdata.SimpleProductData
import java.math.BigDecimal
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Every cast here is non-null except productIdentifier, so a null or absent value under any other
 * key throws.
 */
fun Map<String, Any>.toSimpleProductData(): SimpleProductData {
    val simpleProductData = SimpleProductData()

    simpleProductData.setTMSIdentifier(this["productIdentifier"] as String?)
    // This must be a boxed Long; a boxed Int fails the cast because Kotlin does not widen boxed
    // numbers.
    simpleProductData.setTMSValidityBegin(this["validityBegin"] as Long)
    simpleProductData.setTMSQuantity(this["quantity"] as Int)
    simpleProductData.setTMSTariffZoneIdentifiers(this["tariffZoneIdentifiers"] as List<String>)
    // Double.toBigDecimal goes through the double's string form, so 2.9 becomes BigDecimal 2.9
    // rather than its long binary expansion.
    simpleProductData.setTMSPrice((this["price"] as Double).toBigDecimal())
    simpleProductData.setTMSCurrency(this["currency"] as String)
    simpleProductData.tmsStartLocation = (this["origin"] as Map<String, Any>).toLocation()
    simpleProductData.tmsDestinationLocation = (this["destination"] as Map<String, Any>).toLocation()
    // At most one via location is read. A null or absent via gives an empty list, and any other
    // value must be a single map.
    simpleProductData.tmsViaLocations = (
            if (this["via"] == null) listOf()
            else listOf((this["via"] as Map<String, Any>).toLocation())
            )

    return simpleProductData
}

/**
 * Same mapping as toSimpleProductData, plus five nullable identifiers; the product identifier is
 * stored with setTMSProductIdentifier instead of setTMSIdentifier.
 */
fun Map<String, Any>.toProductData(): ProductData {
    val productData = ProductData()

    productData.setTMSProductIdentifier(this["productIdentifier"] as String?)
    productData.setTMSComfortLevelIdentifier(this["comfortLevelIdentifier"] as String?)
    productData.setTMSCustomerTypeIdentifier(this["customerTypeIdentifier"] as String?)
    productData.setTMSProductOwnerIdentifier(this["productOwnerIdentifier"] as String?)
    productData.setTMSTariffLevelIdentifier(this["tariffLevelIdentifier"] as String?)
    productData.setTMSValidityBegin(this["validityBegin"] as Long)
    productData.setTMSQuantity(this["quantity"] as Int)
    productData.setTMSTariffZoneIdentifiers(this["tariffZoneIdentifiers"] as List<String>)
    productData.setTMSPrice((this["price"] as Double).toBigDecimal())
    productData.setTMSCurrency(this["currency"] as String)
    productData.tmsStartLocation = (this["origin"] as Map<String, Any>).toLocation()
    productData.tmsDestinationLocation = (this["destination"] as Map<String, Any>).toLocation()
    productData.tmsViaLocations = (
            if (this["via"] == null) listOf()
            else listOf((this["via"] as Map<String, Any>).toLocation())
            )

    return productData
}

/**
 * type must be an Int, and identifier, name and region must be non-null strings, or the cast
 * throws. The filled BaseLocation is then wrapped in a ShopLocation.
 */
fun Map<String, Any>.toLocation(): ShopLocation {
    val baseLocation = BaseLocation()

    baseLocation.setType(this["type"] as Int)
    baseLocation.setId(this["identifier"] as String)
    baseLocation.setName(this["name"] as String)
    baseLocation.setRegion(this["region"] as String)

    return ShopLocation(baseLocation)
}

/**
 * Nullable identifiers become JSON null rather than being left out, so every key is always present
 * in the output.
 */
fun TICKeosMobileShopProductData.toJson(): String {
    return buildJsonObject {
        put("tmsProductIdentifier", this@toJson.tmsProductIdentifier)
        put("tmsComfortLevelIdentifier", this@toJson.tmsComfortLevelIdentifier)
        put("tmsCustomerTypeIdentifier", this@toJson.tmsCustomerTypeIdentifier)
        put("tmsProductOwnerIdentifier", this@toJson.tmsProductOwnerIdentifier)
        put("tmsTariffLevelIdentifier", this@toJson.tmsTariffLevelIdentifier)
        // The validity begin is written as ISO-8601 instant text, not in the Long form that
        // toProductData reads.
        put("tmsValidityBegin", this@toJson.tmsValidityBegin.toInstant().toString())
        put("tmsQuantity", this@toJson.tmsQuantity)
        putJsonArray("tmsTariffZoneIdentifiers") {
            tmsTariffZoneIdentifiers.forEach { add(it) }
        }
        // A BigDecimal price goes in as a JSON number and keeps its scale, so 2.90 is written as
        // 2.90.
        put("tmsPrice", this@toJson.tmsPrice)
        put("tmsCurrency", this@toJson.tmsCurrency)
        put("tmsStartLocation", this@toJson.tmsStartLocation.toJsonElement())
        put("tmsDestinationLocation", this@toJson.tmsDestinationLocation.toJsonElement())
        putJsonArray("tmsViaLocations") {
            tmsViaLocations.forEach { add(it.toJsonElement()) }
        }
    }.toString()
}

/**
 * Same layout as the full product JSON, but the identifier goes under tmsIdentifier and there are
 * no comfort, customer, owner or tariff level fields.
 */
fun TICKeosMobileShopSimpleProductData.toJson(): String {
    return buildJsonObject {
        put("tmsIdentifier", this@toJson.tmsIdentifier)
        put("tmsValidityBegin", this@toJson.tmsValidityBegin.toInstant().toString())
        put("tmsQuantity", this@toJson.tmsQuantity)
        putJsonArray("tmsTariffZoneIdentifiers") {
            tmsTariffZoneIdentifiers.forEach { add(it) }
        }
        put("tmsPrice", this@toJson.tmsPrice)
        put("tmsCurrency", this@toJson.tmsCurrency)
        put("tmsStartLocation", this@toJson.tmsStartLocation.toJsonElement())
        put("tmsDestinationLocation", this@toJson.tmsDestinationLocation.toJsonElement())
        putJsonArray("tmsViaLocations") {
            tmsViaLocations.forEach { add(it.toJsonElement()) }
        }
    }.toString()
}

/**
 * Each location becomes a nested object, with its type kept numeric.
 */
private fun TICKeosMobileShopLocation.toJsonElement(): JsonElement {
    return buildJsonObject {
        put("tmsIdentifier", this@toJsonElement.tmsIdentifier)
        put("tmsName", this@toJsonElement.tmsName)
        put("tmsRegion", this@toJsonElement.tmsRegion)
        put("tmsType", this@toJsonElement.tmsType)
    }
}
