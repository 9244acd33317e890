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
import org.robolectric.shadows.ShadowNfcAdapter
import start.AppHost

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun nfc(): NfcAdapter {
        val app = RuntimeEnvironment.getApplication()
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
        assertEquals(250, shadowOf(adapter).readerModeExtras.getInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY))
        controller.pause()
        assertFalse(shadowOf(adapter).isInReaderMode)
    }

    @Test
    fun resumesWithoutAnAdapter() {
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
        assertEquals(listOf(Intent.ACTION_VIEW), controller.get().receivedIntents.map { it.action })
    }
}
