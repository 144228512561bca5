/*
 * Builds a new FeedbackSender on each get call from a content resolver, a tester API client and an
 * executor qualified as Lightweight, each drawn fresh from its provider. The factory keeps no
 * instance, so every get yields a new sender unless the providers or a caller cache it.
 * newInstance does only the construction, for callers that already hold the parts.
 */
package com.google.firebase.appdistribution.impl;

import javax.inject.Provider;

import android.content.ContentResolver;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;

@ScopeMetadata
@QualifierMetadata("com.google.firebase.annotations.concurrent.Lightweight")
@DaggerGenerated
public final class FeedbackSender_Factory implements Factory<FeedbackSender> {
    private final Provider contentResolverProvider;
    private final Provider testerApiClientProvider;
    private final Provider lightweightExecutorProvider;

    public FeedbackSender_Factory(
            Provider provider,
            Provider provider2,
            Provider provider3) {
        this.contentResolverProvider = provider;
        this.testerApiClientProvider = provider2;
        this.lightweightExecutorProvider = provider3;
    }

    @Override
    public FeedbackSender get() {
        // Arguments reach newInstance, and through it the FeedbackSender constructor, in resolver,
        // client, executor order. The casts throw ClassCastException if a provider returns another
        // type.
        return newInstance((ContentResolver) this.contentResolverProvider.get(), this.testerApiClientProvider.get(), (Executor) this.lightweightExecutorProvider.get());
    }

    public static FeedbackSender_Factory create(
            Provider provider,
            Provider provider2,
            Provider provider3) {
        return new FeedbackSender_Factory(provider, provider2, provider3);
    }

    public static FeedbackSender newInstance(ContentResolver contentResolver, Object firebaseAppDistributionTesterApiClient, Executor executor) {
        return new FeedbackSender(contentResolver, (FirebaseAppDistributionTesterApiClient) firebaseAppDistributionTesterApiClient, executor);
    }
}
