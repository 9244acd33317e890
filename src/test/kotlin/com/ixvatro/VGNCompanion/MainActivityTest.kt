/*
 * Robolectric tests of the app's launcher activity: that it starts from the manifest, holds NFC
 * reader mode only while resumed with a fixed set of flags and a presence-check delay, survives a
 * device without NFC hardware, and ignores NFC discovery intents while recording others. The
 * FlagsNfcAdapter shadow replaces the platform adapter for every test here and stores the flags it
 * sees in a companion field, because the assertion needs them after the call.
 */
package com.ixvatro.VGNCompanion

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNfcAdapter
import start.AppHost

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.FlagsNfcAdapter::class])
class MainActivityTest {

    /** Robolectric's adapter, keeping the reader-mode flags it was given. */
    @Implements(NfcAdapter::class)
    class FlagsNfcAdapter : ShadowNfcAdapter() {
        @Implementation
        override fun enableReaderMode(activity: android.app.Activity, callback: NfcAdapter.ReaderCallback, flags: Int, extras: android.os.Bundle?) {
            readerFlags = flags
            super.enableReaderMode(activity, callback, flags, extras)
        }

        companion object {
            /**
             * Shared by all instances and tests in the process; it holds the flags of the latest
             * enableReaderMode call.
             */
            var readerFlags = 0
        }
    }

    private fun nfc(): NfcAdapter {
        val app = RuntimeEnvironment.getApplication()
        // Declaring the NFC feature makes getDefaultAdapter return an adapter instead of null.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        return NfcAdapter.getDefaultAdapter(app)
    }

    @Test
    fun appStartsFromTheManifestLauncher() {
        val host = AppHost()
        val activity = host.launch()
        assertTrue(host.app is Application)
        assertTrue(activity is MainActivity)
        assertTrue(activity === host.top && !activity.isFinishing)
    }

    @Test
    fun holdsReaderModeOnlyWhileInFront() {
        val adapter = nfc()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(shadowOf(adapter).isInReaderMode)
        // The activity must pass a presence-check delay of 250 in the reader-mode extras.
        assertEquals(250, shadowOf(adapter).readerModeExtras.getInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY))
        assertEquals(
            NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_NFC_F or
                NfcAdapter.FLAG_READER_NFC_V or NfcAdapter.FLAG_READER_NFC_BARCODE or NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
            FlagsNfcAdapter.readerFlags)
        // Pausing must take the activity out of reader mode.
        controller.pause()
        assertFalse(shadowOf(adapter).isInReaderMode)
    }

    @Test
    fun resumesWithoutAnAdapter() {
        // With no NFC hardware there is no adapter, and resuming must still not finish the
        // activity.
        ShadowNfcAdapter.setNfcHardwareExists(false)
        val activity = AppHost().launch()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun dropsNfcDiscoveryIntentsOnly() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        for (action in listOf(NfcAdapter.ACTION_TAG_DISCOVERED, NfcAdapter.ACTION_TECH_DISCOVERED, NfcAdapter.ACTION_NDEF_DISCOVERED)) {
            controller.newIntent(Intent(action))
        }
        controller.newIntent(Intent(Intent.ACTION_VIEW))
        // Only the VIEW intent may reach receivedIntents; the three discovery intents before it
        // must be dropped.
        assertEquals(listOf(Intent.ACTION_VIEW), controller.get().receivedIntents.map { it.action })
    }
}
