/*
 * Builds a bare dialog that shows only a message, for questions and notices.
 */
package de.rendavia.mticket.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The shop's question or notice dialog: the message; the caller adds the buttons.
 */
public final class CustomInfoDialog {

    private CustomInfoDialog() {
    }

    public static AlertDialog.Builder build(Context context, String message) {
        // No title or buttons are set, so the caller must add a button or the dialog has none.
        return new AlertDialog.Builder(context).setMessage(message);
    }
}
