// Stands in for the App Distribution SDK's tester API client; no network is opened here.
package com.google.firebase.appdistribution.impl;

import com.google.firebase.FirebaseOptions;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import java.util.concurrent.Executor;

class FirebaseAppDistributionTesterApiClient {
  final TesterApiHttpClient testerApiHttpClient;

  /**
   * Only the HTTP client is kept in this stub; the SDK's client also keeps the options, the
   * installations provider and the executor for its requests.
   */
  FirebaseAppDistributionTesterApiClient(FirebaseOptions firebaseOptions,
      Provider<FirebaseInstallationsApi> firebaseInstallationsApiProvider,
      TesterApiHttpClient testerApiHttpClient, Executor blockingExecutor) {
    this.testerApiHttpClient = testerApiHttpClient;
  }
}
