/*
 * Renders a ticket whose content is one or more HTML pages, each shown in its own WebView, with a
 * ticket header and an optional top bar around them. WebViewTicketScreen picks the layout,
 * TicketScreenWebView draws an optional background image and then either a single WebView or a
 * horizontal pager with an indicator, and TicketWebView sets up each WebView when it is created.
 * Taps on the web content go to a GestureDetector attached as a touch listener and are forwarded
 * as the ticket click callback. A preview builds a TicketViewModel from stub use cases, shows
 * errors reported by the model in a dialog, and renders the latest WebViewTicketUi the model
 * emits.
 */
package de.rendavia.mobility.ticket.ui.webticket

import android.content.Context
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.SavedStateHandle
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewStateWithHTMLData
import de.rendavia.mobility.core.ui.BitmapHelper
import de.rendavia.mobility.core.utils.Event
import de.rendavia.mobility.core.utils.Resource
import de.rendavia.mobility.ticket.api.AztecCode
import de.rendavia.mobility.ticket.api.DisplayTicket
import de.rendavia.mobility.ticket.api.GetSecuredTicketUseCase
import de.rendavia.mobility.ticket.api.GetTicketUseCase
import de.rendavia.mobility.ticket.api.TicketActionUseCase
import de.rendavia.mobility.ticket.api.TicketSecurityProviderKey
import de.rendavia.mobility.ticket.ui.common.EntitlementCodeBitmapGenerator
import de.rendavia.mobility.ticket.ui.common.TicketViewModel
import de.rendavia.mobility.ticket.ui.elements.OptionalTicketTopBar
import de.rendavia.mobility.ticket.ui.header.HeaderVariant
import de.rendavia.mobility.ticket.ui.header.TicketHeaderNativeComposable
import de.rendavia.mobility.ticket.ui.header.TicketHeaderOneComposable
import de.rendavia.mobility.ticket.ui.header.TicketHeaderTwoComposable
import de.rendavia.mobility.ticket.ui.header.asPainter
import de.rendavia.mobility.ticket.ui.nativeticket.NativeTicketPresenter
import de.rendavia.networktime.FakeTimeProvider
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Places the header and the web content according to headerAsOverlay, inside OptionalTicketTopBar,
 * which also receives the ticket's topBar and the action callback.
 */
@Composable
internal fun WebViewTicketScreen(
    ticket: WebViewTicketUi,
    modifier: Modifier = Modifier,
    onTicketClick: () -> Unit,
    close: () -> Unit,
    ticketAction: (String) -> Unit,
) {
    OptionalTicketTopBar(topBar = ticket.topBar, ticketAction = ticketAction) {
        // A Box stacks its children in declaration order, so the header declared second is drawn
        // on top of the web view. In the Column branch the header comes first and pushes the web
        // content down below it.
        if (ticket.headerAsOverlay) {
            Box(modifier) {
                TicketScreenWebView(ui = ticket, onClick = onTicketClick)
                TicketScreenHeader(variant = ticket.header, onClose = close)
            }
        } else {
            Column(modifier) {
                TicketScreenHeader(variant = ticket.header, onClose = close)
                TicketScreenWebView(ui = ticket, onClick = onTicketClick)
            }
        }
    }
}

@Composable
private fun TicketScreenHeader(
    variant: HeaderVariant,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the Two, One and Native variants draw anything, and any other variant renders nothing.
    // onClose reaches only the Native header, and the Native header is the one branch that does
    // not receive the modifier.
    when (variant) {
        is HeaderVariant.Two -> TicketHeaderTwoComposable(info = variant, modifier = modifier)
        is HeaderVariant.One -> TicketHeaderOneComposable(info = variant, modifier = modifier)
        is HeaderVariant.Native -> TicketHeaderNativeComposable(ticketHeader = variant, close = onClose)
        else -> {}
    }
}

@Composable
private fun TicketScreenWebView(
    ui: WebViewTicketUi,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier) {
        // The background is declared first in the Box, so the web content is drawn over it. If
        // there is no backgroundImage, or asPainter gives null, no image is drawn.
        ui.backgroundImage?.asPainter()?.let { background ->
            Image(
                background,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

        // Transparency depends only on backgroundImage being set, not on whether a painter came
        // out of it, so a WebView can be cleared even when no image is drawn behind it.
        val hasTransparentBackground = ui.backgroundImage != null
        // Exactly one page gets a plain WebView. Any other count, including an empty list, goes to
        // the pager branch.
        if (ui.pageContent.size == 1) {
            TicketWebView(
                page = ui.pageContent.single(),
                transparentBackground = hasTransparentBackground,
                enableJavaScript = ui.needsJavaScript,
                onClick = onClick,
            )
        } else {
            // pageCount is a lambda that reads the list size when the pager asks, so the pager
            // follows the current pageContent.
            val pagerState = rememberPagerState(pageCount = { ui.pageContent.size })
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                TicketWebView(
                    page = ui.pageContent[page],
                    transparentBackground = hasTransparentBackground,
                    enableJavaScript = ui.needsJavaScript,
                    onClick = onClick,
                )
            }

            // The indicator is declared after the pager in the same Box, so it is drawn over the
            // pages at the bottom centre, inset by 16dp.
            HorizontalPagerIndicator(
                pagerState = pagerState,
                pageCount = ui.pageContent.size,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp),
            )
        }
    }
}

@Composable
private fun TicketWebView(
    page: String,
    transparentBackground: Boolean,
    enableJavaScript: Boolean,
    onClick: () -> Unit,
) {
    // Each page string becomes the HTML content of its own WebView state, one per pager page.
    val state = rememberWebViewStateWithHTMLData(data = page)
    // captureBackPresses is false, so back presses are not used to step back through the WebView's
    // history.
    WebView(
        state = state,
        modifier = Modifier.fillMaxSize(),
        captureBackPresses = false,
        onCreated = { webView ->
            if (transparentBackground) {
                // Clearing the WebView's default background lets the background image drawn behind
                // it show through the page.
                webView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            }
            webView.settings.javaScriptEnabled = enableJavaScript
            webView.setOnTouchListenerForClickDetection(onClick)
        },
    )
}

// Reports single taps without consuming the touch events, so the view keeps handling them.
private fun View.setOnTouchListenerForClickDetection(onClick: () -> Unit) {
    // onSingleTapUp runs the click callback and returns false, so the tap is reported without the
    // detector claiming that event.
    GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onClick()
            return false
        }
    }).apply {
        // With long press disabled, a press that is held before release is not turned into a
        // long-press event.
        setIsLongpressEnabled(false)
    }.also { detector ->
        setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }
}

/**
 * The preview renders the screen with a locally built TicketViewModel, stub use cases and fake
 * time providers instead of live data.
 */
@Preview
@Composable
fun WebViewTicketScreenPreview() {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The model is built inside remember, so the same instance and its stubs survive
    // recompositions of the preview.
    val model = remember {
        val getSecuredTicketUseCase = object : GetSecuredTicketUseCase {
            override fun getSecuredEntitlementData(
                key: TicketSecurityProviderKey,
                aztecCode: AztecCode.Raw,
            ): Flow<Resource<ByteArray>> = flow {
                // The stub hands back the raw Aztec bytes unchanged as a successful result.
                emit(Resource.Success(aztecCode.byteArray))
            }
        }
        TicketViewModel(
            ticketActionUseCase = object : TicketActionUseCase {
                override suspend fun onTicketAction(
                    context: Context,
                    sourceKey: String,
                    ticketId: String,
                    actionId: String,
                ) {
                    // Shows the action's source, ticket and action ids as a toast, so triggered
                    // actions can be seen in the preview.
                    Toast.makeText(
                        context,
                        "ticketAction: sourceKey=$sourceKey, ticketId=$ticketId, actionId=$actionId",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            },
            getTicketUseCase = object : GetTicketUseCase {
                // This stub flow completes without emitting any ticket.
                override fun ticketFlow(sourceKey: String, ticketId: String): Flow<Resource<DisplayTicket>> =
                    flow {
                    }
            },
            nativeTicketPresenter = NativeTicketPresenter(
                entitlementCodeBitmapGenerator = EntitlementCodeBitmapGenerator(Dispatchers.Default),
                bitmapHelper = BitmapHelper(Dispatchers.Default),
                timeProvider = FakeTimeProvider(referenceTimeSupplier = { java.time.Instant.now() }),
                getSecuredTicketUseCase = getSecuredTicketUseCase,
                computeContext = Dispatchers.Default,
            ),
            webTicketPresenter = WebTicketPresenter(
                timeProvider = FakeTimeProvider(
                    referenceTimeSupplier = { java.time.Instant.now() },
                ),
                displayTimeZone = ZoneId.of("Europe/Berlin"),
                getSecuredTicketUseCase = getSecuredTicketUseCase,
                codeBitmapGenerator = EntitlementCodeBitmapGenerator(Dispatchers.Default),
            ),
            savedStateHandle = SavedStateHandle(emptyMap()),
            imageRequestDispatcher = Dispatchers.Default,
        )
    }
    // Event.handled() is the initial value, so no error dialog appears before the model reports an
    // error.
    val error = model.error.collectAsState(Event.handled())

    var errorText by remember { mutableStateOf<String?>(null) }
    // The effect runs again whenever the error event changes. An event whose once flag is set has
    // its value taken, logged, and stored as its stack trace for the dialog.
    LaunchedEffect(error.value) {
        if (error.value.once) {
            val e = error.value.takeValue()
            Log.e("WebViewTicketPreview", "error", e)
            errorText = e.stackTraceToString()
        }
    }
    // The dialog stays up while errorText is non-null, and both dismissing it and pressing OK
    // clear that text. The text scrolls vertically because stack traces can be long.
    errorText?.let {
        AlertDialog(
            onDismissRequest = { errorText = null },
            confirmButton = {
                TextButton(onClick = { errorText = null }) {
                    Text("OK")
                }
            },
            text = {
                Text(
                    text = errorText ?: "",
                    Modifier.verticalScroll(rememberScrollState()),
                )
            },
        )
    }

    // Other ticket types from model.ticket are filtered out. Because the initial value is null,
    // nothing is drawn until a WebViewTicketUi arrives.
    val ui = model.ticket.filterIsInstance<WebViewTicketUi>().collectAsState(initial = null)

    ui.value?.let { ui ->
        MaterialTheme(
            colorScheme = lightColorScheme(
                primary = Color(0xff_3c89ee),
            ),
        ) {
            // Closing does nothing here, and each ticket action is launched in the preview's
            // coroutine scope with the current context.
            WebViewTicketScreen(
                ticket = ui,
                onTicketClick = {
                    Toast.makeText(context, "Ticket clicked", Toast.LENGTH_SHORT).show()
                },
                close = {},
                ticketAction = { actionId ->
                    coroutineScope.launch {
                        model.onTicketAction(context, actionId)
                    }
                },
            )
        }
    }
}
