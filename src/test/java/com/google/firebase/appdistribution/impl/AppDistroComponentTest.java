/*
 * Builds the generated Dagger component from fixed inputs and checks how it wires App
 * Distribution. The component and injected activities share scoped objects, get the given
 * executors and context, and get new instances of the unscoped objects. The last test calls each
 * generated factory and members injector by hand with InstanceFactory-wrapped instances, and
 * checks that each constructor parameter reaches the matching field. Each executor is a distinct
 * object, so assertSame can tell which one was passed where. The inline UI executor runs work on
 * the calling thread.
 */
package com.google.firebase.appdistribution.impl;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.installations.FirebaseInstallationsApi;
import dagger.internal.InstanceFactory;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDistroComponentTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final FirebaseOptions options = new FirebaseOptions.Builder()
      .setApplicationId("1:123:android:abc").setApiKey("key").setProjectId("project").build();
  /**
   * This provider yields no installations instance, because wiring is only checked and no call
   * reaches it.
   */
  private final com.google.firebase.inject.Provider<FirebaseInstallationsApi> fis = () -> null;
  private final ScheduledExecutorService background = new ScheduledThreadPoolExecutor(1);
  private final ScheduledExecutorService blocking = new ScheduledThreadPoolExecutor(1);
  private final ScheduledExecutorService lightweight = new ScheduledThreadPoolExecutor(1);
  private final Executor uiThread = Runnable::run;

  /**
   * Sets every input except the UI thread executor, so each test decides whether the build has
   * that input.
   */
  private AppDistroComponent.Builder builder() {
    // FirebaseApp refuses a second app with a name already in use, so each call uses a fresh name
    // taken from the clock.
    FirebaseApp app = FirebaseApp.initializeApp(context, options, "app" + System.nanoTime());
    return DaggerAppDistroComponent.builder().setApplicationContext(context).setOptions(options)
        .setApp(app).setFis(fis).setBackgroundExecutor(background).setBlockingExecutor(blocking)
        .setLightweightExecutor(lightweight);
  }

  @Test
  public void builtComponentGivesOneWiredAppDistribution() {
    AppDistroComponent component = builder().setUiThreadExecutor(uiThread).build();

    FirebaseAppDistributionImpl impl = (FirebaseAppDistributionImpl) component.getAppDistribution();
    // Repeated getters give the same object, so the implementation and the lifecycle notifier are
    // single per component.
    assertSame(impl, component.getAppDistribution());
    FirebaseAppDistributionLifecycleNotifier notifier = component.getLifecycleNotifier();
    assertSame(notifier, component.getLifecycleNotifier());
    assertSame(uiThread, notifier.uiThreadExecutor);
    assertSame(notifier, impl.lifecycleNotifier);
    assertSame(notifier, impl.apkUpdater.lifecycleNotifier);
    assertSame(impl.signInStorage, impl.testerSignInManager.signInStorage);
    assertSame(impl.notificationsManager, impl.apkUpdater.notificationsManager);
    assertSame(lightweight, impl.lightweightExecutor);
    assertSame(uiThread, impl.uiThreadExecutor);
    assertSame(blocking, impl.apkUpdater.blockingExecutor);
    assertSame(lightweight, impl.apkUpdater.lightweightExecutor);
    assertSame(background, impl.releaseIdentifier.backgroundExecutor);
    // The two tester API clients are different objects, so that client is created anew for each
    // object that needs it.
    assertNotSame(impl.releaseIdentifier.testerApiClient, impl.newReleaseFetcher.testerApiClient);
  }

  @Test
  public void buildFailsWithoutEveryInput() {
    // Leaving out the UI thread executor fails the build, and the message names the missing
    // executor.
    IllegalStateException missing = assertThrows(IllegalStateException.class, () -> builder().build());
    assertTrue(missing.getMessage(), missing.getMessage().contains("Executor"));
    // The builder's setter refuses null right away, before build is called.
    assertThrows(NullPointerException.class, () -> builder().setUiThreadExecutor(null));
  }

  @Test
  public void injectFillsTheFeedbackActivities() {
    AppDistroComponent component = builder().setUiThreadExecutor(uiThread).build();

    FeedbackActivity feedback = new FeedbackActivity();
    // Injection fills the activity's fields with the component's context resolver and executors.
    component.inject(feedback);
    assertSame(context.getContentResolver(), feedback.feedbackSender.contentResolver);
    assertSame(lightweight, feedback.feedbackSender.lightweightExecutor);
    assertSame(blocking, feedback.blockingExecutor);
    assertSame(uiThread, feedback.uiThreadExecutor);
    FeedbackSender first = feedback.feedbackSender;
    component.inject(feedback);
    // A second injection replaces the sender with a new one, so each injection creates its own
    // sender.
    assertNotSame(first, feedback.feedbackSender);

    TakeScreenshotAndStartFeedbackActivity screenshot = new TakeScreenshotAndStartFeedbackActivity();
    component.inject(screenshot);
    // The screenshot activity gets the same implementation object the component hands out.
    assertSame(component.getAppDistribution(), screenshot.firebaseAppDistribution);
  }

  @Test
  public void eachFactoryBuildsItsObjectFromItsProviders() {
    FirebaseAppDistributionLifecycleNotifier notifier = new FirebaseAppDistributionLifecycleNotifier(uiThread);
    HttpsUrlConnectionFactory connections = new HttpsUrlConnectionFactory();
    TesterApiHttpClient http = new TesterApiHttpClient(context, options, connections);
    FirebaseAppDistributionTesterApiClient api =
        new FirebaseAppDistributionTesterApiClient(options, fis, http, blocking);
    DevModeDetector devMode = new DevModeDetector();
    AppIconSource icons = new AppIconSource();

    TesterApiHttpClient_Factory httpFactory = TesterApiHttpClient_Factory.create(
        InstanceFactory.create(context), InstanceFactory.create(options), InstanceFactory.create(connections));
    assertSame(connections, httpFactory.get().httpsUrlConnectionFactory);
    // Each get on the factory constructs a new client.
    assertNotSame(httpFactory.get(), httpFactory.get());

    assertSame(uiThread, FirebaseAppDistributionLifecycleNotifier_Factory
        .create(InstanceFactory.create(uiThread)).get().uiThreadExecutor);

    // The dev-mode factory takes no providers and builds its detector itself.
    ReleaseIdentifier identifier = ReleaseIdentifier_Factory.create(InstanceFactory.create(context),
        InstanceFactory.create(api), DevModeDetector_Factory.create(), InstanceFactory.create(background),
        InstanceFactory.create(lightweight)).get();
    assertSame(api, identifier.testerApiClient);
    assertSame(background, identifier.backgroundExecutor);
    assertSame(lightweight, identifier.lightweightExecutor);

    NewReleaseFetcher fetcher = NewReleaseFetcher_Factory.create(InstanceFactory.create(context),
        InstanceFactory.create(api), InstanceFactory.create(identifier), InstanceFactory.create(devMode),
        InstanceFactory.create(lightweight)).get();
    assertSame(identifier, fetcher.releaseIdentifier);
    assertSame(devMode, fetcher.devModeDetector);
    assertSame(lightweight, fetcher.lightweightExecutor);

    FirebaseAppDistributionNotificationsManager notifications =
        FirebaseAppDistributionNotificationsManager_Factory.create(InstanceFactory.create(context),
            InstanceFactory.create(icons), InstanceFactory.create(notifier),
            InstanceFactory.create(lightweight), InstanceFactory.create(uiThread)).get();
    assertSame(icons, notifications.appIconSource);
    assertSame(notifier, notifications.lifecycleNotifier);
    assertSame(lightweight, notifications.lightweightExecutor);
    assertSame(uiThread, notifications.uiThreadExecutor);

    ApkInstaller installer = new ApkInstaller(notifier, lightweight);
    ApkUpdater updater = ApkUpdater_Factory.create(InstanceFactory.create(context),
        InstanceFactory.create(installer), InstanceFactory.create(notifications),
        InstanceFactory.create(connections), InstanceFactory.create(notifier),
        InstanceFactory.create(blocking), InstanceFactory.create(lightweight)).get();
    assertSame(installer, updater.apkInstaller);
    assertSame(notifications, updater.notificationsManager);
    assertSame(blocking, updater.blockingExecutor);
    assertSame(lightweight, updater.lightweightExecutor);

    FeedbackSender sender = FeedbackSender_Factory.create(
        AppDistroComponent_MainModule_BindContentResolverFactory.create(InstanceFactory.create(context)),
        InstanceFactory.create(api), InstanceFactory.create(lightweight)).get();
    assertSame(context.getContentResolver(), sender.contentResolver);
    assertSame(api, sender.testerApiClient);

    // The sign-in manager, AAB updater and screenshot taker are built directly with their
    // constructors and only passed into the implementation factory.
    TesterSignInManager signIn = new TesterSignInManager(context, options, fis,
        new SignInStorage(context, devMode, background), notifier, devMode, lightweight);
    AabUpdater aab = new AabUpdater(notifier, connections, blocking, lightweight);
    ScreenshotTaker screenshots = new ScreenshotTaker(context, notifier, background);
    FirebaseAppDistributionImpl impl = FirebaseAppDistributionImpl_Factory.create(
        InstanceFactory.create(context), InstanceFactory.create(signIn), InstanceFactory.create(fetcher),
        InstanceFactory.create(updater), InstanceFactory.create(aab),
        InstanceFactory.create(signIn.signInStorage), InstanceFactory.create(notifier),
        InstanceFactory.create(identifier), InstanceFactory.create(screenshots),
        InstanceFactory.create(notifications), InstanceFactory.create(lightweight),
        InstanceFactory.create(uiThread)).get();
    assertSame(signIn, impl.testerSignInManager);
    assertSame(fetcher, impl.newReleaseFetcher);
    assertSame(updater, impl.apkUpdater);
    assertSame(aab, impl.aabUpdater);
    assertSame(signIn.signInStorage, impl.signInStorage);
    assertSame(identifier, impl.releaseIdentifier);
    assertSame(screenshots, impl.screenshotTaker);
    assertSame(notifications, impl.notificationsManager);
    assertSame(lightweight, impl.lightweightExecutor);
    assertSame(uiThread, impl.uiThreadExecutor);

    FeedbackActivity feedback = new FeedbackActivity();
    // The members injector sets the activity's three fields from their providers without a
    // component.
    FeedbackActivity_MembersInjector.create(InstanceFactory.create(sender),
        InstanceFactory.create(blocking), InstanceFactory.create(uiThread)).injectMembers(feedback);
    assertSame(sender, feedback.feedbackSender);
    assertSame(blocking, feedback.blockingExecutor);
    assertSame(uiThread, feedback.uiThreadExecutor);
  }
}
