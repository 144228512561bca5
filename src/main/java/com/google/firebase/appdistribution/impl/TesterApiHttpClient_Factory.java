package com.google.firebase.appdistribution.impl;

import inject.Provider2;

import android.content.Context;

import com.google.firebase.FirebaseOptions;
import com.google.firebase.appdistribution.impl.dagger.internal.DaggerGenerated;
import com.google.firebase.appdistribution.impl.dagger.internal.Factory;
import com.google.firebase.appdistribution.impl.dagger.internal.QualifierMetadata;
import com.google.firebase.appdistribution.impl.dagger.internal.ScopeMetadata;

/**
 * Factory that builds a new TesterApiHttpClient on every get() call, pulling each dependency from
 * its provider at that moment; it holds no instance of its own.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TesterApiHttpClient_Factory implements Factory<TesterApiHttpClient> {
  // Providers are raw Provider2 values, so their results are cast to the parameter types only when
  // get() runs; a provider of the wrong type fails then with ClassCastException, not at
  // construction.
  private final Provider2 applicationContextProvider;

  private final Provider2 firebaseOptionsProvider;

  private final Provider2 httpsUrlConnectionFactoryProvider;

  public TesterApiHttpClient_Factory(Provider2 applicationContextProvider,
      Provider2 firebaseOptionsProvider, Provider2 httpsUrlConnectionFactoryProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.firebaseOptionsProvider = firebaseOptionsProvider;
    this.httpsUrlConnectionFactoryProvider = httpsUrlConnectionFactoryProvider;
  }

  @Override
  public TesterApiHttpClient get() {
    return newInstance((Context) applicationContextProvider.get(), (FirebaseOptions) firebaseOptionsProvider.get(), httpsUrlConnectionFactoryProvider.get());
  }

  public static TesterApiHttpClient_Factory create(Provider2 applicationContextProvider,
      Provider2 firebaseOptionsProvider, Provider2 httpsUrlConnectionFactoryProvider) {
    return new TesterApiHttpClient_Factory(applicationContextProvider, firebaseOptionsProvider, httpsUrlConnectionFactoryProvider);
  }

  // The connection factory is taken as Object and cast here, so callers outside this package can
  // pass it without naming HttpsUrlConnectionFactory.
  public static TesterApiHttpClient newInstance(Context applicationContext,
      FirebaseOptions firebaseOptions, Object httpsUrlConnectionFactory) {
    return new TesterApiHttpClient(applicationContext, firebaseOptions, (HttpsUrlConnectionFactory) httpsUrlConnectionFactory);
  }
}
