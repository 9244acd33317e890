/*
 * Base screen for web content. onViewCreated finds the web view and the progress bar and turns on
 * JavaScript. If a subclass supplies an EosWebViewClient, it registers this fragment as that
 * client's loading and error listener before installing it. The client's callbacks then show or
 * hide the progress bar and show error dialogs, while back presses walk the web view's history
 * before leaving the screen.
 */
package de.rendavia.mticket.fragment.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import de.rendavia.mticket.BaseFragment
import de.rendavia.mticket.dialog.CustomErrorDialog
import de.rendavia.mticket.helper.ResourceUtils
import de.tickeos.mobile.android.R

/**
 * A shop screen that shows web pages: a web view under the screen's headline, a progress bar
 * while a page loads, and an error dialog when a page cannot be loaded. Back goes back in the
 * pages, then to the previous screen.
 */
open class BaseWebFragment : BaseFragment(), EosWebViewClient.OnPageLoadingListener, EosWebViewClient.OnErrorListener {

    /**
     * Set in onViewCreated; reading it earlier throws, as for any unset lateinit property.
     */
    lateinit var webview: WebView
        private set

    private var progress: View? = null

    /** Sent with every page the screen loads: the language the app shows. */
    val additionalHttpHeaders: Map<String, String>
        get() = mapOf("Accept-Language" to ResourceUtils.getAppLanguageISO(resources))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.eos_ms_fragment_web, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progress = view.requireViewById<View>(R.id.eos_ms_web_progress)
        webview = view.requireViewById(R.id.eos_ms_webview)
        webview.settings.javaScriptEnabled = true
        // The listeners are set before the client is installed, so the start of the first page
        // already reaches onPageLoadingStarted.
        getWebViewClient()?.let {
            it.setOnPageLoadingListener(this)
            it.setOnErrorListener(this)
            webview.webViewClient = it
        }
    }

    override fun setupNavigation() {
        requireActivity().title = getHeadline()
    }

    open fun getHeadline(): String = ""

    /** The client the web view starts with; null leaves the web view's own. */
    open fun getWebViewClient(): EosWebViewClient? = null

    open fun goBack() {
        if (webview.canGoBack()) webview.goBack() else popBackStackOrFinishActivity()
    }

    /**
     * Always consumes back: goBack either steps back in the page history or leaves the screen.
     */
    override fun onBackPressed(): Boolean {
        goBack()
        return true
    }

    override fun onPageLoadingStarted() {
        progress?.visibility = View.VISIBLE
    }

    override fun onPageLoadingFinished() {
        progress?.visibility = View.GONE
    }

    /**
     * There is no context once the fragment is detached, so a late error shows nothing.
     */
    override fun onPageError(description: String) {
        context?.let { CustomErrorDialog.build(it, description).show() }
    }
}
