// Stands in for the App Distribution SDK's AAB updater; nothing is downloaded here.
package com.google.firebase.appdistribution.impl;

import java.util.concurrent.Executor;

class AabUpdater {
  AabUpdater(FirebaseAppDistributionLifecycleNotifier lifecycleNotifier,
      HttpsUrlConnectionFactory httpsUrlConnectionFactory, Executor blockingExecutor,
      Executor lightweightExecutor) {}
}
