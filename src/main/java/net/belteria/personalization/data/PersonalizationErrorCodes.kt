/*
 * Gives each personalization failure a fixed integer code from 1 to 9, which the
 * PersonalizationError factories copy into the error's code field.
 */
package net.belteria.personalization.data

enum class PersonalizationErrorCodes(val code: Int) {
    UnknownPersonalizationError(1),
    NoTokenRequestParameters(2),
    NoAccessTokenAvailable(3),
    LoginFailed(4),
    TokenRefreshmentFailed(5),
    NoPaymentProviderAvailable(6),
    NoActivePaymentProviderAvailable(7),
    NoRefreshTokenFound(8),
    NoIdTokenFound(9);

    companion object
}
