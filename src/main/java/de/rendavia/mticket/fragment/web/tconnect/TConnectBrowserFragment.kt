/*
 * Runs a web sign-in inside a WebView. The server id from the arguments goes to the view model,
 * and each server it then emits gets a BrowserInteractionWebViewClient and a load of its auth URI.
 * Reaching the done URI sends that URI to the view model to authorize. A successful authorization
 * finishes the hosting activity with RESULT_OK, and an error shows a dialog that leaves the screen
 * when dismissed. Injection in onAttach must happen before viewModel is first read, because the
 * factory comes from that injection.
 */
package de.rendavia.mticket.fragment.web.tconnect

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.dialog.CustomErrorDialog
import de.rendavia.mticket.fragment.web.BaseWebFragment
import de.rendavia.mticket.fragment.web.EosWebViewClient
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionWebViewClient
import de.rendavia.mticket.fragment.web.tconnect.TConnectBrowserViewModel.TConnectAuthorizeError
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory
import de.tickeos.mobile.android.R
import java.net.URI
import javax.inject.Inject
import kotlinx.coroutines.launch

class TConnectBrowserFragment : BaseWebFragment, BrowserInteractionWebViewClient.OnBrowserInteractionFinishedListener {

    /**
     * Set by inject in onAttach; the viewModels delegate reads it lazily on first access, so
     * viewModel must not be touched before onAttach.
     */
    @Inject lateinit var viewModelFactoryProvider: MobileShopViewModelFactory
    val viewModel: TConnectBrowserViewModel by viewModels(
        factoryProducer = { viewModelFactoryProvider }
    )

    constructor(): super()
    /**
     * Puts the id under KEY_SERVER_ID in the bundle from initArguments; onViewCreated reads it
     * back from arguments.
     */
    constructor(serverId: String): this() {
        initArguments().putString(KEY_SERVER_ID, serverId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        MainComponentLocator.getMainComponent(context).inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // The four collectors run only while resumed and are cancelled and restarted across
            // pause and resume, so dialogs and finishes happen only on a visible fragment.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch {
                    // Only events whose once flag is true are handled; takeValue yields the
                    // payload.
                    viewModel.error.collect { event ->
                        if (event.once) {
                            event.takeValue().apply {
                                // The when is an expression, so the dialog from either branch gets
                                // the same dismiss listener and show call.
                                when(this) {
                                    is TConnectAuthorizeError.ThrowableEvent ->
                                        CustomErrorDialog.build(
                                            requireContext(),
                                            throwable
                                        )
                                    is TConnectAuthorizeError.MessageEvent ->
                                        CustomErrorDialog.build(
                                            requireContext(),
                                            message.getText(requireContext())
                                        )
                                }.setOnDismissListener {
                                    popBackStackOrFinishActivity()
                                }.show()
                            }
                        }
                    }
                }
                launch {
                    // Every emission replaces the web view client and reloads the auth URI; a null
                    // tConnectServer leaves the web view as it is.
                    viewModel.currentTConnectServer.collect { serverWithSecurity ->
                        serverWithSecurity.tConnectServer?.let { server ->
                            webview.setWebViewClient(
                                BrowserInteractionWebViewClient(
                                    activity,
                                    server.doneUri,
                                    null,
                                    server.registrationDoneUri,
                                    this@TConnectBrowserFragment
                                ) {
                                    // Routed through goBack, so this path gets the same extra pop
                                    // as a back press.
                                    goBack()
                                }.apply {
                                    // This fragment is used as the callback for events related to page loading
                                    // and errors while loading those pages.
                                    setOnPageLoadingListener(this@TConnectBrowserFragment)
                                    setOnErrorListener(this@TConnectBrowserFragment)
                                }
                            )
                            // additionalHttpHeaders come from the base class and go with the
                            // initial request.
                            webview.loadUrl(server.authUri, additionalHttpHeaders)
                        }
                    }
                }
                launch {
                    // An authorized sign-in ends the login: its activity closes with the result.
                    viewModel.authorizeEvents.collect { event ->
                        if (event.once) {
                            // The result is set before finish so the caller receives the intent.
                            requireActivity().setResult(Activity.RESULT_OK, event.takeValue().intent)
                            requireActivity().finish()
                        }
                    }
                }
                launch {
                    // Collected so that goBack reads the current answer.
                    viewModel.exactlyOneTConnectServerAvailable.collect {}
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Handed over before super.onViewCreated; with no arguments or no id, setTConnectServerId
        // is not called.
        arguments?.getString(KEY_SERVER_ID)?.let(viewModel::setTConnectServerId)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun getHeadline(): String {
        return getString(R.string.eos_ms_headline_login)
    }

    override fun onBrowserInteractionDone(doneUri: URI) {
        // The outcome arrives later through authorizeEvents or error, both collected in onCreate.
        viewModel.authorize(doneUri)
    }

    override fun onBrowserInteractionCanceled(cancelURI: URI) {
        popBackStackOrFinishActivity()
    }

    override fun onBrowserInteractionRegistrationDone(registrationDoneUri: URI) {
        // Registration only pops this fragment's entry and keeps the activity open.
        eosFragmentManager.popBackStack()
    }

    override fun onBackPressed(): Boolean {
        goBack()
        // Returning true marks the back press as consumed.
        return true
    }

    override fun goBack() {
        popBackStackOrFinishActivity()
        // value == true counts a null value as false. Example: both features off and exactly one
        // server gives two pops; any feature on gives one.
        if (!BackendManager.getActiveBackend().hasFeatureNativeLogin()
            && !BackendManager.getActiveBackend().hasFeatureAnonymousPurchase()
            && viewModel.exactlyOneTConnectServerAvailable.value == true
        ) {
            // No other login option: pop the preceding entry as well
            eosFragmentManager.popBackStack()
        }
    }

    override fun isAuthenticationRequired(): Boolean {
        return false
    }

    /**
     * The client is installed by the server collector in onCreate instead.
     */
    override fun getWebViewClient(): EosWebViewClient? {
        return null
    }

    companion object {
        const val TAG = "TConnectBrowserFragment"

        /**
         * Keys are prefixed with the class name so they stay distinct from other bundle entries.
         */
        val KEY_SERVER_ID = TConnectBrowserFragment::class.java.name + ".SERVER_ID"
        val KEY_REQUEST_CODE = TConnectBrowserFragment::class.java.name + ".REQUEST_CODE"
        val KEY_ERROR = TConnectBrowserFragment::class.java.name + ".ERROR"
        val KEY_ERROR_MESSAGE = TConnectBrowserFragment::class.java.name + ".ERROR_MESSAGE"
    }
}
