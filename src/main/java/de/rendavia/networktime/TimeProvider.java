/*
 * A single call returning an Instant, read by the ticker and wait helpers in this package.
 */
package de.rendavia.networktime;

import java.time.Instant;

/**
 * The current time, as the app trusts it (the network's time where it is known).
 */
public interface TimeProvider {
    Instant getInstant();
}
