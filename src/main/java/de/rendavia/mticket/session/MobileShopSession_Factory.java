/*
 * Creates MobileShopSession instances from ten providers, as a dependency-injection factory. get()
 * resolves the context, shared preferences, time provider, dispatchers, coroutine scope and
 * payment repository right away. The login handler, TConnect handler, logout helper and login
 * helper are wrapped in DoubleCheck.lazy, so each is resolved only when the session first asks for
 * it, and the same instance is returned afterwards. The factory itself keeps no session, so each
 * get() call constructs a new one. create builds the factory from providers, and newInstance calls
 * the constructor directly with ready values.
 */
package de.rendavia.mticket.session;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import de.rendavia.mobileservice.login.LoginRequestHandler;
import de.rendavia.mobileservice.tconnect.TConnectRequestHandler;
import de.rendavia.mticket.buyticket.payment.QuickCheckoutPaymentRepository;
import de.rendavia.mticket.sharedprefs.SharedPrefsWrapper;
import de.rendavia.mticket.utils.CoDispatchers;
import de.rendavia.networktime.TimeProvider;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class MobileShopSession_Factory implements Factory<MobileShopSession> {
  private final Provider<Context> contextProvider;

  private final Provider<SharedPrefsWrapper> sharedPreferencesProvider;

  private final Provider<LoginRequestHandler> loginHandlerProvider;

  private final Provider<TConnectRequestHandler> tConnectHandlerProvider;

  private final Provider<LogoutHelper> logoutHelperProvider;

  private final Provider<LoginHelper> loginHelperProvider;

  private final Provider<TimeProvider> timeProvider;

  private final Provider<CoDispatchers> coDispatchersProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<QuickCheckoutPaymentRepository> quickCheckoutPaymentRepositoryProvider;

  public MobileShopSession_Factory(Provider<Context> contextProvider,
      Provider<SharedPrefsWrapper> sharedPreferencesProvider,
      Provider<LoginRequestHandler> loginHandlerProvider,
      Provider<TConnectRequestHandler> tConnectHandlerProvider,
      Provider<LogoutHelper> logoutHelperProvider, Provider<LoginHelper> loginHelperProvider,
      Provider<TimeProvider> timeProvider, Provider<CoDispatchers> coDispatchersProvider,
      Provider<CoroutineScope> scopeProvider,
      Provider<QuickCheckoutPaymentRepository> quickCheckoutPaymentRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.loginHandlerProvider = loginHandlerProvider;
    this.tConnectHandlerProvider = tConnectHandlerProvider;
    this.logoutHelperProvider = logoutHelperProvider;
    this.loginHelperProvider = loginHelperProvider;
    this.timeProvider = timeProvider;
    this.coDispatchersProvider = coDispatchersProvider;
    this.scopeProvider = scopeProvider;
    this.quickCheckoutPaymentRepositoryProvider = quickCheckoutPaymentRepositoryProvider;
  }

  @Override
  public MobileShopSession get() {
    // The four Lazy wrappers are created fresh on each call, so their caching is per session and
    // not shared between sessions built by this factory.
    return newInstance(contextProvider.get(), sharedPreferencesProvider.get(), DoubleCheck.lazy(loginHandlerProvider), DoubleCheck.lazy(tConnectHandlerProvider), DoubleCheck.lazy(logoutHelperProvider), DoubleCheck.lazy(loginHelperProvider), timeProvider.get(), coDispatchersProvider.get(), scopeProvider.get(), quickCheckoutPaymentRepositoryProvider.get());
  }

  /**
   * Static entry point that only stores the providers; nothing is resolved until get() is called.
   */
  public static MobileShopSession_Factory create(Provider<Context> contextProvider,
      Provider<SharedPrefsWrapper> sharedPreferencesProvider,
      Provider<LoginRequestHandler> loginHandlerProvider,
      Provider<TConnectRequestHandler> tConnectHandlerProvider,
      Provider<LogoutHelper> logoutHelperProvider, Provider<LoginHelper> loginHelperProvider,
      Provider<TimeProvider> timeProvider, Provider<CoDispatchers> coDispatchersProvider,
      Provider<CoroutineScope> scopeProvider,
      Provider<QuickCheckoutPaymentRepository> quickCheckoutPaymentRepositoryProvider) {
    return new MobileShopSession_Factory(contextProvider, sharedPreferencesProvider, loginHandlerProvider, tConnectHandlerProvider, logoutHelperProvider, loginHelperProvider, timeProvider, coDispatchersProvider, scopeProvider, quickCheckoutPaymentRepositoryProvider);
  }

  /**
   * Passes the arguments to the MobileShopSession constructor in the same order, which lets
   * callers build a session from plain values and Lazy handles without any providers.
   */
  public static MobileShopSession newInstance(Context context,
      SharedPrefsWrapper sharedPreferences, Lazy<LoginRequestHandler> loginHandler,
      Lazy<TConnectRequestHandler> tConnectHandler, Lazy<LogoutHelper> logoutHelper,
      Lazy<LoginHelper> loginHelper, TimeProvider timeProvider, CoDispatchers coDispatchers,
      CoroutineScope scope, QuickCheckoutPaymentRepository quickCheckoutPaymentRepository) {
    return new MobileShopSession(context, sharedPreferences, loginHandler, tConnectHandler, logoutHelper, loginHelper, timeProvider, coDispatchers, scope, quickCheckoutPaymentRepository);
  }
}
