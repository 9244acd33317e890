/*
 * Adds a single identifier to the shared product fields; it is stored and returned unchanged, and
 * stays null until setTMSIdentifier runs.
 */
package de.rendavia.mticket.productdata;

import de.rendavia.mticket.TICKeosMobileShopSimpleProductData;

/**
 * A product the host app names by one identifier, the ticket shop's product preset.
 */
public class SimpleProductData extends BaseProductData implements TICKeosMobileShopSimpleProductData {
    private String identifier;

    @Override
    public String getTMSIdentifier() {
        return identifier;
    }

    public void setTMSIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
