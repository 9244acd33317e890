/*
 * Holds one purchased ticket's metadata as a mutable bean. TicketMetaRepository maps it to and
 * from a table row, and BaseTicket.fromDto fills it from the server reply. Besides plain accessors
 * it answers time questions. isValid and isFuture compare against a time the caller passes, while
 * isTemplateExpired asks the network time source, so the device clock does not decide whether a
 * template may be shown. Price and VAT become BigDecimal only when asked for, and
 * getTicketIdentifier bundles purchase id, anonymity and customer code.
 */
package de.rendavia.mticket.model.ticket;

import android.content.Context;

import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.helper.DeviceId;
import de.rendavia.mticket.model.ticket.action.TicketAction;
import de.rendavia.mticket.model.ticket.activation.Activation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * What the ticket shop keeps about a purchased ticket. Times are epoch milliseconds; price and VAT
 * are kept as the decimal strings the server sends.
 */
public class BaseTicketMeta {
    private String purchaseId;
    private String backendKey;
    private String title;
    private String description;
    private String priceString;
    private String vatString;
    private long purchaseDatetime;
    private long validityBegin;
    private long validityEnd;
    /** Until when the template may be shown, or -1 for until the validity ends. */
    private long displayTicketTemplateEnd = -1;
    /**
     * Three states: null when the server did not say. TicketMetaRepository stores it as 1, 0 or
     * NULL.
     */
    private Boolean anonymous;
    private String customerCode;
    private String deviceIdentifier;
    /**
     * A flag kept apart from any template text; BaseTicket.fromDto leaves it false.
     */
    private boolean template;
    /**
     * Starts as an immutable empty list so readers need not check for null; a list set later
     * replaces it.
     */
    private List<TicketAction> ticketActions = Collections.emptyList();
    private Activation activation;
    /**
     * Null until the return trip is activated; isReturnTripActivated looks only at this begin
     * date.
     */
    private Date returnTripValidityBegin;
    private Date returnTripValidityEnd;
    private Date maxReturnTripValidityEnd;

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getBackendKey() {
        return backendKey;
    }

    public void setBackendKey(String backendKey) {
        this.backendKey = backendKey;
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
        // new BigDecimal throws NumberFormatException when the stored text is not a plain decimal.
        // For example "2,50" with a comma fails, while "2.50" gives 2.50 with scale 2.
        return priceString == null ? null : new BigDecimal(priceString);
    }

    /**
     * Same parsing rules as getPrice; null when no VAT is stored.
     */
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

    public long getDisplayTicketTemplateEnd() {
        return displayTicketTemplateEnd;
    }

    public void setDisplayTicketTemplateEnd(long displayTicketTemplateEnd) {
        this.displayTicketTemplateEnd = displayTicketTemplateEnd;
    }

    /**
     * Bought without an account; null when not known.
     */
    public Boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    /**
     * Whether the ticket's template is stored.
     */
    public boolean hasTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public List<TicketAction> getTicketActions() {
        return ticketActions;
    }

    public void setTicketActions(List<TicketAction> ticketActions) {
        this.ticketActions = ticketActions;
    }

    public Activation getActivation() {
        return activation;
    }

    public void setActivation(Activation activation) {
        this.activation = activation;
    }

    public boolean hasActivation() {
        return activation != null;
    }

    public boolean isReturnTripActivated() {
        return returnTripValidityBegin != null;
    }

    public Date getReturnTripValidityBegin() {
        return returnTripValidityBegin;
    }

    public void setReturnTripValidityBegin(Date returnTripValidityBegin) {
        this.returnTripValidityBegin = returnTripValidityBegin;
    }

    public Date getReturnTripValidityEnd() {
        return returnTripValidityEnd;
    }

    public void setReturnTripValidityEnd(Date returnTripValidityEnd) {
        this.returnTripValidityEnd = returnTripValidityEnd;
    }

    public Date getMaxReturnTripValidityEnd() {
        return maxReturnTripValidityEnd;
    }

    public void setMaxReturnTripValidityEnd(Date maxReturnTripValidityEnd) {
        this.maxReturnTripValidityEnd = maxReturnTripValidityEnd;
    }

    /**
     * Valid from its validity begin up to and including its validity end.
     */
    public boolean isValid(long now) {
        // Example: with begin 1000 and end 2000, now 2000 is valid and 2001 is not. A ticket past
        // its end is neither valid nor future.
        return validityBegin <= now && now <= validityEnd;
    }

    public boolean isFuture(long now) {
        // Strictly after now, so a ticket starting exactly at now counts as valid, not future.
        return validityBegin > now;
    }

    /**
     * The template may no longer be shown (by the ticket shop's clock): its display end, or
     * without one the validity end, has passed.
     */
    public boolean isTemplateExpired(Context context) {
        // Example: display end -1 and validity end 2000 give end 2000; a network time of 2000 is
        // not expired, and 2001 is.
        long end = displayTicketTemplateEnd != -1 ? displayTicketTemplateEnd : validityEnd;
        // Uses the main component's network time rather than System.currentTimeMillis, so changing
        // the device clock does not change the result.
        return MainComponentLocator.getMainComponent(context).getNetworkTimeUtils().getNetworkTime() > end;
    }

    /**
     * A ticket bound to no device is for any.
     */
    public boolean isTicketForThisDevice(Context context) {
        // Null or empty means unbound. Otherwise the stored value must equal this device's hashed
        // id exactly, so it is compared with the hash, not with a raw id.
        return deviceIdentifier == null || deviceIdentifier.isEmpty()
                || deviceIdentifier.equals(DeviceId.getHashedDeviceId(context));
    }

    public TicketIdentifier getTicketIdentifier() {
        // An unknown anonymous flag (null) counts as not anonymous. purchaseId must not be null
        // here: TicketIdentifier's first parameter is non-null, and Kotlin rejects a null passed
        // from Java.
        return new TicketIdentifier(purchaseId, Boolean.TRUE.equals(anonymous), customerCode);
    }
}
