/*
 * Contract for product data identified by separate tariff identifiers (product, comfort level,
 * customer type, owner, tariff level), plus validity start, quantity, zones, price with currency,
 * and the start, destination and via locations of the trip.
 */
package de.rendavia.mticket;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A product named by its tariff identifiers, for a trip from start to destination.
 */
public interface TICKeosMobileShopProductData {
    String getTMSProductIdentifier();

    String getTMSComfortLevelIdentifier();

    String getTMSCustomerTypeIdentifier();

    String getTMSProductOwnerIdentifier();

    String getTMSTariffLevelIdentifier();

    Date getTMSValidityBegin();

    int getTMSQuantity();

    List<String> getTMSTariffZoneIdentifiers();

    BigDecimal getTMSPrice();

    String getTMSCurrency();

    TICKeosMobileShopLocation getTMSStartLocation();

    TICKeosMobileShopLocation getTMSDestinationLocation();

    List<? extends TICKeosMobileShopLocation> getTMSViaLocations();
}
