// Stands in for the Dagger-generated factory of the SDK's TesterSignInManager.
package com.google.firebase.appdistribution.impl;

import android.content.Context;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.installations.FirebaseInstallationsApi;
import dagger.internal.Factory;
import java.util.concurrent.Executor;
import javax.inject.Provider;

final class TesterSignInManager_Factory {
  static Factory<TesterSignInManager> create(Provider<Context> applicationContextProvider,
      Provider<FirebaseOptions> firebaseOptionsProvider,
      Provider<com.google.firebase.inject.Provider<FirebaseInstallationsApi>> fisProvider,
      Provider<SignInStorage> signInStorageProvider,
      Provider<FirebaseAppDistributionLifecycleNotifier> lifecycleNotifierProvider,
      Provider<DevModeDetector> devModeDetectorProvider,
      Provider<? extends Executor> lightweightExecutorProvider) {
    // The stub manager keeps only sign-in storage, dropping options and installations, which the
    // SDK's uses for sign-in.
    return () -> new TesterSignInManager(applicationContextProvider.get(), firebaseOptionsProvider.get(), fisProvider.get(), signInStorageProvider.get(), lifecycleNotifierProvider.get(), devModeDetectorProvider.get(), lightweightExecutorProvider.get());
  }
}
