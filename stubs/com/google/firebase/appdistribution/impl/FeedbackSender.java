// Stands in for the App Distribution SDK's feedback sender; nothing is sent here.
package com.google.firebase.appdistribution.impl;

import android.content.ContentResolver;
import java.util.concurrent.Executor;

class FeedbackSender {
  final ContentResolver contentResolver;
  final FirebaseAppDistributionTesterApiClient testerApiClient;
  final Executor lightweightExecutor;

  FeedbackSender(ContentResolver contentResolver,
      FirebaseAppDistributionTesterApiClient testerApiClient, Executor lightweightExecutor) {
    this.contentResolver = contentResolver;
    this.testerApiClient = testerApiClient;
    this.lightweightExecutor = lightweightExecutor;
  }
}
