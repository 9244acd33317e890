/*
 * Wraps WebViewClient so that a screen learns of page loads and main-page failures through two
 * listener interfaces instead of subclassing. Each callback first runs WebViewClient's own
 * handling, then forwards to the listener if one is set; setting null detaches it.
 */
package de.rendavia.mticket.fragment.web

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The shop's web view client: tells its listeners when a page starts and ends loading and when
 * the page itself (not one of its parts) could not be loaded.
 */
open class EosWebViewClient : WebViewClient() {

    interface OnPageLoadingListener {
        fun onPageLoadingStarted()

        fun onPageLoadingFinished()
    }

    interface OnErrorListener {
        fun onPageError(description: String)
    }

    private var pageLoadingListener: OnPageLoadingListener? = null

    private var errorListener: OnErrorListener? = null

    fun setOnPageLoadingListener(listener: OnPageLoadingListener?) {
        pageLoadingListener = listener
    }

    fun setOnErrorListener(listener: OnErrorListener?) {
        errorListener = listener
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        pageLoadingListener?.onPageLoadingStarted()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        pageLoadingListener?.onPageLoadingFinished()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Errors of sub-resources such as images or scripts are ignored. Only a failure of the
        // page itself is reported, with an empty description when WebView gives none.
        if (request?.isForMainFrame == true) {
            errorListener?.onPageError(error?.description?.toString() ?: "")
        }
    }
}
