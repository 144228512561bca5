// Stands in for the Dagger-generated factory of the SDK's FirebaseAppDistributionTesterApiClient.
package com.google.firebase.appdistribution.impl;

import com.google.firebase.FirebaseOptions;
import com.google.firebase.installations.FirebaseInstallationsApi;
import dagger.internal.Factory;
import java.util.concurrent.Executor;
import javax.inject.Provider;

final class FirebaseAppDistributionTesterApiClient_Factory {
  static Factory<FirebaseAppDistributionTesterApiClient> create(
      Provider<FirebaseOptions> firebaseOptionsProvider,
      Provider<com.google.firebase.inject.Provider<FirebaseInstallationsApi>> fisProvider,
      Provider<TesterApiHttpClient> testerApiHttpClientProvider,
      Provider<? extends Executor> blockingExecutorProvider) {
    // The stub client keeps only the HTTP client; the SDK's also uses installations auth.
    return () -> new FirebaseAppDistributionTesterApiClient(firebaseOptionsProvider.get(), fisProvider.get(), testerApiHttpClientProvider.get(), blockingExecutorProvider.get());
  }
}
