/*
 * Reports whether the device's active network is connected. With no active network, the null-safe
 * comparison yields false.
 */
package de.rendavia.mticket.common

import android.content.Context
import android.net.ConnectivityManager

object DeviceUtils {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnectedToInternet(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivity.activeNetworkInfo?.isConnected == true
    }
}
