package net.belteria.common.util

/**
 * One location update from [SystemLocationProvider].
 */
class SystemLocation
