/*
 * Chooses which screen opens for the customer option. Fields are injected from the main component
 * at construction. onAction first checks the host activity, then loads the TConnect servers in the
 * injected scope. It opens either a browser fragment on the single server's personal-data URIs or
 * the native customer data fragment. Both fragments get the info fragment as target with request
 * code 1, so results come back to it.
 */
package de.rendavia.mticket.options.items

import android.content.Context
import de.rendavia.mticket.TickeosActivity
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment
import de.rendavia.mticket.fragment.login.connect.TConnectRepository
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionFragment
import de.rendavia.mticket.options.InfoOptionFragment
import de.rendavia.mticket.session.MobileShopSession
import de.rendavia.mticket.utils.CoDispatchers
import de.tickeos.mobile.android.R
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomerOptionItemHelper(context: Context) {

    @Inject
    lateinit var mobileShopSession: MobileShopSession
    @Inject
    lateinit var tConnectRepository: TConnectRepository
    @Inject
    lateinit var coDispatchers: CoDispatchers
    @Inject
    lateinit var scope: CoroutineScope

    init {
        // Injection runs in init so the lateinit fields are set before onAction; reading them
        // earlier would throw UninitializedPropertyAccessException.
        MainComponentLocator.getMainComponent(context).inject(this)
    }

    fun onAction(fragment: InfoOptionFragment) {
        // The check runs synchronously before the launch, so the caller gets the exception
        // directly instead of the coroutine.
        if (fragment.activity !is TickeosActivity) {
            throw IllegalStateException("couldn't perform Action without TickeosActivity")
        }
        scope.launch {
            val tConnectServers = tConnectRepository.getAll()
            // The browser path needs all three conditions. For example, two servers, or one server
            // without personalDataUri, fall through to the native form.
            if (!mobileShopSession.isDynamicContentRequired() && tConnectServers.size == 1 && tConnectServers.first().personalDataUri != null) {
                // The fragment transaction is switched to the main dispatcher because the
                // repository call may have run on another one.
                withContext(coDispatchers.main) {
                    val personalDataFragment = tConnectServers.first().let {
                        BrowserInteractionFragment(
                                url = it.personalDataUri,
                                urlDone = it.personalDataDoneUri,
                                urlCanceled = it.personalDataCancelUri,
                                title = fragment.getString(R.string.eos_ms_customer_data_logged_in_title),
                                showSubtitle = true
                        )
                    }
                    personalDataFragment.setTargetFragment(fragment, 1)
                    fragment.eosFragmentManager.performFragmentTransaction(
                            personalDataFragment,
                            "BrowserInteractionFragment"
                    )
                }
            } else {
                // This branch is taken with zero or several servers, or when dynamic content is
                // required, and it opens the native form.
                val customerDataFragment = CustomerDataFragment()
                customerDataFragment.setTargetFragment(fragment, 1)
                fragment.eosFragmentManager.performFragmentTransaction(
                        customerDataFragment,
                        "CustomerDataFragment"
                )
            }
        }
    }
}
