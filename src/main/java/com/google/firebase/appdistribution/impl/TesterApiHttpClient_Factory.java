/*
 * Builds TesterApiHttpClient objects for Dagger injection from providers of an application
 * Context, FirebaseOptions and an HTTPS connection factory. The three providers are stored when
 * the factory is built, through the constructor or create. Each get() call asks every provider for
 * its value and passes the results to newInstance, which calls the client constructor.
 */
package com.google.firebase.appdistribution.impl;

import javax.inject.Provider;

import android.content.Context;

import com.google.firebase.FirebaseOptions;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TesterApiHttpClient_Factory implements Factory<TesterApiHttpClient> {
  // Providers are raw Provider values, so their results are cast to the parameter types only when
  // get() runs; a provider of the wrong type fails then with ClassCastException, not at
  // construction.
  private final Provider applicationContextProvider;

  private final Provider firebaseOptionsProvider;

  private final Provider httpsUrlConnectionFactoryProvider;

  public TesterApiHttpClient_Factory(Provider applicationContextProvider,
      Provider firebaseOptionsProvider, Provider httpsUrlConnectionFactoryProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.firebaseOptionsProvider = firebaseOptionsProvider;
    this.httpsUrlConnectionFactoryProvider = httpsUrlConnectionFactoryProvider;
  }

  @Override
  public TesterApiHttpClient get() {
    // The providers are asked in the order context, options, connection factory. The third value
    // stays an Object until newInstance casts it.
    return newInstance((Context) applicationContextProvider.get(), (FirebaseOptions) firebaseOptionsProvider.get(), httpsUrlConnectionFactoryProvider.get());
  }

  public static TesterApiHttpClient_Factory create(Provider applicationContextProvider,
      Provider firebaseOptionsProvider, Provider httpsUrlConnectionFactoryProvider) {
    return new TesterApiHttpClient_Factory(applicationContextProvider, firebaseOptionsProvider, httpsUrlConnectionFactoryProvider);
  }

  // The connection factory parameter is typed Object and cast here, so a value of any other type
  // throws ClassCastException at this call.
  public static TesterApiHttpClient newInstance(Context applicationContext,
      FirebaseOptions firebaseOptions, Object httpsUrlConnectionFactory) {
    return new TesterApiHttpClient(applicationContext, firebaseOptions, (HttpsUrlConnectionFactory) httpsUrlConnectionFactory);
  }
}
