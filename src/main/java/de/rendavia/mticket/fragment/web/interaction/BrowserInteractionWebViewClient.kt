/*
 * Decides, for each navigation the web view asks about, whether the WebView loads it or the
 * interaction handles it. Both shouldOverrideUrlLoading variants feed handle. handle returns false
 * only for plain http or https pages that match none of the end URLs.
 */
package de.rendavia.mticket.fragment.web.interaction

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import de.rendavia.mticket.fragment.web.EosWebViewClient
import java.net.URI

/**
 * The client of a web interaction (a sign-in, a form) that ends when the pages lead to one of its
 * URIs: done, cancelled, or registration done, each told to the listener instead of being
 * loaded. A link of another kind than http(s) (mail, phone) goes to an app of the device through
 * the activity; when none takes it, the interaction goes back.
 */
class BrowserInteractionWebViewClient(
    private val activity: Activity?,
    private val doneUri: String?,
    private val cancelUri: String?,
    private val registrationDoneUri: String?,
    private val listener: OnBrowserInteractionFinishedListener,
    private val goBack: () -> Unit
) : EosWebViewClient() {

    interface OnBrowserInteractionFinishedListener {
        fun onBrowserInteractionDone(doneUri: URI)

        fun onBrowserInteractionCanceled(cancelURI: URI)

        fun onBrowserInteractionRegistrationDone(registrationDoneUri: URI)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        handle(request.url.toString())

    @Deprecated("Deprecated in Android")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handle(url)

    private fun handle(url: String): Boolean {
        when {
            leadsTo(url, doneUri) -> listener.onBrowserInteractionDone(URI(url))
            leadsTo(url, cancelUri) -> listener.onBrowserInteractionCanceled(URI(url))
            leadsTo(url, registrationDoneUri) -> listener.onBrowserInteractionRegistrationDone(URI(url))
            url.startsWith("http://") || url.startsWith("https://") -> return false
            // A null activity, or no app for the link, makes startActivity fail inside
            // runCatching, and the interaction goes back instead. Either way, true keeps the
            // WebView from loading the link.
            runCatching { activity!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }.isFailure -> goBack()
        }
        return true
    }

    /** The URI, with or without a query, path or fragment after it. */
    private fun leadsTo(url: String, target: String?): Boolean =
        target != null && url.startsWith(target)
}
