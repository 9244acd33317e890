/*
 * Shows the customer's stored season tickets from the view model's state and its errors as
 * dialogs. Both are collected only while the view is started. onViewCreated asks for a new load,
 * and each new state redraws the list and may add the navigation button that leads to new tickets.
 * A row opens StorableProductFragment with the ticket's product, config and GUID so that ticket
 * can be changed or deleted.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import de.rendavia.mticket.BaseFragment
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.dialog.CustomErrorDialog
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory
import de.tickeos.mobile.android.R
import javax.inject.Inject
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * The customer's stored season tickets: one opens its form to change or delete it, the navigation
 * button leads to the products a new one can be made of.
 */
class SeasonTicketManagementFragment : BaseFragment() {

    /**
     * Set by inject in onAttach, before viewModels first reads the factory.
     */
    @Inject lateinit var viewModelFactoryProvider: MobileShopViewModelFactory
    val viewModel: SeasonTicketManagementViewModel by viewModels(
        factoryProducer = { viewModelFactoryProvider }
    )

    override fun onAttach(context: Context) {
        super.onAttach(context)
        MainComponentLocator.getMainComponent(context).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.eos_ms_fragment_season_tickets, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view stops and restarts when it starts again, so the
            // latest state is drawn again on return.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A null state, such as before the first load finishes, draws nothing.
                launch { viewModel.state.filterNotNull().collect { show(view, it) } }
                launch {
                    viewModel.error.filterNotNull().collect {
                        CustomErrorDialog.build(requireContext(), it).show()
                        // Reported after each dialog opens so the view model can clear the error;
                        // null errors are filtered out, so a cleared error shows nothing.
                        viewModel.onErrorShown()
                    }
                }
            }
        }
        // Again each time the screen comes back, e.g. from the form after a change
        viewModel.load()
    }

    override fun setupNavigation() {
        navigationController.setHeadline(R.string.eos_ms_headline_season_ticket_management)
        // Before the first state arrives the value is null and no button is shown; show() calls
        // this again once a state says new tickets can be added.
        if (viewModel.state.value?.canAdd == true) {
            navigationController.updateButton(getString(R.string.eos_ms_button_add_season_ticket)) {
                eosFragmentManager.performFragmentTransaction(SeasonTicketListFragment(), "SeasonTicketListFragment")
            }
            navigationController.show()
        }
    }

    private fun show(view: View, state: SeasonTicketManagementViewModel.State) {
        if (isResumed) setupNavigation()
        val list = view.requireViewById<ViewGroup>(R.id.eos_ms_season_ticket_list)
        // Each state redraws the list from scratch, so old rows must go first or they would be
        // doubled.
        list.removeAllViews()
        view.requireViewById<TextView>(R.id.eos_ms_season_ticket_list_empty).apply {
            setText(R.string.eos_ms_season_tickets_none)
            visibility = if (state.seasonTickets.isEmpty()) View.VISIBLE else View.GONE
        }
        state.seasonTickets.forEach { seasonTicket ->
            val row = layoutInflater.inflate(android.R.layout.simple_list_item_2, list, false)
            row.requireViewById<TextView>(android.R.id.text1).text = seasonTicket.config.seasonTicketName
            row.requireViewById<TextView>(android.R.id.text2).text = seasonTicket.description
            // Without its product there is no form to show it in
            seasonTicket.product?.let { product ->
                row.setOnClickListener {
                    val arguments = Bundle().apply {
                        putParcelable(StorableProductFragment.ARG_PRODUCT, product)
                        putParcelable(StorableProductFragment.ARG_SEASON_TICKET_CONFIG, seasonTicket.config)
                        // The config and GUID name the stored ticket, so the form edits that
                        // ticket instead of making a new one.
                        putString(StorableProductFragment.ARG_GUID, seasonTicket.guid)
                    }
                    eosFragmentManager.performFragmentTransaction(
                        StorableProductFragment().apply { this.arguments = arguments }, "StorableProductFragment"
                    )
                }
            }
            list.addView(row)
        }
    }
}
