package de.rendavia.mticket

/**
 * The host app's tab bar, shown in the ticket shop's screens.
 */
interface TickeosLibraryTabBarHandler
