/*
 * Builds ReleaseIdentifier instances for Dagger from providers of the application context, the
 * tester API client, the dev-mode detector and two executors. The constructor or create stores the
 * providers once. Each get call reads all five, and newInstance casts the client and detector and
 * calls the ReleaseIdentifier constructor, so each call creates a new identifier. Type mismatches
 * surface as ClassCastException only when get runs.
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
 * Both Background and Lightweight qualifiers are listed because this binding takes two separate
 * executors.
 */
@QualifierMetadata({"com.google.firebase.annotations.concurrent.Background",
    "com.google.firebase.annotations.concurrent.Lightweight"})
@DaggerGenerated
@ScopeMetadata
public final class ReleaseIdentifier_Factory implements Factory<ReleaseIdentifier> {
  private final Provider applicationContextProvider;

  private final Provider testerApiClientProvider;

  private final Provider devModeDetectorProvider;

  private final Provider backgroundExecutorProvider;

  private final Provider lightweightExecutorProvider;

  // Only stores the providers; none is invoked here.
  public ReleaseIdentifier_Factory(Provider applicationContextProvider,
      Provider testerApiClientProvider,
      Provider devModeDetectorProvider,
      Provider backgroundExecutorProvider,
      Provider lightweightExecutorProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.testerApiClientProvider = testerApiClientProvider;
    this.devModeDetectorProvider = devModeDetectorProvider;
    this.backgroundExecutorProvider = backgroundExecutorProvider;
    this.lightweightExecutorProvider = lightweightExecutorProvider;
  }

  @Override
  public ReleaseIdentifier get() {
    // The background executor comes before the lightweight one. Both are plain Executor casts, so
    // swapping the two providers would pass every cast and hand each executor to the other's
    // parameter.
    return newInstance((Context) applicationContextProvider.get(), testerApiClientProvider.get(), devModeDetectorProvider.get(), (Executor) backgroundExecutorProvider.get(), (Executor) lightweightExecutorProvider.get());
  }

  public static ReleaseIdentifier_Factory create(
      Provider applicationContextProvider,
      Provider testerApiClientProvider,
      Provider devModeDetectorProvider,
      Provider backgroundExecutorProvider,
      Provider lightweightExecutorProvider) {
    return new ReleaseIdentifier_Factory(applicationContextProvider, testerApiClientProvider, devModeDetectorProvider, backgroundExecutorProvider, lightweightExecutorProvider);
  }

  // Casts the client and detector to their concrete types; the argument order must match the
  // ReleaseIdentifier constructor.
  public static ReleaseIdentifier newInstance(Context applicationContext,
      Object testerApiClient, Object devModeDetector,
      Executor backgroundExecutor, Executor lightweightExecutor) {
    return new ReleaseIdentifier(applicationContext, (FirebaseAppDistributionTesterApiClient) testerApiClient, (DevModeDetector) devModeDetector, backgroundExecutor, lightweightExecutor);
  }
}
