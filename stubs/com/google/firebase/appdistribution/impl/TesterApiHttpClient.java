// Stands in for the App Distribution SDK's tester API HTTP client; no network is opened here.
package com.google.firebase.appdistribution.impl;

import android.content.Context;
import com.google.firebase.FirebaseOptions;

class TesterApiHttpClient {
  final Context applicationContext;
  final FirebaseOptions firebaseOptions;
  final HttpsUrlConnectionFactory httpsUrlConnectionFactory;

  TesterApiHttpClient(Context applicationContext, FirebaseOptions firebaseOptions,
      HttpsUrlConnectionFactory httpsUrlConnectionFactory) {
    this.applicationContext = applicationContext;
    this.firebaseOptions = firebaseOptions;
    this.httpsUrlConnectionFactory = httpsUrlConnectionFactory;
  }
}
