/*
 * Dagger component for the ticket screen. Its factory binds the context, clock, zone and
 * secured-ticket use case as instances, takes TicketUseCases as a dependency, and adds
 * DispatchersModule for the compute context. It exposes the show-ticket use case and the intent
 * provider to outside code, and injects TicketActivity.
 */
package de.rendavia.mobility.ticket.ui

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import de.rendavia.mobility.core.coroutines.DispatchersModule
import de.rendavia.mobility.ticket.api.GetSecuredTicketUseCase
import de.rendavia.mobility.ticket.api.ShowTicketUseCase
import de.rendavia.mobility.ticket.api.TicketIntentProvider
import de.rendavia.mobility.ticket.api.TicketUseCases
import de.rendavia.mobility.ticket.ui.common.TicketActivity
import de.rendavia.networktime.TimeProvider
import java.time.ZoneId

/**
 * The ticket screen's component, built by its owner through
 * DaggerTicketRenderingComponent.factory() with the owner's clock, display zone and tickets.
 */
@Component(modules = [DispatchersModule::class], dependencies = [TicketUseCases::class])
abstract class TicketRenderingComponent {
    abstract val showTicketUseCase: ShowTicketUseCase

    abstract val ticketIntentProvider: TicketIntentProvider

    /**
     * Internal, so only this module can inject the activity.
     */
    internal abstract fun inject(activity: TicketActivity)

    @Component.Factory
    interface Factory {
        // Every argument must be supplied. ticketUseCases has no @BindsInstance, so it is not
        // bound itself; its provision members become bindings instead.
        fun create(
            @BindsInstance context: Context,
            @BindsInstance timeProvider: TimeProvider,
            @BindsInstance zoneId: ZoneId,
            ticketUseCases: TicketUseCases,
            @BindsInstance getSecuredTicketUseCase: GetSecuredTicketUseCase,
        ): TicketRenderingComponent
    }
}
