/*
 * Adds to the shared product fields the five identifiers by which the host app names a product,
 * which the implemented interface reads through its getters. Each identifier is a plain string,
 * null until its setter runs, and is returned exactly as it was set.
 */
package de.rendavia.mticket.productdata;

import de.rendavia.mticket.TICKeosMobileShopProductData;

/**
 * A product the host app names by its tariff identifiers.
 */
public class ProductData extends BaseProductData implements TICKeosMobileShopProductData {
    /**
     * No identifier is checked, trimmed or given a default.
     */
    private String productIdentifier;
    private String comfortLevelIdentifier;
    private String customerTypeIdentifier;
    private String productOwnerIdentifier;
    private String tariffLevelIdentifier;

    /**
     * Returns null while unset, so readers through the interface must allow for null.
     */
    @Override
    public String getTMSProductIdentifier() {
        return productIdentifier;
    }

    public void setTMSProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    @Override
    public String getTMSComfortLevelIdentifier() {
        return comfortLevelIdentifier;
    }

    public void setTMSComfortLevelIdentifier(String comfortLevelIdentifier) {
        this.comfortLevelIdentifier = comfortLevelIdentifier;
    }

    @Override
    public String getTMSCustomerTypeIdentifier() {
        return customerTypeIdentifier;
    }

    public void setTMSCustomerTypeIdentifier(String customerTypeIdentifier) {
        this.customerTypeIdentifier = customerTypeIdentifier;
    }

    @Override
    public String getTMSProductOwnerIdentifier() {
        return productOwnerIdentifier;
    }

    public void setTMSProductOwnerIdentifier(String productOwnerIdentifier) {
        this.productOwnerIdentifier = productOwnerIdentifier;
    }

    @Override
    public String getTMSTariffLevelIdentifier() {
        return tariffLevelIdentifier;
    }

    public void setTMSTariffLevelIdentifier(String tariffLevelIdentifier) {
        this.tariffLevelIdentifier = tariffLevelIdentifier;
    }
}
