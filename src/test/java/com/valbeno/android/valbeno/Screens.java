/*
 * Static helpers that the Robolectric tests share to drive the app's screens. They log a member in
 * through the User application and its shared preferences, run the paused main looper until a
 * condition holds, pick dates, record lifecycle callbacks and check that threads a screen started
 * have ended. Work triggered on other threads only shows up once the main looper runs, so tests
 * wait through until rather than asserting at once. The class keeps no state; lifecycle hands back
 * a list that keeps filling as callbacks arrive.
 */
package com.valbeno.android.valbeno;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.valbeno.android.valbeno.data.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helpers: the screens' worker threads answer through Handlers on the main looper. */
final class Screens {
    private Screens() {
    }

    static void server() {
        // Every test class calls this from its @BeforeClass.
        StandInServer.start();
    }

    /** Leaves the member logged in as LoginActivity does with its "remember" box ticked. */
    static void logIn(String name, String password) {
        // The application object must be a User; the credentials are set on it in memory.
        User user = (User) RuntimeEnvironment.getApplication();
        user.setUsername(name);
        user.setPassword(password);
        // commit writes synchronously, so a screen started right after this already reads the
        // saved name, password and autologin flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("login_name", name).putString("login_password", password).putBoolean("autologin", true).commit();
    }

    /** Runs the main looper (and its clock) until the condition holds, or fails after 15 s. */
    static void until(String what, BooleanSupplier condition) {
        // The limit is wall-clock time, 15000 ms, while each round moves the looper's virtual
        // clock by only 50 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idleFor advances the main looper's clock and runs what falls due, so Handler
            // messages from worker threads and delayed posts are delivered; without it the
            // condition could never change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The check comes after the idle, so even a condition that already holds costs one 50
            // ms idle.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The real-time pause gives worker threads, such as network fetches, time to run
                // between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void untilToast(String text) {
        // Only the latest toast counts, so a toast with the same text left over from earlier
        // matches at once; callers reset ShadowToast before waiting for a repeat.
        until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume; the controller is dropped
        // here, so these activities are never destroyed.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Local midnight of the day this many days ahead, in epoch seconds, as the booking forms send it. */
    static long day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // For example, at 15:30 with days 2, the calendar becomes 00:00:00.000 two days later;
        // since the milliseconds are zero, dividing by 1000 gives exact epoch seconds.
        return c.getTimeInMillis() / 1000;
    }

    /** Taps a date field and picks the day this many days ahead in the picker it opens. */
    static void pickDate(View field, int days) {
        field.performClick();
        // The field's click must open a DatePickerDialog as the latest dialog, or this cast
        // throws.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.MONTH is zero-based, as updateDate expects; a negative days value picks a date
        // in the past.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button fires the dialog's date-set listener, and the idle then runs
        // whatever that posts.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities that the application is told of through the named lifecycle callback, from now on. */
    static List<Object> lifecycle(String callback) {
        List<Object> seen = new ArrayList<>();
        // The proxy implements every lifecycle method; only the one whose name equals callback
        // adds args[0], the activity, and all others return null, which suits their void
        // signatures. The callbacks are never unregistered.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                Screens.class.getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class},
                (proxy, method, args) -> method.getName().equals(callback) ? seen.add(args[0]) : null));
        return seen;
    }

    /** The threads alive now, to compare with after a screen is closed. */
    static Set<Thread> threads() {
        // The copy is a snapshot; Thread keys compare by identity, so a later thread with a reused
        // name still counts as new.
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /** Fails unless every Timer and plain Thread started since the snapshot has ended within 3 s. */
    static void threadsEnded(Set<Thread> before) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (true) {
            List<String> left = new ArrayList<>();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Only new threads whose names start with Timer- or Thread- are counted, which are
                // the default names of java.util.Timer threads and unnamed Threads; named threads
                // are not checked.
                if (!before.contains(t) && (t.getName().startsWith("Timer-") || t.getName().startsWith("Thread-"))) {
                    left.add(t.getName());
                }
            }
            if (left.isEmpty()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("threads still running after the screen closed: " + left);
            }
            Thread.sleep(50);
        }
    }

    /** The user pulls the list down: the spinner shows and the screen's listener hears it. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The listener sits in a private field because setRefreshing(true) only shows the spinner
        // and never calls it; if the screen set no listener, the cast value is null and the call
        // below throws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The next Activity that the given one started, or null. */
    static Intent next(Activity from) {
        // Robolectric removes the intent it returns, so each call yields the following started
        // activity or null.
        return shadowOf(from).getNextStartedActivity();
    }
}
