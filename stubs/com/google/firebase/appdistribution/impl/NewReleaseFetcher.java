// Stands in for the App Distribution SDK's new release fetcher; no network is opened here.
package com.google.firebase.appdistribution.impl;

import android.content.Context;
import java.util.concurrent.Executor;

class NewReleaseFetcher {
  final Context applicationContext;
  final FirebaseAppDistributionTesterApiClient testerApiClient;
  final ReleaseIdentifier releaseIdentifier;
  final DevModeDetector devModeDetector;
  final Executor lightweightExecutor;

  NewReleaseFetcher(Context applicationContext, FirebaseAppDistributionTesterApiClient testerApiClient,
      ReleaseIdentifier releaseIdentifier, DevModeDetector devModeDetector,
      Executor lightweightExecutor) {
    this.applicationContext = applicationContext;
    this.testerApiClient = testerApiClient;
    this.releaseIdentifier = releaseIdentifier;
    this.devModeDetector = devModeDetector;
    this.lightweightExecutor = lightweightExecutor;
  }
}
