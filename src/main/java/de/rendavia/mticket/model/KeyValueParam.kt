/*
 * A named parameter whose value may be null, as log messages carry them.
 */
package de.rendavia.mticket.model

data class KeyValueParam(val key: String, val value: String?)
