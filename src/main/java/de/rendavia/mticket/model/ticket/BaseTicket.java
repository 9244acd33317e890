/*
 * Builds the stored form of a purchased ticket from the server's TicketDto. fromDto copies the ids
 * and the Aztec content and stamps the download time from the given instant. For meta and template
 * it does two things: it encodes the DTO back to JSON text for storage, and it builds the read
 * objects through toMeta and BaseTicketTemplate. toMeta passes every ISO instant through millis,
 * which supplies the value to use when a time is absent. backendKey is set only through its
 * setter, never by fromDto.
 */
package de.rendavia.mticket.model.ticket;

import de.rendavia.mobileservice.ticket.dto.ActivationDto;
import de.rendavia.mobileservice.ticket.dto.TicketActionDto;
import de.rendavia.mobileservice.ticket.dto.TicketDto;
import de.rendavia.mobileservice.ticket.dto.TicketMetaDto;
import de.rendavia.mobileservice.ticket.dto.TicketTemplateDto;
import de.rendavia.mticket.model.ticket.action.TicketAction;
import de.rendavia.mticket.model.ticket.activation.Activation;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlinx.serialization.json.Json;

/**
 * A purchased ticket as stored: the metadata and the template as the server sent them (JSON), the
 * Aztec content, and when it was received. A ticket made from a server reply also carries them
 * read (metaObject, templateObject), which are stored apart.
 */
public class BaseTicket {
    private String ticketId;
    private String purchaseId;
    private String backendKey;
    private String meta;
    private String template;
    private String aztecContent;
    private long downloadDatetime;
    private BaseTicketMeta metaObject;
    private BaseTicketTemplate templateObject;

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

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

    /**
     * The metadata's JSON (TicketMetaDto), or null.
     */
    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    /**
     * The template's JSON (TicketTemplateDto: web pages or native data), or null when it is not
     * downloaded.
     */
    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getAztecContent() {
        return aztecContent;
    }

    public void setAztecContent(String aztecContent) {
        this.aztecContent = aztecContent;
    }

    /**
     * Epoch milliseconds (by the ticket shop's clock) of when the server sent it.
     */
    public long getDownloadDatetime() {
        return downloadDatetime;
    }

    public void setDownloadDatetime(long downloadDatetime) {
        this.downloadDatetime = downloadDatetime;
    }

    /**
     * Filled only by fromDto, as is getTemplateObject; a ticket built through the setters has null
     * here.
     */
    public BaseTicketMeta getMetaObject() {
        return metaObject;
    }

    public BaseTicketTemplate getTemplateObject() {
        return templateObject;
    }

    /**
     * The ticket the server sent, received at now.
     */
    public static BaseTicket fromDto(TicketDto dto, Instant now) {
        BaseTicket ticket = new BaseTicket();
        ticket.ticketId = dto.getTicketId();
        ticket.purchaseId = dto.getPurchaseId();
        ticket.aztecContent = dto.getAztecContent();
        // Comes from the caller's instant rather than a clock read here, so the caller decides
        // which clock counts.
        ticket.downloadDatetime = now.toEpochMilli();
        // Without meta in the reply, meta and metaObject stay null; the same holds for the
        // template below.
        if (dto.getMeta() != null) {
            // Encoded with the default Json and TicketMetaDto's serializer, so the stored text can
            // be decoded again with that same serializer.
            ticket.meta = Json.Default.encodeToString(TicketMetaDto.Companion.serializer(), dto.getMeta());
            ticket.metaObject = toMeta(dto.getPurchaseId(), dto.getMeta());
        }
        if (dto.getTemplate() != null) {
            TicketTemplateDto template = dto.getTemplate();
            ticket.template = Json.Default.encodeToString(TicketTemplateDto.Companion.serializer(), template);
            // The native data is kept in its string form, or null when the DTO carries no data.
            ticket.templateObject = new BaseTicketTemplate(dto.getPurchaseId(), template.getPages(),
                    template.getData() == null ? null : template.getData().toString());
        }
        return ticket;
    }

    /**
     * backendKey and the template flag are not set here, so they keep BaseTicketMeta's defaults,
     * null and false.
     */
    private static BaseTicketMeta toMeta(String purchaseId, TicketMetaDto dto) {
        BaseTicketMeta meta = new BaseTicketMeta();
        meta.setPurchaseId(purchaseId);
        meta.setTitle(dto.getTitle());
        meta.setDescription(dto.getDescription());
        // Missing purchase and validity times become 0, while a missing display end becomes -1,
        // the value BaseTicketMeta reads as "use the validity end".
        meta.setPurchaseDatetime(millis(dto.getPurchaseDatetime(), 0));
        meta.setValidityBegin(millis(dto.getValidityBegin(), 0));
        meta.setValidityEnd(millis(dto.getValidityEnd(), 0));
        meta.setDisplayTicketTemplateEnd(millis(dto.getDisplayTicketTemplateEnd(), -1));
        meta.setPriceString(dto.getPrice());
        meta.setVatString(dto.getVat());
        meta.setAnonymous(dto.getAnonymous());
        meta.setCustomerCode(dto.getCustomerCode());
        meta.setDeviceIdentifier(dto.getDeviceIdentifier());
        // When the server sends no actions, the meta keeps its default empty list rather than
        // null.
        if (dto.getNextActions() != null) {
            List<TicketAction> actions = new ArrayList<>();
            for (TicketActionDto action : dto.getNextActions()) {
                actions.add(new TicketAction(action.getType(), action.getLabel()));
            }
            meta.setTicketActions(actions);
        }
        ActivationDto activation = dto.getActivation();
        if (activation != null) {
            // Only the return trip's duration is taken from the activation.
            meta.setActivation(new Activation(new Activation.ReturnTrip(activation.getReturnTrip().getDuration())));
        }
        if (dto.getMaxReturnTripValidityEnd() != null) {
            // Set only when present, so a missing value stays null instead of becoming a Date at
            // epoch 0.
            meta.setMaxReturnTripValidityEnd(new Date(millis(dto.getMaxReturnTripValidityEnd(), 0)));
        }
        return meta;
    }

    /**
     * A null string yields the caller's fallback, so millis(null, -1) returns -1. Any other text
     * must be an ISO-8601 instant; otherwise Instant.parse throws DateTimeParseException and
     * fromDto fails.
     */
    private static long millis(String isoInstant, long absent) {
        return isoInstant == null ? absent : Instant.parse(isoInstant).toEpochMilli();
    }
}
