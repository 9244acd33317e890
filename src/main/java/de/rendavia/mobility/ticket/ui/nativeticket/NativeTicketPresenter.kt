/*
 * Builds the on-screen state of a native ticket as one flow that merges five flows: validity,
 * header, entitlement code bitmap, animated logo and security image. Each of these reads the clock
 * through timeProvider and suspends until its next change, such as ticket expiry or the end of the
 * hold-off, so the merged state is rebuilt whenever any one of them emits. All of this work runs
 * on the compute context, and an expired ticket's entitlement code is replaced by an empty
 * success.
 */
package de.rendavia.mobility.ticket.ui.nativeticket

import android.graphics.Bitmap
import de.rendavia.mobility.core.coroutines.ComputeContext
import de.rendavia.mobility.core.ui.BitmapHelper
import de.rendavia.mobility.core.utils.Resource
import de.rendavia.mobility.core.utils.mapDistinctValuesLatest
import de.rendavia.mobility.ticket.api.AztecCode
import de.rendavia.mobility.ticket.api.GetSecuredTicketUseCase
import de.rendavia.mobility.ticket.api.Ticket
import de.rendavia.mobility.ticket.api.TicketSecurityProviderKey
import de.rendavia.mobility.ticket.ui.common.EntitlementCodeBitmapGenerator
import de.rendavia.mobility.ticket.ui.header.HeaderVariant
import de.rendavia.mobility.ticket.ui.webticket.AnimatedLogoState
import de.rendavia.mobility.ticket.ui.webticket.NativeTicketUi
import de.rendavia.mobility.ticket.ui.webticket.TicketState
import de.rendavia.networktime.TimeProvider
import de.rendavia.networktime.ticker
import de.rendavia.networktime.waitUntil
import java.time.Duration
import java.time.Instant
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

internal class NativeTicketPresenter @Inject constructor(
    private val entitlementCodeBitmapGenerator: EntitlementCodeBitmapGenerator,
    private val bitmapHelper: BitmapHelper,
    private val timeProvider: TimeProvider,
    private val getSecuredTicketUseCase: GetSecuredTicketUseCase,
    @ComputeContext private val computeContext: CoroutineContext,
) {
    fun ticketFlow(
        ticket: Ticket,
    ): Flow<NativeTicketUi> {
        // combine emits nothing until each of the five flows has emitted once, and after that it
        // emits on every change from any of them.
        return combine(
            ticketStateFlow(ticket),
            headerStateFlow(ticket),
            entitlementCodeBitmapFlow(ticket),
            animatedLogoFlow(ticket),
            securityBitmapFlow(ticket),
        ) { ticketState, headerVariant, aztecCode, animatedLogoState, bitmapSecurity ->
            NativeTicketUi(
                ticket = ticket,
                ticketState = ticketState,
                nativeHeaderState = headerVariant,

                entitlementCodeBitmap = if (ticketState != TicketState.INVALID) {
                    aztecCode // Do not hide valid entitlement code or if there is an error
                } else {
                    Resource.success(null) // Hide entitlement code when it has expired
                },
                animatedLogo = animatedLogoState,
                securityImage = bitmapSecurity,
            )
        }.flowOn(computeContext)
    }

    /**
     * Emits VALID and then INVALID at validityEnd. Because the check is strictly greater, a
     * validityEnd at or before now emits only INVALID.
     */
    private fun ticketStateFlow(
        ticket: Ticket,
    ): Flow<TicketState> = flow {
        // Emit valid state
        if (ticket.validityEnd > timeProvider.instant) {
            emit(TicketState.VALID)
            timeProvider.waitUntil(ticket.validityEnd) // Suspend until it's time to change the state
        }
        // Emit invalid state
        emit(TicketState.INVALID)
    }

    private fun headerStateFlow(
        ticket: Ticket,
    ): Flow<HeaderVariant.Native> {
        val timeOfPurchase = ticket.timeOfPurchase
        // Without a purchase time there is no reference for the timer, so the header stays None
        // with a single emission.
        return if (timeOfPurchase != null) {
            securityStateFlow(
                purchaseTime = timeOfPurchase,
                preemptiveDurationSeconds = ticket.holdOffDuration.seconds,
            )
        } else {
            flowOf(HeaderVariant.Native.None)
        }
    }

    private fun securityStateFlow(
        purchaseTime: Instant,
        preemptiveDurationSeconds: Long,
    ): Flow<HeaderVariant.Native> = flow {
        // With a hold-off of 30 seconds, tick 29 shows TimerSeconds(29). From tick 30 on, it shows
        // a WalkingDot anchored to the purchase time in epoch milliseconds.
        emitAll(timeProvider.ticker(purchaseTime, Duration.ofSeconds(1L)).map { secondsSincePurchase ->
            if (secondsSincePurchase < preemptiveDurationSeconds) {
                HeaderVariant.Native.TimerSeconds(secondsSincePurchase.toInt())
            } else {
                HeaderVariant.Native.WalkingDot(referenceTime = purchaseTime.toEpochMilli())
            }
        })
    }

    private fun entitlementCodeBitmapFlow(
        ticket: Ticket,
    ): Flow<Resource<Bitmap?>> = flow {
        // Reading the property into a local value lets the when branches smart-cast it to Raw or
        // Image.
        val aztecCode = ticket.aztecCode
        emitAll(
            when (aztecCode) {
                is AztecCode.Raw -> rawAztecFlow(ticket.securityProviderKey, aztecCode)
                is AztecCode.Image -> imageAztecFlow(aztecCode)
            }
        )
    }

    /**
     * The raw code is first passed through the security provider, and the returned bytes are then
     * rendered. Null data yields a null bitmap inside the Resource.
     */
    private fun rawAztecFlow(
        securityProviderKey: TicketSecurityProviderKey,
        aztecCode: AztecCode.Raw,
    ): Flow<Resource<Bitmap?>> =
        getSecuredTicketUseCase
            .getSecuredEntitlementData(
                securityProviderKey = securityProviderKey,
                rawAztecCode = aztecCode,
            )
            .mapDistinctValuesLatest(
                areEquals = { aztecByteArray, otherByteArray ->
                    aztecByteArray.contentEquals(otherByteArray)
                },
                keepLatestValue = true,
                transform = { aztecByteArray ->
                    aztecByteArray?.let { entitlementCodeBitmapGenerator.generateBitmap(it) }
                },
            )

    /**
     * The bytes are decoded once, when the flow is built inside entitlementCodeBitmapFlow, so
     * decoding runs in that flow's context.
     */
    private suspend fun imageAztecFlow(
        aztecCode: AztecCode.Image,
    ): Flow<Resource<Bitmap?>> = flowOf(
        Resource.success(bitmapHelper.createBitmap(aztecCode.byteArray))
    )

    private fun animatedLogoFlow(
        ticket: Ticket,
    ): Flow<AnimatedLogoState> = flow {
        val logoVector = ticket.animatedLogo
        // The animation starts when the hold-off ends. For example, a purchase at time t with a 30
        // second hold-off gives t plus 30 seconds.
        val scrollFinishTime = ticket.timeOfPurchase?.plus(ticket.holdOffDuration)

        if (logoVector == null || scrollFinishTime == null) {
            // Disable logo
            emit(AnimatedLogoState.None)
            return@flow
        }

        // Show scrolling logo
        if (timeProvider.instant.isBefore(scrollFinishTime)) {
            // Until the hold-off ends, the logo is shown still. If that time has already passed,
            // only the animated state is emitted.
            emit(AnimatedLogoState.Logo(logoVector, runAnimation = false))
            timeProvider.waitUntil(scrollFinishTime)
        }

        // Show logo
        emit(AnimatedLogoState.Logo(logoVector, runAnimation = true))
    }

    private fun securityBitmapFlow(
        ticket: Ticket,
    ): Flow<Bitmap> = flow {
        // The block is invoked with this flow's collector, so it emits the security bitmaps
        // straight into this flow.
        securityBitmapBlock(
            ticket = ticket,
            bitmapHelper = bitmapHelper,
            timeProvider = timeProvider,
        ).invoke(this)
    }
}
