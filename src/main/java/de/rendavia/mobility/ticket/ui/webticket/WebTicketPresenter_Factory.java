/*
 * Builds WebTicketPresenter instances for Dagger from four providers: a time source, a display
 * time zone, the use case that fetches a secured ticket, and the generator of the entitlement-code
 * bitmap. The providers are stored at construction and resolved only inside get(), so each
 * presenter receives whatever each provider hands out at that moment. The static create and
 * newInstance offer the same two paths without an instance: one wraps providers, the other takes
 * values already resolved.
 */
package de.rendavia.mobility.ticket.ui.webticket;

import dagger.internal.Factory;

import de.rendavia.mobility.ticket.api.GetSecuredTicketUseCase;
import de.rendavia.mobility.ticket.ui.common.EntitlementCodeBitmapGenerator;
import de.rendavia.networktime.TimeProvider;

import java.time.ZoneId;

import javax.inject.Provider;

/**
 * Dagger factory for WebTicketPresenter. Every get() resolves all four providers and builds a new
 * presenter.
 */
public final class WebTicketPresenter_Factory implements Factory<WebTicketPresenter> {
    private final Provider<TimeProvider> timeProvider;

    private final Provider<ZoneId> displayTimeZoneProvider;

    private final Provider<GetSecuredTicketUseCase> getSecuredTicketUseCaseProvider;

    private final Provider<EntitlementCodeBitmapGenerator> codeBitmapGeneratorProvider;

    public WebTicketPresenter_Factory(Provider<TimeProvider> timeProvider,
            Provider<ZoneId> displayTimeZoneProvider,
            Provider<GetSecuredTicketUseCase> getSecuredTicketUseCaseProvider,
            Provider<EntitlementCodeBitmapGenerator> codeBitmapGeneratorProvider) {
        this.timeProvider = timeProvider;
        this.displayTimeZoneProvider = displayTimeZoneProvider;
        this.getSecuredTicketUseCaseProvider = getSecuredTicketUseCaseProvider;
        this.codeBitmapGeneratorProvider = codeBitmapGeneratorProvider;
    }

    @Override
    public WebTicketPresenter get() {
        // Resolved anew on every call, so two get() calls yield two presenters even when the
        // providers return shared dependencies.
        return newInstance(timeProvider.get(), displayTimeZoneProvider.get(), getSecuredTicketUseCaseProvider.get(), codeBitmapGeneratorProvider.get());
    }

    public static WebTicketPresenter_Factory create(Provider<TimeProvider> timeProvider,
            Provider<ZoneId> displayTimeZoneProvider,
            Provider<GetSecuredTicketUseCase> getSecuredTicketUseCaseProvider,
            Provider<EntitlementCodeBitmapGenerator> codeBitmapGeneratorProvider) {
        return new WebTicketPresenter_Factory(timeProvider, displayTimeZoneProvider, getSecuredTicketUseCaseProvider, codeBitmapGeneratorProvider);
    }

    /**
     * Lets callers with values already at hand skip the providers; get() delegates here so both
     * paths construct alike.
     */
    public static WebTicketPresenter newInstance(TimeProvider timeProvider, ZoneId displayTimeZone,
            GetSecuredTicketUseCase getSecuredTicketUseCase,
            EntitlementCodeBitmapGenerator codeBitmapGenerator) {
        return new WebTicketPresenter(timeProvider, displayTimeZone, getSecuredTicketUseCase, codeBitmapGenerator);
    }
}
