/*
 * Creates AppIconSource objects, which need no dependencies; get() returns a new one on each call
 * while create() always hands back the one shared factory.
 */
package com.google.firebase.appdistribution.impl;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppIconSource_Factory implements Factory<AppIconSource> {
  @Override
  public AppIconSource get() {
    return newInstance();
  }

  public static AppIconSource_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppIconSource newInstance() {
    return new AppIconSource();
  }

  // The holder class is initialized on the first create() call, so the shared factory is built
  // lazily and published by JVM class initialization without locking.
  private static final class InstanceHolder {
    private static final AppIconSource_Factory INSTANCE = new AppIconSource_Factory();
  }
}
