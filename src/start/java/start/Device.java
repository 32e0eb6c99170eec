package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Plays the Android system around the app under Robolectric, for the start command and the tests: it runs the
 * stand-in server, launches the activities the app starts (and finishes them), pumps the main looper while time
 * passes, reports what opens (activities, dialogs and other windows, toasts, outside intents) and acts as the player
 * (tap, type, back, permission answers, screenshots).
 */
public final class Device {
    /**
     * Time passes in 20 ms slices. Each slice sleeps for real so other threads progress, then
     * moves the looper clock.
     */
    private static final long STEP_MS = 20;

    public final StandInServer server;
    public final Application app;
    private final PrintStream out;
    /**
     * The back stack, bottom first; the last entry is the top.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * Identity map: windows are told apart by reference, and each is reported once.
     */
    private final Map<View, Boolean> windowsSeen = new IdentityHashMap<>();
    private final List<String> toasts = new ArrayList<>();
    /**
     * Synchronized because report is public and may be called from other threads; lines() copies
     * under the same lock.
     */
    private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    /**
     * How many of the app's shown toasts are already reported.
     */
    private int toastCount;

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        /**
         * -1 when the activity was not started for a result.
         */
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** Thrown in place of ending the JVM when the app calls System.exit. */
    public static final class AppExit extends SecurityException {
        public final int status;

        AppExit(int status) {
            super("the app called System.exit(" + status + ")");
            this.status = status;
        }
    }

    /**
     * Volatile because the exit check runs on whichever thread calls System.exit.
     */
    private static volatile boolean trapExit;

    static {
        // Installed once for the JVM; exits are trapped only between start and close. Every other
        // permission check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                if (trapExit) {
                    throw new AppExit(status);
                }
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }
        });
    }

    private boolean exited;

    /** True once the app has ended its process (System.exit or Process.killProcess). */
    public boolean exited() {
        return exited;
    }

    /** Runs an action of the player or the game; an exit of the app is reported, not thrown. */
    public void run(Runnable action) {
        try {
            // step runs even after an exit, so what the app showed before it is still reported.
            action.run();
        } catch (AppExit e) {
            appExited(e);
        }
        step();
    }

    private void appExited(AppExit e) {
        // Only the first exit is reported.
        if (!exited) {
            exited = true;
            report("[exit] " + e.getMessage());
            // The alarms still scheduled at exit are reported, such as one that starts an activity
            // later.
            reportAlarms();
        }
    }

    private void reportAlarms() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // "?" when the alarm has no pending intent to read.
            Intent i = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            // Relative to now: an alarm 5000 ms ahead prints "+5000 ms".
            report("[alarm] at +" + (alarm.getTriggerAtMs() - System.currentTimeMillis()) + " ms: "
                    + (i == null ? "?" : i.getComponent() != null ? "start " + i.getComponent().getClassName() : i.toString()));
        }
    }

    private Device(StandInServer server, PrintStream out) {
        this.server = server;
        this.out = out;
        this.app = RuntimeEnvironment.getApplication();
        // the phone's identity, as a real device has one
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("865166023390011");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c2a9f0e7d41b8a3");
        // one external storage root, as on a device: the public Download directory lies under getExternalStorageDirectory()
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** Starts the stand-in server with every backend; prints what happens when out is not null. */
    public static Device start(PrintStream out) throws Exception {
        StandInServer server = StandInServer.withBackends();
        server.setOut(out);
        Device device = new Device(server, out);
        server.start();
        // Set last, so a failed start never leaves exits trapped.
        trapExit = true;
        return device;
    }

    /** For tests: quiet unless -Ddevice.verbose=true. */
    public static Device start() throws Exception {
        return start(Boolean.getBoolean("device.verbose") ? System.out : null);
    }

    public void close() {
        // Top first, as the system unwinds a stack.
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        stack.clear();
        server.stop();
        // After close, System.exit ends the JVM again.
        trapExit = false;
    }

    /** Everything reported so far ("[toast] …", "[dialog] …", "[activity] …", "[intent] …"). */
    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    public void report(String line) {
        lines.add(line);
        if (out != null) {
            out.println(line);
        }
    }

    /** Sets an application meta-data value (as the manifest would), for what reads it when the game starts. */
    public void setMetaData(String key, String value) {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // Only exactly "true" and "false" become booleans, since getBoolean reads nothing from a
        // string. "TRUE" stays a string.
        if (value.equals("true") || value.equals("false")) {
            info.metaData.putBoolean(key, Boolean.parseBoolean(value));
        } else {
            info.metaData.putString(key, value);
        }
        report("[meta] " + key + "=" + value);
    }

    /** Starts the app from its launcher, as a tap on its icon would. */
    public Activity launchApp() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // The launcher activity's class must be on the classpath. A launch from the icon has
            // no caller and no request code.
            return launch(intent, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), null, -1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches an activity as the system would (onCreate to onResume) and puts it on top. */
    public <T extends Activity> T launch(Class<T> cls) {
        return cls.cast(launch(new Intent(app, cls), cls, null, -1));
    }

    private Activity launch(Intent intent, Class<? extends Activity> cls, Activity caller, int requestCode) {
        Activity top = current();
        // The old top pauses before the new one is set up and stops only after, as on a device. A
        // finishing top is left to finishDone.
        if (top != null) {
            top().controller.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(new Entry(c, caller, intent, requestCode));
        if (top != null && !top.isFinishing()) {
            stackEntryOf(top).controller.stop();
        }
        report("[activity] " + cls.getName() + texts(c.get().getWindow().getDecorView()));
        // Marked seen so reportWindows does not report it again as a dialog.
        windowsSeen.put(c.get().getWindow().getDecorView(), true);
        updateTask();
        return c.get();
    }

    public Activity current() {
        return stack.isEmpty() ? null : top().controller.get();
    }

    private Entry top() {
        return stack.get(stack.size() - 1);
    }

    private Entry stackEntryOf(Activity a) {
        for (Entry e : stack) {
            if (e.controller.get() == a) {
                return e;
            }
        }
        return null;
    }

    /** One pump: runs what is due on the main looper, then starts, finishes and reports what changed. */
    public void step() {
        try {
            shadowOf(Looper.getMainLooper()).idle();
            // Each round starts or finishes at most one activity, whose callbacks post more work.
            // The cap of 20 rounds keeps a start loop from hanging the pump.
            for (int guard = 0; guard < 20 && (startNext() || finishDone()); guard++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            updateTask();
            runDownloads();
        } catch (AppExit e) {
            appExited(e);
        }
        // killProcess throws nothing here, so the shadow's record of the kill is checked after
        // each pump.
        if (!exited && ShadowProcess.wasKilled(android.os.Process.myPid())) {
            exited = true;
            report("[exit] the app killed its process");
        }
        reportWindows();
        reportToasts();
    }

    /** The system's download service: the open downloads, by DownloadManager id. */
    private final Map<Long, InputStream> downloads = new HashMap<>();
    /**
     * 1 MiB, 1048576 bytes per pump.
     */
    private static final int DOWNLOAD_CHUNK = 1 << 20;

    /** Moves each download the app enqueued on by a MiB a pump, tells the observers of content://downloads, and
     * broadcasts DOWNLOAD_COMPLETE at its end, as DownloadManager does. */
    private void runDownloads() {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        List<Long> ids = new ArrayList<>();
        // Ids are collected first, so the cursor is closed before any request changes.
        try (Cursor all = dm.query(new DownloadManager.Query())) {
            while (all.moveToNext()) {
                ids.add(all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        for (long id : ids) {
            ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(id));
            if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL || r.getStatus() == DownloadManager.STATUS_FAILED
                    || r.getDestination() == null) {
                continue; // ended, or (no destination set) left to the system's own cache, which is not played here
            }
            File file = new File(r.getDestination().getPath());
            try {
                if (!downloads.containsKey(id)) {
                    URLConnection c = new URL(r.getUri().toString()).openConnection();
                    // -1 when the response gives no length.
                    r.setTotalSize(c.getContentLengthLong());
                    downloads.put(id, c.getInputStream());
                    // Chunks are appended below, so any old file at the destination goes first.
                    file.getParentFile().mkdirs();
                    file.delete();
                    report("[download] " + r.getUri() + " -> " + file);
                }
                // readNBytes blocks until the chunk is full or the stream ends.
                byte[] chunk = downloads.get(id).readNBytes(DOWNLOAD_CHUNK);
                try (FileOutputStream out = new FileOutputStream(file, true)) {
                    out.write(chunk);
                }
                r.setBytesSoFar(r.getBytesSoFar() + chunk.length);
                // A short chunk marks the end: 2.5 MiB takes pumps of 1, 1 and 0.5 MiB, then
                // succeeds. An exact multiple of 1 MiB ends with an empty chunk one pump later.
                r.setStatus(chunk.length < DOWNLOAD_CHUNK ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_RUNNING);
            } catch (IOException e) {
                r.setStatus(DownloadManager.STATUS_FAILED);
            }
            // Observers hear of every pump, so progress readers see each step, failures included.
            app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
            // On success or failure the stream is closed and dropped, and the completion broadcast
            // goes out for both.
            if (r.getStatus() != DownloadManager.STATUS_RUNNING) {
                closeQuietly(downloads.remove(id));
                report("[download] " + (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL ? "done, " + r.getBytesSoFar() + " bytes" : "failed")
                        + ": " + r.getUri());
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
    }

    private static void closeQuietly(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
            // the download has ended anyway
        }
    }

    /** Lets ms of time pass, on the clock of the main looper and for the app's other threads. */
    public void waitMs(long ms) {
        // Rounded up to whole slices: 50 ms passes as three slices, 60 ms.
        for (long t = 0; t < ms; t += STEP_MS) {
            pass(STEP_MS);
        }
    }

    private void pass(long ms) {
        // A real sleep first, so worker threads run while the looper clock moves by the same
        // amount.
        sleep(ms);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        } catch (AppExit e) {
            appExited(e);
        }
        step();
    }

    /** Pumps until cond holds or timeoutMs of time has passed; returns cond. */
    public boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        // Pumps once first, so a condition already met costs no time.
        step();
        for (long t = 0; t < timeoutMs && !cond.getAsBoolean(); t += STEP_MS) {
            pass(STEP_MS);
        }
        return cond.getAsBoolean();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** A permission request a fragment made: the system shows it as an activity started for a result. */
    private Activity askingActivity;
    private int askingCode;
    private String[] asked;

    private boolean startNext() {
        ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
        // Cleared so the same start is not handled again on the next round.
        shadowOf(app).clearNextStartedActivities();
        if (next == null) {
            return false;
        }
        Intent intent = next.intent;
        // A fragment's permission request arrives as a started activity. It is held for
        // answerPermissions, not launched.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            askingActivity = current();
            askingCode = next.requestCode;
            asked = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            report("[permission] asked: " + String.join(", ", asked));
            return true;
        }
        ComponentName cn = intent.getComponent();
        // Implicit intents are resolved only to this app's own activities; any other target is
        // reported as an outside intent.
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        Class<? extends Activity> cls = null;
        if (cn != null) {
            try {
                cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException | ClassCastException e) {
                cls = null;
            }
        }
        // Reported, not launched, for example an ACTION_VIEW of a web page.
        if (cls == null) {
            report("[intent] " + intent.getAction() + " " + (intent.getData() == null ? "" : intent.getData())
                    + (intent.getType() == null ? "" : " " + intent.getType())
                    + (intent.getPackage() == null ? "" : " package " + intent.getPackage()));
            return true;
        }
        Activity top = current();
        // A same-class top with a non-standard launch mode gets onNewIntent instead of a second
        // instance.
        if (top != null && top.getClass() == cls && !top.isFinishing() && singleTop(cn)) {
            report("[activity] " + cls.getName() + " (new intent)");
            top().controller.newIntent(intent);
            return true;
        }
        launch(intent, cls, top, next.requestCode);
        return true;
    }

    /** Keeps the running task that ActivityManager.getRunningTasks reports on the activity now on top. */
    private void updateTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // An empty stack reports no running task at all.
        task.topActivity = stack.isEmpty() ? null : current().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(stack.isEmpty() ? List.of() : List.of(task));
    }

    private boolean singleTop(ComponentName cn) {
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(cn, 0);
            return info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        } catch (Exception e) {
            // An activity unknown to the package manager counts as standard.
            return false;
        }
    }

    private boolean finishDone() {
        // Searches from the top down. One activity is removed per call, and step calls again for
        // the next.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            // Finishing but not yet destroyed: it is taken through the rest of its lifecycle.
            if (!a.isDestroyed()) {
                e.controller.pause().stop().destroy();
            }
            windowsSeen.remove(a.getWindow().getDecorView());
            report("[finished] " + a.getClass().getName());
            // A result goes back only when the activity was started for one and its caller is
            // still on the stack.
            if (e.caller != null && e.requestCode >= 0 && stackEntryOf(e.caller) != null) {
                ShadowActivity sa = shadowOf(a);
                shadowOf(e.caller).receiveResult(e.intent, sa.getResultCode(), sa.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                // Only a finished top brings the one below back to the foreground.
                top().controller.restart().start().resume();
            }
            return true;
        }
        return false;
    }

    /** The root views of every window now shown, bottom first. */
    public List<View> windows() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    private void reportWindows() {
        for (View root : windows()) {
            if (windowsSeen.containsKey(root) || root.getVisibility() != View.VISIBLE) {
                continue;
            }
            windowsSeen.put(root, true);
            report("[dialog]" + texts(root));
        }
        // Closed windows are forgotten so a reopened one is reported again. Activity windows stay
        // marked while their activity is on the stack.
        windowsSeen.keySet().removeIf(v -> !windows().contains(v) && !isActivityDecor(v));
    }

    private boolean isActivityDecor(View v) {
        for (Entry e : stack) {
            if (e.controller.get().getWindow().getDecorView() == v) {
                return true;
            }
        }
        return false;
    }

    private void reportToasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        // Only toasts shown since the last report.
        for (int i = toastCount; i < shown.size(); i++) {
            String text = toastText(shown.get(i));
            toasts.add(text);
            report("[toast] " + text);
        }
        toastCount = shown.size();
    }

    private static String toastText(Toast toast) {
        try {
            Object shadow = Shadow.extract(toast);
            // The text comes from ShadowToast's private field; if that fails, from the toast's own
            // view.
            Field f = ShadowToast.class.getDeclaredField("text");
            f.setAccessible(true);
            Object t = f.get(shadow);
            if (t != null) {
                return t.toString();
            }
        } catch (ReflectiveOperationException ignored) {
            // fall through to the view
        }
        return toast.getView() == null ? "" : texts(toast.getView()).trim();
    }

    public List<String> toasts() {
        return new ArrayList<>(toasts);
    }

    /** The device's SMS inbox: the code of the last "SMS to PHONE: CODE" the stand-in server sent, or null. */
    public String lastSmsCode() {
        List<String> log = server.logLines();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("SMS to ")) {
                // The code is the last space-separated word: "SMS to PHONE: 4821" gives "4821".
                return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
            }
        }
        return null;
    }

    /** " | "-joined texts of the visible text views under root, with a leading ": ". */
    public static String texts(View root) {
        List<String> t = new ArrayList<>();
        collect(root, t);
        // For example ": OK | Cancel", or "" when nothing shows text.
        return t.isEmpty() ? "" : ": " + String.join(" | ", t);
    }

    private static void collect(View v, List<String> t) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            if (s != null && s.length() > 0) {
                // Line breaks become spaces so each report stays one line.
                t.add(s.toString().replace('\n', ' '));
            }
        }
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
            t.add("page " + shadowOf((WebView) v).getLastLoadedUrl());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), t);
            }
        }
    }

    /** The topmost shown view whose id name, text or hint (of a text field) is target, or null. */
    public View find(String target) {
        // 0 when no id has that name; then only texts and hints match.
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        List<View> roots = windows();
        // Topmost window first, and within a group the last child first, as it draws on top.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root.getVisibility() != View.VISIBLE) {
                continue;
            }
            View v = id != 0 ? root.findViewById(id) : null;
            if (v == null) {
                v = findText(root, target);
            }
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof EditText && text.equals(String.valueOf(((EditText) v).getHint()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View r = findText(g.getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private View need(String target) {
        // Pumps first, so the screen includes work already posted.
        step();
        View v = find(target);
        if (v == null) {
            throw new IllegalStateException("no view '" + target + "' on screen");
        }
        return v;
    }

    /** Taps the view with that id name or text. */
    public void tap(String target) {
        View v = need(target);
        // Through run, so an exit from the click is reported rather than thrown.
        run(v::performClick);
    }

    /** Types text into the view with that id name or hint (replacing what it held). */
    public void type(String target, String text) {
        View v = need(target);
        if (!(v instanceof EditText)) {
            throw new IllegalStateException("'" + target + "' is not a text field");
        }
        ((EditText) v).setText(text);
        step();
    }

    /** Presses back on the topmost window (a dialog, else the current activity). */
    public void back() {
        step();
        Activity a = current();
        List<View> roots = windows();
        View top = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        // A window above the activity's own gets the key events; otherwise the activity's
        // onBackPressed runs.
        if (top != null && a != null && top != a.getWindow().getDecorView()) {
            run(() -> {
                top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            });
        } else if (a != null) {
            run(a::onBackPressed);
        }
    }

    /** Answers the last permission request (of a fragment, else of the current activity). */
    public void answerPermissions(boolean grant) {
        step();
        // A fragment's request held by startNext wins over the activity's own.
        Activity a = askingActivity != null ? askingActivity : current();
        String[] names;
        int code;
        if (askingActivity != null) {
            names = asked;
            code = askingCode;
        } else {
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            if (req == null) {
                throw new IllegalStateException("no permission request");
            }
            names = req.requestedPermissions;
            code = req.requestCode;
        }
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // The app's permission state is set too, so later permission checks agree with the
            // answer.
            shadowOf(app).grantPermissions(names);
        } else {
            shadowOf(app).denyPermissions(names);
        }
        report("[permission] " + (grant ? "granted " : "denied ") + String.join(", ", names));
        if (askingActivity == null) {
            run(() -> a.onRequestPermissionsResult(code, names, results));
            return;
        }
        // Cleared first, so the next answer goes to the activity unless a new fragment request
        // comes.
        askingActivity = null;
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            // Each fragment of the activity gets the result under its own key,
            // "@android:requestPermissions:" followed by its mWho.
            String who = "@android:requestPermissions:" + fieldOf(f, "mWho");
            run(() -> shadowOf(a).internalCallDispatchActivityResult(who, code, Activity.RESULT_OK, data));
        }
    }

    private static Object fieldOf(Object o, String name) {
        try {
            // mWho is private in android.app.Fragment, hence reflection.
            Field f = android.app.Fragment.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves a PNG of the topmost window. */
    public void png(File file) throws Exception {
        step();
        List<View> roots = windows();
        // Throws when no window is shown.
        View root = roots.get(roots.size() - 1);
        // A window not yet laid out is drawn at 720 by 1280.
        int w = root.getWidth() > 0 ? root.getWidth() : 720;
        int h = root.getHeight() > 0 ? root.getHeight() : 1280;
        // Measured and laid out at that size before drawing, so the picture has content even for a
        // window never laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        report("[png] " + file);
    }
}
