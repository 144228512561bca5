// Stands in for the App Distribution SDK's APK installer; nothing is installed here.
package com.google.firebase.appdistribution.impl;

import java.util.concurrent.Executor;

class ApkInstaller {
  /**
   * Both arguments are dropped in this stub, unlike the SDK's installer, which keeps them for the
   * installs it starts.
   */
  ApkInstaller(FirebaseAppDistributionLifecycleNotifier lifecycleNotifier, Executor lightweightExecutor) {}
}
