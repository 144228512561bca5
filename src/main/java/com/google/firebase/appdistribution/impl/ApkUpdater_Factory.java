/*
 * Supplies ApkUpdater objects to a Dagger component from seven providers: the constructor stores
 * them, and each get() pulls one value from every provider and passes them to newInstance, which
 * casts the untyped arguments and calls the ApkUpdater constructor. The scope metadata marks
 * ApkUpdater as a singleton, but this class keeps no instance itself, so any sharing depends on
 * whoever wraps the factory. The providers are raw, so a type mismatch shows up only as a
 * ClassCastException when get() runs.
 */
package com.google.firebase.appdistribution.impl;

import javax.inject.Provider;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({
    "com.google.firebase.annotations.concurrent.Blocking",
    "com.google.firebase.annotations.concurrent.Lightweight"
})
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ApkUpdater_Factory implements Factory<ApkUpdater> {
  private final Provider contextProvider;

  private final Provider apkInstallerProvider;

  private final Provider appDistributionNotificationsManagerProvider;

  private final Provider httpsUrlConnectionFactoryProvider;

  private final Provider lifeCycleNotifierProvider;

  // Supplies the Blocking-qualified executor, which is passed sixth to ApkUpdater; it has the same
  // Executor type as the lightweight one, so swapping the two here or in create() would still
  // compile but run work on the wrong executor.
  private final Provider blockingExecutorProvider;

  private final Provider lightweightExecutorProvider;

  public ApkUpdater_Factory(Provider contextProvider,
      Provider apkInstallerProvider,
      Provider appDistributionNotificationsManagerProvider,
      Provider httpsUrlConnectionFactoryProvider,
      Provider lifeCycleNotifierProvider,
      Provider blockingExecutorProvider,
      Provider lightweightExecutorProvider) {
    this.contextProvider = contextProvider;
    this.apkInstallerProvider = apkInstallerProvider;
    this.appDistributionNotificationsManagerProvider = appDistributionNotificationsManagerProvider;
    this.httpsUrlConnectionFactoryProvider = httpsUrlConnectionFactoryProvider;
    this.lifeCycleNotifierProvider = lifeCycleNotifierProvider;
    this.blockingExecutorProvider = blockingExecutorProvider;
    this.lightweightExecutorProvider = lightweightExecutorProvider;
  }

  // Reads each provider once per call, in constructor-argument order, so every call builds a new
  // ApkUpdater.
  @Override
  public ApkUpdater get() {
    return newInstance((Context) contextProvider.get(), apkInstallerProvider.get(), appDistributionNotificationsManagerProvider.get(), httpsUrlConnectionFactoryProvider.get(), lifeCycleNotifierProvider.get(), (Executor) blockingExecutorProvider.get(), (Executor) lightweightExecutorProvider.get());
  }

  public static ApkUpdater_Factory create(Provider contextProvider,
      Provider apkInstallerProvider,
      Provider appDistributionNotificationsManagerProvider,
      Provider httpsUrlConnectionFactoryProvider,
      Provider lifeCycleNotifierProvider,
      Provider blockingExecutorProvider,
      Provider lightweightExecutorProvider) {
    return new ApkUpdater_Factory(contextProvider, apkInstallerProvider, appDistributionNotificationsManagerProvider, httpsUrlConnectionFactoryProvider, lifeCycleNotifierProvider, blockingExecutorProvider, lightweightExecutorProvider);
  }

  // Collaborators arrive as Object and are cast here, so an argument of the wrong class fails with
  // ClassCastException at runtime rather than at compile time.
  public static ApkUpdater newInstance(Context context,
      Object apkInstaller,
      Object appDistributionNotificationsManager,
      Object httpsUrlConnectionFactory,
      Object lifeCycleNotifier, Executor blockingExecutor,
      Executor lightweightExecutor) {
    return new ApkUpdater(context, (ApkInstaller) apkInstaller, (FirebaseAppDistributionNotificationsManager) appDistributionNotificationsManager, (HttpsUrlConnectionFactory) httpsUrlConnectionFactory, (FirebaseAppDistributionLifecycleNotifier) lifeCycleNotifier, blockingExecutor, lightweightExecutor);
  }
}
