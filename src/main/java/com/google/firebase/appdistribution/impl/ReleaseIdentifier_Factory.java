package com.google.firebase.appdistribution.impl;

import injection.Provider2;

import android.content.Context;

import com.google.firebase.appdistribution.impl.dagger.internal.DaggerGenerated;
import com.google.firebase.appdistribution.impl.dagger.internal.Factory;
import com.google.firebase.appdistribution.impl.dagger.internal.QualifierMetadata;
import com.google.firebase.appdistribution.impl.dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;

/**
 * Two qualifiers because two parameters share the Executor type. Swapping
 * backgroundExecutorProvider and lightweightExecutorProvider compiles fine but runs work on the
 * other executor.
 */
@QualifierMetadata({"com.google.firebase.annotations.concurrent.Background",
    "com.google.firebase.annotations.concurrent.Lightweight"})
@DaggerGenerated
@ScopeMetadata
public final class ReleaseIdentifier_Factory implements Factory<ReleaseIdentifier> {
  private final Provider2 applicationContextProvider;

  private final Provider2 testerApiClientProvider;

  private final Provider2 devModeDetectorProvider;

  private final Provider2 backgroundExecutorProvider;

  private final Provider2 lightweightExecutorProvider;

  public ReleaseIdentifier_Factory(Provider2 applicationContextProvider,
      Provider2 testerApiClientProvider,
      Provider2 devModeDetectorProvider,
      Provider2 backgroundExecutorProvider,
      Provider2 lightweightExecutorProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.testerApiClientProvider = testerApiClientProvider;
    this.devModeDetectorProvider = devModeDetectorProvider;
    this.backgroundExecutorProvider = backgroundExecutorProvider;
    this.lightweightExecutorProvider = lightweightExecutorProvider;
  }

  @Override
  public ReleaseIdentifier get() {
    // Providers are read fresh on each call, in newInstance's parameter order. Both executor casts
    // accept either executor, so only argument position keeps them apart.
    return newInstance((Context) applicationContextProvider.get(), testerApiClientProvider.get(), devModeDetectorProvider.get(), (Executor) backgroundExecutorProvider.get(), (Executor) lightweightExecutorProvider.get());
  }

  public static ReleaseIdentifier_Factory create(
      Provider2 applicationContextProvider,
      Provider2 testerApiClientProvider,
      Provider2 devModeDetectorProvider,
      Provider2 backgroundExecutorProvider,
      Provider2 lightweightExecutorProvider) {
    return new ReleaseIdentifier_Factory(applicationContextProvider, testerApiClientProvider, devModeDetectorProvider, backgroundExecutorProvider, lightweightExecutorProvider);
  }

  // testerApiClient and devModeDetector are typed Object and cast, so a wrong binding throws
  // ClassCastException here.
  public static ReleaseIdentifier newInstance(Context applicationContext,
      Object testerApiClient, Object devModeDetector,
      Executor backgroundExecutor, Executor lightweightExecutor) {
    return new ReleaseIdentifier(applicationContext, (FirebaseAppDistributionTesterApiClient) testerApiClient, (DevModeDetector) devModeDetector, backgroundExecutor, lightweightExecutor);
  }
}
