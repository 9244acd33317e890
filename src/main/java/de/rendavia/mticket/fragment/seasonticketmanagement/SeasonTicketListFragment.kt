/*
 * Lists the storable products that are on sale now, one row each. A tapped row opens
 * StorableProductFragment with only that product, so the form starts empty. The view model comes
 * from the injected factory, so injection in onAttach has to happen before the view model is first
 * used.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import de.rendavia.mticket.BaseFragment
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory
import de.tickeos.mobile.android.R
import javax.inject.Inject

/**
 * The products a new season ticket can be made of; one opens its empty form.
 */
class SeasonTicketListFragment : BaseFragment() {

    /**
     * Set by inject in onAttach; viewModels reads the factory lazily, on the first use of
     * viewModel, which comes later in onViewCreated.
     */
    @Inject lateinit var viewModelFactoryProvider: MobileShopViewModelFactory
    val viewModel: SeasonTicketListViewModel by viewModels(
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
        // The products are computed once per view on the calling thread; the list is not refreshed
        // while it is shown.
        val products = viewModel.getProducts()
        view.requireViewById<TextView>(R.id.eos_ms_season_ticket_list_empty).apply {
            setText(R.string.eos_ms_season_ticket_products_none)
            // The empty text is shown only when nothing is on sale now.
            visibility = if (products.isEmpty()) View.VISIBLE else View.GONE
        }
        val list = view.requireViewById<ViewGroup>(R.id.eos_ms_season_ticket_list)
        products.forEach { product ->
            val row = layoutInflater.inflate(android.R.layout.simple_list_item_1, list, false)
            row.requireViewById<TextView>(android.R.id.text1).text = product.name ?: product.productIdentifier.productId
            row.setOnClickListener {
                // Only the product is passed, with no season ticket config or GUID; this is what
                // makes the form a new, empty one.
                val arguments = Bundle().apply { putParcelable(StorableProductFragment.ARG_PRODUCT, product) }
                eosFragmentManager.performFragmentTransaction(
                    StorableProductFragment().apply { this.arguments = arguments }, "StorableProductFragment"
                )
            }
            list.addView(row)
        }
    }

    /**
     * No navigation button is set, only the headline.
     */
    override fun setupNavigation() {
        navigationController.setHeadline(R.string.eos_ms_headline_season_ticket_management)
    }
}
