/*
 * Resolves the ticket screen's colours from the launching intent, with theme or fixed fallbacks,
 * and applies a colour to the window's status bar.
 */
package de.rendavia.mobility.ticket.ui.common

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue

/** The ticket view's primary colour: the intent's, else the theme's colorPrimary. */
internal fun getTicketViewPrimaryColor(activity: Activity): Int {
    // When resolveAttribute returns false, takeIf gives null, so a theme without colorPrimary
    // falls back to black before the intent is read.
    val themeColor = TypedValue()
        .takeIf { activity.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, it, true) }
        ?.data ?: Color.BLACK
    return activity.intent.getIntExtra(TicketActivity.EXTRA_PRIMARY_COLOR, themeColor)
}

/** The colour drawn on the primary colour: the intent's, else white. */
internal fun getTicketViewOnPrimaryColor(activity: Activity): Int =
    activity.intent.getIntExtra(TicketActivity.EXTRA_ON_PRIMARY_COLOR, Color.WHITE)

/**
 * Sets only the status bar colour and leaves the window's other bars as they are.
 */
internal fun setUpStatusBar(activity: Activity, color: Int) {
    activity.window.statusBarColor = color
}
