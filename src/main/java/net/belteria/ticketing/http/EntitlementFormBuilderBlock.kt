/*
 * Fills a multipart upload form for entitlement data: an optional JSON Annotation part, followed
 * by one files part for each image, in list order.
 */
package net.belteria.ticketing.http

import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.append
import net.belteria.common.http.Base64
import net.belteria.common.util.jsonNonstrict
import net.belteria.ticketing.api.EntitlementUploadData
import net.belteria.ticketing.data.personalization.Annotation
import net.belteria.ticketing.data.personalization.toAnnotationTicketData

private class EntitlementFormBuilderBlock(
    private val uploadData: EntitlementUploadData,
) : (FormBuilder) -> Unit {
    override fun invoke(formData: FormBuilder) {
        // The annotation part is added only when an annotation value or a ticket is present; its
        // mimeType comes from the first image, so images must be non-empty then, and the
        // annotation value fills both ticket input and output.
        if (uploadData.annotationValue != null || uploadData.ticket != null) {
            formData.append(
                "Annotation",
                jsonNonstrict.encodeToString(
                    Annotation.serializer(),
                    Annotation(
                        mimeType = uploadData.images.first().mimeType.toMimeType(),
                        ticketInput = uploadData.annotationValue,
                        ticketOutput = uploadData.annotationValue,
                        ticket = uploadData.ticket?.toAnnotationTicketData()
                    )
                )
            )
        }
        // Each image's Base64 data is decoded to raw bytes, logged before and after decoding, and
        // sent under a part name built from its index, e.g. entitlement0.jpg for the first image.
        uploadData.images.forEachIndexed { index, entitlementImage ->
            belteriaLogger.debug(imageLogMessage(entitlementImage))

            val imageRaw = Base64.decodeFromBase64(entitlementImage.data)

            belteriaLogger.debug(decodedImageLogMessage(imageRaw))

            formData.append(
                "files",
                "entitlement$index.jpg",
                bodyBuilder = imagePartBody(imageRaw)
            )
        }
    }
}
