/*
 * Reads the stored catalogue's products off the main thread and lists them by name. Tapping a row
 * opens the product screen with that product's identifier as its argument. The list is built once
 * per view.
 */
package de.rendavia.mticket.fragment.productlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import de.rendavia.mticket.BaseFragment
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.fragment.product.ProductFragment
import de.tickeos.mobile.android.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The shop's first screen: the products of the stored catalogue by name; a tapped one opens the
 * product screen.
 */
class ProductListFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.eos_ms_fragment_product_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.requireViewById<ListView>(R.id.eos_ms_product_list)
        val component = MainComponentLocator.getMainComponent(requireContext())
        viewLifecycleOwner.lifecycleScope.launch {
            // The repository reads the database, so it runs on the IO dispatcher.
            val products = withContext(component.coDispatchers.io) { component.productRepository.getAll() }
            list.adapter = ArrayAdapter(
                requireContext(), android.R.layout.simple_list_item_1,
                products.map { it.name ?: it.productIdentifier.productId }
            )
            list.setOnItemClickListener { _, _, position, _ ->
                val product = ProductFragment().apply {
                    // position indexes products directly because the adapter's rows were built
                    // from the same list, in the same order.
                    arguments = ProductFragment.productArguments(products[position].productIdentifier.productId)
                }
                eosFragmentManager.performFragmentTransaction(product, ProductFragment::class.java.simpleName)
            }
        }
    }
}
