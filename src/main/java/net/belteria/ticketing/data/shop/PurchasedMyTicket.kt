/*
 * Holds a purchased ticket as a serializable record that extends MyTicket, combining route, zone,
 * holder, pricing and order data with the base-class properties it overrides. Instances go to JSON
 * through the shared jsonTicketingParser in toJson and come back through the same parser in the
 * companion's fromJson, so both directions follow one configuration. getValidityState compares the
 * validFrom–validTo window with the current instant to label the ticket as future, active or
 * historic. Equality, hashing and text form are written out by hand over every constructor
 * property, including the mutable var ones, so changing a var changes the hash of an instance
 * already stored in a hash-based collection.
 */
package net.belteria.ticketing.data.shop

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import net.belteria.common.util.DateTime
import net.belteria.ticketing.Passenger
import net.belteria.ticketing.TermsAndConditions
import net.belteria.ticketing.api.JourneyInfo
import net.belteria.ticketing.api.TicketOnDepartureDetail
import net.belteria.ticketing.data.RelationArea
import net.belteria.ticketing.jsonTicketingParser

/**
 * The serialization plugin builds the serializer from the primary constructor; properties with
 * defaults may be left out of the input, but bookingDate, validFrom and validTo have none and must
 * be present for decoding to succeed.
 */
@Serializable
data class PurchasedMyTicket(
    var origin: String = "",
    var originName: String = "",
    var destination: String? = null,
    var destinationName: String? = null,
    var areaNumber: String = "",
    var areaName: String = "",
    var zoneName: String = "",
    var zoneId: String ="",
    var targetZoneName: String ="",
    var targetZoneId: String ="",
    var ticketHolderFullName: String = "",
    var ticketHolderDateOfBirth: String = "",
    var ticketHolderGender: String = "",
    var ticketHolders: List<Passenger> = listOf(),
    var vatRate: Double = 0.0,
    val tariffAreas: List<String> = listOf(),
    val routeAreas: List<RelationArea> = listOf(),
    val eavCode: String = "",
    val ciBoId: Long = -1L,
    val tracking: OrderResultTracking? = null,
    val usedQuota: Int = -1,
    val orderNumber: String? = null,
    val redeemedOn: DateTime? = null,
    val validityModel: net.belteria.ticketing.data.shop.ValidityModel? = null,
    val ticketOnDeparture: TicketOnDepartureDetail? = null,
    val barcodeNameType: Int = 0,
    val firstClass: Boolean = false,

    override val ticketName: String = "",
    override val ticketId: String = "",
    override val orderTicketId: String = "",
    override val orderId: String = "",
    override val bookingDate: DateTime,
    override val validFrom: DateTime,
    override val validTo: DateTime,
    override val priceLevel: String = "",
    override val ticketClass: String = "",
    override val currency: String = "EUR",
    override var price: Double = 0.0,
    override var barcode: String = "",
    override val productType: String = "",
    override val orderTicketDetailId: String = "",
    override val tariff: String = "",
    override val productNumber: String = "",
    override val canceled: Boolean = false,
    override val refunded: Boolean = false,
    override val ticketType: String = "",
    override val aboSubType: Int = 0,
    override val authorizationNumber: String = "",
    override var description: String = "",
    override var rawDescriptionMap: Map<String, String>? = null,
    override val orderStatus: Int =-1,
    override val paymentMethod: Int = -1,
    override var termsAndConditions: List<TermsAndConditions>? = null,
    override val activationFrom: DateTime? = null,
    override val activationUntil: DateTime? = null,
    override val validityShort: String? = null,
    override val validityLong: String? = null,
    override val journey: List<JourneyInfo>? = null,
    override val deviceId: String? = null
) : MyTicket() {

    // Encodes the whole object, every constructor property, with the shared parser; whether
    // properties still holding their defaults are written depends on how jsonTicketingParser is
    // configured.
    override fun toJson(): String {
        return jsonTicketingParser.encodeToString(this)
    }

    // Picks the state from the validity window alone; canceled, refunded and activation fields
    // play no part. Example with validFrom 10:00 and validTo 12:00: at 09:00 validFrom is later,
    // so FUTURE; at 11:00 both bounds hold, so ACTIVE; at 12:00 or later validTo is not later, so
    // HISTORIC. When now equals validFrom exactly, neither strict comparison holds and the result
    // is HISTORIC.
    fun getValidityState(): net.belteria.ticketing.data.shop.MyTicketValidityState {
        // The reference instant is read once, so the checks that follow all compare against the
        // same value and cannot straddle a boundary between calls.
        val now = DateTime()
        return if (validFrom > now) net.belteria.ticketing.data.shop.MyTicketValidityState.FUTURE
        else if (validFrom < now && validTo > now) net.belteria.ticketing.data.shop.MyTicketValidityState.ACTIVE
        else net.belteria.ticketing.data.shop.MyTicketValidityState.HISTORIC
    }


    // Written by hand, so the data class no longer generates it; a new constructor property must
    // be added here, in hashCode and in toString, or two tickets that differ only in that property
    // will compare equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is final, being a data class, so this type check also rules out subclasses
        // with extra state.
        if (other !is PurchasedMyTicket) return false

        if (origin != other.origin) return false
        if (originName != other.originName) return false
        if (destination != other.destination) return false
        if (destinationName != other.destinationName) return false
        if (areaNumber != other.areaNumber) return false
        if (areaName != other.areaName) return false
        if (zoneName != other.zoneName) return false
        if (zoneId != other.zoneId) return false
        if (targetZoneName != other.targetZoneName) return false
        if (targetZoneId != other.targetZoneId) return false
        if (ticketHolderFullName != other.ticketHolderFullName) return false
        if (ticketHolderDateOfBirth != other.ticketHolderDateOfBirth) return false
        if (ticketHolderGender != other.ticketHolderGender) return false
        if (ticketHolders != other.ticketHolders) return false
        // Doubles are compared with compareTo instead of ==, so NaN equals NaN and 0.0 differs
        // from -0.0, matching how Double.hashCode treats those values below.
        if (vatRate.compareTo(other.vatRate) != 0) return false
        if (tariffAreas != other.tariffAreas) return false
        if (routeAreas != other.routeAreas) return false
        if (eavCode != other.eavCode) return false
        if (ciBoId != other.ciBoId) return false
        if (tracking != other.tracking) return false
        if (usedQuota != other.usedQuota) return false
        if (orderNumber != other.orderNumber) return false
        if (redeemedOn != other.redeemedOn) return false
        if (validityModel != other.validityModel) return false
        if (ticketOnDeparture != other.ticketOnDeparture) return false
        if (barcodeNameType != other.barcodeNameType) return false
        if (firstClass != other.firstClass) return false
        if (ticketName != other.ticketName) return false
        if (ticketId != other.ticketId) return false
        if (orderTicketId != other.orderTicketId) return false
        if (orderId != other.orderId) return false
        if (bookingDate != other.bookingDate) return false
        if (validFrom != other.validFrom) return false
        if (validTo != other.validTo) return false
        if (priceLevel != other.priceLevel) return false
        if (ticketClass != other.ticketClass) return false
        if (currency != other.currency) return false
        // Same compareTo rule as vatRate, keeping price equality consistent with price.hashCode().
        if (price.compareTo(other.price) != 0) return false
        if (barcode != other.barcode) return false
        if (productType != other.productType) return false
        if (orderTicketDetailId != other.orderTicketDetailId) return false
        if (tariff != other.tariff) return false
        if (productNumber != other.productNumber) return false
        if (canceled != other.canceled) return false
        if (refunded != other.refunded) return false
        if (ticketType != other.ticketType) return false
        if (aboSubType != other.aboSubType) return false
        if (authorizationNumber != other.authorizationNumber) return false
        if (description != other.description) return false
        if (rawDescriptionMap != other.rawDescriptionMap) return false
        if (orderStatus != other.orderStatus) return false
        if (paymentMethod != other.paymentMethod) return false
        if (termsAndConditions != other.termsAndConditions) return false
        if (activationFrom != other.activationFrom) return false
        if (activationUntil != other.activationUntil) return false
        if (validityShort != other.validityShort) return false
        if (validityLong != other.validityLong) return false
        if (journey != other.journey) return false
        if (deviceId != other.deviceId) return false

        return true
    }

    // Folds each property in the same order as equals, using result = 31 * result + h; a null
    // nullable property adds 0. Every property compared in equals appears here, so equal tickets
    // always hash alike, and overflow just wraps around in Int arithmetic.
    override fun hashCode(): Int {
        var result = origin.hashCode()
        result = 31 * result + originName.hashCode()
        result = 31 * result + (destination?.hashCode() ?: 0)
        result = 31 * result + (destinationName?.hashCode() ?: 0)
        result = 31 * result + areaNumber.hashCode()
        result = 31 * result + areaName.hashCode()
        result = 31 * result + zoneName.hashCode()
        result = 31 * result + zoneId.hashCode()
        result = 31 * result + targetZoneName.hashCode()
        result = 31 * result + targetZoneId.hashCode()
        result = 31 * result + ticketHolderFullName.hashCode()
        result = 31 * result + ticketHolderDateOfBirth.hashCode()
        result = 31 * result + ticketHolderGender.hashCode()
        result = 31 * result + ticketHolders.hashCode()
        // Double.hashCode works from the value's bits, which agrees with the compareTo-based
        // equality on vatRate.
        result = 31 * result + vatRate.hashCode()
        result = 31 * result + tariffAreas.hashCode()
        result = 31 * result + routeAreas.hashCode()
        result = 31 * result + eavCode.hashCode()
        result = 31 * result + ciBoId.hashCode()
        result = 31 * result + (tracking?.hashCode() ?: 0)
        result = 31 * result + usedQuota.hashCode()
        result = 31 * result + (orderNumber?.hashCode() ?: 0)
        result = 31 * result + (redeemedOn?.hashCode() ?: 0)
        result = 31 * result + (validityModel?.hashCode() ?: 0)
        result = 31 * result + (ticketOnDeparture?.hashCode() ?: 0)
        result = 31 * result + barcodeNameType.hashCode()
        result = 31 * result + firstClass.hashCode()
        result = 31 * result + ticketName.hashCode()
        result = 31 * result + ticketId.hashCode()
        result = 31 * result + orderTicketId.hashCode()
        result = 31 * result + orderId.hashCode()
        // bookingDate, validFrom and validTo are non-null, so their hashes are taken directly,
        // with no null fallback.
        result = 31 * result + bookingDate.hashCode()
        result = 31 * result + validFrom.hashCode()
        result = 31 * result + validTo.hashCode()
        result = 31 * result + priceLevel.hashCode()
        result = 31 * result + ticketClass.hashCode()
        result = 31 * result + currency.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + barcode.hashCode()
        result = 31 * result + productType.hashCode()
        result = 31 * result + orderTicketDetailId.hashCode()
        result = 31 * result + tariff.hashCode()
        result = 31 * result + productNumber.hashCode()
        result = 31 * result + canceled.hashCode()
        result = 31 * result + refunded.hashCode()
        result = 31 * result + ticketType.hashCode()
        result = 31 * result + aboSubType.hashCode()
        result = 31 * result + authorizationNumber.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + (rawDescriptionMap?.hashCode() ?: 0)
        result = 31 * result + orderStatus.hashCode()
        result = 31 * result + paymentMethod.hashCode()
        result = 31 * result + (termsAndConditions?.hashCode() ?: 0)
        result = 31 * result + (activationFrom?.hashCode() ?: 0)
        result = 31 * result + (activationUntil?.hashCode() ?: 0)
        result = 31 * result + (validityShort?.hashCode() ?: 0)
        result = 31 * result + (validityLong?.hashCode() ?: 0)
        result = 31 * result + (journey?.hashCode() ?: 0)
        result = 31 * result + (deviceId?.hashCode() ?: 0)
        return result
    }

    // Lists every property, including holder name, date of birth, gender, ticketHolders and
    // barcode, so any log or message built from this string carries those values.
    override fun toString(): String {
        return "PurchasedMyTicket(origin=$origin, originName=$originName, destination=$destination, destinationName=$destinationName, areaNumber=$areaNumber, areaName=$areaName, zoneName=$zoneName, zoneId=$zoneId, targetZoneName=$targetZoneName, targetZoneId=$targetZoneId, ticketHolderFullName=$ticketHolderFullName, ticketHolderDateOfBirth=$ticketHolderDateOfBirth, ticketHolderGender=$ticketHolderGender, ticketHolders=$ticketHolders, vatRate=$vatRate, tariffAreas=$tariffAreas, routeAreas=$routeAreas, eavCode=$eavCode, ciBoId=$ciBoId, tracking=$tracking, usedQuota=$usedQuota, orderNumber=$orderNumber, redeemedOn=$redeemedOn, validityModel=$validityModel, ticketOnDeparture=$ticketOnDeparture, barcodeNameType=$barcodeNameType, firstClass=$firstClass, ticketName=$ticketName, ticketId=$ticketId, orderTicketId=$orderTicketId, orderId=$orderId, bookingDate=$bookingDate, validFrom=$validFrom, validTo=$validTo, priceLevel=$priceLevel, ticketClass=$ticketClass, currency=$currency, price=$price, barcode=$barcode, productType=$productType, orderTicketDetailId=$orderTicketDetailId, tariff=$tariff, productNumber=$productNumber, canceled=$canceled, refunded=$refunded, ticketType=$ticketType, aboSubType=$aboSubType, authorizationNumber=$authorizationNumber, description=$description, rawDescriptionMap=$rawDescriptionMap, orderStatus=$orderStatus, paymentMethod=$paymentMethod, termsAndConditions=$termsAndConditions, activationFrom=$activationFrom, activationUntil=$activationUntil, validityShort=$validityShort, validityLong=$validityLong, journey=$journey, deviceId=$deviceId)"
    }

    companion object {

        /**
         * Returns null for any failure, whether malformed JSON, a missing required date, a type
         * mismatch or an error thrown during decoding, because Throwable is caught; callers only
         * see null and cannot tell which case occurred.
         */
        fun fromJson(str: String): PurchasedMyTicket? = try {
            // The reified decodeFromString extension takes the target type from the type argument,
            // so no serializer has to be passed explicitly.
            jsonTicketingParser.decodeFromString<PurchasedMyTicket>(str)
        } catch (e: Throwable) {
            null
        }
    }
}
