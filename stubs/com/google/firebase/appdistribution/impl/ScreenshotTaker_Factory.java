// Stands in for the Dagger-generated factory of the SDK's ScreenshotTaker.
package com.google.firebase.appdistribution.impl;

import android.content.Context;
import dagger.internal.Factory;
import java.util.concurrent.Executor;
import javax.inject.Provider;

final class ScreenshotTaker_Factory {
  static Factory<ScreenshotTaker> create(Provider<Context> applicationContextProvider,
      Provider<FirebaseAppDistributionLifecycleNotifier> lifecycleNotifierProvider,
      Provider<? extends Executor> backgroundExecutorProvider) {
    // Stub drops all three; the SDK's captures the foreground activity.
    return () -> new ScreenshotTaker(applicationContextProvider.get(), lifecycleNotifierProvider.get(), backgroundExecutorProvider.get());
  }
}
