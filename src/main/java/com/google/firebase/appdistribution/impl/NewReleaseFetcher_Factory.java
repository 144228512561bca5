/*
 * Builds NewReleaseFetcher instances for Dagger from five injected providers. The constructor, or
 * the static create method, stores the providers. Each get call then reads one value from every
 * provider, in constructor-parameter order, and passes them to newInstance, which casts them to
 * their concrete types and calls the NewReleaseFetcher constructor. The providers are raw, so the
 * only type checks are those casts at get time, and a mismatched binding fails there with
 * ClassCastException. Nothing is cached, so every get call yields a new fetcher.
 */
package com.google.firebase.appdistribution.impl;

import javax.inject.Provider;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;

@QualifierMetadata({"com.google.firebase.annotations.concurrent.Lightweight"})
@DaggerGenerated
@ScopeMetadata
public final class NewReleaseFetcher_Factory implements Factory<NewReleaseFetcher> {
  private final Provider applicationContextProvider;

  private final Provider firebaseAppDistributionTesterApiClientProvider;

  private final Provider releaseIdentifierProvider;

  private final Provider devModeDetectorProvider;

  private final Provider lightweightExecutorProvider;

  // Stores the providers without calling them, so no dependency is resolved until get runs.
  public NewReleaseFetcher_Factory(Provider applicationContextProvider,
      Provider firebaseAppDistributionTesterApiClientProvider,
      Provider releaseIdentifierProvider,
      Provider devModeDetectorProvider,
      Provider lightweightExecutorProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.firebaseAppDistributionTesterApiClientProvider = firebaseAppDistributionTesterApiClientProvider;
    this.releaseIdentifierProvider = releaseIdentifierProvider;
    this.devModeDetectorProvider = devModeDetectorProvider;
    this.lightweightExecutorProvider = lightweightExecutorProvider;
  }

  @Override
  public NewReleaseFetcher get() {
    // Providers are read again on every call; the context and executor are cast here, and the
    // other three are cast in newInstance.
    return newInstance((Context) applicationContextProvider.get(), firebaseAppDistributionTesterApiClientProvider.get(), releaseIdentifierProvider.get(), devModeDetectorProvider.get(), (Executor) lightweightExecutorProvider.get());
  }

  // Static equivalent of the constructor, taking the same providers in the same order.
  public static NewReleaseFetcher_Factory create(
      Provider applicationContextProvider,
      Provider firebaseAppDistributionTesterApiClientProvider,
      Provider releaseIdentifierProvider,
      Provider devModeDetectorProvider,
      Provider lightweightExecutorProvider) {
    return new NewReleaseFetcher_Factory(applicationContextProvider, firebaseAppDistributionTesterApiClientProvider, releaseIdentifierProvider, devModeDetectorProvider, lightweightExecutorProvider);
  }

  public static NewReleaseFetcher newInstance(Context applicationContext,
      Object firebaseAppDistributionTesterApiClient,
      Object releaseIdentifier, Object devModeDetector,
      Executor lightweightExecutor) {
    // Argument order must match the NewReleaseFetcher constructor, and a provider that yields the
    // wrong type throws ClassCastException at one of these casts.
    return new NewReleaseFetcher(applicationContext, (FirebaseAppDistributionTesterApiClient) firebaseAppDistributionTesterApiClient, (ReleaseIdentifier) releaseIdentifier, (DevModeDetector) devModeDetector, lightweightExecutor);
  }
}
