// Stands in for the Dagger-generated members injector of the SDK's
// TakeScreenshotAndStartFeedbackActivity.
package com.google.firebase.appdistribution.impl;

final class TakeScreenshotAndStartFeedbackActivity_MembersInjector {
  static void injectFirebaseAppDistribution(TakeScreenshotAndStartFeedbackActivity instance,
      FirebaseAppDistributionImpl firebaseAppDistribution) {
    instance.firebaseAppDistribution = firebaseAppDistribution;
  }
}
