/*
 * Reads the major-customer flag from a reply header; only the exact value "1" counts, so a missing
 * header or "true" gives false.
 */
package de.rendavia.mobileservice.core

import io.ktor.client.statement.HttpResponse

const val X_TICKEOS_MAJOR_CUSTOMER = "X-TICKeos-Major-Customer"

/**
 * A major customer gets content of its own from the server (products and prices); the server says
 * so in a header of the sign-in reply.
 */
fun HttpResponse.isMajorCustomer(): Boolean = headers[X_TICKEOS_MAJOR_CUSTOMER] == "1"
