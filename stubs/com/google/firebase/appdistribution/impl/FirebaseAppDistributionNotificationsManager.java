// Stands in for the App Distribution SDK's notifications manager; no notification is shown here.
package com.google.firebase.appdistribution.impl;

import android.content.Context;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

class FirebaseAppDistributionNotificationsManager {
  final Context context;
  final AppIconSource appIconSource;
  final FirebaseAppDistributionLifecycleNotifier lifecycleNotifier;
  final ScheduledExecutorService lightweightExecutor;
  final Executor uiThreadExecutor;

  FirebaseAppDistributionNotificationsManager(Context context, AppIconSource appIconSource,
      FirebaseAppDistributionLifecycleNotifier lifecycleNotifier,
      ScheduledExecutorService lightweightExecutor, Executor uiThreadExecutor) {
    this.context = context;
    this.appIconSource = appIconSource;
    this.lifecycleNotifier = lifecycleNotifier;
    this.lightweightExecutor = lightweightExecutor;
    this.uiThreadExecutor = uiThreadExecutor;
  }
}
