// Stands in for the App Distribution SDK's screenshot-then-feedback screen: only the field its
// injector fills.
package com.google.firebase.appdistribution.impl;

import android.app.Activity;

public class TakeScreenshotAndStartFeedbackActivity extends Activity {
  FirebaseAppDistributionImpl firebaseAppDistribution;
}
