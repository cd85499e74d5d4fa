/*
 * Tests the static WordSotaCallNative bridge under Robolectric. It covers locale and device info,
 * the store, mail and share intents, toasts from another thread, notifications, vibration and the
 * review flow. Notification calls wait in a queue until the runtime permission is answered. A
 * grant schedules one alarm per queued item, and after a denial the items are dropped. When an
 * alarm fires, a notification is posted only if the app is not in front. Statics survive between
 * tests, so setUp resets them through reflection and builds a fresh activity. Alarms fire
 * automatically as ShadowLooper moves the main looper's clock.
 */
package com.jalvilio.wordsota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.unity3d.player.UnityPlayerActivity;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalvilio.wordsota") // the shell's System.currentTimeMillis then follows the looper clock, as alarms do
public class WordSotaCallNativeTest {
    private Activity activity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Reflection is used because these fields are private.
        setStatic("mNeedRequestPermission", false);
        setStatic("manager", null);
        WordSotaCallNative.canPostNotification = 0;
        // Without clearing, items queued in an earlier test would be scheduled when this test
        // grants permission.
        WordSotaCallNative.getNotiQueue().clear();
        // With auto-schedule on, ShadowAlarmManager fires each alarm when the main looper's clock
        // passes its trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = WordSotaCallNative.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Answers the pending runtime-permission request as the user would. */
    private void answer(boolean grant) {
        // Idles first, so a permission request that was posted to the main looper has actually
        // been made.
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granted in the application shadow before the callback, so permission checks inside the
        // result handler see the grant.
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // A single result entry, which matches a single requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void deviceAndLocaleInfo() throws Exception {
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        // The language comes back with its lowercase script tag, while getPhoneData reports the
        // bare language.
        assertEquals("zh-hant", WordSotaCallNative.getLocaleLanguage());
        assertEquals("TW", WordSotaCallNative.getLocaleCode());
        // The month name is expected in English, although the default locale is Traditional
        // Chinese at this point.
        assertEquals("November", WordSotaCallNative.getFormatterDate("MMMM", "1700000000000"));
        assertEquals("zh", new JSONObject(WordSotaCallNative.getPhoneData()).getString("language"));
        assertEquals(1, WordSotaCallNative.getSystemStyle());
        assertEquals(1L, WordSotaCallNative.buildNumber());
        // False until POST_NOTIFICATIONS is granted; after the grant it is true.
        assertFalse(WordSotaCallNative.hasNotificationPermission(activity));
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertTrue(WordSotaCallNative.hasNotificationPermission(activity));
    }

    @Test
    public void opensStoreMailAndShareScreens() {
        WordSotaCallNative.openGoogleStore("com.example.game");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", store.getDataString());
        // A null subject arrives as an empty EXTRA_SUBJECT, and the call returns true.
        assertTrue(WordSotaCallNative.actionEmailSendTo("a@example.org", null, "Hi"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("a@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        WordSotaCallNative.shareGameTo();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // The shared link is the app's own store id, not the package opened above.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.jalvilio.wordsolitaire"));
    }

    @Test
    public void toastFromAnotherThreadShows() throws Exception {
        // Called off the main thread; the join and then the idle let the posted toast run on the
        // main looper.
        Thread unity = new Thread(() -> WordSotaCallNative.toast("Well done"));
        unity.start();
        unity.join();
        ShadowLooper.idleMainLooper();
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmFires() {
        WordSotaCallNative.sendNotification("7", "Daily", "Your puzzle is ready", 60f);
        // The grant schedules exactly one alarm, which advancing 61 s, one second past the 60 s
        // delay, then fires.
        answer(true);
        assertEquals(1, alarms().size());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Notification n = posted().get(0);
        assertEquals("Daily", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your puzzle is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the game's activity.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The device's report of the app: its task listed, its process in front or in the background. */
    private void device(boolean inFront) {
        // The process importance decides whether the app counts as in front; the task lists the
        // game's activity on top.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
        process.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    @Test
    public void notificationIsShownOnlyWhileTheGameIsNotInFront() {
        device(true);
        // The alarm fires after 5 s, but nothing is posted while the app is in front.
        WordSotaCallNative.sendNotification("8", "Daily", "Your puzzle is ready", 5f);
        answer(true);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(posted().isEmpty());
        device(false);
        // No second answer is needed, because permission was already granted above.
        WordSotaCallNative.sendNotification("9", "Night", "Sleep well", 5f);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("Night", posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries CATEGORY_LAUNCHER.
        assertTrue(tap.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void delayIsInSeconds() {
        // A 3600 delay means seconds: nothing appears at 3599 s, and one notification appears by
        // 3601 s.
        WordSotaCallNative.SendServicePost("1", "t", "c", 3600);
        answer(true);
        ShadowLooper.idleMainLooper(3599, TimeUnit.SECONDS);
        assertTrue(posted().isEmpty());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, posted().size());
    }

    @Test
    public void itemsSentBeforeTheAnswerWaitForIt() {
        WordSotaCallNative.sendNotification("1", "a", "b", 5f);
        WordSotaCallNative.sendNotification("2", "c", "d", 5f);
        ShadowLooper.idleMainLooper();
        // Idling alone schedules nothing while the permission request is unanswered; the grant
        // then schedules both queued items.
        assertTrue(alarms().isEmpty());
        answer(true);
        assertEquals(2, alarms().size());
    }

    @Test
    public void itemsAfterADenialAreDropped() {
        WordSotaCallNative.sendNotification("1", "a", "b", 5f);
        answer(false);
        // Sent after the denial, and never scheduled or posted, even 10 s later with a 5 s delay.
        WordSotaCallNative.sendNotification("2", "c", "d", 5f);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(alarms().isEmpty());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void cancelRemovesTheScheduledAlarmsItNames() {
        WordSotaCallNative.sendNotification("3", "a", "b", 5f);
        WordSotaCallNative.sendNotification("4", "c", "d", 5f);
        WordSotaCallNative.sendNotification("5", "e", "f", 5f);
        answer(true);
        // The two ids are separated by a slash. Alarms 3 and 4 are removed, so only item 5 fires,
        // titled "e".
        WordSotaCallNative.delectNotification("3/4");
        assertEquals(1, alarms().size());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(1, posted().size());
        assertEquals("e", posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void shakeVibrates() {
        // The second argument becomes the 300 ms duration; the first is not checked here.
        WordSotaCallNative.doShakeAction(128, 300);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void ratingLaunchesTheFlowOnlyAfterASuccessfulRequest() throws Exception {
        List<Activity> launched = new ArrayList<>();
        // This review manager records every launch and otherwise behaves as FakeReviewManager;
        // doRating must launch the flow with the current activity.
        setStatic("manager", new FakeReviewManager(activity) {
            @Override
            public Task<Void> launchReviewFlow(Activity a, ReviewInfo info) {
                launched.add(a);
                return super.launchReviewFlow(a, info);
            }
        });
        WordSotaCallNative.doRating();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(activity), launched);

        // requestReviewFlow fails here, so doRating must not launch anything, and the launch count
        // stays at 1.
        setStatic("manager", new ReviewManager() {
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forException(new IllegalStateException("no store"));
            }

            public Task<Void> launchReviewFlow(Activity a, ReviewInfo info) {
                launched.add(a);
                return Tasks.forResult(null);
            }
        });
        WordSotaCallNative.doRating();
        ShadowLooper.idleMainLooper();
        assertEquals(1, launched.size());
    }
}
