// Stands in for the App Distribution SDK's activity lifecycle notifier.
package com.google.firebase.appdistribution.impl;

import java.util.concurrent.Executor;

class FirebaseAppDistributionLifecycleNotifier {
  final Executor uiThreadExecutor;

  FirebaseAppDistributionLifecycleNotifier(Executor uiThreadExecutor) {
    this.uiThreadExecutor = uiThreadExecutor;
  }
}
