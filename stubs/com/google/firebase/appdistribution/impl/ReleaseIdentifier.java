// Stands in for the App Distribution SDK's release identifier; no network is opened here.
package com.google.firebase.appdistribution.impl;

import android.content.Context;
import java.util.concurrent.Executor;

class ReleaseIdentifier {
  final Context applicationContext;
  final FirebaseAppDistributionTesterApiClient testerApiClient;
  final DevModeDetector devModeDetector;
  final Executor backgroundExecutor;
  final Executor lightweightExecutor;

  ReleaseIdentifier(Context applicationContext, FirebaseAppDistributionTesterApiClient testerApiClient,
      DevModeDetector devModeDetector, Executor backgroundExecutor, Executor lightweightExecutor) {
    this.applicationContext = applicationContext;
    this.testerApiClient = testerApiClient;
    this.devModeDetector = devModeDetector;
    this.backgroundExecutor = backgroundExecutor;
    this.lightweightExecutor = lightweightExecutor;
  }
}
