/*
 * Builds the login screen from the active backend's features. The native form is shown only when
 * the backend supports native login. With TICKeos Connect, the stored servers are read off the
 * main thread and get one button each, and a button opens that server's browser screen. The
 * navigation button starts the native login; on success the hosting activity finishes with
 * RESULT_OK.
 */
package de.rendavia.mticket.fragment.login

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import de.rendavia.mobileservice.login.dto.LoginCredentialsDto
import de.rendavia.mobileservice.login.dto.LoginRequestDto
import de.rendavia.mticket.BaseFragment
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.dialog.CustomErrorDialog
import de.rendavia.mticket.fragment.web.tconnect.TConnectBrowserFragment
import de.rendavia.mticket.session.MobileShopSession
import de.tickeos.mobile.android.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The login: with the active backend's native login a form for user name and password, with
 * TICKeos Connect one button for each of its servers (their sign-in page). When a single server
 * is the only way in, its page opens at once. A sign-in closes the login with RESULT_OK.
 */
class LoginFragment : BaseFragment() {

    /**
     * Looked up on each access, so it needs an attached fragment.
     */
    private val component get() = MainComponentLocator.getMainComponent(requireContext())

    private lateinit var username: EditText
    private lateinit var password: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.eos_ms_fragment_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val backend = BackendManager.getActiveBackend()
        username = view.requireViewById(R.id.eos_ms_login_username)
        password = view.requireViewById(R.id.eos_ms_login_password)
        // The native form stays hidden unless the backend supports native login; the fields are
        // still bound, so login() can read them.
        view.requireViewById<View>(R.id.eos_ms_login_native).visibility =
            if (backend.hasFeatureNativeLogin()) View.VISIBLE else View.GONE
        if (backend.hasFeatureTickeosConnect()) {
            val buttons = view.requireViewById<LinearLayout>(R.id.eos_ms_login_tconnect_servers)
            viewLifecycleOwner.lifecycleScope.launch {
                // The repository reads the database, so it runs on the IO dispatcher; the buttons
                // are then added on the main thread.
                val servers = withContext(component.coDispatchers.io) { component.tConnectRepository.getAll() }
                servers.forEach { server ->
                    buttons.addView(Button(requireContext()).apply {
                        text = getString(R.string.eos_ms_login_with, server.label)
                        setOnClickListener { openTConnect(server.id) }
                    })
                }
                // The login opens a server's page at once only when that is the only way to
                // proceed: exactly one server, no native login and no anonymous purchase. With two
                // servers the user picks one. The check on savedInstanceState stops a recreated
                // screen from opening a second browser screen.
                if (savedInstanceState == null && servers.size == 1
                    && !backend.hasFeatureNativeLogin() && !backend.hasFeatureAnonymousPurchase()
                ) {
                    openTConnect(servers.single().id)
                }
            }
        }
    }

    override fun setupNavigation() {
        navigationController.setHeadline(R.string.eos_ms_headline_login)
        // Without native login there is no form to submit, so no navigation button is set up.
        if (BackendManager.getActiveBackend().hasFeatureNativeLogin()) {
            navigationController.updateButton(getString(R.string.eos_ms_button_login)) { login() }
            navigationController.show()
        }
    }

    private fun openTConnect(serverId: String) {
        eosFragmentManager.performFragmentTransaction(TConnectBrowserFragment(serverId), TConnectBrowserFragment.TAG)
    }

    private fun login() {
        val credentials = LoginCredentialsDto(username.text.toString(), password.text.toString())
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Only a Success status counts as signed in; any other status shows the generic
                // login-failed message instead of a server text.
                if (component.session.login(LoginRequestDto(credentials), true) == MobileShopSession.LoginStatus.Success) {
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                } else {
                    CustomErrorDialog.build(requireContext(), getString(R.string.eos_ms_error_login_failed)).show()
                }
            } catch (e: Exception) {
                // Failures of the request itself, as opposed to a refused login, show their own
                // message.
                CustomErrorDialog.build(requireContext(), e).show()
            }
        }
    }
}
