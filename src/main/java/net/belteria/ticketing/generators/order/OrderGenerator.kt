/*
 * Builds an Order for a Product by reading the product's typed options through getProductOption
 * and reading the mainTicketDetail and activeChildProduct fields. generateOrder is the entry
 * point. It reads the stop, price level and quota data itself and hands the date/time, time
 * validity, passengers, quota ticket, journeys, common options, ticket detail and zone data to
 * helpers. generatePurchaseTicketDetail and generateZoneInfo are protected and open, so the
 * subclasses returned by getGenerator can change those parts. The class holds no fields of its
 * own, so each call works only from the product it is given.
 */
package net.belteria.ticketing.generators.order

import java.util.Locale
import kotlin.math.max
import net.belteria.common.util.DateTime
import net.belteria.ticketing.AreaChoiceProductOption
import net.belteria.ticketing.DateTimeProductOption
import net.belteria.ticketing.DeliveryTypeProductOption
import net.belteria.ticketing.EavCodeProductOption
import net.belteria.ticketing.EndStopProductOption
import net.belteria.ticketing.ExtraTariffAreasProductOption
import net.belteria.ticketing.LicensePlateProductOption
import net.belteria.ticketing.OriginStopTariffAuthorityAssignedIdProductOption
import net.belteria.ticketing.OriginZoneIdProductOption
import net.belteria.ticketing.OriginZoneNameProductOption
import net.belteria.ticketing.ParkingPlaceProductOption
import net.belteria.ticketing.PassengerInfoProductOption
import net.belteria.ticketing.PriceLevelCodeProductOption
import net.belteria.ticketing.PriceLevelProductionOption
import net.belteria.ticketing.Product
import net.belteria.ticketing.ProductNumberProductOption
import net.belteria.ticketing.RequiredTicketClassProductOption
import net.belteria.ticketing.RequiredTicketNumberProductOption
import net.belteria.ticketing.RouteAreasProductOption
import net.belteria.ticketing.StartStopProductOption
import net.belteria.ticketing.TargetZoneIdProductOption
import net.belteria.ticketing.TargetZoneNameProductOption
import net.belteria.ticketing.api.JourneyInfo
import net.belteria.ticketing.data.shop.CommonOption
import net.belteria.ticketing.data.shop.Order
import net.belteria.ticketing.data.shop.PurchaseQuotaTicket
import net.belteria.ticketing.data.shop.PurchaseTicketDetail
import net.belteria.ticketing.data.shop.PurchaseUser
import net.belteria.ticketing.data.shop.RouteArea
import net.belteria.ticketing.data.shop.SpecialTicketInformation
import net.belteria.ticketing.data.shop.toPurchaseUser
import net.belteria.ticketing.extension.getProductOption

open class OrderGenerator {

    /**
     * A missing option yields null, and most fields then fall back to null, "" or 0; the
     * exceptions are the `!!` accesses in the price level and quota paths, which throw when
     * activeChildProduct or its ticketDetail is absent.
     */
    open fun generateOrder(product: Product): Order {

        val startStopProductOption: StartStopProductOption? = product.getProductOption()
        val endStopProductOption: EndStopProductOption? = product.getProductOption()
        val requestedDateTimeOption: DateTimeProductOption? = product.getProductOption()
        val priceLevelProductOption: PriceLevelProductionOption? = product.getProductOption()
        val priceLevelCodeProductOption: PriceLevelCodeProductOption? = product.getProductOption()
        val eavCodeProductOption: EavCodeProductOption? = product.getProductOption()
        val productNumberProductOption: ProductNumberProductOption? = product.getProductOption()
        val areaChoiceProductOption: AreaChoiceProductOption? = product.getProductOption()
        val originStopTariffAuthorityAssignedIdProductOption: OriginStopTariffAuthorityAssignedIdProductOption? = product.getProductOption()




        // The place name is appended after a comma only when it is non-empty. For example, name
        // "Main St" with placeName "Town" gives "Main St, Town".
        val startStopId: String? = startStopProductOption?.actualData?.id
        var startStopName: String? = startStopProductOption?.actualData?.name
        if (!startStopProductOption?.actualData?.placeName.isNullOrEmpty()) {
            startStopName += ", ${startStopProductOption?.actualData?.placeName}"
        }

        val toStopId: String? = endStopProductOption?.actualData?.id
        var toStopName: String? = endStopProductOption?.actualData?.name
        if (!endStopProductOption?.actualData?.placeName.isNullOrEmpty()) {
            toStopName += ", ${endStopProductOption?.actualData?.placeName}"
        }

        val startZoneCompositionId = product.mainTicketDetail?.properties?.productId
        // The travellers value is converted to Int and reduced by one, so 3 gives 2; a missing
        // value gives 0.
        val maxNumberOfTravellers = product.mainTicketDetail?.properties?.travellersIndividuals?.toInt()?.minus(1)
                ?: 0
        var priceLevelName: String? = null
        // Runs only when the price level option exists, and it then requires activeChildProduct
        // and its ticketDetail. The print text is preferred, and priceLevel is used when that text
        // is null or empty.
        if (priceLevelProductOption != null) {
            priceLevelName = product.activeChildProduct!!.ticketDetail!!.properties.priceLevelPrintText
            if (priceLevelName.isNullOrEmpty()) {
                priceLevelName = product.activeChildProduct!!.ticketDetail!!.priceLevel
            }
        }
        var priceLevelCode = priceLevelCodeProductOption?.actualData

        logger.debug { "requestedDateTime: $requestedDateTimeOption" }
        logger.debug { "GenerateOrder Product: ${this}" }

        var quota = 0
        var quotaChainId = 0
        var returnCode: String? = null
        var quotaTicket: PurchaseQuotaTicket? = null


        // Elvis binds tighter than `>`, so a missing totalUnits counts as 0. The quota path runs
        // when either totalCredit or totalUnits exceeds 1.
        if (product.totalCredit > 1 || product.mainTicketDetail?.properties?.totalUnits ?: 0 > 1) {
            quota = product.activeChildProduct?.ticketDetail?.properties?.numberOfUnits
                    ?: 0
            // A numberOfUnits that is missing or not positive falls back to useQuota, then to 1.
            // For example, numberOfUnits 0 with useQuota null gives quota 1.
            if (quota <= 0) {
                quota = product.activeChildProduct?.useQuota ?: 1
            }
            // Takes the charging ticket's totalUnits when that chain is present, otherwise
            // product.totalCredit.
            quotaChainId = product.activeChildProduct?.quotaPurchaseInfo?.chargingTicketDetails?.properties?.totalUnits ?: product.totalCredit
            returnCode = product.efaId
            // generatePurchaseQuotaTicket dereferences activeChildProduct and ticketDetail with
            // `!!`, so this branch needs both.
            quotaTicket = generatePurchaseQuotaTicket(product, quota)
        }

        // Only the first and last route areas are used below; the default generateZoneInfo yields
        // exactly two, origin then target.
        val zoneInfo = generateZoneInfo(product)

        // The first fourteen arguments are positional, so their order must match the Order
        // constructor. The local Int quotaChainId fills the thirteenth slot, while Order's named
        // quotaChainId parameter receives returnCode.
        val order = Order(
                product.activeChildProduct?.efaId,
                product.activeChildProduct?.name ?: product.name,
                product.tariff?.lowercase(Locale.ROOT),
                startStopId ?: "",
                startStopName ?: "",
                toStopId,
                toStopName,
                product.activeChildProduct?.areaNumber,
                generateDateTime(requestedDateTimeOption),
                product.activeChildProduct?.ticketDetail?.validTo,
                product.activeChildProduct?.price?.total,
                product.activeChildProduct?.ticketDetail?.taxPercent,
                quotaChainId,
                quota,
                priceLevelName = priceLevelName ?: "",
                priceLevelCode = priceLevelCode ?: "",
                chargingTariffAuthorityId = product.efaId,
                eAVTicketCode = eavCodeProductOption?.actualData ?: "",
                timeValidityCode = generateTimeValidity(product.activeChildProduct?.ticketDetail?.timeValidity),
                passenger = generatePurchaseUser(product),
                participants = generateParticipants(product),
                productCode = if (productNumberProductOption != null) {
                    // With the option present, its data wins and the main ticket's productId is
                    // the fallback. Without the option, productCode stays null even when a
                    // productId exists.
                    productNumberProductOption.actualData ?: startZoneCompositionId
                } else {
                    null
                },
                purchaseTicketDetail = generatePurchaseTicketDetail(product),
                startZoneGroupName = zoneInfo.routeAreas.firstOrNull()?.name,
                startZoneGroupId = zoneInfo.routeAreas.firstOrNull()?.id,
                endZoneGroupName = zoneInfo.routeAreas.lastOrNull()?.name,
                endZoneGroupId = zoneInfo.routeAreas.lastOrNull()?.id,
                chosenTariffAreas = areaChoiceProductOption?.actualData ?: "",
                maxNumberOfTravellers = maxNumberOfTravellers,
                tariffAuthorityAssignedIdOriginStopWithoutBarrier = originStopTariffAuthorityAssignedIdProductOption?.actualData,
                quotaChainId = returnCode,
                quotaTicket = quotaTicket,
                validityForActivationDefined = (product.activeChildProduct?.ticketDetail?.properties?.validityForActivation != null),
                journeys = generateJourneyInfo(product),
                commonOptions = generateCommonOptions(product)
        )



        logger.debug { "GeneratedOrder: $order" }
        return order
    }

    /**
     * Yields either an empty list or a single TicketType entry; it is never null.
     */
    private fun generateCommonOptions(product: Product): List<CommonOption> {
        val commonOptions = mutableListOf<CommonOption>()
        val deliveryType = product.getProductOption<DeliveryTypeProductOption>()?.actualData

        if (deliveryType != null) {
            // The ticketType is sent as its string form.
            commonOptions.add(CommonOption("TicketType", deliveryType.ticketType.toString()))
        }
        return commonOptions
    }


    private fun generateJourneyInfo(product: Product): List<JourneyInfo>? {
        return product.mainTicketDetail?.journeys
    }

    /**
     * remainingQuota is clamped at zero, so -2 or a missing value both give 0. useQuota is the
     * quota already worked out by generateOrder.
     */
    private fun generatePurchaseQuotaTicket(product: Product, useQuota: Int): PurchaseQuotaTicket {

        return PurchaseQuotaTicket(
                returnCode = product.activeChildProduct!!.efaId,
                amount = product.activeChildProduct!!.ticketDetail!!.priceBrutto,
                netPrice = product.activeChildProduct!!.ticketDetail!!.priceNetto,
                useQuota = useQuota,
                remainingQuota = max(product.activeChildProduct!!.quotaPurchaseInfo?.remainingQuota
                        ?: 0, 0)
        )
    }

    private fun generateDateTime(requestedDateTime: DateTimeProductOption?): DateTime? {
        // FIXED_NOW always gives the current time, whatever actualData holds.
        if (requestedDateTime?.type == DateTimeProductOption.Type.FIXED_NOW) {
            return DateTime()
        }
        if (requestedDateTime?.actualData == null) {
            return null
        }

        // For FIXED_TIME and MONTH_YEAR, now must be later than the requested time and the gap
        // must exceed 900 seconds. For example, requested 10:00 with now 10:20 is a 1200-second
        // gap, which gives now; requested 10:10 is a 600-second gap and keeps orderDateTime.
        if (requestedDateTime.type == DateTimeProductOption.Type.FIXED_TIME
                || requestedDateTime.type == DateTimeProductOption.Type.MONTH_YEAR) {
            val now = DateTime()
            if (now.compareTo(requestedDateTime.actualData!!) > 0 &&
                    (now.secondsSince1970 - requestedDateTime.actualData!!.secondsSince1970) > 900) {
                // The requested time lies more than 15 minutes in the past, so the order is placed for now
                return DateTime()
            }
        }

        // Other types with data go straight here, and a null orderDateTime also falls back to the
        // current time.
        return requestedDateTime.orderDateTime ?: DateTime()
    }

    /**
     * Maps the time validity string to its numeric code, 0 if unknown.
     */
    private fun generateTimeValidity(timeValidity: String?) = when (timeValidity) {
        "SINGLE" -> 1
        "MULTIPLE" -> 2
        "DAY" -> 3
        "WEEK" -> 4
        "MONTH" -> 5
        "HALFYEAR" -> 6
        "YEAR" -> 7
        "OTHER_VALIDITYTIME" -> 8
        else -> 0
    }

    /**
     * Returns null when there are neither route areas, tariff areas nor special ticket information.
     */
    protected open fun generatePurchaseTicketDetail(product: Product): PurchaseTicketDetail? {


        // Each option is read separately; for the ticket class only the value of its data is kept.
        val parkingPlace = product.getProductOption<ParkingPlaceProductOption?>()?.actualData
        val licensePlate = product.getProductOption<LicensePlateProductOption?>()?.actualData
        val ticketClass = product.getProductOption<RequiredTicketClassProductOption?>()?.actualData?.value
        val ticketNumber = product.getProductOption<RequiredTicketNumberProductOption?>()?.actualData

        // municipality is never passed here, so it is always null. The special information becomes
        // null when all four values read above are null.
        val purchaseTicketDetail = PurchaseTicketDetail(specialTicketInformation = generateSpecialTicketInformation(parkingPlace = parkingPlace, licensePlate = licensePlate, requiredTicketClass = ticketClass, requiredTicketNumber = ticketNumber))

        val extraTariffAreasProductOption = product.getProductOption<ExtraTariffAreasProductOption?>()
        val extraTariffAreas = extraTariffAreasProductOption?.actualData
        // Only a non-empty list replaces the detail's own tariffAreas, so an empty option leaves
        // the default in place.
        if (extraTariffAreas?.isNotEmpty() == true) {
            purchaseTicketDetail.tariffAreas = extraTariffAreas
        }

        val routeAreasProductOption = product.getProductOption<RouteAreasProductOption?>()
        val routeAreas = routeAreasProductOption?.actualData
        if (routeAreas?.isNotEmpty() == true) {
            // Copies each entry into a new RouteArea that keeps only id and name.
            purchaseTicketDetail.routeAreas = routeAreas.map { routeArea ->
                RouteArea(id = routeArea.id, name = routeArea.name)
            }
        }

        if (purchaseTicketDetail.routeAreas.isEmpty() && purchaseTicketDetail.tariffAreas.isEmpty() && purchaseTicketDetail.specialTicketInformation == null) {
            return null
        }
        return purchaseTicketDetail
    }

    private fun generatePurchaseUser(product: Product): PurchaseUser? {
        // A missing option returns null at once.
        val passengerInfoOption = product.getProductOption<PassengerInfoProductOption>() ?: return null
        val passenger = passengerInfoOption.actualData?.firstOrNull()
        if (passenger != null) {
            // numberOfPassengers is checked apart from the list size. A count above 1 gives no
            // single passenger, for example count 2 returns null even when the list holds one
            // entry; the passengers then reach the order only through generateParticipants.
            if (passengerInfoOption.numberOfPassengers > 1) {
                return null
            }
            return passenger.toPurchaseUser()
        }
        return null
    }

    /**
     * Maps every passenger, including the one also sent as passenger when there is only one. A
     * missing or empty list gives null rather than an empty list.
     */
    private fun generateParticipants(product: Product): List<PurchaseUser>? {
        val passengers = product.getProductOption<PassengerInfoProductOption>()?.actualData
        if (passengers?.isNotEmpty() == true) {
            return passengers.map { passenger -> passenger.toPurchaseUser() }
        }
        return null
    }

    private fun generateSpecialTicketInformation(
            parkingPlace: String? = null,
            licensePlate: String? = null,
            requiredTicketClass: String? = null,
            requiredTicketNumber: String? = null,
            municipality: String? = null
    ): SpecialTicketInformation? {
        // Returns null only when all five values are null; any single non-null value produces the
        // object.
        if (parkingPlace == null && licensePlate == null && requiredTicketClass == null && requiredTicketNumber == null && municipality == null) {
            return null
        }
        return SpecialTicketInformation(
                parkingPlace,
                licensePlate,
                requiredTicketClass,
                requiredTicketNumber,
                municipality
        )
    }

    /**
     * Missing zone options become empty strings, so the list always holds two RouteAreas: origin
     * first, target second.
     */
    protected open fun generateZoneInfo(product: Product): OrderZoneInfo {


        val originZoneId: OriginZoneIdProductOption? = product.getProductOption()
        val originZoneName: OriginZoneNameProductOption? = product.getProductOption()
        val targetZoneId: TargetZoneIdProductOption? = product.getProductOption()
        val targetZoneName: TargetZoneNameProductOption? = product.getProductOption()



        val toZoneName = targetZoneName?.actualData ?: ""
        val fromZoneId = originZoneId?.actualData ?: ""
        val fromZoneName = originZoneName?.actualData ?: ""
        val toZoneId = targetZoneId?.actualData ?: ""

        val zones = listOf(RouteArea(id = fromZoneId, name = fromZoneName),
                RouteArea(id = toZoneId, name = toZoneName))

        return OrderZoneInfo(zones)
    }

    companion object {

        /**
         * The match ignores case using Locale.ROOT, so "DVB" and "dvb" both give
         * DVBOrderGenerator. A null or unknown tariff gives the base generator, and each call
         * returns a new instance.
         */
        fun getGenerator(tariff: String?): OrderGenerator = when (tariff?.lowercase(Locale.ROOT) ?: "") {
            "dvb" -> DVBOrderGenerator()
            "swt" -> SWTOrderGenerator()
            "vvo" -> VVOOrderGenerator()
            else -> OrderGenerator()
        }
    }

}
