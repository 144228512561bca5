/*
 * Wires the App Distribution object graph with Dagger. A caller gets a Builder, supplies all eight
 * inputs (context, options, app, installations provider and four executors), then calls build,
 * which checks that each was set and creates a component. The component turns the inputs into
 * providers and chains them into factories in dependency order; DoubleCheck-wrapped entries yield
 * one shared object per component, made on first get, while the rest build a new object on each
 * get. getAppDistribution and getLifecycleNotifier expose shared objects, and the inject methods
 * fill fields of two activities.
 */
package com.google.firebase.appdistribution.impl;

import android.content.ContentResolver;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.appdistribution.FirebaseAppDistribution;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
final class DaggerAppDistroComponent {
  // Not instantiable; the only entry point is the static builder method.
  private DaggerAppDistroComponent() {
  }

  // Returns a new, empty Builder on each call, so separate builds never share inputs or
  // singletons.
  public static AppDistroComponent.Builder builder() {
    return new Builder();
  }

  // Inputs wait here between setter calls; each field stays null until its setter runs, and
  // calling a setter again replaces the earlier value.
  private static final class Builder implements AppDistroComponent.Builder {
    private Context setApplicationContext;

    private FirebaseOptions setOptions;

    private FirebaseApp setApp;

    private Provider<FirebaseInstallationsApi> setFis;

    private ScheduledExecutorService setBackgroundExecutor;

    private ScheduledExecutorService setBlockingExecutor;

    private ScheduledExecutorService setLightweightExecutor;

    private Executor setUiThreadExecutor;

    @Override
    public AppDistroComponent build() {
      // Fails if any of the eight setters was never called; a null cannot reach this point through
      // a setter, because each setter rejects null itself.
      Preconditions.checkBuilderRequirement(setApplicationContext, Context.class);
      Preconditions.checkBuilderRequirement(setOptions, FirebaseOptions.class);
      Preconditions.checkBuilderRequirement(setApp, FirebaseApp.class);
      Preconditions.checkBuilderRequirement(setFis, Provider.class);
      Preconditions.checkBuilderRequirement(setBackgroundExecutor, ScheduledExecutorService.class);
      Preconditions.checkBuilderRequirement(setBlockingExecutor, ScheduledExecutorService.class);
      Preconditions.checkBuilderRequirement(setLightweightExecutor, ScheduledExecutorService.class);
      Preconditions.checkBuilderRequirement(setUiThreadExecutor, Executor.class);
      // Each build call makes a separate component, so cached objects such as the App Distribution
      // instance are not shared across components.
      return new AppDistroComponentImpl(setApplicationContext, setOptions, setApp, setFis, setBackgroundExecutor, setBlockingExecutor, setLightweightExecutor, setUiThreadExecutor);
    }

    @Override
    public Builder setApp(FirebaseApp app) {
      // checkNotNull rejects null here, so a bad argument is reported at the call that supplied it
      // rather than at build.
      this.setApp = Preconditions.checkNotNull(app);
      return this;
    }

    @Override
    public Builder setApplicationContext(Context applicationContext) {
      this.setApplicationContext = Preconditions.checkNotNull(applicationContext);
      return this;
    }

    @Override
    public Builder setBackgroundExecutor(ScheduledExecutorService backgroundExecutor) {
      this.setBackgroundExecutor = Preconditions.checkNotNull(backgroundExecutor);
      return this;
    }

    @Override
    public Builder setBlockingExecutor(ScheduledExecutorService blockingExecutor) {
      this.setBlockingExecutor = Preconditions.checkNotNull(blockingExecutor);
      return this;
    }

    @Override
    public Builder setFis(Provider<FirebaseInstallationsApi> fis) {
      this.setFis = Preconditions.checkNotNull(fis);
      return this;
    }

    @Override
    public Builder setLightweightExecutor(ScheduledExecutorService lightweightExecutor) {
      this.setLightweightExecutor = Preconditions.checkNotNull(lightweightExecutor);
      return this;
    }

    @Override
    public Builder setOptions(FirebaseOptions options) {
      this.setOptions = Preconditions.checkNotNull(options);
      return this;
    }

    @Override
    public Builder setUiThreadExecutor(Executor uiThreadExecutor) {
      this.setUiThreadExecutor = Preconditions.checkNotNull(uiThreadExecutor);
      return this;
    }
  }

  // Component holding the provider graph; one instance exists per build call.
  private static final class AppDistroComponentImpl implements AppDistroComponent {
    private final Context setApplicationContext;

    private final FirebaseOptions setOptions;

    private final Provider<FirebaseInstallationsApi> setFis;

    private final ScheduledExecutorService setBlockingExecutor;

    private final ScheduledExecutorService setLightweightExecutor;

    private final Executor setUiThreadExecutor;

    private final AppDistroComponentImpl appDistroComponentImpl = this;

    /**
     * Provider fields are assigned once, in initialize, and are not reassigned afterward.
     */
    private dagger.internal.Provider<Context> setApplicationContextProvider;

    private dagger.internal.Provider<FirebaseOptions> setOptionsProvider;

    private dagger.internal.Provider<Provider<FirebaseInstallationsApi>> setFisProvider;

    private dagger.internal.Provider<ScheduledExecutorService> setBackgroundExecutorProvider;

    private dagger.internal.Provider<SignInStorage> signInStorageProvider;

    private dagger.internal.Provider<FirebaseAppDistributionLifecycleNotifier> firebaseAppDistributionLifecycleNotifierProvider;

    private dagger.internal.Provider<Executor> setUiThreadExecutorProvider;

    private dagger.internal.Provider<ScheduledExecutorService> setLightweightExecutorProvider;

    private dagger.internal.Provider<TesterSignInManager> testerSignInManagerProvider;

    private dagger.internal.Provider<TesterApiHttpClient> testerApiHttpClientProvider;

    private dagger.internal.Provider<ScheduledExecutorService> setBlockingExecutorProvider;

    private dagger.internal.Provider<FirebaseAppDistributionTesterApiClient> firebaseAppDistributionTesterApiClientProvider;

    private dagger.internal.Provider<ReleaseIdentifier> releaseIdentifierProvider;

    private dagger.internal.Provider<NewReleaseFetcher> newReleaseFetcherProvider;

    private dagger.internal.Provider<ApkInstaller> apkInstallerProvider;

    private dagger.internal.Provider<FirebaseAppDistributionNotificationsManager> firebaseAppDistributionNotificationsManagerProvider;

    private dagger.internal.Provider<ApkUpdater> apkUpdaterProvider;

    private dagger.internal.Provider<AabUpdater> aabUpdaterProvider;

    private dagger.internal.Provider<ScreenshotTaker> screenshotTakerProvider;

    private dagger.internal.Provider<FirebaseAppDistributionImpl> firebaseAppDistributionImplProvider;

    private AppDistroComponentImpl(Context applicationContextParam, FirebaseOptions optionsParam,
        FirebaseApp appParam, Provider<FirebaseInstallationsApi> fisParam,
        ScheduledExecutorService backgroundExecutorParam,
        ScheduledExecutorService blockingExecutorParam,
        ScheduledExecutorService lightweightExecutorParam, Executor uiThreadExecutorParam) {
      // Raw inputs are kept because the feedback path below builds its objects directly with new
      // instead of through the providers.
      this.setApplicationContext = applicationContextParam;
      this.setOptions = optionsParam;
      this.setFis = fisParam;
      this.setBlockingExecutor = blockingExecutorParam;
      this.setLightweightExecutor = lightweightExecutorParam;
      this.setUiThreadExecutor = uiThreadExecutorParam;
      initialize(applicationContextParam, optionsParam, appParam, fisParam, backgroundExecutorParam, blockingExecutorParam, lightweightExecutorParam, uiThreadExecutorParam);

    }

    /**
     * Only wires providers; objects behind DoubleCheck are not created until their first get.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Context applicationContextParam, final FirebaseOptions optionsParam,
        final FirebaseApp appParam, final Provider<FirebaseInstallationsApi> fisParam,
        final ScheduledExecutorService backgroundExecutorParam,
        final ScheduledExecutorService blockingExecutorParam,
        final ScheduledExecutorService lightweightExecutorParam,
        final Executor uiThreadExecutorParam) {
      // Order matters: each factory call reads provider fields at that moment, so every provider
      // must be assigned before any factory that receives it, or that factory would capture null.
      // InstanceFactory wraps a ready value whose get returns that same object.
      this.setApplicationContextProvider = InstanceFactory.create(applicationContextParam);
      this.setOptionsProvider = InstanceFactory.create(optionsParam);
      this.setFisProvider = InstanceFactory.create(fisParam);
      this.setBackgroundExecutorProvider = InstanceFactory.create(backgroundExecutorParam);
      // DoubleCheck memoizes, so the first get creates SignInStorage and later gets return that
      // object for this component; DevModeDetector_Factory.create() supplies a factory that makes
      // a new detector per get.
      this.signInStorageProvider = DoubleCheck.provider(SignInStorage_Factory.create(setApplicationContextProvider, DevModeDetector_Factory.create(), setBackgroundExecutorProvider));
      this.setUiThreadExecutorProvider = InstanceFactory.create(uiThreadExecutorParam);
      // One lifecycle notifier per component; it goes to the sign-in manager, installer,
      // notifications manager, both updaters, screenshot taker and the App Distribution instance,
      // which therefore all share it.
      this.firebaseAppDistributionLifecycleNotifierProvider = DoubleCheck.provider(FirebaseAppDistributionLifecycleNotifier_Factory.create(setUiThreadExecutorProvider));
      this.setLightweightExecutorProvider = InstanceFactory.create(lightweightExecutorParam);
      this.testerSignInManagerProvider = DoubleCheck.provider(TesterSignInManager_Factory.create(setApplicationContextProvider, setOptionsProvider, setFisProvider, signInStorageProvider, firebaseAppDistributionLifecycleNotifierProvider, DevModeDetector_Factory.create(), setLightweightExecutorProvider));
      // Not wrapped in DoubleCheck, so every get builds a new TesterApiHttpClient, and the tester
      // API client provider below likewise builds a new client, with a new HTTP client, on each
      // get.
      this.testerApiHttpClientProvider = TesterApiHttpClient_Factory.create(setApplicationContextProvider, setOptionsProvider, HttpsUrlConnectionFactory_Factory.create());
      this.setBlockingExecutorProvider = InstanceFactory.create(blockingExecutorParam);
      this.firebaseAppDistributionTesterApiClientProvider = FirebaseAppDistributionTesterApiClient_Factory.create(setOptionsProvider, setFisProvider, testerApiHttpClientProvider, setBlockingExecutorProvider);
      // Also uncached: each get creates a new ReleaseIdentifier backed by a new tester API client.
      this.releaseIdentifierProvider = ReleaseIdentifier_Factory.create(setApplicationContextProvider, firebaseAppDistributionTesterApiClientProvider, DevModeDetector_Factory.create(), setBackgroundExecutorProvider, setLightweightExecutorProvider);
      this.newReleaseFetcherProvider = NewReleaseFetcher_Factory.create(setApplicationContextProvider, firebaseAppDistributionTesterApiClientProvider, releaseIdentifierProvider, DevModeDetector_Factory.create(), setLightweightExecutorProvider);
      this.apkInstallerProvider = DoubleCheck.provider(ApkInstaller_Factory.create(firebaseAppDistributionLifecycleNotifierProvider, setLightweightExecutorProvider));
      this.firebaseAppDistributionNotificationsManagerProvider = DoubleCheck.provider(FirebaseAppDistributionNotificationsManager_Factory.create(setApplicationContextProvider, AppIconSource_Factory.create(), firebaseAppDistributionLifecycleNotifierProvider, setLightweightExecutorProvider, setUiThreadExecutorProvider));
      this.apkUpdaterProvider = DoubleCheck.provider(ApkUpdater_Factory.create(setApplicationContextProvider, apkInstallerProvider, firebaseAppDistributionNotificationsManagerProvider, HttpsUrlConnectionFactory_Factory.create(), firebaseAppDistributionLifecycleNotifierProvider, setBlockingExecutorProvider, setLightweightExecutorProvider));
      this.aabUpdaterProvider = DoubleCheck.provider(AabUpdater_Factory.create(firebaseAppDistributionLifecycleNotifierProvider, HttpsUrlConnectionFactory_Factory.create(), setBlockingExecutorProvider, setLightweightExecutorProvider));
      this.screenshotTakerProvider = DoubleCheck.provider(ScreenshotTaker_Factory.create(setApplicationContextProvider, firebaseAppDistributionLifecycleNotifierProvider, setBackgroundExecutorProvider));
      // Top of the graph: created on the first getAppDistribution call or
      // TakeScreenshotAndStartFeedbackActivity injection and then cached, so both see the same
      // object for this component.
      this.firebaseAppDistributionImplProvider = DoubleCheck.provider(FirebaseAppDistributionImpl_Factory.create(setApplicationContextProvider, testerSignInManagerProvider, newReleaseFetcherProvider, apkUpdaterProvider, aabUpdaterProvider, signInStorageProvider, firebaseAppDistributionLifecycleNotifierProvider, releaseIdentifierProvider, screenshotTakerProvider, firebaseAppDistributionNotificationsManagerProvider, setLightweightExecutorProvider, setUiThreadExecutorProvider));
    }

    @Override
    public FirebaseAppDistribution getAppDistribution() {
      return firebaseAppDistributionImplProvider.get();
    }

    @Override
    public FirebaseAppDistributionLifecycleNotifier getLifecycleNotifier() {
      return firebaseAppDistributionLifecycleNotifierProvider.get();
    }

    @Override
    public void inject(TakeScreenshotAndStartFeedbackActivity activity) {
      injectTakeScreenshotAndStartFeedbackActivity(activity);
    }

    @Override
    public void inject(FeedbackActivity activity) {
      injectFeedbackActivity(activity);
    }

    private TakeScreenshotAndStartFeedbackActivity injectTakeScreenshotAndStartFeedbackActivity(
        TakeScreenshotAndStartFeedbackActivity instance) {
      TakeScreenshotAndStartFeedbackActivity_MembersInjector.injectFirebaseAppDistribution(instance, firebaseAppDistributionImplProvider.get());
      return instance;
    }

    private FeedbackActivity injectFeedbackActivity(FeedbackActivity instance) {
      // Each injection builds a new FeedbackSender with a new tester API client and HTTP client;
      // none of these come from the provider graph, so they are not shared with the App
      // Distribution instance.
      FeedbackActivity_MembersInjector.injectFeedbackSender(instance, feedbackSender());
      // The activity receives the same blocking and UI executors that were passed to the builder.
      FeedbackActivity_MembersInjector.injectBlockingExecutor(instance, setBlockingExecutor);
      FeedbackActivity_MembersInjector.injectUiThreadExecutor(instance, setUiThreadExecutor);
      return instance;
    }

    private FeedbackSender feedbackSender() {
      return new FeedbackSender(contentResolver(), firebaseAppDistributionTesterApiClient(), setLightweightExecutor);
    }

    private ContentResolver contentResolver() {
      // Obtained from the application context through the module's binding method on every call.
      return AppDistroComponent_MainModule_BindContentResolverFactory.bindContentResolver(setApplicationContext);
    }

    private FirebaseAppDistributionTesterApiClient firebaseAppDistributionTesterApiClient() {
      // Built directly with new on each call, so it bypasses
      // firebaseAppDistributionTesterApiClientProvider and shares nothing with the clients it
      // creates.
      return new FirebaseAppDistributionTesterApiClient(setOptions, setFis, testerApiHttpClient(), setBlockingExecutor);
    }

    private TesterApiHttpClient testerApiHttpClient() {
      return new TesterApiHttpClient(setApplicationContext, setOptions, new HttpsUrlConnectionFactory());
    }
  }
}
