/*
 * Ktor typed resource: AUTHORIZE nests under TConnectResource, so its path is /tconnect/authorize.
 */
package de.rendavia.mobileservice.tconnect.resource

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/tconnect")
class TConnectResource {
    @Serializable
    @Resource("authorize")
    class AUTHORIZE(val parent: TConnectResource = TConnectResource())
}
