// Stands in for the App Distribution SDK's main implementation; its sign-in, release checks and
// updates are not rebuilt here.
package com.google.firebase.appdistribution.impl;

import android.content.Context;
import com.google.firebase.appdistribution.FirebaseAppDistribution;
import java.util.concurrent.Executor;

class FirebaseAppDistributionImpl implements FirebaseAppDistribution {
  final Context applicationContext;
  final TesterSignInManager testerSignInManager;
  final NewReleaseFetcher newReleaseFetcher;
  final ApkUpdater apkUpdater;
  final AabUpdater aabUpdater;
  final SignInStorage signInStorage;
  final FirebaseAppDistributionLifecycleNotifier lifecycleNotifier;
  final ReleaseIdentifier releaseIdentifier;
  final ScreenshotTaker screenshotTaker;
  final FirebaseAppDistributionNotificationsManager notificationsManager;
  final Executor lightweightExecutor;
  final Executor uiThreadExecutor;

  FirebaseAppDistributionImpl(Context applicationContext, TesterSignInManager testerSignInManager,
      NewReleaseFetcher newReleaseFetcher, ApkUpdater apkUpdater, AabUpdater aabUpdater,
      SignInStorage signInStorage, FirebaseAppDistributionLifecycleNotifier lifecycleNotifier,
      ReleaseIdentifier releaseIdentifier, ScreenshotTaker screenshotTaker,
      FirebaseAppDistributionNotificationsManager notificationsManager,
      Executor lightweightExecutor, Executor uiThreadExecutor) {
    this.applicationContext = applicationContext;
    this.testerSignInManager = testerSignInManager;
    this.newReleaseFetcher = newReleaseFetcher;
    this.apkUpdater = apkUpdater;
    this.aabUpdater = aabUpdater;
    this.signInStorage = signInStorage;
    this.lifecycleNotifier = lifecycleNotifier;
    this.releaseIdentifier = releaseIdentifier;
    this.screenshotTaker = screenshotTaker;
    this.notificationsManager = notificationsManager;
    this.lightweightExecutor = lightweightExecutor;
    this.uiThreadExecutor = uiThreadExecutor;
  }
}
