// Stands in for the App Distribution SDK's tester sign-in storage; sign-in is not rebuilt here.
package com.google.firebase.appdistribution.impl;

import android.content.Context;
import java.util.concurrent.Executor;

class SignInStorage {
  /**
   * All three arguments are dropped in this stub, unlike the SDK's sign-in storage, which keeps
   * them to read and write the stored state.
   */
  SignInStorage(Context applicationContext, DevModeDetector devModeDetector, Executor backgroundExecutor) {}
}
