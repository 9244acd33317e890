/*
 * Declares one current time offered three ways: as epoch milliseconds, as an Instant and as a
 * Date.
 */
package de.rendavia.mticket.common;

import java.time.Instant;
import java.util.Date;

/**
 * The time the ticket shop trusts, in the forms its callers read.
 */
public interface NetworkTimeUtils {
    long getNetworkTime();

    Instant getNetworkTimeInstant();

    Date getCurrentDate();
}
