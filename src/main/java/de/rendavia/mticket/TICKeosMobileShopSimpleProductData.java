/*
 * Contract for product data identified by a single identifier, carrying the same validity start,
 * quantity, zones, price, currency and trip locations as the fuller product data contract.
 */
package de.rendavia.mticket;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A product named by one identifier (a product preset), for a trip from start to destination.
 */
public interface TICKeosMobileShopSimpleProductData {
    String getTMSIdentifier();

    Date getTMSValidityBegin();

    int getTMSQuantity();

    List<String> getTMSTariffZoneIdentifiers();

    BigDecimal getTMSPrice();

    String getTMSCurrency();

    TICKeosMobileShopLocation getTMSStartLocation();

    TICKeosMobileShopLocation getTMSDestinationLocation();

    List<? extends TICKeosMobileShopLocation> getTMSViaLocations();
}
