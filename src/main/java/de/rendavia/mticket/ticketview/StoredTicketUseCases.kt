/*
 * Serves both kinds of ticket from one stored row: each flow reads the row, decodes its meta and
 * template JSON, and emits at most once. When no row or no pages are found, the web flow completes
 * without emitting, while asFlow emits null. Both paths share the helpers for the Aztec code, the
 * security provider key and the validity instants, and any JSON, Instant or Base64 parsing error
 * fails the flow.
 */
package de.rendavia.mticket.ticketview

import android.content.Context
import android.util.Base64
import de.rendavia.mobileservice.ticket.dto.TicketMetaDto
import de.rendavia.mobileservice.ticket.dto.TicketTemplateDto
import de.rendavia.mobility.ticket.api.AztecCode
import de.rendavia.mobility.ticket.api.BarcodeConfiguration
import de.rendavia.mobility.ticket.api.GetTicketUseCase
import de.rendavia.mobility.ticket.api.Ticket
import de.rendavia.mobility.ticket.api.TicketActionUseCase
import de.rendavia.mobility.ticket.api.TicketSecurityProviderKey
import de.rendavia.mobility.ticket.api.TicketUseCases
import de.rendavia.mobility.ticket.api.WebViewTicket
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.model.ticket.BaseTicket
import de.rendavia.mticket.peer.ticket.TicketRepository
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The purchased tickets as the ticket screen shows them, read by purchase id from storage: a
 * template with pages is a web ticket, one with only native data a native ticket. The metadata
 * gives title, description, validity, purchase time and price; the template's data the ticket
 * holder, the security image (Base64) and, where the Aztec content is not stored (it is fetched
 * only for a backend that secures codes on the device), the Aztec content (Base64).
 */
@Suppress("OVERRIDE_DEPRECATION")
internal class StoredTicketUseCases(private val ticketRepository: TicketRepository) :
    TicketUseCases, GetTicketUseCase, TicketActionUseCase {

    /**
     * Unknown keys are ignored, so extra server fields do not break decoding, but malformed JSON
     * still throws.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override val ticketActionUseCase: TicketActionUseCase get() = this

    override val getTicketUseCase: GetTicketUseCase get() = this

    override fun webViewTicketAsFlow(sourceKey: String, ticketId: String): Flow<WebViewTicket> = flow {
        val stored = ticketRepository.get(ticketId) ?: return@flow
        // A ticket whose template has pages never yields a native ticket, and one without pages
        // never yields a web ticket.
        val template = template(stored)?.takeIf { it.pages.isNotEmpty() } ?: return@flow
        // Validity strings must be ISO-8601 instants, or Instant.parse throws and the flow fails.
        val meta = meta(stored)
        emit(
            WebViewTicket(
                id = ticketId,
                iconUrl = null,
                label = meta.title.orEmpty(),
                status = null,
                source = sourceKey,
                pageContent = template.pages,
                validityStart = meta.validityBegin?.let(Instant::parse),
                validityEnd = meta.validityEnd?.let(Instant::parse),
                barcodeConfiguration = aztecCode(stored, template)?.let {
                    // The web ticket gets a barcode only when an Aztec code is found, paired with
                    // the active backend's key or with Nop.
                    BarcodeConfiguration.Dynamic(it, securityProviderKey())
                },
            )
        )
    }

    /** Null (not found) for a ticket without native data or without what a native ticket needs. */
    override suspend fun asFlow(sourceKey: String, ticketId: String): Flow<Ticket?> = flow {
        // A missing row or any missing native field emits null; only decoding or parsing errors
        // fail the flow.
        emit(ticketRepository.get(ticketId)?.let(::nativeTicket))
    }

    private fun nativeTicket(stored: BaseTicket): Ticket? {
        val template = template(stored)?.takeIf { it.pages.isEmpty() } ?: return null
        val data = template.data ?: return null
        val meta = meta(stored)
        // The start is required because it both opens the validity and dates the single security
        // image.
        val validityStart = meta.validityBegin?.let(Instant::parse) ?: return null
        return Ticket(
            title = meta.title.orEmpty(),
            details = meta.description.orEmpty(),
            validityStart = validityStart,
            validityEnd = meta.validityEnd?.let(Instant::parse) ?: return null,
            aztecCode = aztecCode(stored, template) ?: return null,
            securityImages = listOf(
                Ticket.SecurityImage(validityStart, Base64.decode(data.string("securityImage") ?: return null, Base64.DEFAULT))
            ),
            securityProviderKey = securityProviderKey(),
            ticketHolder = data.string("ticketHolder"),
            priceText = meta.price,
            timeOfPurchase = meta.purchaseDatetime?.let(Instant::parse),
        )
    }

    /** The stored tickets offer no top-bar actions. */
    override suspend fun onTicketAction(context: Context, sourceKey: String, ticketId: String, actionId: String) = Unit

    /**
     * A null meta gives a default TicketMetaDto, so a ticket without metadata still shows, with an
     * empty title.
     */
    private fun meta(stored: BaseTicket): TicketMetaDto =
        stored.meta?.let { json.decodeFromString(TicketMetaDto.serializer(), it) } ?: TicketMetaDto()

    private fun template(stored: BaseTicket): TicketTemplateDto? =
        stored.template?.let { json.decodeFromString(TicketTemplateDto.serializer(), it) }

    /**
     * The stored column wins over the template's aztecContent; a row whose aztec_content was
     * cleared by TicketRepository.deleteAztecContent falls back to the template's value.
     */
    private fun aztecCode(stored: BaseTicket, template: TicketTemplateDto): AztecCode.Raw? =
        (stored.aztecContent ?: template.data?.string("aztecContent"))
            ?.let { AztecCode.Raw(Base64.decode(it, Base64.DEFAULT)) }

    /** The active backend's own key where it secures the codes on the device, else none. */
    private fun securityProviderKey(): TicketSecurityProviderKey =
        BackendManager.getActiveBackend().takeIf { it.hasTicketSecurityProvider() }
            ?.let { TicketSecurityProviderKey(it.key) } ?: TicketSecurityProviderKey.Nop

    /**
     * Returns only JSON strings: a number, boolean, JSON null, object or missing key gives null,
     * so "securityImage": 5 counts as absent.
     */
    private fun JsonObject.string(key: String): String? = (get(key) as? JsonPrimitive)?.takeIf { it.isString }?.content
}
