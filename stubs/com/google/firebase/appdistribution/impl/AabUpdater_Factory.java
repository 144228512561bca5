// Stands in for the Dagger-generated factory of the SDK's AabUpdater.
package com.google.firebase.appdistribution.impl;

import dagger.internal.Factory;
import java.util.concurrent.Executor;
import javax.inject.Provider;

final class AabUpdater_Factory {
  static Factory<AabUpdater> create(
      Provider<FirebaseAppDistributionLifecycleNotifier> lifecycleNotifierProvider,
      Provider<HttpsUrlConnectionFactory> httpsUrlConnectionFactoryProvider,
      Provider<? extends Executor> blockingExecutorProvider,
      Provider<? extends Executor> lightweightExecutorProvider) {
    return () -> new AabUpdater(lifecycleNotifierProvider.get(), httpsUrlConnectionFactoryProvider.get(), blockingExecutorProvider.get(), lightweightExecutorProvider.get());
  }
}
