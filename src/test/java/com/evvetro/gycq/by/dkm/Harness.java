/*
 * Test support for Robolectric runs: it snapshots the program's static state on first use,
 * restores that state before every test and gives back a reset SdkServer. The flow helpers chain
 * together. initGame builds DemoActivity and presses init. login drives the login container that
 * the game starts and waits for the host result and the token requests. loggedInGame combines the
 * two. Every wait runs the main looper, because server answers come back on other threads and
 * their callbacks reach the UI only through that looper.
 */
package com.evvetro.gycq.by.dkm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivovex.sdk.union.account.AccountManager;
import com.brivovex.sdk.union.ui.ActivityContainer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import server.SdkServer;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: puts the program's static state back as it was at class load, points the HTTP
 * client at the server stand-in, and drives activities the way a player would.
 */
public final class Harness {
    /**
     * Snapshot taken on the first fresh() call and kept for the whole run. A static field maps to
     * a shallow copy of its value. An instance field of a singleton maps to Object[]{owner,
     * value}. The restore loop in fresh() tells the three kinds apart by the field's modifiers.
     */
    private static Map<Field, Object> initial;

    private Harness() {
    }

    /**
     * Starts the server stand-in once, empties it and restores every static of the program, after
     * the requests that the previous test left in flight have been answered.
     */
    public static SdkServer fresh() throws Exception {
        // The previous test's HTTP calls must finish before statics are reset, or their callbacks
        // would land in the restored state. Idling the main looper delivers those callbacks, and a
        // callback may start a new call, so the loop repeats until the dispatcher stays empty
        // after an idle.
        Dispatcher dispatcher = OkHttpUtils.getClient().dispatcher();
        do {
            waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0);
        // The snapshot is built only once, so every later test is compared against the state seen
        // at the first fresh().
        if (initial == null) {
            initial = new HashMap<>();
            List<Class<?>> classes = new ArrayList<>();
            // The path is relative to the working directory. If the folder is missing, collect
            // finds no classes and nothing is ever restored.
            collect(new File("target/classes"), "", classes);
            for (Class<?> c : classes) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    // Reading a static field initializes its class, so the values recorded are
                    // those after static initialization, even though collect loaded the classes
                    // without initializing them.
                    Object value = f.get(null);
                    // Non-final statics are recorded whatever they hold. A final static is
                    // recorded only when it holds a collection or map, since that can be refilled
                    // in place. Other final statics are skipped.
                    if (!Modifier.isFinal(f.getModifiers()) || value instanceof Collection || value instanceof Map) {
                        try {
                            initial.put(f, copy(value));
                        } catch (ReflectiveOperationException e) {
                            // a collection that cannot be copied is left as it is
                        }
                    }
                    // A static holding an instance of its own class is treated as a singleton. Its
                    // non-final instance fields are recorded too, so restoring the static to the
                    // same object also gives that object back its old field values.
                    if (value != null && value.getClass() == c) {
                        for (Field g : c.getDeclaredFields()) {
                            if (!Modifier.isStatic(g.getModifiers()) && !Modifier.isFinal(g.getModifiers())) {
                                g.setAccessible(true);
                                initial.put(g, new Object[]{value, copy(g.get(value))});
                            }
                        }
                    }
                }
            }
        }
        // Every restore hands out a fresh copy, so a test that mutates a restored collection
        // leaves the snapshot untouched.
        for (Map.Entry<Field, Object> e : initial.entrySet()) {
            // A final reference cannot be reassigned, so the live collection is cleared and
            // refilled with the recorded content.
            if (Modifier.isFinal(e.getKey().getModifiers())) {
                refill(e.getKey().get(null), e.getValue());
            } else if (Modifier.isStatic(e.getKey().getModifiers())) {
                e.getKey().set(null, copy(e.getValue()));
            } else {
                Object[] pair = (Object[]) e.getValue();
                e.getKey().set(pair[0], copy(pair[1]));
            }
        }
        // reset() runs after install(), so a server kept from earlier tests starts with no users
        // or recorded requests.
        SdkServer server = SdkServer.install();
        server.reset();
        return server;
    }

    /**
     * Makes a shallow copy. The copy has the same concrete class, built through its no-argument
     * constructor, and shares its elements with the original. A class without such a constructor
     * throws NoSuchMethodException. Any value that is not a collection or map is returned as the
     * same reference.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object copy(Object value) throws Exception {
        if (value instanceof Collection || value instanceof Map) {
            Object c = value.getClass().getDeclaredConstructor().newInstance();
            if (value instanceof Map) {
                ((Map) c).putAll((Map) value);
            } else {
                ((Collection) c).addAll((Collection) value);
            }
            return c;
        }
        return value;
    }

    /**
     * The target is treated as a Collection unless it is a Map. It is emptied before the recorded
     * content is added back, so entries added by a test do not survive.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void refill(Object target, Object initialContent) {
        if (target instanceof Map) {
            ((Map) target).clear();
            ((Map) target).putAll((Map) initialContent);
        } else {
            ((Collection) target).clear();
            ((Collection) target).addAll((Collection) initialContent);
        }
    }

    /**
     * Walks the class folder, building the package name from directory names. Classes under
     * server. and com.zhy., and the generated R classes, are skipped, so their statics are never
     * reset.
     */
    private static void collect(File dir, String pkg, List<Class<?>> out) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                collect(f, pkg + name + ".", out);
            } else if (name.endsWith(".class") && !pkg.startsWith("server.") && !pkg.startsWith("com.zhy.")
                    && !name.startsWith("R.") && !name.startsWith("R$")) {
                // Trims the six characters of ".class". For example, a file named Foo.class under
                // folder a/b with pkg "a.b." becomes "a.b.Foo". Passing false loads the class
                // without running its static initializer.
                out.add(Class.forName(pkg + name.substring(0, name.length() - 6), false,
                        Harness.class.getClassLoader()));
            }
        }
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds. The condition is tested before the deadline, so a condition
        // that holds on the last pass still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Failing here stops the test with an AssertionError instead of hanging.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets queued answers arrive when nothing in particular is awaited. */
    public static void settle() throws InterruptedException {
        // Always takes about 300 ms, idling the looper roughly every 20 ms. It is used to show
        // that something did not happen.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Builds the activity that the given one started last, through its whole start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so a second call sees the
        // activity started after it.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static View view(Activity activity, String idName) {
        // The id is resolved from its resource name in the activity's package at run time.
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    public static void click(Activity activity, String idName) {
        view(activity, idName).performClick();
        // Idling runs whatever the click posted to the main looper before the test continues.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
    }

    /** The host results that the game has shown, one "code: data" line each. */
    public static String results(Activity game) {
        // The game appends one line per host result, so the text grows and checks use contains().
        return ((TextView) game.findViewById(R.id.textView1)).getText().toString();
    }

    /** Starts the game and presses init, waiting for the host's init result. */
    public static DemoActivity initGame() throws Exception {
        DemoActivity game = Robolectric.buildActivity(DemoActivity.class).setup().get();
        game.findViewById(R.id.intiBtn).performClick();
        // Result code 1 is the host's init result; its line starts with "1: ".
        waitFor(() -> results(game).contains("1: "));
        return game;
    }

    /** Builds the container that the activity started for the given type, passing over the others. */
    public static ActivityContainer container(Activity from, int type) {
        Intent intent;
        // Intents that do not match are consumed and lost, so later next() or container() calls
        // see only what follows the match.
        while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getIntExtra("TYPE", -1) == type
                    && ActivityContainer.class.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
            }
        }
        throw new AssertionError("no container of type " + type);
    }

    /** Logs a known user in through the login screen, up to the host's result 3 and both token answers. */
    public static ActivityContainer login(DemoActivity game, String name, String password) throws Exception {
        // Login is counted as done only when two more /oauth/accessToken requests arrive than
        // before this call.
        int tokens = SdkServer.start().count("/oauth/accessToken");
        game.findViewById(R.id.login).performClick();
        ActivityContainer screen = container(game, 33);
        type(screen, "jh_login_edit_text_user_name", name);
        type(screen, "jh_login_edit_text_password", password);
        click(screen, "jh_login_btn_quick_login");
        // Waiting only for result 3 is not enough. The current user and its access token must also
        // be set and both token requests seen.
        waitFor(() -> results(game).contains("3: ") && AccountManager.getInstance().getCurrentUser() != null
                && AccountManager.getInstance().getCurrentUser().getAccessToken() != null
                && SdkServer.start().count("/oauth/accessToken") == tokens + 2);
        // Lets any trailing answers after login arrive before the test starts its own checks.
        settle();
        return screen;
    }

    /** The game after init and a login of player1 (password pass1234). */
    public static DemoActivity loggedInGame() throws Exception {
        DemoActivity game = initGame();
        SdkServer.start().addUser("player1", "pass1234", null);
        login(game, "player1", "pass1234");
        return game;
    }
}
