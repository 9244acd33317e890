/*
 * Describes a ticket rendered as HTML pages. It has flags for JavaScript and for overlaying the
 * header on the page, plus an optional background image and top bar. The secondary constructor
 * copies every field of another instance.
 */
package de.rendavia.mobility.ticket.api

import java.time.Instant

/**
 * A ticket shown as HTML pages, one page at a time. With a [barcodeConfiguration], each
 * [ENTITLEMENT_CODE_PLACEHOLDER] in the pages is replaced by the entitlement code as a PNG data
 * URL (for an img src). The header shows the label, and the validity when given.
 */
data class WebViewTicket(
    val id: String,
    val iconUrl: String?,
    val label: String,
    val status: String?,
    val source: String,
    val pageContent: List<String>,
    val validityStart: Instant? = null,
    val validityEnd: Instant? = null,
    val needsJavaScript: Boolean = false,
    val headerAsOverlay: Boolean = false,
    val backgroundImage: ImageData? = null,
    val topBar: TopBar? = null,
    val barcodeConfiguration: BarcodeConfiguration? = null,
) {
    /**
     * Copies every field in declaration order; since the class is final, the result equals its
     * source, as copy() would.
     */
    constructor(webViewTicket: WebViewTicket) : this(
        webViewTicket.id, webViewTicket.iconUrl, webViewTicket.label, webViewTicket.status,
        webViewTicket.source, webViewTicket.pageContent, webViewTicket.validityStart,
        webViewTicket.validityEnd, webViewTicket.needsJavaScript, webViewTicket.headerAsOverlay,
        webViewTicket.backgroundImage, webViewTicket.topBar, webViewTicket.barcodeConfiguration,
    )

    companion object {
        // Pages must contain this exact text, braces included, for the replacement to happen.
        const val ENTITLEMENT_CODE_PLACEHOLDER = "{{ENTITLEMENT_CODE}}"
    }
}
