/*
 * Holds the product fields shared by ProductData and SimpleProductData, which the host app sets
 * through plain setters and reads back through the matching getters. Nothing is checked or copied:
 * lists and locations are kept as the very objects passed in, and the getters hand out those same
 * objects, so changes to them change the product.
 */
package de.rendavia.mticket.productdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What every product the host app hands the ticket shop has: when it is valid from, how many,
 * the tariff zones, price and currency, and the trip's locations.
 */
public abstract class BaseProductData {
    /**
     * Epoch milliseconds, 0 until set.
     */
    private long validityBegin;
    private int quantity;
    /**
     * Starts as an empty list rather than null, though the setter accepts null and stores it.
     */
    private List<String> tariffZoneIdentifiers = new ArrayList<>();
    /**
     * Null until set, as are currency and both locations.
     */
    private BigDecimal price;
    private String currency;
    private ShopLocation startLocation;
    private ShopLocation destinationLocation;
    private List<ShopLocation> viaLocations = new ArrayList<>();

    /**
     * Builds a new Date on each call, so changing the returned Date leaves the product unchanged;
     * an unset value gives the epoch itself.
     */
    public Date getTMSValidityBegin() {
        return new Date(validityBegin);
    }

    /**
     * @param validityBegin epoch milliseconds
     */
    public void setTMSValidityBegin(long validityBegin) {
        this.validityBegin = validityBegin;
    }

    public int getTMSQuantity() {
        return quantity;
    }

    public void setTMSQuantity(int quantity) {
        this.quantity = quantity;
    }

    public List<String> getTMSTariffZoneIdentifiers() {
        return tariffZoneIdentifiers;
    }

    public void setTMSTariffZoneIdentifiers(List<String> tariffZoneIdentifiers) {
        this.tariffZoneIdentifiers = tariffZoneIdentifiers;
    }

    public BigDecimal getTMSPrice() {
        return price;
    }

    public void setTMSPrice(BigDecimal price) {
        this.price = price;
    }

    public String getTMSCurrency() {
        return currency;
    }

    public void setTMSCurrency(String currency) {
        this.currency = currency;
    }

    public ShopLocation getTMSStartLocation() {
        return startLocation;
    }

    public void setTMSStartLocation(ShopLocation startLocation) {
        this.startLocation = startLocation;
    }

    public ShopLocation getTMSDestinationLocation() {
        return destinationLocation;
    }

    public void setTMSDestinationLocation(ShopLocation destinationLocation) {
        this.destinationLocation = destinationLocation;
    }

    public List<ShopLocation> getTMSViaLocations() {
        return viaLocations;
    }

    public void setTMSViaLocations(List<ShopLocation> viaLocations) {
        this.viaLocations = viaLocations;
    }
}
