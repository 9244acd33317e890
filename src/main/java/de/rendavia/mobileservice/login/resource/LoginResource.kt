/*
 * Nested Ktor resources: LOGIN and LOGOUT resolve to /customer/login and /customer/logout through
 * their default parent.
 */
package de.rendavia.mobileservice.login.resource

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/customer")
class LoginResource {
    @Serializable
    @Resource("login")
    class LOGIN(val parent: LoginResource = LoginResource())

    @Serializable
    @Resource("logout")
    class LOGOUT(val parent: LoginResource = LoginResource())
}
