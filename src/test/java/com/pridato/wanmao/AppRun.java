package com.pridato.wanmao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.pridato.wanmao.Activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ShopServer;

/**
 * Runs the app as a user does in the job tests: the stub shop server, MainActivity from the
 * launcher intent (under MyApplication), taps, and the screens those taps start.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the stub shop server (once) with a fresh catalogue and no members, carts or orders. */
    public static ShopServer server() {
        ShopServer server = ShopServer.start();
        server.reset();
        return server;
    }

    public static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static final Map<Activity, Integer> CODES = new WeakHashMap<Activity, Integer>();

    /**
     * The activity that a tap in from started, created and resumed as the system would; when it was
     * started for a result, its request code is kept for back().
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // on a loaded machine the request that starts it may answer after settle() has returned
        for (long end = System.currentTimeMillis() + 10000; shadowOf(from).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end; ) {
            settle();
        }
        ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            if (request != null && request.intent == intent) {
                CODES.put(activity, request.requestCode);
            }
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app and signs in through its login screen, as a user does from tab 个人中心. */
    public static MainActivity signIn(String user, String password) {
        MainActivity main = launch();
        tap(main, "个人中心");
        logIn(main, user, password);
        return main;
    }

    /** Signs in the stub's seeded member. */
    public static MainActivity signIn() {
        return signIn("buyer", "123456");
    }

    /** Fills the login screen that from started, then hands its result back to from. */
    public static void logIn(Activity from, String user, String password) {
        Activity login = next(from);
        type(login, R.id.register_edit_phone, user);
        type(login, R.id.register_edit_pwd, password);
        tap(login.findViewById(R.id.login_btn));
        back(from, login);
    }

    /**
     * The finished to's result reaches from, which started it for a result, as the system does
     * (ShadowActivity.receiveResult can't tell apart DetailActivity intents that differ in extras only).
     */
    public static void back(Activity from, Activity to) {
        shadowOf(from).callOnActivityResult(CODES.get(to), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        settle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view showing text in the dialog shown last. */
    public static void tapDialog(String text) {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    public static void tap(View view) {
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a tap on " + view);
        }
        settle();
    }

    /** Taps the shown view whose text is text, or its nearest clickable parent. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown list or grid in root. */
    public static AbsListView list(View root) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof AbsListView) {
            return (AbsListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                AbsListView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls list to its last item and waits out the list pages' load-more delay. */
    public static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** The texts that the activity shows, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until condition holds (the requests run on their own threads). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets started requests come back: runs the main looper until no request thread runs and
     * nothing new arrives for 300 ms.
     */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle() || requesting()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether a SimpleTask request thread is still running. */
    private static boolean requesting() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("org.elnetra.utils.task.SimpleTask$")) {
                    return true;
                }
            }
        }
        return false;
    }
}
