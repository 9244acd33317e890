/*
 * Hosts one ticket screen. onCreate first injects the view-model factory from the rendering
 * component, then themes Compose with the primary colors. It picks a web-view or native screen
 * from the view model's ticket state and routes the view model's errors to the shared error
 * collector. Screen callbacks close the activity, toggle window brightness, or launch ticket
 * actions in the lifecycle scope.
 */
package de.rendavia.mobility.ticket.ui.common

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.lifecycleScope
import de.rendavia.mobility.core.getComponentGetter
import de.rendavia.mobility.core.ui.ViewModelFactory
import de.rendavia.mobility.core.ui.errorFlowCollector
import de.rendavia.mobility.ticket.ui.TicketRenderingComponent
import de.rendavia.mobility.ticket.ui.nativeticket.NativeTicketScreen
import de.rendavia.mobility.ticket.ui.webticket.NativeTicketUi
import de.rendavia.mobility.ticket.ui.webticket.WebViewTicketScreen
import de.rendavia.mobility.ticket.ui.webticket.WebViewTicketUi
import javax.inject.Inject
import kotlinx.coroutines.launch

class TicketActivity : AppCompatActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory.Factory

    /**
     * Created lazily on first access, so this lambda runs only after inject() in onCreate has set
     * viewModelFactory; the intent extras are handed to the factory.
     */
    private val viewModel: TicketViewModel by viewModels(factoryProducer = {
        viewModelFactory.create(
            this,
            intent.extras,
        )
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before anything reads viewModel, otherwise the lateinit viewModelFactory is
        // still unset and accessing it throws.
        getComponentGetter(this)
            .getComponent(this, TicketRenderingComponent::class.java)
            .inject(this)

        // The same primary color tints both the status bar and the Compose color scheme, so the
        // two match.
        val primaryColor = getTicketViewPrimaryColor(this)
        val onPrimaryColor = getTicketViewOnPrimaryColor(this)
        setUpStatusBar(this, primaryColor)

        setContent {
            MaterialTheme(
                colorScheme = lightColorScheme(
                    primary = Color(primaryColor),
                    onPrimary = Color(onPrimaryColor),
                ),
            ) {
                // collectAsState recomposes on each new ticket emission; null (nothing loaded yet)
                // and any unrecognised UI type render an empty screen.
                when (val ticket = viewModel.ticket.collectAsState().value) {
                    null -> {}
                    is WebViewTicketUi -> WebViewTicketScreen(
                        ticket = ticket,
                        modifier = Modifier.fillMaxSize(),
                        onTicketClick = { toggleScreenBrightness() },
                        close = ::finish,
                        ticketAction = ::startTicketAction,
                    )
                    is NativeTicketUi -> NativeTicketScreen(
                        ticket = ticket.ticket,
                        ticketState = ticket.ticketState,
                        nativeHeaderState = ticket.nativeHeaderState,
                        entitlementCode = ticket.entitlementCodeBitmap,
                        animatedLogoState = ticket.animatedLogo,
                        bitmap = ticket.securityImage,
                        toggleScreenBrightness = ::toggleScreenBrightness,
                        close = ::finish,
                        ticketAction = ::startTicketAction,
                    )
                    else -> {}
                }
            }
        }

        // This activity has no navigation graph, so the navController lambda throws if the
        // collector ever asks for one; cancelling the error closes the activity.
        errorFlowCollector(
            lifecycleOwner = this,
            errorFlow = viewModel.error,
            navController = {
                error("NavController not available")
            },
            actionDestinationId = TicketActivity::class.java.name + ".ERROR_KEY",
            onCancel = { finish() },
        )
    }

    /**
     * Runs in lifecycleScope so a suspending action is cancelled when the activity is destroyed;
     * the activity is passed along as the context.
     */
    private fun startTicketAction(identifier: String) {
        lifecycleScope.launch {
            viewModel.onTicketAction(this@TicketActivity, identifier)
        }
    }

    private fun toggleScreenBrightness() {
        val layoutParams = window.attributes
        // A negative value, such as the default -1f, means the window follows the system
        // brightness, so it switches to full 1f; any other value, including 1f, switches back.
        if (layoutParams.screenBrightness < 0f) {
            layoutParams.screenBrightness = 1f
        } else {
            // Set back to "auto-detect" mode
            layoutParams.screenBrightness = -1f
        }
        // The change only takes effect once the modified params are set back on the window.
        window.attributes = layoutParams
    }

    /**
     * Keys for the intent extras that carry this activity's arguments.
     */
    companion object {
        const val EXTRA_SOURCE_KEY: String = "sourceKey"
        const val EXTRA_TICKET_ID: String = "ticketId"
        const val EXTRA_PRIMARY_COLOR: String = "primaryColor"
        const val EXTRA_ON_PRIMARY_COLOR: String = "onPrimaryColor"
    }
}
