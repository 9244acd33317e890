/*
 * Shows a ticket built from native Compose elements rather than a web view. NativeTicketScreen
 * picks the layout from the TicketState: INVALID opens the expired dialog, FUTURE, WARN and VALID
 * show a top bar around a Box, and any other state draws nothing. Inside that Box the scrolling
 * ticket body from NativeTicketComposable is drawn first and the header is drawn over it, so the
 * body reserves the header's height as top padding. The body lays out logos, the validity text,
 * the entitlement code, holder and product data, then an optional logo and a security image. The
 * preview wires a TicketViewModel with stub use cases and renders whatever NativeTicketUi it
 * emits.
 */
package de.rendavia.mobility.ticket.ui.nativeticket

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.SavedStateHandle
import de.rendavia.mobility.core.ui.BitmapHelper
import de.rendavia.mobility.core.utils.Resource
import de.rendavia.mobility.ticket.api.AnimatedImageElement
import de.rendavia.mobility.ticket.api.AztecCode
import de.rendavia.mobility.ticket.api.DisplayTicket
import de.rendavia.mobility.ticket.api.GetSecuredTicketUseCase
import de.rendavia.mobility.ticket.api.GetTicketUseCase
import de.rendavia.mobility.ticket.api.ImageData
import de.rendavia.mobility.ticket.api.Ticket
import de.rendavia.mobility.ticket.api.TicketActionUseCase
import de.rendavia.mobility.ticket.api.TicketSecurityProviderKey
import de.rendavia.mobility.ticket.ui.R
import de.rendavia.mobility.ticket.ui.common.EntitlementCodeBitmapGenerator
import de.rendavia.mobility.ticket.ui.common.TicketViewModel
import de.rendavia.mobility.ticket.ui.elements.OptionalTicketTopBar
import de.rendavia.mobility.ticket.ui.header.AnimatedImageComposable
import de.rendavia.mobility.ticket.ui.header.AnimatedImageUi
import de.rendavia.mobility.ticket.ui.header.HeaderVariant
import de.rendavia.mobility.ticket.ui.header.TicketHeaderNativeComposable
import de.rendavia.mobility.ticket.ui.webticket.AnimatedLogoState
import de.rendavia.mobility.ticket.ui.webticket.NativeTicketUi
import de.rendavia.mobility.ticket.ui.webticket.TicketState
import de.rendavia.mobility.ticket.ui.webticket.WebTicketPresenter
import de.rendavia.networktime.FakeTimeProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Callers pass in the state and callbacks they own; this function only routes them on.
 * ticketAction receives an action id String from the top bar, and close is forwarded to both the
 * expired dialog and the header.
 */
@Composable
internal fun NativeTicketScreen(
    ticket: Ticket,
    ticketState: TicketState,
    nativeHeaderState: HeaderVariant.Native,
    entitlementCode: Resource<Bitmap?>,
    animatedLogoState: AnimatedLogoState,
    bitmap: Bitmap?,
    toggleScreenBrightness: () -> Unit,
    close: () -> Unit,
    ticketAction: (String) -> Unit,
) {
    // States not listed in any branch fall into `else -> Unit` and leave the screen empty, so a
    // newly added TicketState draws nothing until it gets its own branch.
    when (ticketState) {
        TicketState.INVALID -> ExpiredDialog(close)
        // The three displayable states share one identical layout; how they look different is left
        // to the data inside ticket and the header state.
        TicketState.FUTURE, TicketState.WARN, TicketState.VALID -> OptionalTicketTopBar(
            topBar = ticket.topBar,
            ticketAction = ticketAction
        ) {
            // Box draws its children in call order, so the body below is drawn first and the
            // header after it, on top.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // The body scrolls underneath the header. Its top padding of ticket_header_height
                // keeps the first row from starting hidden under the header.
                NativeTicketComposable(
                    ticket = ticket,
                    entitlementCode = entitlementCode,
                    animatedLogoState = animatedLogoState,
                    bitmap = bitmap,
                    toggleScreenBrightness = toggleScreenBrightness,
                )
                // This is drawn last, so it stays above the scrolled content and keeps its close
                // action reachable.
                TicketHeaderNativeComposable(
                    ticketHeader = nativeHeaderState,
                    close = close
                )
            }
        }
        else -> Unit
    }
}

/**
 * Builds the scrollable ticket body as one Column of fixed rows. Each nullable ticket field drops
 * its row when it is null. The entitlement code row always keeps its square space, filled or
 * empty, so the rows below it do not move when the code bitmap arrives.
 */
@Composable
private fun NativeTicketComposable(
    ticket: Ticket,
    entitlementCode: Resource<Bitmap?>,
    animatedLogoState: AnimatedLogoState,
    bitmap: Bitmap?,
    toggleScreenBrightness: () -> Unit,
) {
    // The scroll position is kept across recompositions, so a bitmap arriving later does not jump
    // the view back to the top.
    val scrollState = rememberScrollState()
    // The top padding must match the height the header takes, since TicketHeaderNativeComposable
    // is drawn over this column.
    Column(
        modifier = Modifier
            .verticalScroll(scrollState)
            .padding(
                top = dimensionResource(id = R.dimen.eos_mob_ticket__ticket_header_height),
                bottom = 16.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // The logo row is fixed at 40dp high. Each logo fills half the width, with 4dp kept toward
        // the middle, so both logos together never overlap.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 18.dp, top = 12.dp, end = 18.dp)
                .height(40.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // logoLeft and logoRight are drawable resource ids. When one is null, its half of the
            // row stays empty and the other logo keeps its own side.
            ticket.logoLeft?.let { logoLeft ->
                Image(
                    painter = painterResource(id = logoLeft),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .fillMaxWidth(0.5f)
                        .fillMaxHeight()
                        .padding(end = 4.dp),
                    alignment = Alignment.CenterStart,
                    contentScale = ContentScale.Fit,
                )
            }
            ticket.logoRight?.let { logoRight ->
                Image(
                    painter = painterResource(id = logoRight),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .fillMaxWidth(0.5f)
                        .fillMaxHeight()
                        .padding(start = 4.dp),
                    alignment = Alignment.CenterEnd,
                    contentScale = ContentScale.Fit,
                )
            }
        }
        // The formatter is built once per composition. In this pattern the year has two digits and
        // the hour has no leading zero, so seven past eight in the morning prints as "8:07".
        val dateFormatter =
            remember { DateTimeFormatter.ofPattern("dd.MM.yy H:mm", Locale.GERMAN) }
        // The value is recomputed only when validityStart changes. It is always shown in the
        // Europe/Berlin zone, whatever zone the device is set to.
        val startDate =
            remember(ticket.validityStart) { ticket.validityStart.atZone(ZoneId.of("Europe/Berlin")).format(dateFormatter) }
        Text(
            text = stringResource(R.string.eos_mob_ticket__ticket_temporal_validity_time_format, startDate),
            modifier = Modifier.padding(start = 18.dp, top = 12.dp, end = 18.dp),
            fontSize = 14.sp
        )
        ticket.validityShortInfo?.let { validityShortInfo ->
            Text(
                text = validityShortInfo,
                modifier = Modifier.padding(start = 18.dp, top = 3.dp, end = 18.dp),
                fontSize = 14.sp
            )
        }
        // The same modifier goes on both the image and the empty placeholder. Each is a full-width
        // square with 12dp side margins.
        val imageModifier = Modifier
            .padding(start = 12.dp, top = 16.dp, end = 12.dp)
            .fillMaxWidth()
            .aspectRatio(1f)
        // While the code bitmap is null, an empty square of the same size holds its place. This
        // keeps the layout stable while the code is loading or after it has failed.
        if (entitlementCode.value != null) {
            // FilterQuality.None scales the code without smoothing, so its modules keep hard
            // edges. A tap with no ripple toggles screen brightness.
            Image(
                bitmap = entitlementCode.value!!.asImageBitmap(),
                contentDescription = null,
                modifier = imageModifier.clickable(
                    interactionSource = MutableInteractionSource(),
                    indication = null,
                    onClick = { toggleScreenBrightness() }
                ),
                contentScale = ContentScale.Fit,
                filterQuality = FilterQuality.None
            )
        } else {
            Box(imageModifier)
        }
        // This check is separate from the value check above, so an error text can appear under the
        // empty placeholder and also under an image that is already shown.
        if (entitlementCode.throwable != null) {
            Text(
                text = entitlementCode.throwable.toString(),
                modifier = Modifier
                    .padding(horizontal = 12.dp)
                    .fillMaxWidth(),
                color = colorResource(id = R.color.eos_ui_error),
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }
        // This row is always laid out, even when ticketHolder is null and the text is empty, so
        // the spacing of the rows below stays the same.
        Text(
            text = ticket.ticketHolder ?: "",
            modifier = Modifier.padding(start = 24.dp, top = 16.dp, end = 24.dp),
            fontSize = 14.sp,
            lineHeight = 23.sp
        )
        ticket.providerName?.let { providerName ->
            Text(
                text = providerName,
                modifier = Modifier.padding(start = 24.dp, top = 28.dp, end = 24.dp),
                fontSize = 14.sp
            )
        }
        // The title sits closer when the provider name is shown above it
        var titleTopPadding = 28f
        // With a provider name above it, the title sits 3dp below that name; without one, it gets
        // a 28dp gap like the other sections.
        if (ticket.providerName != null) {
            titleTopPadding = 3f
        }
        Text(
            text = ticket.title,
            modifier = Modifier.padding(start = 24.dp, top = titleTopPadding.dp, end = 24.dp),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = ticket.details,
            modifier = Modifier.padding(start = 24.dp, top = 3.dp, end = 24.dp),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 23.sp
        )
        // The first padding adds an 8dp gap above the gray strip. The padding after background()
        // insets the text inside the strip, so the strip itself spans the full width.
        ticket.bandedRowText?.let { bandedRowText ->
            Text(
                text = bandedRowText,
                modifier = Modifier
                    .padding(top = 8.dp)
                    .background(color = Color(0xFFDADADA))
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 4.dp),
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Condition notes use the error colour and bold text so they stand out from the plain
        // product details.
        ticket.conditionInfo?.let { conditionInfo ->
            Text(
                text = conditionInfo,
                modifier = Modifier.padding(start = 24.dp, top = 28.dp, end = 24.dp),
                color = colorResource(id = R.color.eos_ui_error),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 18.sp
            )
        }
        // The order id is inserted into a string resource format instead of being shown raw.
        ticket.orderId?.let { orderId ->
            Text(
                text = stringResource(R.string.eos_mob_ticket__ticket_id_format, orderId),
                modifier = Modifier.padding(start = 24.dp, top = 28.dp, end = 24.dp),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
        ticket.priceText?.let { priceText ->
            Text(
                text = priceText,
                modifier = Modifier.padding(start = 24.dp, top = 3.dp, end = 24.dp),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // The purchase time is formatted with the same Berlin zone and pattern as the validity
        // start. A null timeOfPurchase stays null, and the purchase row is then left out.
        val purchaseDate = remember(ticket.timeOfPurchase) {
            ticket.timeOfPurchase?.atZone(ZoneId.of("Europe/Berlin"))
                ?.format(dateFormatter)
        }
        purchaseDate?.let { purchaseText ->
            Text(
                text = stringResource(R.string.eos_mob_ticket__ticket_purchase_format, purchaseText),
                modifier = Modifier.padding(start = 24.dp, top = 3.dp, end = 24.dp),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Only AnimatedLogoState.Logo draws anything here; other states leave no space.
        // runAnimation chooses between the animated and the static form of the same 30dp logo.
        if (animatedLogoState is AnimatedLogoState.Logo) {
            if (animatedLogoState.runAnimation) {
                // The linear animation with RepeatMode.Reverse plays forward and then backward,
                // repeating.
                AnimatedImageComposable(
                    animatedImageUi = AnimatedImageUi(
                        ImageData.Resource(animatedLogoState.logo),
                        AnimatedImageElement.AnimationType.LINEAR,
                        repeatMode = RepeatMode.Reverse
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, top = 8.dp, end = 24.dp)
                        .height(30.dp)
                )
            } else {
                // This static form uses the same padding and height as the animated one, so
                // switching between the two does not shift the layout.
                Image(
                    painter = painterResource(id = animatedLogoState.logo),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, top = 8.dp, end = 24.dp)
                        .height(30.dp),
                    alignment = Alignment.CenterStart,
                    contentScale = ContentScale.FillHeight,
                )
            }
        }
        // The security image area is at least 150dp high. The bitmap fills the width and keeps its
        // aspect ratio through ContentScale.FillWidth.
        bitmap?.let {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, top = 16.dp, end = 24.dp)
                    .heightIn(min = 150.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    bitmap = it.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth(),
                    contentScale = ContentScale.FillWidth,
                    filterQuality = FilterQuality.None
                )
                // The inspection number is drawn over the top-left of the security image at 56sp.
                // Color(Int) reads inspection.color as a packed ARGB value.
                ticket.inspection?.let { inspection ->
                    Text(
                        text = inspection.number.toString(),
                        modifier = Modifier.padding(8.dp),
                        color = Color(inspection.color),
                        fontSize = 56.sp,
                    )
                }
            }
        }
    }
}

/**
 * Preview that builds a TicketViewModel from inline stubs and draws the screen with Toast messages
 * in place of the real callbacks.
 */
@Preview
@Composable
fun NativeTicketScreenPreview() {
    val context = LocalContext.current

    // The view model and its stub dependencies are created once and kept across recompositions of
    // the preview.
    val viewModel = remember {
        // This one stub serves both presenters. It returns a single success holding fixed bytes
        // for any key and code.
        val getSecuredTicketUseCase = object : GetSecuredTicketUseCase {
            override fun getSecuredEntitlementData(
                key: TicketSecurityProviderKey,
                aztecCode: AztecCode.Raw
            ): Flow<Resource<ByteArray>> = flowOf(Resource.success("secured data".toByteArray()))
        }
        TicketViewModel(
            ticketActionUseCase = object : TicketActionUseCase {
                // Ticket actions are not carried out here. Each call shows a Toast naming the
                // source, ticket and action ids.
                override suspend fun onTicketAction(
                    context: Context,
                    sourceKey: String,
                    ticketId: String,
                    actionId: String
                ) {
                    Toast.makeText(
                        context,
                        "ticketAction: sourceKey=$sourceKey, ticketId=$ticketId, actionId=$actionId",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            },
            getTicketUseCase = object : GetTicketUseCase {
                // `flow { }` completes without emitting, so this stub use case never supplies a
                // DisplayTicket.
                override fun ticketFlow(sourceKey: String, ticketId: String): Flow<Resource<DisplayTicket>> =
                    flow { }
            },
            nativeTicketPresenter = NativeTicketPresenter(
                entitlementCodeBitmapGenerator = EntitlementCodeBitmapGenerator(computeContext = Dispatchers.Default),
                bitmapHelper = BitmapHelper(Dispatchers.Default),
                timeProvider = FakeTimeProvider(referenceTimeSupplier = { Instant.now() }),
                getSecuredTicketUseCase = getSecuredTicketUseCase,
                computeContext = Dispatchers.Default
            ),
            webTicketPresenter = WebTicketPresenter(
                timeProvider = FakeTimeProvider(referenceTimeSupplier = { Instant.now() }),
                displayTimeZone = ZoneId.of("Europe/Berlin"),
                getSecuredTicketUseCase = getSecuredTicketUseCase,
                codeBitmapGenerator = EntitlementCodeBitmapGenerator(Dispatchers.Default)
            ),
            savedStateHandle = SavedStateHandle(
                mapOf(
                    "sourceKey" to "sourceKey",
                    "ticketId" to "ticketId"
                )
            ),
            imageRequestDispatcher = Dispatchers.Default
        )
    }
    // Only NativeTicketUi emissions are kept. The state starts as null until one arrives.
    val ticket = viewModel.ticket.filterIsInstance<NativeTicketUi>().collectAsState(initial = null)


    // Nothing is drawn while no NativeTicketUi has been collected.
    ticket.value?.let {

        MaterialTheme(
            colorScheme = lightColorScheme(
                primary = Color(0xFF3C89EE)
            )
        ) {
            // This scope is tied to the preview's composition. It runs the suspending
            // onTicketAction from the plain, non-suspending ticketAction callback.
            val coroutineScope = rememberCoroutineScope()
            NativeTicketScreen(
                it.ticket,
                it.ticketState,
                nativeHeaderState = it.nativeHeaderState,
                entitlementCode = it.entitlementCodeBitmap,
                animatedLogoState = it.animatedLogo,
                bitmap = it.securityImage,
                toggleScreenBrightness = {
                    Toast.makeText(
                        context,
                        "brightness",
                        Toast.LENGTH_LONG
                    ).show()
                },
                close = {
                    Toast.makeText(
                        context,
                        "close",
                        Toast.LENGTH_LONG
                    ).show()
                },
                ticketAction = {
                    coroutineScope.launch {
                        // Here `it` is the action id String passed to ticketAction, not the
                        // collected NativeTicketUi from the outer let.
                        viewModel.onTicketAction(context, it)
                    }
                })
        }

    }

}
