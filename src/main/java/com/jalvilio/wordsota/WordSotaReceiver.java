/*
 * Receives the alarm broadcasts scheduled by WordSotaCallNative and turns each one with the
 * WordSota action into a high-importance notification that shows the carried title and content.
 * Before posting, onReceive checks the running tasks and processes so that nothing is shown while
 * the game is in the foreground. It also picks a tap intent that brings an already running game
 * back to the front.
 */
package com.jalvilio.wordsota;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.Objects;

public class  WordSotaReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "WordSotaChannelID";
    private static final String CHANNEL_NAME = "WordSotaChannelName";

    /**
     * True only if a process named after this package has importance 100 (IMPORTANCE_FOREGROUND);
     * a null process list counts as not foreground.
     */
    private boolean isAppOnGround(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
        if (runningProcesses == null) {
            return false;
        }
        String myPkg = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
            if (process.importance == 100 && process.processName.equals(myPkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans up to 100 running tasks and returns true if any task has packageName as its top or
     * base activity.
     */
    public boolean isAppRuning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if ((info.topActivity != null && info.topActivity.getPackageName() != null && info.topActivity.getPackageName().equals(packageName)) || (info.baseActivity != null && info.baseActivity.getPackageName() != null && info.baseActivity.getPackageName().equals(packageName))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only show the notification when the game is not in the foreground
        if (!isAppRuning(context, "com.jalvilio.wordsolitaire") || !isAppOnGround(context)) {
            if (Objects.equals(intent.getAction(), "WordSota")) {
                String title = intent.getStringExtra("title");
                String content = intent.getStringExtra("content");
                // Importance 4 is IMPORTANCE_HIGH; creating a channel that already exists leaves
                // it unchanged, so doing it on each broadcast is allowed.
                NotificationChannel channel = new NotificationChannel("WordSotaChannelID", "WordSotaChannelName", 4);
                NotificationManager manager = (NotificationManager) context.getSystemService("notification");
                manager.createNotificationChannel(channel);
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(content);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "WordSotaChannelID");
                // Priority 2 is PRIORITY_MAX and defaults -1 is DEFAULT_ALL (sound, vibration and
                // lights); auto-cancel dismisses the notification when it is tapped.
                builder.setContentTitle(title).setContentText(content).setPriority(2).setDefaults(-1).setSmallIcon(R.drawable.ic_notification).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).setTicker("WordSotaChannelName").setStyle(style).setAutoCancel(true);
                Intent intent2 = new Intent(context, UnityPlayerActivity.class);
                // When the game has a task but is in the background, the intent imitates a
                // launcher MAIN start with CLEAR_TOP to bring the existing activity forward;
                // otherwise the plain explicit intent opens UnityPlayerActivity.
                if (isAppRuning(context, "com.jalvilio.wordsolitaire") && !isAppOnGround(context)) {
                    intent2 = new Intent(context, UnityPlayerActivity.class);
                    intent2.addCategory("android.intent.category.LAUNCHER");
                    intent2.setAction("android.intent.action.MAIN");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // Request code 0 makes every notification share one content PendingIntent.
                builder.setContentIntent(Build.VERSION.SDK_INT >= 31 ? PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT));
                // Notification id 0 is fixed, so each new notification replaces the one still
                // showing.
                manager.notify(0, builder.build());
            }
        }
    }
}
