/*
 * Nested serializable classes describe a deletion check: the top result holds per-service results,
 * each listing its performed checks, with a summary code at both upper levels.
 */
package net.belteria.personalization.data

import kotlinx.serialization.Serializable

@Serializable
data class CanDeleteUserProfileResult(
    val confirmationCode: String? = null,
    val checkResults: List<CheckResult>,
    val summaryResult: Long,
) {
    @Serializable
    data class CheckResult(
        val serviceName: String,
        val performedChecks: List<PerformedCheck>,
        val summaryResult: Long,
    ) {
        @Serializable
        data class PerformedCheck(
            val name: String,
            val code: Long,
            val result: Long,
            val properties: Map<String, String>
        )
    }
}
