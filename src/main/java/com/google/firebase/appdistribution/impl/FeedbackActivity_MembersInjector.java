/*
 * Fills three fields of a FeedbackActivity from providers held at construction: the feedback
 * sender, then an executor qualified as Blocking, then one qualified as UiThread. injectMembers
 * calls get on each provider once per activity and hands the value to a static setter, which
 * writes straight into the activity's field, so each field must be reachable from this package.
 * The static setters can also be called on their own to set a single field.
 */
package com.google.firebase.appdistribution.impl;

import javax.inject.Provider;

import com.google.firebase.annotations.concurrent.Blocking;
import com.google.firebase.annotations.concurrent.UiThread;
import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import java.util.concurrent.Executor;

@QualifierMetadata({"com.google.firebase.annotations.concurrent.Blocking", "com.google.firebase.annotations.concurrent.UiThread"})
@DaggerGenerated
public final class FeedbackActivity_MembersInjector implements MembersInjector<FeedbackActivity> {
    private final Provider feedbackSenderProvider;
    private final Provider blockingExecutorProvider;
    private final Provider uiThreadExecutorProvider;

    public FeedbackActivity_MembersInjector(
            Provider feedbackSenderProvider,
            Provider blockingExecutorProvider,
            Provider uiThreadExecutorProvider) {
        this.feedbackSenderProvider = feedbackSenderProvider;
        this.blockingExecutorProvider = blockingExecutorProvider;
        this.uiThreadExecutorProvider = uiThreadExecutorProvider;
    }

    @Override
    public void injectMembers(FeedbackActivity feedbackActivity) {
        // The raw providers return Object, so the casts here and in injectFeedbackSender settle
        // the types at run time; a provider of the wrong type throws ClassCastException during
        // injection.
        injectFeedbackSender(feedbackActivity, this.feedbackSenderProvider.get());
        injectBlockingExecutor(feedbackActivity, (Executor) this.blockingExecutorProvider.get());
        injectUiThreadExecutor(feedbackActivity, (Executor) this.uiThreadExecutorProvider.get());
    }

    // Takes the providers in the constructor's order: sender, blocking executor, UI-thread
    // executor. Swapping the two executors would still compile but would give the activity the
    // wrong threads.
    public static MembersInjector<FeedbackActivity> create(
            Provider provider,
            Provider provider2,
            Provider provider3) {
        return new FeedbackActivity_MembersInjector(provider, provider2, provider3);
    }

    @InjectedFieldSignature("com.google.firebase.appdistribution.impl.FeedbackActivity.feedbackSender")
    public static void injectFeedbackSender(FeedbackActivity feedbackActivity, Object feedbackSender) {
        feedbackActivity.feedbackSender = (FeedbackSender) feedbackSender;
    }

    @InjectedFieldSignature("com.google.firebase.appdistribution.impl.FeedbackActivity.blockingExecutor")
    @Blocking
    public static void injectBlockingExecutor(FeedbackActivity feedbackActivity, Executor executor) {
        feedbackActivity.blockingExecutor = executor;
    }

    @InjectedFieldSignature("com.google.firebase.appdistribution.impl.FeedbackActivity.uiThreadExecutor")
    @UiThread
    public static void injectUiThreadExecutor(FeedbackActivity feedbackActivity, Executor executor) {
        feedbackActivity.uiThreadExecutor = executor;
    }
}
