/*
 * Loads the customer's stored season tickets, pairs each one with its catalogue product and a
 * one-line description of its values, and publishes the result together with whether a new ticket
 * can be added. load runs in viewModelScope. The stored configs come from SeasonTicketRepository,
 * and the products, descriptions and storable check are then built on coDispatchers.io. A failure
 * anywhere goes to error instead of state, and the screen clears it with onErrorShown once it has
 * been shown.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import de.rendavia.mticket.buyticket.product.ProductRepository
import de.rendavia.mticket.common.GsonUtils
import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.product.ProductDescriptionAssembler
import de.rendavia.mticket.model.product.ProductIdentifier
import de.rendavia.mticket.model.seasonticket.SeasonTicketConfig
import de.rendavia.mticket.peer.product.StorableProductRepository
import de.rendavia.mticket.utils.CoDispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The customer's stored season tickets, each with the product whose form made it, and whether a
 * new one can be added (the catalogue has storable products).
 */
class SeasonTicketManagementViewModel(
    private val seasonTicketRepository: SeasonTicketRepository,
    private val productRepository: ProductRepository,
    private val storableProductRepository: StorableProductRepository,
    private val descriptionAssembler: ProductDescriptionAssembler,
    private val coDispatchers: CoDispatchers
) : ViewModel() {

    /** A stored season ticket: its storage key, its values and its product (null when the catalogue lacks it). */
    class SeasonTicket(val guid: String, val config: SeasonTicketConfig, val product: BaseProduct?, val description: String)

    class State(val seasonTickets: List<SeasonTicket>, val canAdd: Boolean)

    /**
     * Null until the first load succeeds; a failed load leaves the previous value in place.
     */
    private val _state = MutableStateFlow<State?>(null)
    val state: StateFlow<State?> = _state

    /** Why loading failed, until shown. */
    private val _error = MutableStateFlow<Throwable?>(null)
    val error: StateFlow<Throwable?> = _error

    fun load() {
        viewModelScope.launch {
            try {
                val stored = seasonTicketRepository.getAll()
                _state.value = withContext(coDispatchers.io) {
                    // Tickets keep the repository's map order. If the product lookup or the Gson
                    // conversion throws for any one ticket, the whole load fails.
                    State(stored.map { (guid, config) -> seasonTicket(guid, config) }, storableProductRepository.getAll().isNotEmpty())
                }
            } catch (e: Exception) {
                _error.value = e
            }
        }
    }

    /**
     * Back to null, so the screen does not show the same failure again when it collects anew.
     */
    fun onErrorShown() {
        _error.value = null
    }

    private fun seasonTicket(guid: String, config: SeasonTicketConfig): SeasonTicket {
        val product = productRepository.getProductByIdentifier(config.productIdentifier?.let { ProductIdentifier(it) })
        // The config as Gson writes it. Its property names are the keys that
        // ProductDescriptionAssembler matches against the form's field names.
        val values = GsonUtils.getGson().toJsonTree(config) as JsonObject
        return SeasonTicket(guid, config, product, product?.let { descriptionAssembler.getDescription(it, values) } ?: "")
    }
}
