/*
 * Dagger factory for DevModeDetector: create() returns one shared factory, held by a nested class
 * that is initialized on first access, while get() and newInstance() build a new detector on every
 * call, so consumers never share a detector.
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
public final class DevModeDetector_Factory implements Factory<DevModeDetector> {
  @Override
  public DevModeDetector get() {
    return newInstance();
  }

  public static DevModeDetector_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DevModeDetector newInstance() {
    return new DevModeDetector();
  }

  private static final class InstanceHolder {
    private static final DevModeDetector_Factory INSTANCE = new DevModeDetector_Factory();
  }
}
