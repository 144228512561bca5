package com.google.firebase.appdistribution.impl;

import inject.Provider2;

import com.google.firebase.appdistribution.impl.dagger.internal.DaggerGenerated;
import com.google.firebase.appdistribution.impl.dagger.internal.Factory;
import com.google.firebase.appdistribution.impl.dagger.internal.QualifierMetadata;
import com.google.firebase.appdistribution.impl.dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;

/**
 * Singleton scope is metadata only; caching a single instance is left to the component that holds
 * this factory.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("com.google.firebase.annotations.concurrent.UiThread")
@DaggerGenerated
public final class FirebaseAppDistributionLifecycleNotifier_Factory implements Factory<FirebaseAppDistributionLifecycleNotifier> {
  /**
   * Provider for the UiThread-qualified Executor; an unqualified Executor binding must not be
   * passed here.
   */
  private final Provider2 uiThreadExecutorProvider;

  public FirebaseAppDistributionLifecycleNotifier_Factory(
      Provider2 uiThreadExecutorProvider) {
    this.uiThreadExecutorProvider = uiThreadExecutorProvider;
  }

  @Override
  public FirebaseAppDistributionLifecycleNotifier get() {
    // Each call builds a new notifier, so one shared instance relies on the scoped wrapper around
    // this factory.
    return newInstance((Executor) uiThreadExecutorProvider.get());
  }

  public static FirebaseAppDistributionLifecycleNotifier_Factory create(
      Provider2 uiThreadExecutorProvider) {
    return new FirebaseAppDistributionLifecycleNotifier_Factory(uiThreadExecutorProvider);
  }

  public static FirebaseAppDistributionLifecycleNotifier newInstance(
      Executor uiThreadExecutor) {
    return new FirebaseAppDistributionLifecycleNotifier(uiThreadExecutor);
  }
}
