/*
 * Contract for a location the shop reports: identifier, name, region and a numeric type.
 */
package de.rendavia.mticket;

/**
 * A stop or place of a product, as the ticket shop hands it to the host app.
 */
public interface TICKeosMobileShopLocation {
    String getTMSIdentifier();

    String getTMSName();

    String getTMSRegion();

    int getTMSType();
}
