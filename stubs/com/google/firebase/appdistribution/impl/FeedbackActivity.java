// Stands in for the App Distribution SDK's feedback screen: only the fields its injector fills.
package com.google.firebase.appdistribution.impl;

import android.app.Activity;
import java.util.concurrent.Executor;

public class FeedbackActivity extends Activity {
  FeedbackSender feedbackSender;
  Executor blockingExecutor;
  Executor uiThreadExecutor;
}
