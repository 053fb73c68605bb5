package launcher;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import in.mellavo.Util;
import io.flutter.plugin.common.MethodChannel;
import org.cocos2dx.javascript.AppActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The hosts' part of the start (run by Start under Robolectric): the app comes up from the
 * manifest (its Application, then AppActivity through its lifecycle; the app's packages are
 * instrumented so that their clock is the device's), then each line of standard
 * input is one of:
 *   in/mellavo/NotificationAlarm setSlotNotifAlarm (IIIZ)Z 2 9 30 false   a script call (JNI form;
 *       int/long/float/double/boolean/String arguments, the last String takes the rest of the line)
 *   dart METHOD {json}      a Dart call on in.mellavo.flutter.method, reply printed
 *   wait N                  N seconds of device time pass (alarms, timers, handlers run; up to 120
 *                           seconds at the pace of real time, which the app's threads and coroutines keep)
 *   background / foreground the app goes to the background and back
 *   push {json}             a push arrives: the messaging intent, with the JSON's fields as extras,
 *       goes to the app's service for com.google.firebase.MESSAGING_EVENT, as the device delivers it
 *   back                    the back key, to the top activity: one that finishes gives way to the one below
 *       (the game's own activity stays, and the app goes to the background)
 *   tap [N]                 the user taps the Nth printed notification (the last by default): its content intent is sent
 *   quit
 * Printed as they happen: [js] script calls, [flutter message] Dart messages, [notification],
 * [activity] started activities (one of the app's own is opened as the device does: created over
 * the one below, which is paused and stopped), [http] requests to the stand-in server. SHOW_LOG=1
 * also prints the app's log.
 * The device keeps the app's data folder (preferences, databases, files, the engine's local
 * storage) in target/device: put back before the Application is created (so the app is created
 * lazily, when first asked for), saved when the app quits or exits; without it the device is new.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, instrumentedPackages = {"in.mellavo", "in.WordSearch"})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Host {
    static final Path DEVICE = Paths.get("target", "device");
    /** The manifest's package, which names the app's data folder. */
    static final String PACKAGE = "in.WordSearch.WordBliss";

    static class ExitRequest extends SecurityException {
        ExitRequest(int status) {
            super("System.exit(" + status + ")");
        }
    }

    private final List<Notification> shown = new ArrayList<>();
    /** The app's open activities, the top first. */
    private final ArrayDeque<ActivityController<?>> stack = new ArrayDeque<>();
    private boolean inBackground;
    private Application app;
    private Intent launch;

    @Test
    public void run() throws Exception {
        if (System.getenv("SHOW_LOG") != null) ShadowLog.stream = System.out;
        // The device's clock starts at the real date and time (the app's classes read it).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowAlarmManager.setAutoSchedule(true);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitRequest(status);
            }
        });
        Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists(PACKAGE + "-dataDir");
        System.out.println(Files.isDirectory(DEVICE) && replace(DEVICE, data)
                ? "[host] the app's data put back from " + DEVICE : "[host] a new device (no " + DEVICE + ")");
        app = RuntimeEnvironment.getApplication();
        com.welsavel.ignite.cl.IgniteRemoteService.makeBindable(app); // the install service, as if installed
        // The app runs in its own (default) process, on a device that is online (WorkManager runs its
        // network-bound work, the in-house ad SDK's event uploads and GET requests) with its media volume at half.
        app.getApplicationInfo().processName = app.getPackageName();
        org.robolectric.shadows.ShadowApplication.setProcessName(app.getPackageName());
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC) / 2, 0);
        System.out.println("[host] application " + app.getClass().getName() + " created");
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30; // the device's memory: 4 GB, 2 GB of it available
        memory.availMem = 2L << 30;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The manifest's content providers, as the system creates them at app start (androidx.startup's
        // initializers run from one: ProcessLifecycleOwner, WorkManager, the ad SDK's).
        for (android.content.pm.ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            try {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class)).create(p);
            } catch (Throwable e) {
                System.out.println("[host] provider " + p.name + " not created: " + e);
            }
        }
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) launch = new Intent(app, AppActivity.class);
        ActivityController<AppActivity> c = launchActivity();
        // The game's script has loaded: it tells the Java side so, as the engine's script does.
        Util.setInitJSComplete();
        System.out.println("[host] script ready (in/mellavo/Util setInitJSComplete ()V)");
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split("\\s+", 3);
            try {
                if (w[0].equals("quit")) break;
                else if (w[0].equals("wait")) advance(Integer.parseInt(w[1]));
                else if (w[0].equals("background")) toBackground();
                else if (w[0].equals("foreground")) toForeground().restart().resume();
                else if (w[0].equals("back")) back();
                else if (w[0].equals("tap")) shown.get(w.length > 1 ? Integer.parseInt(w[1]) - 1 : shown.size() - 1).contentIntent.send();
                else if (w[0].equals("push")) push(line.substring(4).trim());
                else if (w[0].equals("dart")) MethodChannel.deliverDartCall("in.mellavo.flutter.method", w[1], w.length > 2 ? w[2] : "");
                else scriptCall(line);
            } catch (Exception e) {
                Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
                if (t instanceof ExitRequest) {
                    saveData();
                    System.out.println("[host] the app called " + t.getMessage() + ": starting it again");
                    c = launchActivity();
                } else System.out.println("[host] error: " + t);
            }
            settle();
        }
        try {
            c.pause().stop().destroy();
        } catch (Exception ignored) {
        }
        System.setSecurityManager(null);
        saveData();
        System.out.println("[host] quit");
    }

    /** The device keeps the app's data folder: its pending preference writes finish, then it is copied to target/device. */
    private void saveData() throws IOException {
        android.app.QueuedWork.waitToFinish();
        replace(app.getDataDir().toPath(), DEVICE);
        System.out.println("[host] the app's data saved in " + DEVICE);
    }

    /** Makes {@code to} a copy of the folder {@code from}, less its cache (the system's to clear). */
    private static boolean replace(Path from, Path to) throws IOException {
        if (Files.exists(to)) try (java.util.stream.Stream<Path> s = Files.walk(to)) {
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
        try (java.util.stream.Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s.filter(p -> !p.startsWith(from.resolve("cache")))::iterator)
                Files.copy(p, to.resolve(from.relativize(p).toString()));
        }
        return true;
    }

    private ActivityController<AppActivity> launchActivity() {
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class, launch).setup();
        System.out.println("[host] AppActivity created, started and resumed");
        stack.clear();
        stack.push(c);
        inBackground = false;
        settle();
        return c;
    }

    /** Runs what the main looper has due, with short real pauses for background threads (network). */
    private void settle() {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            report();
            try {
                Thread.sleep(150);
            } catch (InterruptedException ignored) {
            }
        }
        ShadowLooper.idleMainLooper();
        report();
    }

    private void advance(int seconds) throws InterruptedException {
        int step = seconds > 120 ? 60 : 1;
        for (int i = 0; i < seconds; i += step) {
            ShadowLooper.idleMainLooper(Math.min(step, seconds - i), TimeUnit.SECONDS);
            report();
            Thread.sleep(step == 1 ? 1000 : 5);
        }
    }

    private void report() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("[activity] " + started + (started.getExtras() != null ? " " + started.getExtras() : ""));
            try {
                open(started);
            } catch (Exception e) {
                System.out.println("[host] error: " + e);
            }
        }
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            ActivityController<?> done = stack.pop();
            if (!inBackground) {
                done.pause();
                stack.peek().restart().resume();
                done.stop();
            }
            done.destroy();
            System.out.println("[activity] " + done.get().getClass().getSimpleName() + " finished and destroyed");
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (!shown.contains(n) && shown.add(n)) System.out.println("[notification] channel=" + n.getChannelId()
                    + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (n.contentView != null || n.bigContentView != null ? " (custom layout)" : ""));
        }
    }

    /**
     * Opens an activity of the app's own package as the device does: one already open that the intent
     * reaches (singleTask, or singleTop at the top) gets the intent and comes to the top over the ones
     * above it, which close; else a new one is created over the top one, which is paused and stopped.
     */
    private void open(Intent intent) throws Exception {
        android.content.pm.ActivityInfo ai = intent.resolveActivityInfo(app.getPackageManager(), 0);
        if (ai == null || !ai.packageName.equals(app.getPackageName())) return;
        ActivityController<?> top = stack.peek(), target = null;
        boolean singleTop = ai.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        for (ActivityController<?> a : stack)
            if (target == null && a.get().getClass().getName().equals(ai.name)
                    && (ai.launchMode >= android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK || singleTop && a == top)) target = a;
        boolean wasBackground = inBackground;
        if (wasBackground) toForeground();
        else top.pause();
        if (target == null) {
            Class<? extends android.app.Activity> cls = Class.forName(ai.name).asSubclass(android.app.Activity.class);
            stack.push(Robolectric.buildActivity(cls, intent).setup());
            System.out.println("[activity] " + cls.getSimpleName() + " created, started and resumed");
            if (!wasBackground) top.stop();
            return;
        }
        target.newIntent(intent);
        if (target != top || wasBackground) target.restart();
        target.resume();
        System.out.println("[activity] " + target.get().getClass().getSimpleName() + " got the intent (onNewIntent) and resumed");
        while (stack.peek() != target) {
            ActivityController<?> above = stack.pop();
            if (above == top && !wasBackground) above.stop();
            above.destroy();
            System.out.println("[activity] " + above.get().getClass().getSimpleName() + " destroyed");
        }
    }

    /**
     * The back key to the top activity; one that finishes is closed by report(). The game's root
     * activity stays, and its task goes to the background, as on Android 12 and later.
     */
    private void back() {
        android.app.Activity top = stack.peek().get();
        if (inBackground) {
            System.out.println("[host] the app is in the background");
            return;
        }
        top.onBackPressed();
        if (stack.size() == 1 && top.isFinishing()) {
            shadowOf(top).resetIsFinishing();
            toBackground();
        }
    }

    private void toBackground() {
        stack.peek().pause().stop();
        inBackground = true;
        importance(android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    /** The app is in front (the activity at the top is then started and resumed by the caller). */
    private ActivityController<?> toForeground() {
        inBackground = false;
        importance(android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        return stack.peek();
    }

    /** The app's process as the device reports it (foreground, or cached in the background). */
    private void importance(int importance) {
        android.app.ActivityManager.RunningAppProcessInfo p = new android.app.ActivityManager.RunningAppProcessInfo();
        p.pid = android.os.Process.myPid();
        p.processName = app.getPackageName();
        p.importance = importance;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    private void push(String json) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        org.json.JSONObject data = new org.json.JSONObject(json);
        for (java.util.Iterator<String> k = data.keys(); k.hasNext(); ) {
            String key = k.next();
            intent.putExtra(key, data.getString(key));
        }
        android.content.pm.ResolveInfo r = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        Robolectric.buildService(Class.forName(r.serviceInfo.name).asSubclass(android.app.Service.class), intent)
                .create().startCommand(0, 1);
    }

    /** Invokes a static method as the engine's reflection bridge does: class path, name, JNI signature, arguments. */
    private void scriptCall(String line) throws Exception {
        String[] w = line.split("\\s+", 4);
        if (w.length < 3) throw new IllegalArgumentException("expected: class/path method (signature) args...");
        String sig = w[2];
        List<Class<?>> types = new ArrayList<>();
        for (int i = 1; sig.charAt(i) != ')'; i++) {
            char ch = sig.charAt(i);
            if (ch == 'L') {
                int end = sig.indexOf(';', i);
                types.add(Class.forName(sig.substring(i + 1, end).replace('/', '.')));
                i = end;
            } else types.add(ch == 'I' ? int.class : ch == 'F' ? float.class : ch == 'Z' ? boolean.class
                    : ch == 'J' ? long.class : ch == 'D' ? double.class : null);
        }
        String rest = w.length > 3 ? w[3] : "";
        Object[] args = new Object[types.size()];
        for (int k = 0; k < args.length; k++) {
            String tok;
            if (k == args.length - 1) tok = rest.trim();
            else {
                String[] sp = rest.trim().split("\\s+", 2);
                tok = sp[0];
                rest = sp.length > 1 ? sp[1] : "";
            }
            Class<?> t = types.get(k);
            if (t == String.class && tok.length() > 1 && tok.startsWith("\"") && tok.endsWith("\""))
                tok = tok.substring(1, tok.length() - 1);
            args[k] = t == int.class ? Integer.parseInt(tok) : t == float.class ? Float.parseFloat(tok)
                    : t == boolean.class ? Boolean.parseBoolean(tok) : t == long.class ? Long.parseLong(tok)
                    : t == double.class ? Double.parseDouble(tok) : tok;
        }
        Class<?> cls = Class.forName(w[0].replace('/', '.'));
        Method m = cls.getMethod(w[1], types.toArray(new Class<?>[0]));
        Object result = m.invoke(null, args);
        if (m.getReturnType() != void.class) System.out.println("[host] " + w[1] + " returned " + result);
    }
}
