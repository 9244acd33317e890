/*
 * Builds the shop's error dialogs from plain text, from a request status or from a throwable. A
 * throwable is turned into a request status, and the status is turned into message text. All three
 * paths end in the text overload, so every error dialog has the same title and OK button.
 */
package de.rendavia.mticket.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.tickeos.mobile.android.R;

/**
 * The shop's error dialog: a title, the message (the server's for a failed request) and an OK
 * button. Each build returns the builder, so the caller may add to it before showing it.
 */
public final class CustomErrorDialog {

    private CustomErrorDialog() {
    }

    public static AlertDialog.Builder build(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.eos_ms_dialog_error_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
    }

    /**
     * The server's message, else the exception's, else a general one with the status code.
     */
    public static AlertDialog.Builder build(Context context, HttpResponseStatus status) {
        String message = status.getServerMessage();
        // The exception's message is used only when the server sent no text, or empty text.
        if ((message == null || message.isEmpty()) && status.getException() != null) {
            message = status.getException().getMessage();
        }
        if (message == null || message.isEmpty()) {
            // The last fallback always has text: the status code is put into the error format
            // string, so status 500 with no message shows that string with 500 in it.
            message = context.getString(R.string.eos_ms_dialog_error_message, status.getStatusCode());
        }
        return build(context, message);
    }

    public static AlertDialog.Builder build(Context context, Throwable throwable) {
        // Wrapping the throwable in a BaseHttpResponse gives it a status, so it goes through the
        // same message fallbacks as a failed request.
        return build(context, new BaseHttpResponse(throwable).getHttpResponseStatus());
    }
}
