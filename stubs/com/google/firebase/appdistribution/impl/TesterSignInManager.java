// Stands in for the App Distribution SDK's tester sign-in manager; sign-in is not rebuilt here.
package com.google.firebase.appdistribution.impl;

import android.content.Context;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import java.util.concurrent.Executor;

class TesterSignInManager {
  final SignInStorage signInStorage;

  /**
   * Only the sign-in storage is kept in this stub; the SDK's sign-in manager keeps all of these
   * for its sign-in flow.
   */
  TesterSignInManager(Context applicationContext, FirebaseOptions firebaseOptions,
      Provider<FirebaseInstallationsApi> firebaseInstallationsApiProvider,
      SignInStorage signInStorage, FirebaseAppDistributionLifecycleNotifier lifecycleNotifier,
      DevModeDetector devModeDetector, Executor lightweightExecutor) {
    this.signInStorage = signInStorage;
  }
}
