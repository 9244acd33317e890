/*
 * Receives the new value of the dynamic-content-required flag.
 */
package de.rendavia.mticket.sharedprefs

fun interface DynamicContentRequiredListener {
    fun onDynamicContentRequiredChanged(dynamicContentRequired: Boolean)
}
