/*
 * Shows two option rows and keeps them in step with the login state. onViewCreated wires the rows:
 * the login row goes through LoginOptionItem, which calls back loginUser or logoutUser here, and
 * the customer row hands off to CustomerOptionItemHelper. showOptions reads the login state from
 * TickeosLibrary again on every resume and after a finished logout. That way the label and the
 * customer row's visibility follow changes made on other screens.
 */
package de.rendavia.mticket.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import de.rendavia.mticket.BaseFragment
import de.rendavia.mticket.LogoutCallback
import de.rendavia.mticket.TickeosActivity
import de.rendavia.mticket.TickeosLibrary
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.dialog.CustomErrorDialog
import de.rendavia.mticket.fragment.login.LoginFragment
import de.rendavia.mticket.options.items.CustomerOptionItemHelper
import de.rendavia.mticket.options.items.LoginOptionItem
import de.tickeos.mobile.android.R

/**
 * The shop's settings: log in (or out, with the signed-in customer's name) and, for a signed-in
 * customer, the customer data.
 */
class InfoOptionFragment : BaseFragment(), LoginOptionItem.LoginOptionItemListener {

    private lateinit var viewModel: InfoOptionViewModel

    /**
     * Made with the fragment and kept for its whole life, with this fragment as its listener.
     */
    private val loginOptionItem = LoginOptionItem(this)

    private lateinit var loginOption: TextView
    private lateinit var customerOption: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, MainComponentLocator.getMainComponent(requireContext()).viewModelFactory)[InfoOptionViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.eos_ms_fragment_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginOption = view.requireViewById(R.id.eos_ms_option_login)
        customerOption = view.requireViewById(R.id.eos_ms_option_customer_data)
        loginOption.setOnClickListener { loginOptionItem.onAction(requireContext()) }
        customerOption.setOnClickListener { CustomerOptionItemHelper(requireContext()).onAction(this) }
    }

    override fun onResume() {
        super.onResume()
        showOptions()
    }

    override fun setupNavigation() {
        navigationController.setHeadline(R.string.eos_ms_headline_info)
    }

    private fun showOptions() {
        val loggedIn = TickeosLibrary.isUserLoggedIn(requireContext())
        // When a customer is signed in but no username is stored, an empty string fills the
        // label's placeholder.
        loginOption.text = if (loggedIn) getString(R.string.eos_ms_option_logout, TickeosLibrary.getUsername(requireContext()) ?: "")
        else getString(R.string.eos_ms_option_login)
        // GONE rather than INVISIBLE, so the hidden row takes no space.
        customerOption.visibility = if (loggedIn) View.VISIBLE else View.GONE
    }

    override fun loginUser() {
        // Opens the login screen in its own activity; on return, onResume runs showOptions again
        // and picks up the new state.
        TickeosActivity.start(requireActivity(), LoginFragment::class.java, null, TickeosLibrary.REQUEST_CODE_LOGIN)
    }

    override fun logoutUser() {
        TickeosLibrary.logoutCurrentUser(requireContext(), object : LogoutCallback {
            override fun onLogoutComplete() {
                // The callback may arrive after the view is destroyed; the check skips the refresh
                // then, and the next onResume draws the rows again.
                if (view != null) showOptions()
            }

            override fun onLogoutError(throwable: Throwable) {
                // Shown only while the fragment is attached, since the dialog needs a context.
                context?.let { CustomErrorDialog.build(it, throwable).show() }
            }
        })
    }
}
