/*
 * Static bridge methods that the Unity side calls for device data, locale and date formatting,
 * store, mail and share intents, vibration, in-app review and local notifications. Each one acts
 * through UnityPlayerActivity.currentActivity, which must be set before any call. Notifications go
 * from sendNotification through SendServicePost. Its first call queues the item and asks for the
 * notification permission; the permission callback sets canPostNotification and, if the permission
 * is granted, drains mNotiQueue through postNotification into SendNotificationInternal.
 * SendNotificationInternal schedules an AlarmManager broadcast to WordSotaReceiver keyed by the
 * numeric id, and delectPosertService rebuilds matching PendingIntents to cancel them.
 */
package com.jalvilio.wordsota;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.hjq.permissions.permission.base.IPermission;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayerActivity;

import permissionlist.PermissionList;
import permissionrequest.PermissionCallback;
import permissionrequest.PermissionRequest;
import toast.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class  WordSotaCallNative {
    /**
     * Created lazily on the first doRating call and reused by every later call.
     */
    private static ReviewManager manager;
    /**
     * Holds the last ReviewInfo obtained by doRating, which is passed straight to
     * launchReviewFlow.
     */
    private static ReviewInfo reviewInfo;
    private static final String PERMISSION_POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    /**
     * Set true on the first SendServicePost call, so the permission request is made at most once
     * per process; nothing resets it.
     */
    private static boolean mNeedRequestPermission = false;
    /**
     * Permission state shared with the permission callback: 0 while the answer is pending, 1 once
     * granted, 2 once denied.
     */
    public static int canPostNotification = 0;
    /**
     * Holds notifications requested before the permission answer arrives; the callback schedules
     * and clears them only on a grant, and otherwise the items stay here.
     */
    private static List<NotiItem> mNotiQueue = new ArrayList();

    /**
     * Parameters of one notification, kept until the permission answer arrives.
     */
    public static class NotiItem {
        public String content;
        public double delaySecond;
        public String idValue;
        public String title;
    }

    /**
     * Used by the permission callback to schedule queued items without going back through the
     * state checks in SendServicePost.
     */
    static void postNotification(String idValue, String title, String content, double delaySecond) {
        SendNotificationInternal(idValue, title, content, delaySecond);
    }

    /**
     * Returns the live list rather than a copy, so the callback's clear() empties mNotiQueue
     * itself.
     */
    static List getNotiQueue() {
        return mNotiQueue;
    }

    public static void toast(String str) {
        ToastHelper.show(str);
    }

    /**
     * Builds JSON with the default locale's language and country and the device model, which is
     * written under both model keys; a device set to German in Germany gives language de and
     * countryCode DE. Returns an empty string if JSONObject throws JSONException.
     */
    public static String getPhoneData() {
        UnityPlayerActivity.currentActivity.getSharedPreferences("data", 0);
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("language", Locale.getDefault().getLanguage());
            jSONObject.put("countryCode", Locale.getDefault().getCountry());
            jSONObject.put("model", Build.MODEL);
            jSONObject.put("originalModel", Build.MODEL);
            return jSONObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    // 2 when the system is in night mode, 1 otherwise
    public static int getSystemStyle() {
        // uiMode & 48 keeps the night-mode bits (UI_MODE_NIGHT_MASK), and 32 is UI_MODE_NIGHT_YES,
        // so both the undefined and the not-night values map to 1.
        return (UnityPlayerActivity.currentActivity.getResources().getConfiguration().uiMode & 48) == 32 ? 2 : 1;
    }

    /**
     * Opens the store page for the given package id with a VIEW intent, launched through the
     * logging wrapper at the end of the class.
     */
    public static void openGoogleStore(String bundleID) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + bundleID));
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(UnityPlayerActivity.currentActivity, intent);
    }

    /**
     * The url is parsed as given, so opening it needs an installed activity that handles its
     * scheme.
     */
    public static void openUrl(String url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(UnityPlayerActivity.currentActivity, intent);
    }

    /**
     * Opens a mail composer addressed to sendTo through a mailto: SENDTO intent; a null subject or
     * body becomes an empty string so neither extra is null. Returns true once the launch call
     * returns, whether or not any mail is sent.
     */
    public static boolean actionEmailSendTo(String sendTo, String subject, String content) {
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.EMAIL", new String[]{sendTo});
        if (subject == null) {
            subject = "";
        }
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        if (content == null) {
            content = "";
        }
        intent.putExtra("android.intent.extra.TEXT", content);
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(UnityPlayerActivity.currentActivity, intent);
        return true;
    }

    /**
     * Opens the system share chooser with a plain-text store link to this game's package.
     */
    public static void shareGameTo() {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.jalvilio.wordsolitaire");
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(UnityPlayerActivity.currentActivity, Intent.createChooser(intent, "Share"));
    }

    /**
     * Flag bit 2 is ApplicationInfo.FLAG_DEBUGGABLE, so this reports whether the installed build
     * is debuggable.
     */
    public static boolean isDebug() {
        return (UnityPlayerActivity.currentActivity.getApplicationInfo().flags & 2) != 0;
    }

    /**
     * timeInterval is epoch milliseconds as a decimal string; a non-numeric string makes parseLong
     * throw NumberFormatException.
     */
    public static String getFormatterDate(String formatter, String timeInterval) {
        Date date = new Date(Long.parseLong(timeInterval));
        Locale defaultLocale = Locale.getDefault();
        String languageTag = defaultLocale.toLanguageTag();
        // The device locale is kept only if its language tag contains en, ja or de, so en-GB
        // formats as British English while zh-CN falls back to en-US.
        if (!languageTag.contains("en") && !languageTag.contains("ja") && !languageTag.contains("de")) {
            defaultLocale = new Locale("en", "US");
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatter, defaultLocale);
        return simpleDateFormat.format(date);
    }

    /**
     * Returns the bare language code except for Chinese, where Hong Kong, Macau and Taiwan map to
     * zh-hant and any other region maps to zh; for example zh with country TW gives zh-hant, and
     * fr-FR gives fr.
     */
    public static String getLocaleLanguage() {
        Locale defaultLocale = Locale.getDefault();
        String language = defaultLocale.getLanguage();
        String country = defaultLocale.getCountry();
        if ("zh".equals(language)) {
            switch (country) {
                case "HK":
                case "MO":
                case "TW":
                    return "zh-hant";
                default:
                    return "zh";
            }
        }
        return language;
    }

    public static String getLocaleCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Returns the app's version code: the int versionCode below API 28 and getLongVersionCode from
     * API 28 on. It falls back to 1 if the package lookup fails.
     */
    public static long buildNumber() {
        try {
            PackageInfo packageInfo = UnityPlayerActivity.currentActivity.getPackageManager().getPackageInfo(UnityPlayerActivity.currentActivity.getPackageName(), 0);
            if (Build.VERSION.SDK_INT < 28) {
                return packageInfo.versionCode;
            }
            return packageInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 1L;
        }
    }

    /**
     * Entry point for scheduling; the float delay is widened to double and handed to
     * SendServicePost.
     */
    public static void sendNotification(String idValue, String title, String content, float delaySecond) {
        SendServicePost(idValue, title, content, delaySecond);
    }

    /**
     * idValues holds one or more numeric ids joined by slashes, such as 3/7/12, and each one is
     * cancelled in turn.
     */
    public static void delectNotification(String idValues) {
        delectPosertService(idValues);
    }

    // Notifications are queued until the permission request has been answered
    public static void SendServicePost(String idValue, String title, String content, double delaySecond) {
        // First call only: this item is queued and the single permission request starts; the
        // callback decides whether the queue is sent.
        if (!mNeedRequestPermission) {
            mNeedRequestPermission = true;
            NotiItem item = new NotiItem();
            item.idValue = idValue;
            item.title = title;
            item.content = content;
            item.delaySecond = delaySecond;
            mNotiQueue.add(item);
            // The callback can arrive later, so calls made in the meantime take the
            // canPostNotification == 0 branch and are queued.
            PermissionRequest.with(UnityPlayerActivity.currentActivity).permission(PermissionList.notificationPermission()).request(new PermissionCallback() {
                @Override
                public void onResult(@NonNull List<IPermission> grantedList, @NonNull List<IPermission> deniedList) {
                    // A non-empty granted list is taken as permission to post.
                    if (!grantedList.isEmpty()) {
                        WordSotaCallNative.canPostNotification = 1;
                        // Each queued item, including the one added on the first call, is
                        // scheduled before the queue is cleared.
                        for (NotiItem notiItem : (List<NotiItem>) getNotiQueue()) {
                            postNotification(notiItem.idValue, notiItem.title, notiItem.content, notiItem.delaySecond);
                        }
                        getNotiQueue().clear();
                        return;
                    }
                    // On denial the queue is left as it is, and later calls do nothing because
                    // state 2 matches neither branch below.
                    canPostNotification = 2;
                }
            });
        } else if (canPostNotification == 1) {
            SendNotificationInternal(idValue, title, content, delaySecond);
        } else if (canPostNotification == 0) {
            // The answer is still pending, so the item waits in the queue for the callback.
            NotiItem item2 = new NotiItem();
            item2.idValue = idValue;
            item2.title = title;
            item2.content = content;
            item2.delaySecond = delaySecond;
            mNotiQueue.add(item2);
        }
    }

    /**
     * Schedules a one-shot alarm whose broadcast WordSotaReceiver turns into a notification. For
     * example, a delaySecond of 90.5 fires 90500 ms from now; the long cast drops any fraction of
     * a millisecond.
     */
    private static void SendNotificationInternal(String idValue, String title, String content, double delaySecond) {
        AlarmManager alarmManager = (AlarmManager) UnityPlayerActivity.currentActivity.getSystemService("alarm");
        Intent intent = new Intent(UnityPlayerActivity.currentActivity, WordSotaReceiver.class);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the receiver even while the app
        // is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction("WordSota");
        // Title and content ride as extras, so the cancel intent (action and package) matches this one.
        intent.putExtra("title", title).putExtra("content", content);
        intent.setPackage(UnityPlayerActivity.currentActivity.getPackageName());
        // idValue must parse as an int and becomes the request code. Scheduling the same id again
        // updates that PendingIntent's text and replaces its alarm.
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= 31 ? PendingIntent.getBroadcast(UnityPlayerActivity.currentActivity, Integer.parseInt(idValue), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.getBroadcast(UnityPlayerActivity.currentActivity, Integer.parseInt(idValue), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Type 0 is RTC_WAKEUP; delaySecond is in seconds.
        alarmManager.set(0, System.currentTimeMillis() + ((long) (delaySecond * 1000)), pendingIntent);
    }

    /**
     * Rebuilds an intent with the same component, action and package as SendNotificationInternal.
     * With the same request code, getBroadcast then returns the scheduled PendingIntent, and both
     * its alarm and the PendingIntent are cancelled.
     */
    public static void delectPosertService(String idValue) {
        for (String str : idValue.split("/")) {
            Intent intent = new Intent(UnityPlayerActivity.currentActivity, WordSotaReceiver.class);
            intent.setAction("WordSota");
            intent.setPackage(UnityPlayerActivity.currentActivity.getPackageName());
            PendingIntent pendingIntent = null;
            // split drops trailing empty parts, but any other non-numeric part, including an empty
            // one in the middle, throws NumberFormatException and leaves the remaining ids
            // uncancelled.
            int i2 = Integer.parseInt(str);
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getBroadcast(UnityPlayerActivity.currentActivity, i2, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(UnityPlayerActivity.currentActivity, i2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            ((AlarmManager) UnityPlayerActivity.currentActivity.getSystemService("alarm")).cancel(pendingIntent);
            // Cancelling the PendingIntent itself also discards it, so a later getBroadcast with
            // this id creates a fresh one.
            pendingIntent.cancel();
        }
    }

    /**
     * time is the duration in milliseconds, and amplitude must be 1 to 255 or
     * VibrationEffect.DEFAULT_AMPLITUDE (-1), otherwise createOneShot throws. Nothing happens on
     * devices without a vibrator.
     */
    public static void doShakeAction(int amplitude, int time) {
        Vibrator vibrator = (Vibrator) UnityPlayerActivity.currentActivity.getSystemService("vibrator");
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(time, amplitude));
        }
    }

    /**
     * Requests a review flow asynchronously and launches the in-app review sheet over
     * currentActivity only when that request succeeds. The empty listeners discard failures at
     * either step, so the caller gets no result.
     */
    public static void doRating() {
        if (manager == null) {
            manager = ReviewManagerFactory.create(UnityPlayerActivity.currentActivity);
        }
        Task<ReviewInfo> requestReviewFlow = manager.requestReviewFlow();
        requestReviewFlow.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(UnityPlayerActivity.currentActivity, reviewInfo);
                flow.addOnFailureListener(e -> {
                });
                flow.addOnCompleteListener(task1 -> {
                });
            }
        });
        requestReviewFlow.addOnFailureListener(e -> {
        });
    }

    /**
     * Below API 33 notifications need no runtime permission, so the result is true; from API 33 on
     * it checks POST_NOTIFICATIONS, where 0 is PERMISSION_GRANTED.
     */
    public static boolean hasNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT < 33) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == 0;
    }

    /**
     * Every intent launch in this class goes through here: it logs the call, skips a null intent
     * and otherwise starts the activity from the given context.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
