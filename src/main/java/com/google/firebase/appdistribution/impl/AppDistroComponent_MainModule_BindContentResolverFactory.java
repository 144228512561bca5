/*
 * Provides the ContentResolver binding: get() takes the application Context from its single
 * provider and passes it to the static bindContentResolver, which delegates to
 * AppDistroComponent.MainModule.bindContentResolver and rejects a null result. No instance is
 * cached, so each get() call asks the module method again.
 */
package com.google.firebase.appdistribution.impl;

import javax.inject.Provider;

import android.content.ContentResolver;
import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppDistroComponent_MainModule_BindContentResolverFactory implements Factory<ContentResolver> {
  private final Provider applicationContextProvider;

  public AppDistroComponent_MainModule_BindContentResolverFactory(
      Provider applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public ContentResolver get() {
    return bindContentResolver((Context) applicationContextProvider.get());
  }

  public static AppDistroComponent_MainModule_BindContentResolverFactory create(
      Provider applicationContextProvider) {
    return new AppDistroComponent_MainModule_BindContentResolverFactory(applicationContextProvider);
  }

  // checkNotNullFromProvides throws NullPointerException if the module method returns null, so
  // injected classes never receive a null ContentResolver.
  public static ContentResolver bindContentResolver(Context applicationContext) {
    return Preconditions.checkNotNullFromProvides(AppDistroComponent.MainModule.bindContentResolver(applicationContext));
  }
}
