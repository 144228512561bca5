package com.google.firebase.appdistribution.impl;

import injection.Provider2;

import android.content.Context;

import com.google.firebase.appdistribution.impl.dagger.internal.DaggerGenerated;
import com.google.firebase.appdistribution.impl.dagger.internal.Factory;
import com.google.firebase.appdistribution.impl.dagger.internal.QualifierMetadata;
import com.google.firebase.appdistribution.impl.dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({"com.google.firebase.annotations.concurrent.Lightweight", "com.google.firebase.annotations.concurrent.UiThread"})
@DaggerGenerated
public final class FirebaseAppDistributionNotificationsManager_Factory implements Factory<FirebaseAppDistributionNotificationsManager> {
    private final Provider2 contextProvider;
    private final Provider2 appIconSourceProvider;
    private final Provider2 lifecycleNotifierProvider;
    private final Provider2 scheduledExecutorServiceProvider;
    private final Provider2 uiThreadExecutorProvider;

    // Argument order must match create() and the constructor call in newInstance(), since all five
    // providers share one raw type and a swap would still compile.
    public FirebaseAppDistributionNotificationsManager_Factory(Provider2 contextProvider, Provider2 appIconSourceProvider, Provider2 lifecycleNotifierProvider, Provider2 scheduledExecutorServiceProvider, Provider2 uiThreadExecutorProvider) {
        this.contextProvider = contextProvider;
        this.appIconSourceProvider = appIconSourceProvider;
        this.lifecycleNotifierProvider = lifecycleNotifierProvider;
        this.scheduledExecutorServiceProvider = scheduledExecutorServiceProvider;
        this.uiThreadExecutorProvider = uiThreadExecutorProvider;
    }

    @Override
    public FirebaseAppDistributionNotificationsManager get() {
        // Providers are raw, so each value is cast to the constructor's type here; a provider
        // bound to the wrong type fails with ClassCastException at get() time, not at graph build
        // time.
        return newInstance((Context) this.contextProvider.get(), this.appIconSourceProvider.get(), this.lifecycleNotifierProvider.get(), (ScheduledExecutorService) this.scheduledExecutorServiceProvider.get(), (Executor) this.uiThreadExecutorProvider.get());
    }

    public static FirebaseAppDistributionNotificationsManager_Factory create(Provider2 contextProvider, Provider2 appIconSourceProvider, Provider2 lifecycleNotifierProvider, Provider2 scheduledExecutorServiceProvider, Provider2 uiThreadExecutorProvider) {
        return new FirebaseAppDistributionNotificationsManager_Factory(contextProvider, appIconSourceProvider, lifecycleNotifierProvider, scheduledExecutorServiceProvider, uiThreadExecutorProvider);
    }

    // Both the icon source and the lifecycle notifier arrive as Object and are cast here, which
    // lets callers that cannot see those types still build the manager.
    public static FirebaseAppDistributionNotificationsManager newInstance(Context context, Object appIconSource, Object lifecycleNotifier, ScheduledExecutorService scheduledExecutorService, Executor executor) {
        return new FirebaseAppDistributionNotificationsManager(context, (AppIconSource) appIconSource, (FirebaseAppDistributionLifecycleNotifier) lifecycleNotifier, scheduledExecutorService, executor);
    }
}
