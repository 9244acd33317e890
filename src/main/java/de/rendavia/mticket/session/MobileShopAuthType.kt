/*
 * Lists the kinds of authentication, which are stored by enum name and read back through fromName.
 */
package de.rendavia.mticket.session

/**
 * How the customer is known to the mobile service; stored under its name.
 */
enum class MobileShopAuthType {
    NONE,
    ANONYMOUS,
    AUTHORIZATION,
    TCONNECT;

    /**
     * The name match is exact and case-sensitive.
     */
    companion object {
        /**
         * An unknown name gives NONE.
         */
        fun fromName(name: String): MobileShopAuthType = entries.firstOrNull { it.name == name } ?: NONE
    }
}
