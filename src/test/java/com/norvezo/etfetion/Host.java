/*
 * Lets Robolectric tests run the app as the system would, keeping a back stack of activity
 * controllers with the newest last. run is the central loop: it idles the main looper, takes
 * started or stopped activities and services from the application's shadow, and passes them to
 * start, startService or destroy. Whenever a screen finishes, finishFinished pops it, delivers its
 * result through the callers map, and restarts the screen below if start had stopped it. await
 * repeats run while sleeping in real time so network threads can answer. The server must be
 * started, through serving() or serve(), before peer is used.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvezo.chat.ChatClient;
import com.norvezo.chat.ChatListener;
import com.norvezo.chat.LoginStatus;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.ServerConfig;
import com.norvezo.etfetion.model.User;
import com.norvezo.etfetion.service.FetionService;
import com.norvezo.stub.ImServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the Android host's part under Robolectric: starts the launcher activity, then each
 * activity and service the app starts, and runs the main looper. As a rule, it signs out the
 * peers it signed in, ends the app's services and stops the stand-in server after each test.
 */
public final class Host extends ExternalResource {
    /**
     * The single Robolectric application; every intent started or stopped by the app is read from
     * its shadow.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The back stack, oldest first, with the last entry on top; entries leave only through
     * finishFinished.
     */
    public final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();
    /**
     * At most one controller per service class, because startService reuses an existing one of the
     * same class.
     */
    public final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
    public ImServer server;
    /** What the app asked other apps to show (installer, market, share chooser): not started. */
    public final List<Intent> others = new ArrayList<Intent>();
    /**
     * Every client made by peer, so that after() can log each one out.
     */
    private final List<ChatClient> peers = new ArrayList<ChatClient>();
    private boolean serving;

    /** Makes the rule start the stand-in server before each test. */
    public Host serving() {
        serving = true;
        return this;
    }

    @Override
    protected void before() throws Exception {
        if (serving) {
            serve();
        }
    }

    @Override
    protected void after() {
        // Peers are logged out before the app's services are taken down.
        for (ChatClient peer : peers) {
            peer.logout();
        }
        // The app's services end with the test and their threads finish what they are doing,
        // so that no late sign-in of theirs lands in the next test's application.
        List<Thread> busy = new ArrayList<Thread>();
        // Services are destroyed newest first and each is removed, so the list is empty for the
        // next test.
        for (int i = services.size() - 1; i >= 0; i--) {
            Service service = services.remove(i).destroy().get();
            if (service instanceof FetionService) {
                // Reads the service's private field "handler" by reflection; quitSafely lets the
                // messages already due run before the loop ends, and the thread is kept so it can
                // be joined.
                Looper looper = ((Handler) ReflectionHelpers.getField(service, "handler")).getLooper();
                looper.quitSafely();
                busy.add(looper.getThread());
            }
        }
        // Every live thread with a frame in ReceiveLoop anywhere on its stack is also waited for.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().equals("com.norvezo.chat.net.ReceiveLoop")) {
                    busy.add(t.getKey());
                }
            }
        }
        for (Thread thread : busy) {
            try {
                // Each join waits at most 10 seconds; a thread still running after that is left
                // alone, and an interrupt sets the flag again and carries on.
                thread.join(10000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // The server stops only after the threads above have ended or timed out.
        stop();
    }

    /** Starts the stand-in IM server and points the app's HTTP traffic at it. */
    public Host serve() throws Exception {
        // The accounts file is read by a path relative to the working directory of the test run.
        server = new ImServer(new File("stubs/server/accounts.json"), 0);
        server.useAsProxy();
        return this;
    }

    public void stop() {
        // stop does nothing when serve was never called.
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the app as the launcher does and returns the screen in front. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first launcher activity of this package; get(0) throws if the manifest
        // declares none.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // -1 means that no result is expected from the launcher screen.
        start(main, -1);
        return run();
    }

    /** Runs the looper and starts what the app asked for until nothing more happens. */
    public Activity run() throws Exception {
        // The loop is capped at 50 rounds; a longer chain of starts ends early, and whatever is
        // then in front is returned.
        for (int round = 0; round < 50; round++) {
            // A screen that finished brings the one below back before queued broadcasts arrive.
            finishFinished();
            ShadowLooper.idleMainLooper();
            finishFinished();
            // Each call takes one intent off its queue, so every round handles at most one
            // activity start, one service start and one service stop.
            Intent next = shadowOf(app).getNextStartedActivity();
            Intent service = shadowOf(app).getNextStartedService();
            Intent stop = shadowOf(app).getNextStoppedService();
            // The loop ends only once all three queues are empty after idling.
            if (next == null && service == null && stop == null) {
                break;
            }
            if (stop != null) {
                // Going from the end means that removing by index skips no entry; every controller
                // of the stopped class is destroyed.
                for (int i = services.size() - 1; i >= 0; i--) {
                    if (services.get(i).get().getClass().getName().equals(
                            stop.getComponent().getClassName())) {
                        services.remove(i).destroy();
                    }
                }
            }
            if (next != null) {
                // The request code is found by matching this exact intent object against the
                // for-result queue.
                start(next, requestCode(next));
            }
            if (service != null) {
                startService(service);
            }
        }
        // Returns null when no activity is left that is still running.
        return front();
    }

    /** Signs in through the sign-in screen and returns the screen then in front. */
    public Activity signIn(String number, String password) throws Exception {
        typeSignIn(launch(), number, password);
        // await does not fail on a timeout; it returns whatever is then in front, so a failed
        // sign-in shows up later as a wrong screen or a failed cast.
        return await(15000, () -> front() instanceof MainActivity);
    }

    /** Signs in and waits until the screen in front shows the buddy named shown. */
    public MainActivity signIn(String number, String password, String shown) throws Exception {
        signIn(number, password);
        // The cast throws if the screen in front after the wait is not a MainActivity.
        return (MainActivity) await(10000, () -> texts(front()).contains(shown));
    }

    /** Types number and password into the sign-in screen and presses the button. */
    public static void typeSignIn(Activity login, String number, String password) {
        ((android.widget.EditText) login.findViewById(R.id.login_account_input)).setText(number);
        ((android.widget.EditText) login.findViewById(R.id.login_password_input)).setText(password);
        // The click only queues work; the caller has to run or await to see its effect.
        login.findViewById(R.id.login_button).performClick();
    }

    /** Waits (up to ms) for background work such as network replies while running the looper. */
    public Activity await(long ms, java.util.function.BooleanSupplier done) throws Exception {
        // The deadline is wall-clock time, not the looper's fake clock.
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before each round, so one that already holds costs only the
        // final run.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            run();
            // A real 20 ms pause gives background threads time to answer between rounds.
            Thread.sleep(20);
        }
        // One last run, so the screen returned reflects what the condition's work queued.
        return run();
    }

    /** Waits for a toast saying text and checks it is the latest. */
    public void awaitToast(String text) throws Exception {
        await(10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // await returns even on a timeout, so this assertion is what fails when the toast never
        // appears.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Another account signed in with the protocol client; it tells listener what it hears. */
    public ChatClient peer(String number, String password, ChatListener listener) {
        ServerConfig config = new ServerConfig();
        // Dereferences server, so serve must have run first.
        config.serverAddress = server.tcpAddress();
        ChatClient client = new ChatClient(app, new User(number, password), config, "", 400);
        client.listener = listener;
        // Added before signing in, so that after() logs the client out even if the assertion below
        // fails.
        peers.add(client);
        // The test fails right here unless the sign-in reaches ONLINE.
        assertEquals(LoginStatus.ONLINE, client.loginWithVerify(null, null, null).getStatus());
        return client;
    }

    /** A peer's listener that records what it hears. */
    public static final class Heard implements ChatListener {
        /** The name of each call, with ":" and the status for a status change. */
        public final List<String> events = new CopyOnWriteArrayList<String>();
        /** The bodies of the messages. */
        public final List<String> messages = new CopyOnWriteArrayList<String>();
        /** The buddies added or synchronised. */
        public final List<Buddy> buddies = new CopyOnWriteArrayList<Buddy>();
        /** The presence status each buddy was last said to have, by URI. */
        public final Map<String, Integer> presence = Collections.synchronizedMap(new HashMap<String, Integer>());

        public void onNotify(String fromUri, String body) {
            // Only the body is kept; the sender's URI is dropped.
            messages.add(body);
            events.add("onNotify");
        }

        public void onPresenceChanged(List buddies) {
            for (Object b : buddies) {
                // A later status for the same URI replaces the earlier one.
                presence.put(((Buddy) b).getUri(), ((Buddy) b).getPresence().getStatus());
            }
            events.add("onPresenceChanged");
        }

        public void onContactsUpdated(boolean newly, Buddy... buddies) {
            // The newly flag is not recorded; only the buddies and the event name are.
            this.buddies.addAll(Arrays.asList(buddies));
            events.add("onContactsUpdated");
        }

        public void onStatusChanged(LoginStatus status) {
            events.add("onStatusChanged:" + status);
        }

        public void onContactsLoaded(List buddies) { events.add("onContactsLoaded"); }
        public void onBuddyRemoved(long userId) { events.add("onBuddyRemoved"); }
        public void onBuddyRequests(List applications) { events.add("onBuddyRequests"); }
        public void onAccountChanged(User user) { events.add("onAccountChanged"); }
        public void onContactsVersion(String version) { events.add("onContactsVersion"); }
    }

    /** Destroys what finished and brings the screen below back to the front. */
    private void finishFinished() {
        boolean removed = false;
        // Walks from the top down, so removing by index does not shift entries still to be
        // visited.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<?> c = activities.get(i);
            // Only screens that are finishing but not yet destroyed are taken down here.
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
                activities.remove(i);
                removed = true;
                // A result goes back only to a caller that still exists, with its request code and
                // the finished screen's result code and intent.
                java.util.Map.Entry<Activity, Integer> caller = callers.remove(c.get());
                if (caller != null && !caller.getKey().isDestroyed()) {
                    shadowOf(caller.getKey()).callOnActivityResult(caller.getValue(),
                            shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
            }
        }
        // The new top is restarted only when start had stopped it; removing it from stopped makes
        // sure the restart happens once.
        if (removed && !activities.isEmpty()) {
            ActivityController<?> top = activities.get(activities.size() - 1);
            if (stopped.remove(top)) {
                top.restart().start().resume().visible();
            }
        }
    }

    /**
     * The controllers that start paused and stopped when a new screen went on top of them.
     */
    private final java.util.Set<ActivityController<?>> stopped = new java.util.HashSet<ActivityController<?>>();

    /** For each screen started for a result: the screen that asked and its request code. */
    private final java.util.Map<Activity, java.util.Map.Entry<Activity, Integer>> callers =
            new java.util.HashMap<Activity, java.util.Map.Entry<Activity, Integer>>();

    /** The request code the app started intent with (-1: none). */
    private int requestCode(Intent intent) {
        // Only the shadow of the bottom activity is searched; each queued entry that does not
        // match is taken off its queue.
        if (!activities.isEmpty()) {
            org.robolectric.shadows.ShadowActivity.IntentForResult r;
            while ((r = shadowOf(activities.get(0).get()).getNextStartedActivityForResult()) != null) {
                // Compares object identity, so a copy of the intent with equal content would not
                // match and the code would be -1.
                if (r.intent == intent) {
                    return r.requestCode;
                }
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws Exception {
        // An intent with no component is meant for another app, so it is recorded in others and
        // never started.
        if (intent.getComponent() == null) {
            others.add(intent);
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        for (ActivityController<?> c : activities) {
            Activity a = c.get();
            // An existing instance is reused when the intent carries FLAG_ACTIVITY_CLEAR_TOP or
            // the manifest gives singleTask; it gets newIntent, and the screens above it stay in
            // the list.
            if (a.getClass() == type && !a.isFinishing() && !c.get().isDestroyed()
                    && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK)) {
                c.newIntent(intent);
                return;
            }
        }
        ActivityController<?> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (below != null && !below.get().isFinishing() && !stopped.contains(below)) {
            // The screen below is paused before the new one is created and stopped only after it
            // is set up, which keeps the system's order.
            below.pause();
        }
        // setup takes the new activity through create, start, resume and visible in one call.
        ActivityController<?> started = Robolectric.buildActivity(type, intent).setup();
        activities.add(started);
        // A caller is recorded only when there is a screen below and the request code is 0 or
        // more.
        if (below != null && requestCode >= 0) {
            callers.put(started.get(), new java.util.AbstractMap.SimpleEntry<Activity, Integer>(below.get(),
                    requestCode));
        }
        if (below != null && !below.get().isFinishing() && !stopped.contains(below)) {
            below.stop();
            // Tracked so the screen is neither paused nor stopped twice, and so finishFinished
            // knows to restart it.
            stopped.add(below);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        // The intent must name a component; an implicit service intent throws here.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                intent.getComponent().getClassName());
        for (ServiceController<?> c : services) {
            if (c.get().getClass() == type) {
                // A running service gets another start command, with flags 0 and the current
                // number of services as the start id.
                c.withIntent(intent).startCommand(0, services.size());
                return;
            }
        }
        ServiceController<? extends Service> c = Robolectric.buildService(type, intent);
        services.add(c);
        // A new service is created and gets its first start command with start id 1.
        c.create().startCommand(0, 1);
    }

    /** The newest activity that is not finishing. */
    public Activity front() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            // Skips screens that are finishing or destroyed but still in the list.
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        for (ServiceController<?> c : services) {
            // isInstance also matches subclasses, and the first match wins; the result is null
            // when none is running.
            if (type.isInstance(c.get())) {
                return (T) c.get();
            }
        }
        return null;
    }

    /** The texts a person sees on the screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Any view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The text wins over the hint; a hint is wrapped in brackets so assertions can tell it
            // apart, and a view with neither adds nothing.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("[" + hint + "]");
            }
        }
        // Children are visited depth first in index order, which is how this order matches the
        // order from top to bottom.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The view tree is measured and laid out at exactly 480 by 800 pixels, whatever the
        // configured screen, so images have a fixed size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 is ignored by the PNG format, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
