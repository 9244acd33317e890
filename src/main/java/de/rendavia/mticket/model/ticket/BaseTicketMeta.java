package de.rendavia.mticket.model.ticket;

import java.math.BigDecimal;

/**
 * What the ticket shop keeps about a purchased ticket. Times are epoch milliseconds; price and VAT
 * are kept as the decimal strings the server sends.
 */
public class BaseTicketMeta {
    private String purchaseId;
    private String title;
    private String description;
    private String priceString;
    private String vatString;
    private long purchaseDatetime;
    private long validityBegin;
    private long validityEnd;

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPriceString() {
        return priceString;
    }

    public void setPriceString(String priceString) {
        this.priceString = priceString;
    }

    public String getVatString() {
        return vatString;
    }

    public void setVatString(String vatString) {
        this.vatString = vatString;
    }

    /**
     * Null when no price is stored.
     */
    public BigDecimal getPrice() {
        return priceString == null ? null : new BigDecimal(priceString);
    }

    public BigDecimal getVat() {
        return vatString == null ? null : new BigDecimal(vatString);
    }

    public long getPurchaseDatetime() {
        return purchaseDatetime;
    }

    public void setPurchaseDatetime(long purchaseDatetime) {
        this.purchaseDatetime = purchaseDatetime;
    }

    public long getValidityBegin() {
        return validityBegin;
    }

    public void setValidityBegin(long validityBegin) {
        this.validityBegin = validityBegin;
    }

    public long getValidityEnd() {
        return validityEnd;
    }

    public void setValidityEnd(long validityEnd) {
        this.validityEnd = validityEnd;
    }

    /**
     * Valid from its validity begin up to and including its validity end.
     */
    public boolean isValid(long now) {
        return validityBegin <= now && now <= validityEnd;
    }

    public boolean isFuture(long now) {
        return validityBegin > now;
    }
}
