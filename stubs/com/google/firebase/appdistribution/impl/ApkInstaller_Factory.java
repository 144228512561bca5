// Stands in for the Dagger-generated factory of the SDK's ApkInstaller.
package com.google.firebase.appdistribution.impl;

import dagger.internal.Factory;
import java.util.concurrent.Executor;
import javax.inject.Provider;

final class ApkInstaller_Factory {
  static Factory<ApkInstaller> create(
      Provider<FirebaseAppDistributionLifecycleNotifier> lifecycleNotifierProvider,
      Provider<? extends Executor> lightweightExecutorProvider) {
    return () -> new ApkInstaller(lifecycleNotifierProvider.get(), lightweightExecutorProvider.get());
  }
}
