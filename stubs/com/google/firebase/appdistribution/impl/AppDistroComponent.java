// Stands in for the App Distribution SDK's Dagger component interface, with its builder and main
// module.
package com.google.firebase.appdistribution.impl;

import android.content.ContentResolver;
import android.content.Context;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.appdistribution.FirebaseAppDistribution;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

interface AppDistroComponent {
  FirebaseAppDistribution getAppDistribution();

  FirebaseAppDistributionLifecycleNotifier getLifecycleNotifier();

  void inject(TakeScreenshotAndStartFeedbackActivity activity);

  void inject(FeedbackActivity activity);

  interface Builder {
    Builder setApplicationContext(Context applicationContext);

    Builder setOptions(FirebaseOptions options);

    Builder setApp(FirebaseApp app);

    Builder setFis(Provider<FirebaseInstallationsApi> fis);

    Builder setBackgroundExecutor(ScheduledExecutorService backgroundExecutor);

    Builder setBlockingExecutor(ScheduledExecutorService blockingExecutor);

    Builder setLightweightExecutor(ScheduledExecutorService lightweightExecutor);

    Builder setUiThreadExecutor(Executor uiThreadExecutor);

    AppDistroComponent build();
  }

  final class MainModule {
    static ContentResolver bindContentResolver(Context applicationContext) {
      return applicationContext.getContentResolver();
    }
  }
}
