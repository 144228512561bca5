// Stands in for the Dagger-generated factory of the SDK's SignInStorage.
package com.google.firebase.appdistribution.impl;

import android.content.Context;
import dagger.internal.Factory;
import java.util.concurrent.Executor;
import javax.inject.Provider;

final class SignInStorage_Factory {
  static Factory<SignInStorage> create(Provider<Context> applicationContextProvider,
      Provider<DevModeDetector> devModeDetectorProvider,
      Provider<? extends Executor> backgroundExecutorProvider) {
    // Stub storage drops these; the SDK's stores via context.
    return () -> new SignInStorage(applicationContextProvider.get(), devModeDetectorProvider.get(), backgroundExecutorProvider.get());
  }
}
