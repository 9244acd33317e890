/*
 * Builds the dependency graph for ticket rendering. A factory checks five externally supplied
 * objects and builds a component that wires them into providers for the ticket view model and its
 * native and web presenters. The component's initialize method creates the providers in dependency
 * order, ending with a ViewModelFactory.Factory keyed by TicketViewModel, which is injected into a
 * TicketActivity. ShowTicketUseCase and TicketIntentProvider are created anew on each request. Use
 * cases held in TicketUseCases are looked up only when a provider's get runs.
 */
package de.rendavia.mobility.ticket.ui;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import dagger.internal.InstanceFactory;
import dagger.internal.MapFactory;
import dagger.internal.Preconditions;

import de.rendavia.mobility.core.coroutines.DispatchersModule_Companion_CoroutineContextFactory;
import de.rendavia.mobility.core.ui.BitmapHelper;
import de.rendavia.mobility.core.ui.BitmapHelper_Factory;
import de.rendavia.mobility.core.ui.SavedStateViewModelFactory;
import de.rendavia.mobility.core.ui.ViewModelFactory;
import de.rendavia.mobility.core.ui.ViewModelFactory_Factory;
import de.rendavia.mobility.core.ui.ViewModelFactory_Factory_Impl;
import de.rendavia.mobility.ticket.api.GetSecuredTicketUseCase;
import de.rendavia.mobility.ticket.api.GetTicketUseCase;
import de.rendavia.mobility.ticket.api.ShowTicketUseCase;
import de.rendavia.mobility.ticket.api.TicketActionUseCase;
import de.rendavia.mobility.ticket.api.TicketIntentProvider;
import de.rendavia.mobility.ticket.api.TicketUseCases;
import de.rendavia.mobility.ticket.ui.common.EntitlementCodeBitmapGenerator;
import de.rendavia.mobility.ticket.ui.common.EntitlementCodeBitmapGenerator_Factory;
import de.rendavia.mobility.ticket.ui.common.TicketActivity;
import de.rendavia.mobility.ticket.ui.common.TicketActivity_MembersInjector;
import de.rendavia.mobility.ticket.ui.common.TicketViewModel;
import de.rendavia.mobility.ticket.ui.common.TicketViewModel_Factory;
import de.rendavia.mobility.ticket.ui.common.TicketViewModel_Factory_Impl;
import de.rendavia.mobility.ticket.ui.nativeticket.NativeTicketPresenter;
import de.rendavia.mobility.ticket.ui.nativeticket.NativeTicketPresenter_Factory;
import de.rendavia.mobility.ticket.ui.webticket.WebTicketPresenter;
import de.rendavia.mobility.ticket.ui.webticket.WebTicketPresenter_Factory;
import de.rendavia.networktime.TimeProvider;

import java.time.ZoneId;
import java.util.Map;

import javax.inject.Provider;

/**
 * Has a private constructor, so factory() is the only way in.
 */
public final class DaggerTicketRenderingComponent {

    private DaggerTicketRenderingComponent() {
    }

    /**
     * Returns a new stateless Factory on every call.
     */
    public static TicketRenderingComponent.Factory factory() {
        return new Factory();
    }

    private static final class Factory implements TicketRenderingComponent.Factory {
        @Override
        public TicketRenderingComponent create(final Context context, final TimeProvider timeProvider, final ZoneId zoneId, final TicketUseCases ticketUseCases, final GetSecuredTicketUseCase getSecuredTicketUseCase) {
            // A null argument throws here, before any part of the graph is built.
            Preconditions.checkNotNull(context);
            Preconditions.checkNotNull(timeProvider);
            Preconditions.checkNotNull(zoneId);
            Preconditions.checkNotNull(ticketUseCases);
            Preconditions.checkNotNull(getSecuredTicketUseCase);
            // The constructor takes ticketUseCases first, so its argument order differs from
            // create's.
            return new TicketRenderingComponentImpl(ticketUseCases, context, timeProvider, zoneId, getSecuredTicketUseCase);
        }
    }

    private static final class TicketRenderingComponentImpl extends TicketRenderingComponent {
        private final TicketRenderingComponentImpl ticketRenderingComponentImpl = this;

        private Provider<TicketActionUseCase> getTicketActionUseCaseProvider;

        private Provider<GetTicketUseCase> getGetTicketUseCaseProvider;

        private Provider<EntitlementCodeBitmapGenerator> entitlementCodeBitmapGeneratorProvider;

        private Provider<BitmapHelper> bitmapHelperProvider;

        private Provider<TimeProvider> timeProvider;

        private Provider<GetSecuredTicketUseCase> getSecuredTicketUseCaseProvider;

        private Provider<NativeTicketPresenter> nativeTicketPresenterProvider;

        private Provider<ZoneId> zoneIdProvider;

        private Provider<WebTicketPresenter> webTicketPresenterProvider;

        /**
         * Held as the concrete TicketViewModel_Factory because TicketViewModel_Factory_Impl.create
         * accepts that type, not a Provider.
         */
        private TicketViewModel_Factory ticketViewModelProvider;

        private Provider<TicketViewModel.Factory> ticketViewModelFactoryProvider;

        /**
         * A single-entry map from TicketViewModel.class to the provider of its saved-state
         * factory.
         */
        private Provider<Map<Class<? extends ViewModel>, SavedStateViewModelFactory<?>>> mapOfClassOfAndSavedStateViewModelFactoryOfProvider;

        private ViewModelFactory_Factory viewModelFactoryProvider;

        private Provider<ViewModelFactory.Factory> viewModelFactoryImplProvider;

        /**
         * Kept after construction because the intent provider is built from it on each request.
         */
        private final Context context;

        private TicketRenderingComponentImpl(final TicketUseCases ticketUseCasesParam, final Context contextParam, final TimeProvider timeProviderParam, final ZoneId zoneIdParam, final GetSecuredTicketUseCase getSecuredTicketUseCaseParam) {

            this.context = contextParam;
            // Every provider field is assigned here, before any public method can read it.
            initialize(ticketUseCasesParam, contextParam, timeProviderParam, zoneIdParam, getSecuredTicketUseCaseParam);
        }

        /**
         * No caching: each call returns a new instance bound to the stored context.
         */
        private TicketIntentProviderImpl ticketIntentProviderImpl() {
            return new TicketIntentProviderImpl(this.context);
        }

        /**
         * Each use case gets its own new intent provider.
         */
        private ShowTicketUseCaseImpl showTicketUseCaseImpl() {
            return new ShowTicketUseCaseImpl(ticketIntentProviderImpl());
        }

        @SuppressWarnings("unchecked")
        private void initialize(final TicketUseCases ticketUseCasesParam, final Context contextParam, final TimeProvider timeProviderParam, final ZoneId zoneIdParam, final GetSecuredTicketUseCase getSecuredTicketUseCaseParam) {
            // Wraps the container so that the use case is fetched from it when get runs, not at
            // wiring time.
            this.getTicketActionUseCaseProvider = new GetTicketActionUseCaseProvider(ticketUseCasesParam);
            this.getGetTicketUseCaseProvider = new GetGetTicketUseCaseProvider(ticketUseCasesParam);
            this.entitlementCodeBitmapGeneratorProvider = EntitlementCodeBitmapGenerator_Factory.create(DispatchersModule_Companion_CoroutineContextFactory.create());
            this.bitmapHelperProvider = BitmapHelper_Factory.create(DispatchersModule_Companion_CoroutineContextFactory.create());
            // InstanceFactory exposes an existing object as a Provider whose get returns that same
            // object.
            this.timeProvider = InstanceFactory.create(timeProviderParam);
            this.getSecuredTicketUseCaseProvider = InstanceFactory.create(getSecuredTicketUseCaseParam);
            // Order matters here: Java passes the fields' current values, so timeProvider and
            // getSecuredTicketUseCaseProvider must be assigned above, or null would be passed.
            this.nativeTicketPresenterProvider = NativeTicketPresenter_Factory.create(entitlementCodeBitmapGeneratorProvider, bitmapHelperProvider, timeProvider, getSecuredTicketUseCaseProvider, DispatchersModule_Companion_CoroutineContextFactory.create());
            this.zoneIdProvider = InstanceFactory.create(zoneIdParam);
            this.webTicketPresenterProvider = WebTicketPresenter_Factory.create(timeProvider, zoneIdProvider, getSecuredTicketUseCaseProvider, entitlementCodeBitmapGeneratorProvider);
            // The view model provider combines both use-case providers and both presenter
            // providers, and it must come after all of them.
            this.ticketViewModelProvider = TicketViewModel_Factory.create(getTicketActionUseCaseProvider, getGetTicketUseCaseProvider, nativeTicketPresenterProvider, webTicketPresenterProvider, DispatchersModule_Companion_CoroutineContextFactory.create());
            this.ticketViewModelFactoryProvider = TicketViewModel_Factory_Impl.create(ticketViewModelProvider);
            // builder(1) sizes the map for its one entry. The raw Provider cast lets the
            // Provider<TicketViewModel.Factory> be stored under the map's value type, which is why
            // initialize suppresses unchecked warnings.
            this.mapOfClassOfAndSavedStateViewModelFactoryOfProvider = MapFactory.<Class<? extends ViewModel>, SavedStateViewModelFactory<?>>builder(1).put(TicketViewModel.class, (Provider) ticketViewModelFactoryProvider).build();
            // The plain view-model map is empty; TicketViewModel is reachable only through the
            // saved-state map.
            this.viewModelFactoryProvider = ViewModelFactory_Factory.create(MapFactory.emptyMapProvider(), mapOfClassOfAndSavedStateViewModelFactoryOfProvider);
            // This is the provider that injectTicketActivity reads from.
            this.viewModelFactoryImplProvider = ViewModelFactory_Factory_Impl.create(viewModelFactoryProvider);
        }

        @Override
        public ShowTicketUseCase getShowTicketUseCase() {
            // Builds a new use case and intent provider on each call.
            return showTicketUseCaseImpl();
        }

        @Override
        public TicketIntentProvider getTicketIntentProvider() {
            return ticketIntentProviderImpl();
        }

        /**
         * Delegates to injectTicketActivity and ignores the instance it returns.
         */
        @Override
        public void inject$ticket_ui_release(final TicketActivity ticketActivity) {
            injectTicketActivity(ticketActivity);
        }

        private TicketActivity injectTicketActivity(final TicketActivity instance) {
            // Calls get on the provider at each injection, then writes the result into the
            // activity's field.
            TicketActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryImplProvider.get());
            return instance;
        }

        /**
         * Adapts the TicketUseCases getter to the Provider interface that the generated factories
         * expect.
         */
        private static final class GetTicketActionUseCaseProvider implements Provider<TicketActionUseCase> {
            private final TicketUseCases ticketUseCases;

            GetTicketActionUseCaseProvider(final TicketUseCases ticketUseCases) {
                this.ticketUseCases = ticketUseCases;
            }

            @Override
            public TicketActionUseCase get() {
                // checkNotNullFromComponent throws if the getter returns null, so a missing use
                // case fails at get time rather than later.
                return Preconditions.checkNotNullFromComponent(ticketUseCases.getTicketActionUseCase());
            }
        }

        private static final class GetGetTicketUseCaseProvider implements Provider<GetTicketUseCase> {
            private final TicketUseCases ticketUseCases;

            GetGetTicketUseCaseProvider(final TicketUseCases ticketUseCases) {
                this.ticketUseCases = ticketUseCases;
            }

            @Override
            public GetTicketUseCase get() {
                // Same null check as above, applied to the get-ticket use case.
                return Preconditions.checkNotNullFromComponent(ticketUseCases.getGetTicketUseCase());
            }
        }
    }
}
