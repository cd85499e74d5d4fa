// The start: runs the app as a user would, with Robolectric as the Android host. It creates the
// manifest's Application, launches the launcher activity, then plays the Unity game's part from a
// calls file, one call a line (README: "The start").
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
import android.graphics.SurfaceTexture;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;
import com.dordavo.sdk.android.CoroutineClock;
import com.unity3d.player.UnityPlayerActivity;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import sdkserver.SdkServer;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Runs as a JUnit test so Robolectric supplies the Android runtime; main starts that run itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalvilio.wordsota") // the shell's System.currentTimeMillis then follows the looper clock, as alarms do
public class AppStart {
    /**
     * The calls-file path goes through a system property because JUnit creates the test instance
     * itself. The exit code is 0 when the run passes and 1 when it fails.
     */
    public static void main(String[] args) {
        System.setProperty("start.calls", args.length > 0 ? args[0] : "start/example.calls");
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println("start failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Counts of what was already printed, so that report prints only changes. permissionRequests
     * holds the identity hash of the last printed request.
     */
    private Application app;
    private Activity activity;
    private ActivityController<UnityPlayerActivity> game;
    private int toasts, alarms, permissionRequests;
    private final Set<Notification> notifications = Collections.newSetFromMap(new IdentityHashMap<>()); // the posts printed
    /**
     * The last vibration length seen, in ms; it is 0 when nothing vibrates.
     */
    private long vibration;
    /**
     * Used as a stack: push and peek work at the head, so the newest activity started is on top.
     */
    private final Deque<ActivityController<?>> foreground = new ArrayDeque<>(); // activities the app started
    private MaxHost maxHost;
    /**
     * TextureViews that already got a surface, keyed by identity so each one gets a single
     * callback.
     */
    private final Map<TextureView, Boolean> surfaces = new IdentityHashMap<>();

    @Test
    public void run() throws Exception {
        // Alarms the app sets fire once the looper clock passes their trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        // the SDK's backend: the stand-in server, and the setting that points the SDK at it
        System.setProperty("dordavo.sdkHost", SdkServer.start());
        // Installed before the game starts so that wait lines can advance it.
        CoroutineClock.install();
        // the device plays each video as a 15-second clip (Robolectric's media player decodes nothing)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        // setup takes the game activity through create, start and resume.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = game.get();
        app = RuntimeEnvironment.getApplication();
        // Also shows whether the activity set UnityPlayerActivity.currentActivity to itself.
        System.out.println("started " + app.getClass().getName() + ", " + activity.getClass().getName()
                + ", currentActivity set: " + (UnityPlayerActivity.currentActivity == activity));
        // Runs main-thread work queued during startup before the first report.
        ShadowLooper.idleMainLooper();
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("start.calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                call(line);
            } catch (ReflectiveOperationException | LinkageError e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("  not in the build yet or failed: " + cause);
            }
            ShadowLooper.idleMainLooper();
            report();
        }
    }

    private void call(String line) throws Exception {
        // Splits at the first run of whitespace, so "wait 2.5" gives "wait" and "2.5"; a bare word
        // gives an empty rest.
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "wait":
                // The looper advances in steps of at most 1000 ms: wait 2.5 gives steps of 1000,
                // 1000 and 500.
                for (long ms = (long) (Double.parseDouble(rest) * 1000), done = 0; done < ms; done += 1000) {
                    ShadowLooper.idleMainLooper(Math.min(1000, ms - done), TimeUnit.MILLISECONDS);
                    reportNotifications(); // a notification that replaces another a second later is seen too
                }
                // The coroutine clock jumps by the whole span after the looper has run through it.
                CoroutineClock.advance((long) (Double.parseDouble(rest) * 1000));
                // Real sleep is capped at 5 s, so wait 30 sleeps 5 s while the clocks still move
                // 30 s.
                Thread.sleep((long) Math.min(Double.parseDouble(rest) * 1000, 5000)); // work on background threads (the SDK's IO coroutines) gets real time too
                ShadowLooper.idleMainLooper();
                return;
            case "background": // the player leaves: the app's activities in front are paused and stopped
                // The deque iterates from its head, so the newest activity is paused first and the
                // game last.
                for (ActivityController<?> shown : foreground) shown.pause().stop();
                game.pause().stop();
                return;
            case "foreground": // the player comes back: they are restarted and resumed, the top one last
                game.restart().resume();
                // The descending iterator goes from oldest to newest, so the game resumes first
                // and the newest activity last.
                for (Iterator<ActivityController<?>> i = foreground.descendingIterator(); i.hasNext(); ) i.next().restart().resume();
                return;
            case "grant":
            case "deny":
                answerPermission(words[0].equals("grant"));
                return;
            case "adapter":
            case "splash":
                // Created on the first adapter or splash line, which also starts its server.
                if (maxHost == null) maxHost = new MaxHost(activity);
                // An empty rest splits into one empty word, which MaxHost then reports as an
                // unknown line.
                maxHost.call(words[0], rest.split("\\s+"));
                return;
            case "click":
                click(rest);
                return;
            case "back":
                // The back key goes to the top activity as a down event and then an up event.
                Activity shown = top();
                shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            case "nativeCall":
                String[] parts = rest.split("\\s+", 2);
                // The method name is the first word; the JSON params default to an empty object.
                System.out.println("  " + nativeCall(parts[0], parts.length > 1 ? parts[1] : "{}"));
                return;
            default:
                // Any other first word names a static method; with no arguments, only methods
                // whose parameters are all Context match.
                System.out.println("  = " + callNative(words[0], rest.isEmpty() ? new String[0] : rest.split("\\s+")));
        }
    }

    /** The signed call the game makes to MaxxSdk.nativeCall. */
    private String nativeCall(String method, String params) throws Exception {
        // Both classes are reached by reflection through their static INSTANCE field, and a
        // missing class ends up in the catch in run.
        Class<?> util = Class.forName("com.dordavo.sdk.android.core.SignatureUtil");
        long timestamp = System.currentTimeMillis();
        // A fresh nonce for each call. The envelope carries the same method, params, timestamp and
        // nonce that the signature was computed from.
        String nonce = UUID.randomUUID().toString();
        Object signature = util.getMethod("generateSignature", String.class, String.class, long.class, String.class)
                .invoke(util.getField("INSTANCE").get(null), method, params, timestamp, nonce);
        String json = new JSONObject().put("method", method).put("timestamp", timestamp).put("nonce", nonce)
                .put("signature", signature).put("params", params).toString();
        Class<?> sdk = Class.forName("com.dordavo.sdk.android.MaxxSdk");
        return (String) sdk.getMethod("nativeCall", String.class).invoke(sdk.getField("INSTANCE").get(null), json);
    }

    /** A static method of WordSotaCallNative, its arguments converted to the parameter types. */
    private Object callNative(String name, String[] args) throws Exception {
        // Overloads are matched on name and on the number of non-Context parameters, and the first
        // match is invoked as a static method. Context parameters take the game activity.
        for (Method m : Class.forName("com.jalvilio.wordsota.WordSotaCallNative").getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            int needed = (int) Arrays.stream(types).filter(t -> t != Context.class).count();
            if (!m.getName().equals(name) || needed != args.length) continue;
            Object[] values = new Object[types.length];
            // i walks the parameters, while a moves only when a given argument is used: for
            // (Context, int, String) with "3 hi" the values are the activity, 3 and "hi".
            for (int i = 0, a = 0; i < types.length; i++) {
                values[i] = types[i] == Context.class ? activity : convert(types[i], args[a++]);
            }
            return m.invoke(null, values);
        }
        throw new NoSuchMethodException("WordSotaCallNative." + name + " with " + args.length + " arguments");
    }

    /**
     * Only primitive parameters are parsed; any other type receives the raw word.
     */
    private static Object convert(Class<?> type, String value) {
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == float.class) return Float.parseFloat(value);
        if (type == double.class) return Double.parseDouble(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        return value;
    }

    private void answerPermission(boolean grant) {
        // Only requests made by the game activity are looked at.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            System.out.println("  no permission request is pending");
            return;
        }
        // Every requested permission gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The shadow application is granted first, so permission checks made during the callback
        // already see the grant.
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** What the device reports of the app (kept after each line): its process in the foreground while the game's activity is resumed, its task while that activity lives. */
    private void device() {
        // Rebuilt at every report: the process counts as foreground only while the game activity
        // is resumed, and as cached otherwise.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = activity.isResumed() ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Base and top are both the game activity, even when another started activity is in front.
        task.baseActivity = task.topActivity = activity.getComponentName();
        ShadowActivityManager device = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        device.setProcesses(List.of(process));
        // Once the game activity is destroyed, the device lists no task.
        device.setTasks(activity.isDestroyed() ? List.of() : List.of(task));
    }

    /** The foreground activity: the last one the app started and that is not finished, else the game's. */
    private Activity top() {
        // Relies on report popping finishing activities; between reports, a finishing activity can
        // still be on top.
        return foreground.isEmpty() ? activity : foreground.peek().get();
    }

    /**
     * The user's tap on a view of the foreground activity: the view or the clickable view that holds it gets the
     * click. Robolectric renders no HTML, so a tap on a web page (a view that holds a WebView) follows its first link.
     */
    private void click(String idName) {
        // getIdentifier returns 0 for an unknown name, and the null view then leads to the
        // nothing-to-click message.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = id == 0 ? null : top().findViewById(id);
        WebView page = find(view, WebView.class);
        // Only a page filled by loadDataWithBaseURL counts; the first href in its data goes to the
        // page's WebViewClient in place of a tap.
        if (page != null && shadowOf(page).getLastLoadDataWithBaseURL() != null) {
            Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
            if (link.find()) {
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
                return;
            }
        }
        while (view != null && !view.hasOnClickListeners()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        // performClick also reports false when the view has no listener.
        if (view == null || !view.performClick()) System.out.println("  nothing to click: " + idName + " in " + top().getClass().getName());
    }

    /** The device gives each shown TextureView its surface (Robolectric's windows draw nothing). */
    private void giveSurfaces(View view) {
        // put returns null only the first time, so each TextureView with a listener gets
        // onSurfaceTextureAvailable once, at its laid-out size.
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null && surfaces.put((TextureView) view, true) == null) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), view.getWidth(), view.getHeight());
        }
        // Goes through every descendant, so surfaces nested anywhere in the window are found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) giveSurfaces(((ViewGroup) view).getChildAt(i));
    }

    /** The view or the first of its descendants of the given type. */
    private static <T> T find(View view, Class<T> type) {
        // Depth-first and in child order; a null view matches nothing and returns null.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** An activity of the app that was started comes to the foreground. */
    private void launch(Intent intent) {
        try {
            // Only explicit intents that name an Activity class are launched; the caller still
            // prints any other intent.
            Class<?> type = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
            if (type == null || !Activity.class.isAssignableFrom(type)) return;
            // setup runs the full start-up, and the push puts the activity on top.
            foreground.push(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup());
            System.out.println("  foreground: " + type.getName());
        } catch (ClassNotFoundException e) {
            System.out.println("  not in the build yet: " + e.getMessage());
        }
    }

    /** Each new post, also one that replaced another under its id: title, text and tap intent. */
    private void reportNotifications() {
        // The set works by identity, so a new post that replaces another under the same id is
        // printed again, while a post already seen is not.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notifications.add(n)) System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + (n.contentIntent == null ? "" : ", tap: " + shadowOf(n.contentIntent).getSavedIntent()));
        }
    }

    /** What the device newly shows. */
    private void report() {
        // Device state is updated first, so each line's report reflects the game activity's
        // current lifecycle.
        device();
        List<Toast> shownToasts = shadowOf(app).getShownToasts();
        if (toasts < shownToasts.size()) {
            toasts = shownToasts.size();
            // When several toasts were shown since the last report, only the latest text is
            // printed.
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        reportNotifications();
        // Finishing activities are popped from the top down, and the popping stops at the first
        // live one. The looper is idled after each destroy so its callbacks run.
        while (!foreground.isEmpty() && foreground.peek().get().isFinishing()) {
            System.out.println("  closed: " + foreground.peek().get().getClass().getName());
            foreground.pop().pause().stop().destroy();
            ShadowLooper.idleMainLooper();
        }
        // Starts recorded on the game activity and then on the application are each printed and
        // launched in turn.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  started activity: " + i + (i.getExtras() != null ? " " + i.getExtras() : ""));
            launch(i);
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  started activity: " + i + (i.getExtras() != null ? " " + i.getExtras() : ""));
            launch(i);
        }
        // Comes after the launches, so an activity launched in this report gets its surfaces at
        // once.
        giveSurfaces(top().getWindow().getDecorView());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // The full alarm list is printed when the count changes; a change that keeps the count the
        // same is not printed.
        if (scheduled.size() != alarms) {
            alarms = scheduled.size();
            System.out.println("  scheduled alarms: " + alarms);
            for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
                System.out.println("    at " + alarm.getTriggerAtMs() + ": " + shadowOf(alarm.operation).getSavedIntent());
            }
        }
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        long vibrating = vibrator.isVibrating() ? vibrator.getMilliseconds() : 0;
        // Printed when the length changes to a new nonzero value.
        if (vibrating != 0 && vibrating != vibration) System.out.println("  vibrating: " + vibrating + " ms");
        vibration = vibrating;
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // An identity hash tells a new request object from one already printed, and 0 stands for
        // no request.
        int requests = request == null ? 0 : System.identityHashCode(request);
        if (request != null && requests != permissionRequests) {
            permissionRequests = requests;
            System.out.println("  permission asked: " + Arrays.toString(request.requestedPermissions));
        }
    }
}
