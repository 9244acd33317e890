/*
 * Defines the personalization module's serializable error, which adds a numeric code, a message
 * and a fixed tag on top of BelteriaError. Callers build it through the companion factories: each
 * one picks the matching PersonalizationErrorCodes value and takes an optional message that
 * defaults to empty. toJson then turns an instance into a string with the shared jsonCommonParser.
 */
package net.belteria.personalization.data

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import net.belteria.common.error.BelteriaError
import net.belteria.common.util.jsonCommonParser

@Serializable
class PersonalizationError(
    override val code: Int,
    override val message: String,
) : BelteriaError() {

    // Always written to and required in the serialized form.
    @Required
    override val tag: String = "net.belteria.personalization"

    companion object {
        /**
         * These factories are internal, so only code in the same module can call them; for
         * example, unknown() with no argument yields code 1 and an empty message.
         */
        internal fun unknown(msg: String = "") = PersonalizationError(
            PersonalizationErrorCodes.UnknownPersonalizationError.code,
            msg
        )

        internal fun noTokenRequestParameters(msg: String = "") = PersonalizationError(
            PersonalizationErrorCodes.NoTokenRequestParameters.code,
            msg
        )

        internal fun noAccessTokenAvailable(msg: String = "") = PersonalizationError(
            PersonalizationErrorCodes.NoAccessTokenAvailable.code,
            msg
        )

        internal fun loginFailed(msg: String = "") = PersonalizationError(
            PersonalizationErrorCodes.LoginFailed.code,
            msg
        )

        internal fun tokenRefreshmentFailed(msg: String = "") = PersonalizationError(
            PersonalizationErrorCodes.TokenRefreshmentFailed.code,
            msg
        )
        internal fun noPaymentProviderAvailable(msg: String = "") = PersonalizationError(
            PersonalizationErrorCodes.NoPaymentProviderAvailable.code,
            msg
        )

        internal fun noActivePaymentProviderAvailable(msg: String = "") = PersonalizationError(
            PersonalizationErrorCodes.NoActivePaymentProviderAvailable.code,
            msg
        )

        internal fun noRefreshTokenFound(msg: String = "") = PersonalizationError(
            PersonalizationErrorCodes.NoRefreshTokenFound.code,
            msg
        )

        internal fun noIdTokenFound(msg: String = "") = PersonalizationError(
            PersonalizationErrorCodes.NoIdTokenFound.code,
            msg
        )
    }

    /**
     * Uses this class's generated serializer, so the fields written and their format follow
     * jsonCommonParser's configuration.
     */
    override fun toJson(): String {
        return jsonCommonParser.encodeToString(serializer(), this)
    }

}
