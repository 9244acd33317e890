/*
 * Provides a singleton ticket security provider whose initialisation only computes a hashed device
 * id and marks itself done. Being ready to secure is the same as being initialised, and ticket
 * bitmaps are Aztec barcodes drawn from Base64-decoded content. Listeners sit in copy-on-write
 * lists and are called synchronously from init and makeReadyToSecure. Because the constructor runs
 * init before any listener can be added, the first success notification reaches no one. A later
 * startInitialisation call runs init again and notifies every registered listener. Certificate and
 * security-level values are fixed constants.
 */
package de.rendavia.mticket.motics

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import de.rendavia.mticket.barcodescanner.BarcodeGeneratorAccessor
import de.rendavia.mticket.helper.DeviceId
import de.rendavia.mticket.model.ticket.security.SecurityLevel
import de.rendavia.mticket.model.ticket.security.TicketSecurityInitialisationListener
import de.rendavia.mticket.model.ticket.security.TicketSecurityProvider
import de.rendavia.mticket.model.ticket.security.TicketSecurityReadyToSecureListener
import de.rendavia.mticket.model.ticket.security.motics.MoticsCertificate
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

class MoticsAccessor private constructor(context: Context) : TicketSecurityProvider {

    /**
     * Copy-on-write lists let the notify loops walk a snapshot, so a listener that adds or removes
     * listeners during its callback does not disturb the iteration in progress.
     */
    private val mInitListeners: MutableList<TicketSecurityInitialisationListener> = CopyOnWriteArrayList()
    private val mReadyToSecureListeners: MutableList<TicketSecurityReadyToSecureListener> = CopyOnWriteArrayList()
    /**
     * Set to true by init and never set back to false, so it stays true from construction onward.
     */
    private var mInitDone = false
    /**
     * Empty only until init runs; since the constructor calls init, it already holds the hashed id
     * when getInstance returns.
     */
    override var deviceIdentifier: String = ""
        private set



    init {
        init(context)
    }

    /**
     * Each call hashes the device id again, overwrites deviceIdentifier and sends a success
     * notification with code 0 and a null message.
     */
    private fun init(context: Context) {
        deviceIdentifier = DeviceId.getHashedDeviceId(context)
        mInitDone = true
        notifyInitialisationListener(true, 0, null)
    }

    override fun startInitialisation(context: Context) {
        init(context)
    }

    override fun addInitialisationListener(listener: TicketSecurityInitialisationListener?): Boolean {
        // A null listener returns false and is not stored; the list accepts duplicates, so a
        // listener added twice is notified twice.
        return listener != null && mInitListeners.add(listener)
    }

    override fun removeInitialisationListener(listener: TicketSecurityInitialisationListener?): Boolean {
        // Removes only the first matching entry; a null or unknown listener returns false.
        return mInitListeners.remove(listener)
    }

    override val isInitialisationDone: Boolean
        get() = mInitDone

    private fun notifyInitialisationListener(isSuccess: Boolean, errorCode: Int, errorMessage: String?) {
        for (listener in mInitListeners) {
            if (isSuccess) {
                listener.onTicketSecurityInitialisationSuccessful()
            } else {
                listener.onTicketSecurityInitialisationFailed(errorCode, errorMessage)
            }
        }
    }

    override fun isReadyToSecureTickets(maxTicketValidityEnd: Date): Boolean {
        // The date argument has no effect; the result follows only the initialisation flag.
        return mInitDone // ready when initialised
    }

    override fun makeReadyToSecure(context: Context, maxTicketValidityEnd: Date) {
        // Once initialised, ready-to-secure listeners get a synchronous success callback with code
        // 0 and a null message.
        if (isInitialisationDone) {
            notifyReadyToSecureListener(true, 0, null)
        } else {
            init(context)
            addInitialisationListener(object : TicketSecurityInitialisationListener {
                override fun onTicketSecurityInitialisationSuccessful() {
                    makeReadyToSecure(context, maxTicketValidityEnd)
                }

                override fun onTicketSecurityInitialisationFailed(errorCode: Int, errorMessage: String?) {
                    notifyReadyToSecureListener(false, errorCode, errorMessage)
                }
            })
        }
    }

    override fun addReadyToSecureListener(listener: TicketSecurityReadyToSecureListener?): Boolean {
        return listener != null && mReadyToSecureListeners.add(listener)
    }

    override fun removeReadyToSecureListener(listener: TicketSecurityReadyToSecureListener?): Boolean {
        return mReadyToSecureListeners.remove(listener)
    }

    private fun notifyReadyToSecureListener(isSuccess: Boolean, errorCode: Int, errorMessage: String?) {
        for (listener in mReadyToSecureListeners) {
            if (isSuccess) {
                listener.onReadyToSecureSuccessful()
            } else {
                listener.onReadyToSecureFailed(errorCode, errorMessage)
            }
        }
    }

    /**
     * Base64.DEFAULT decoding throws IllegalArgumentException on malformed content, before any
     * barcode is generated.
     */
    override fun getSecuredTicketBitmap(context: Context, aztecContent: String, random: String): Bitmap {
        return BarcodeGeneratorAccessor.getInstance().getAztecBarcodeBitmap(
            Base64.decode(aztecContent, Base64.DEFAULT)
        )
    }

    override val libVersion: String
        get() = "\u2718"
    /**
     * Always UNAVAILABLE; the certificate below is always null, and its expiry always the epoch.
     */
    override val securityLevel: SecurityLevel
        get() = SecurityLevel.UNAVAILABLE


    val certificate: MoticsCertificate?
        get() = null


    override val certificateExpirationDate: Date
        get() = Date(0)

    override val providerName: String
        get() = "VDV Motics / Mobile+ (Off)"

    companion object {
        /**
         * Only the first call's context is used, to hash the device id; the instance keeps no
         * reference to it.
         */
        private var sInstance: MoticsAccessor? = null

        @JvmStatic
        fun getInstance(context: Context): MoticsAccessor {
            // The instance is created lazily on first use, and later calls return it whatever
            // context they pass.
            if (sInstance == null) {
                sInstance = MoticsAccessor(context)
            }
            return sInstance as MoticsAccessor
        }
    }
}
