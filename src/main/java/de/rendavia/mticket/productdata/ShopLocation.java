/*
 * Exposes a BaseLocation through the shop location interface by passing each getter on to it.
 */
package de.rendavia.mticket.productdata;

import de.rendavia.mticket.TICKeosMobileShopLocation;
import de.rendavia.mticket.model.location.BaseLocation;

/**
 * A location of the ticket shop as the host app sees it.
 */
public class ShopLocation implements TICKeosMobileShopLocation {
    /**
     * Every getter reads this object on each call, so later changes to it show through; a null
     * location makes each getter throw.
     */
    private final BaseLocation location;

    public ShopLocation(BaseLocation location) {
        this.location = location;
    }

    @Override
    public String getTMSIdentifier() {
        return location.getId();
    }

    @Override
    public String getTMSName() {
        return location.getName();
    }

    @Override
    public String getTMSRegion() {
        return location.getRegion();
    }

    @Override
    public int getTMSType() {
        return location.getType();
    }
}
