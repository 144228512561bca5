// Stands in for the App Distribution SDK's screenshot taker; no screenshot is taken here.
package com.google.firebase.appdistribution.impl;

import android.content.Context;
import java.util.concurrent.Executor;

class ScreenshotTaker {
  /**
   * All three arguments are dropped in this stub, unlike the SDK's screenshot taker, which keeps
   * them to take its screenshots.
   */
  ScreenshotTaker(Context applicationContext, FirebaseAppDistributionLifecycleNotifier lifecycleNotifier,
      Executor backgroundExecutor) {}
}
