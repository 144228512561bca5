/*
 * Builds FirebaseAppDistributionLifecycleNotifier objects from one provider of the
 * UiThread-qualified Executor. get() fetches the executor, casts it from the raw provider's
 * Object, and passes it to newInstance(), which calls the constructor. No result is cached, so
 * each get() creates a new notifier.
 */
package com.google.firebase.appdistribution.impl;

import javax.inject.Provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("com.google.firebase.annotations.concurrent.UiThread")
@DaggerGenerated
public final class FirebaseAppDistributionLifecycleNotifier_Factory implements Factory<FirebaseAppDistributionLifecycleNotifier> {
  private final Provider uiThreadExecutorProvider;

  public FirebaseAppDistributionLifecycleNotifier_Factory(
      Provider uiThreadExecutorProvider) {
    this.uiThreadExecutorProvider = uiThreadExecutorProvider;
  }

  @Override
  public FirebaseAppDistributionLifecycleNotifier get() {
    // A provider that returns something other than an Executor fails here with ClassCastException.
    return newInstance((Executor) uiThreadExecutorProvider.get());
  }

  public static FirebaseAppDistributionLifecycleNotifier_Factory create(
      Provider uiThreadExecutorProvider) {
    return new FirebaseAppDistributionLifecycleNotifier_Factory(uiThreadExecutorProvider);
  }

  public static FirebaseAppDistributionLifecycleNotifier newInstance(
      Executor uiThreadExecutor) {
    return new FirebaseAppDistributionLifecycleNotifier(uiThreadExecutor);
  }
}
