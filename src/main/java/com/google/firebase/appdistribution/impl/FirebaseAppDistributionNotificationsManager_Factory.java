/*
 * Builds FirebaseAppDistributionNotificationsManager objects for Dagger out of five injected
 * providers. create stores the providers. get reads one value from each provider and passes them
 * to newInstance, which calls the manager's constructor. The providers are untyped, so all type
 * checking happens through casts when a manager is built.
 */
package com.google.firebase.appdistribution.impl;

import javax.inject.Provider;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * These annotations only record the scope and qualifiers for Dagger. get builds a new manager on
 * every call, so this class does not enforce the singleton scope.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({"com.google.firebase.annotations.concurrent.Lightweight", "com.google.firebase.annotations.concurrent.UiThread"})
@DaggerGenerated
public final class FirebaseAppDistributionNotificationsManager_Factory implements Factory<FirebaseAppDistributionNotificationsManager> {
    // The raw Provider type means a value's type is not checked when it is stored, only when it is
    // cast in get or newInstance.
    private final Provider contextProvider;
    private final Provider appIconSourceProvider;
    private final Provider lifecycleNotifierProvider;
    private final Provider scheduledExecutorServiceProvider;
    private final Provider uiThreadExecutorProvider;

    public FirebaseAppDistributionNotificationsManager_Factory(Provider contextProvider, Provider appIconSourceProvider, Provider lifecycleNotifierProvider, Provider scheduledExecutorServiceProvider, Provider uiThreadExecutorProvider) {
        this.contextProvider = contextProvider;
        this.appIconSourceProvider = appIconSourceProvider;
        this.lifecycleNotifierProvider = lifecycleNotifierProvider;
        this.scheduledExecutorServiceProvider = scheduledExecutorServiceProvider;
        this.uiThreadExecutorProvider = uiThreadExecutorProvider;
    }

    @Override
    public FirebaseAppDistributionNotificationsManager get() {
        // Each call asks all five providers for a value, in constructor order. A provider that
        // returns the wrong type throws ClassCastException at its cast.
        return newInstance((Context) this.contextProvider.get(), this.appIconSourceProvider.get(), this.lifecycleNotifierProvider.get(), (ScheduledExecutorService) this.scheduledExecutorServiceProvider.get(), (Executor) this.uiThreadExecutorProvider.get());
    }

    public static FirebaseAppDistributionNotificationsManager_Factory create(Provider contextProvider, Provider appIconSourceProvider, Provider lifecycleNotifierProvider, Provider scheduledExecutorServiceProvider, Provider uiThreadExecutorProvider) {
        return new FirebaseAppDistributionNotificationsManager_Factory(contextProvider, appIconSourceProvider, lifecycleNotifierProvider, scheduledExecutorServiceProvider, uiThreadExecutorProvider);
    }

    // appIconSource and lifecycleNotifier arrive as Object and are cast here. Arguments are
    // positional, so their order must match the manager's constructor.
    public static FirebaseAppDistributionNotificationsManager newInstance(Context context, Object appIconSource, Object lifecycleNotifier, ScheduledExecutorService scheduledExecutorService, Executor executor) {
        return new FirebaseAppDistributionNotificationsManager(context, (AppIconSource) appIconSource, (FirebaseAppDistributionLifecycleNotifier) lifecycleNotifier, scheduledExecutorService, executor);
    }
}
