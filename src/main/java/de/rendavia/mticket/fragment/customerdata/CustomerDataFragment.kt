/*
 * Loads the customer's data from the mobile service when the screen is first created and fills the
 * three fields with it. The navigation button sends the edited fields back to be saved. Both
 * requests run in the view's lifecycle scope, so they stop when the view is destroyed. Any failure
 * opens the shared error dialog.
 */
package de.rendavia.mticket.fragment.customerdata

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import de.rendavia.mobileservice.customer.dto.CustomerDataDto
import de.rendavia.mticket.BaseFragment
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.dialog.CustomErrorDialog
import de.tickeos.mobile.android.R
import kotlinx.coroutines.launch

/**
 * The signed-in customer's data as the mobile service keeps it, in a form that saves it there.
 */
class CustomerDataFragment : BaseFragment() {

    /**
     * The component is looked up on every access through requireContext(), so this works only
     * while the fragment is attached.
     */
    private val customerRequestHandler get() = MainComponentLocator.getMainComponent(requireContext()).customerRequestHandler

    private lateinit var firstName: EditText
    private lateinit var lastName: EditText
    private lateinit var email: EditText

    override fun isAuthenticationRequired(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.eos_ms_fragment_customerdata, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firstName = view.requireViewById(R.id.eos_ms_customer_first_name)
        lastName = view.requireViewById(R.id.eos_ms_customer_last_name)
        email = view.requireViewById(R.id.eos_ms_customer_email)
        // The data is loaded only on first creation; after a recreation the EditTexts restore the
        // user's own edits, and reloading would overwrite them.
        if (savedInstanceState == null) {
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    val data = customerRequestHandler.getCustomerData().result
                    firstName.setText(data.firstName)
                    lastName.setText(data.lastName)
                    email.setText(data.email)
                } catch (e: Exception) {
                    // Every failure, including a network error, goes through the Throwable
                    // overload, so the server's message is shown when there is one.
                    CustomErrorDialog.build(requireContext(), e).show()
                }
            }
        }
    }

    override fun setupNavigation() {
        navigationController.setHeadline(R.string.eos_ms_customer_data_logged_in_title)
        navigationController.updateButton(getString(R.string.eos_ms_customer_data_save)) { save() }
        navigationController.show()
    }

    private fun save() {
        // The DTO takes email first, then first name, then last name; this differs from the field
        // order on screen.
        val data = CustomerDataDto(email.text.toString(), firstName.text.toString(), lastName.text.toString())
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                customerRequestHandler.saveCustomerData(data)
                Toast.makeText(requireContext(), R.string.eos_ms_customer_data_saved, Toast.LENGTH_LONG).show()
                // The screen is left only after a successful save; after a failure the user stays
                // on it with their input and can retry.
                popBackStackOrFinishActivity()
            } catch (e: Exception) {
                CustomErrorDialog.build(requireContext(), e).show()
            }
        }
    }
}
