/*
 * Nested Ktor resources: SAVE, LIST and DELETE resolve to /customer/storage/save, /list and
 * /delete through their default parent, which the handler never passes.
 */
package de.rendavia.mobileservice.storage.resource

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/customer/storage")
class CustomerStorageResource {
    @Serializable
    @Resource("save")
    class SAVE(val parent: CustomerStorageResource = CustomerStorageResource())

    @Serializable
    @Resource("list")
    class LIST(val parent: CustomerStorageResource = CustomerStorageResource())

    @Serializable
    @Resource("delete")
    class DELETE(val parent: CustomerStorageResource = CustomerStorageResource())
}
