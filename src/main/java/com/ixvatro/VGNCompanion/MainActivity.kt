package com.ixvatro.VGNCompanion

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.util.Log

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity(), NfcAdapter.ReaderCallback {
    override fun onResume() {
        super.onResume()

        // Take over NFC while in the foreground so tags are not dispatched elsewhere
        val adapter = NfcAdapter.getDefaultAdapter(this)
        // Devices without NFC hardware have no adapter, so there is nothing to enable.
        if (adapter == null) {
            return
        }

        // Any exception from enableReaderMode is swallowed, so resume completes without reader
        // mode.
        runCatching {
            val options = Bundle()
            // Sets the milliseconds between the platform's checks that a tag is still in the
            // field.
            options.putInt(
                NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY,
                250)

            // Enable ReaderMode for all types of card and disable platform sounds
            adapter.enableReaderMode(this,
                this,
                (NfcAdapter.FLAG_READER_NFC_A or
                        NfcAdapter.FLAG_READER_NFC_B or
                        NfcAdapter.FLAG_READER_NFC_F or
                        NfcAdapter.FLAG_READER_NFC_V or
                        NfcAdapter.FLAG_READER_NFC_BARCODE or
                        NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS),
                options)
        }
    }

    override fun onPause() {
        super.onPause()

        // Disable reader mode when leaving the foreground
        val mNfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // This undoes the reader mode enabled in onResume, so NFC is only held while the activity
        // is in the foreground.
        if (mNfcAdapter != null) {
            mNfcAdapter.disableReaderMode(this)
        }
    }

    override fun onNewIntent(intent: Intent) {
        // Drop NFC discovery intents, dispatch everything else
        when (intent.action) {
            // Returning early skips super, so Flutter never receives these intents.
            NfcAdapter.ACTION_TAG_DISCOVERED,
            NfcAdapter.ACTION_TECH_DISCOVERED,
            NfcAdapter.ACTION_NDEF_DISCOVERED -> {
                Log.d(null, "Dropping NFC")
                return
            }
        }

        // Dispatch
        super.onNewIntent(intent)
    }

    /**
     * Tag may be null; nothing is read from it either way.
     */
    override fun onTagDiscovered(tag: Tag?) {
        // Tags found in reader mode are ignored
        Log.d(null, "Dropping NFC")
    }
}
