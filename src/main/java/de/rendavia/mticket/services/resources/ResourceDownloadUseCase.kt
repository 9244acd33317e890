/*
 * Downloads a resource's URL fully into memory, writes the bytes to a sibling file ending in
 * .part, then renames that file over the target.
 */
package de.rendavia.mticket.services.resources

import de.rendavia.mobileservice.core.ClientProvider
import de.rendavia.mticket.model.resource.Resource
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsBytes
import java.io.File

/**
 * Fetches a file the backend serves and keeps it.
 */
class ResourceDownloadUseCase(private val client: ClientProvider) {

    /**
     * The file is replaced only once the whole resource has arrived.
     */
    suspend fun downloadFile(resource: Resource, file: File) {
        val bytes = client.getClient().get(resource.url).bodyAsBytes()
        val part = File(file.path + ".part")
        part.writeBytes(bytes)
        // When the rename fails, the partial file is deleted and the caller gets an IOException;
        // this code never writes to the target file directly.
        if (!part.renameTo(file)) {
            part.delete()
            throw java.io.IOException("Can't store $file")
        }
    }
}
