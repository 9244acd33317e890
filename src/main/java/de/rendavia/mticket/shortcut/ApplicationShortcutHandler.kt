/*
 * Removes the dynamic launcher shortcut for the customer's tickets, which is identified by a fixed
 * id.
 */
package de.rendavia.mticket.shortcut

import android.content.Context
import androidx.core.content.pm.ShortcutManagerCompat

/**
 * The launcher shortcut to the customer's tickets.
 */
object ApplicationShortcutHandler {
    /**
     * Removal matches by this id alone, so it has to equal the id the shortcut was added with.
     */
    private const val TICKET_SHORTCUT_ID = "tickeos_tickets"

    @JvmStatic
    fun removeTicketShortcut(context: Context) {
        ShortcutManagerCompat.removeDynamicShortcuts(context, listOf(TICKET_SHORTCUT_ID))
    }
}
