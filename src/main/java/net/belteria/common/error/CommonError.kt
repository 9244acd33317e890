/*
 * Fixes its tag to the common library's and encodes itself with the common Json settings. The HTTP
 * client builds it for failed exchanges, error statuses and unreadable answers.
 */
package net.belteria.common.error

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import net.belteria.common.util.jsonCommonParser

/**
 * An error that no library raised itself: a failed HTTP exchange (code = HTTP status, or -1 when
 * no answer came) or an unknown failure.
 */
@Serializable
class CommonError(
    override val code: Int,
    override val message: String,
) : BelteriaError() {

    /**
     * Required makes the tag a mandatory key when decoding, even though it has a default.
     */
    @Required
    override val tag: String = "net.belteria.common"

    override fun toJson(): String = jsonCommonParser.encodeToString(serializer(), this)

    override fun toString(): String = "CommonError($code, $message)"
}
