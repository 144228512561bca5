/*
 * Builds FirebaseAppDistributionImpl objects from twelve injected providers, one for each
 * constructor argument. The constructor and create() only store the providers. get() asks each
 * provider for a value, left to right, and passes the results to newInstance(), which casts each
 * one to its concrete type and calls the implementation's constructor. Nothing here caches the
 * result, so every get() call yields a new instance and calls every provider again. The qualifier
 * metadata records the two qualifiers that tell the two Executor providers apart.
 */
package com.google.firebase.appdistribution.impl;

import javax.inject.Provider;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;

/**
 * The scope and qualifier annotations are only metadata; this factory does not enforce singleton
 * scope itself.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({
  "com.google.firebase.annotations.concurrent.Lightweight",
  "com.google.firebase.annotations.concurrent.UiThread"
})
@DaggerGenerated
public final class FirebaseAppDistributionImpl_Factory implements Factory<FirebaseAppDistributionImpl> {
  // The providers are raw-typed, so their values arrive as Object and are narrowed by casts in
  // get() and newInstance(). A provider that returns the wrong type fails there with
  // ClassCastException, not when the factory is built.
  private final Provider applicationContextProvider;

  private final Provider testerSignInManagerProvider;

  private final Provider newReleaseFetcherProvider;

  private final Provider apkUpdaterProvider;

  private final Provider aabUpdaterProvider;

  private final Provider signInStorageProvider;

  private final Provider lifecycleNotifierProvider;

  private final Provider releaseIdentifierProvider;

  private final Provider screenshotTakerProvider;

  private final Provider notificationsManagerProvider;

  // Supplies the Executor bound under the Lightweight qualifier. Both executor providers are plain
  // Executors, so the casts would not catch it if this one and the UiThread provider were swapped.
  private final Provider lightweightExecutorProvider;

  private final Provider uiThreadExecutorProvider;

  // The arguments are stored as given with no null check, so a null provider only shows up as a
  // NullPointerException on the first get().
  public FirebaseAppDistributionImpl_Factory(
      Provider applicationContextProvider,
      Provider testerSignInManagerProvider,
      Provider newReleaseFetcherProvider,
      Provider apkUpdaterProvider, Provider aabUpdaterProvider,
      Provider signInStorageProvider,
      Provider lifecycleNotifierProvider,
      Provider releaseIdentifierProvider,
      Provider screenshotTakerProvider,
      Provider notificationsManagerProvider,
      Provider lightweightExecutorProvider,
      Provider uiThreadExecutorProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.testerSignInManagerProvider = testerSignInManagerProvider;
    this.newReleaseFetcherProvider = newReleaseFetcherProvider;
    this.apkUpdaterProvider = apkUpdaterProvider;
    this.aabUpdaterProvider = aabUpdaterProvider;
    this.signInStorageProvider = signInStorageProvider;
    this.lifecycleNotifierProvider = lifecycleNotifierProvider;
    this.releaseIdentifierProvider = releaseIdentifierProvider;
    this.screenshotTakerProvider = screenshotTakerProvider;
    this.notificationsManagerProvider = notificationsManagerProvider;
    this.lightweightExecutorProvider = lightweightExecutorProvider;
    this.uiThreadExecutorProvider = uiThreadExecutorProvider;
  }

  @Override
  public FirebaseAppDistributionImpl get() {
    // The argument order must match newInstance's parameter order. The Context and both Executors
    // are cast here; the other values are passed as Object and cast inside newInstance.
    return newInstance((Context) applicationContextProvider.get(), testerSignInManagerProvider.get(), newReleaseFetcherProvider.get(), apkUpdaterProvider.get(), aabUpdaterProvider.get(), signInStorageProvider.get(), lifecycleNotifierProvider.get(), releaseIdentifierProvider.get(), screenshotTakerProvider.get(), notificationsManagerProvider.get(), (Executor) lightweightExecutorProvider.get(), (Executor) uiThreadExecutorProvider.get());
  }

  // Equivalent to calling the constructor and adds no checks or caching.
  public static FirebaseAppDistributionImpl_Factory create(Provider applicationContextProvider,
      Provider testerSignInManagerProvider,
      Provider newReleaseFetcherProvider,
      Provider apkUpdaterProvider, Provider aabUpdaterProvider,
      Provider signInStorageProvider,
      Provider lifecycleNotifierProvider,
      Provider releaseIdentifierProvider,
      Provider screenshotTakerProvider,
      Provider notificationsManagerProvider,
      Provider lightweightExecutorProvider, Provider uiThreadExecutorProvider) {
    return new FirebaseAppDistributionImpl_Factory(applicationContextProvider, testerSignInManagerProvider, newReleaseFetcherProvider, apkUpdaterProvider, aabUpdaterProvider, signInStorageProvider, lifecycleNotifierProvider, releaseIdentifierProvider, screenshotTakerProvider, notificationsManagerProvider, lightweightExecutorProvider, uiThreadExecutorProvider);
  }

  // Builds an instance directly from already-resolved dependencies, without the providers. Its
  // parameter order is the positional contract that get() relies on.
  public static FirebaseAppDistributionImpl newInstance(Context applicationContext,
      Object testerSignInManager, Object newReleaseFetcher,
      Object apkUpdater, Object aabUpdater, Object signInStorage,
      Object lifecycleNotifier,
      Object releaseIdentifier, Object screenshotTaker,
      Object notificationsManager,
      Executor lightweightExecutor, Executor uiThreadExecutor) {
    return new FirebaseAppDistributionImpl(applicationContext, (TesterSignInManager) testerSignInManager, (NewReleaseFetcher) newReleaseFetcher, (ApkUpdater) apkUpdater, (AabUpdater) aabUpdater, (SignInStorage) signInStorage, (FirebaseAppDistributionLifecycleNotifier) lifecycleNotifier, (ReleaseIdentifier) releaseIdentifier, (ScreenshotTaker) screenshotTaker, (FirebaseAppDistributionNotificationsManager) notificationsManager, lightweightExecutor, uiThreadExecutor);
  }
}
