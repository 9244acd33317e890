/*
 * Hosts a web interaction that runs until the pages reach its done or cancel URL. Its values
 * travel in the fragment arguments. getWebViewClient builds a BrowserInteractionWebViewClient from
 * them, which BaseWebFragment installs during onViewCreated before this class loads the start URL.
 * Every end the client reports pops the screen, and the optional subtitle is set in
 * setupNavigation and cleared in onPause.
 */
package de.rendavia.mticket.fragment.web.interaction

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import de.rendavia.mticket.TickeosLibrary
import de.rendavia.mticket.fragment.web.BaseWebFragment
import de.rendavia.mticket.fragment.web.EosWebViewClient
import java.net.URI

/**
 * A web page the customer works through (e.g. the personal data at a TICKeos Connect server)
 * until it leads to its done or cancel URI, which closes the screen. With showSubtitle the
 * signed-in customer's name stands under the title.
 */
class BrowserInteractionFragment : BaseWebFragment, BrowserInteractionWebViewClient.OnBrowserInteractionFinishedListener {

    /**
     * Needed so the system can recreate the fragment; the values then come back from the saved
     * arguments.
     */
    constructor() : super()

    constructor(url: String?, urlDone: String?, urlCanceled: String?, title: String, showSubtitle: Boolean) : this() {
        initArguments().apply {
            putString(KEY_URL, url)
            putString(KEY_URL_DONE, urlDone)
            putString(KEY_URL_CANCELED, urlCanceled)
            putString(KEY_TITLE, title)
            putBoolean(KEY_SHOW_SUBTITLE, showSubtitle)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on first creation; a recreated screen does not start the page again here.
        if (savedInstanceState == null) {
            arguments?.getString(KEY_URL)?.let { webview.loadUrl(it, additionalHttpHeaders) }
        }
    }

    /**
     * No registration-done URL is passed, so that end never fires here. goBack runs when no app
     * takes a non-web link.
     */
    override fun getWebViewClient(): EosWebViewClient =
        BrowserInteractionWebViewClient(
            activity,
            arguments?.getString(KEY_URL_DONE),
            arguments?.getString(KEY_URL_CANCELED),
            null,
            this
        ) {
            goBack()
        }

    override fun getHeadline(): String = arguments?.getString(KEY_TITLE) ?: ""

    override fun setupNavigation() {
        super.setupNavigation()
        if (arguments?.getBoolean(KEY_SHOW_SUBTITLE) == true) {
            (activity as? AppCompatActivity)?.supportActionBar?.subtitle = TickeosLibrary.getUsername(requireContext())
        }
    }

    /**
     * Clears the subtitle when the screen is no longer in front, so the next screen's bar does not
     * keep the name.
     */
    override fun onPause() {
        super.onPause()
        (activity as? AppCompatActivity)?.supportActionBar?.subtitle = null
    }

    override fun onBrowserInteractionDone(doneUri: URI) {
        popBackStackOrFinishActivity()
    }

    override fun onBrowserInteractionCanceled(cancelURI: URI) {
        popBackStackOrFinishActivity()
    }

    override fun onBrowserInteractionRegistrationDone(registrationDoneUri: URI) {
        popBackStackOrFinishActivity()
    }

    companion object {
        private val KEY_URL = BrowserInteractionFragment::class.java.name + ".URL"
        private val KEY_URL_DONE = BrowserInteractionFragment::class.java.name + ".URL_DONE"
        private val KEY_URL_CANCELED = BrowserInteractionFragment::class.java.name + ".URL_CANCELED"
        private val KEY_TITLE = BrowserInteractionFragment::class.java.name + ".TITLE"
        private val KEY_SHOW_SUBTITLE = BrowserInteractionFragment::class.java.name + ".SHOW_SUBTITLE"
    }
}
