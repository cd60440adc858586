package com.valbeno.android.valbeno;

import static com.valbeno.android.valbeno.Screens.next;
import static com.valbeno.android.valbeno.Screens.start;
import static com.valbeno.android.valbeno.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valbeno.android.valbeno.Tools.DeviceUuidFactory;
import com.valbeno.android.valbeno.data.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import standin.StandInServer;
import standin.StartApi;

/** Issue 5, the start: guide pages, the two-tab shell, home, personal centre, token, location and SOS call. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** This class's own member, so that no other test's changes show here. */
    private static final String NAME = "start_wang";

    /**
     * The member record carries the fields the personal tab shows later: GenderName 女, Age 72 and
     * UserPoints 35, with an empty Signs array.
     */
    @BeforeClass
    public static void server() throws Exception {
        Screens.server();
        StandInServer.members.put(NAME, new JSONObject().put("Number", "M0501").put("Username", NAME)
                .put("Password", "654321").put("RealName", "王启").put("Gender", "30").put("GenderName", "女")
                .put("Age", 72).put("UserPoints", 35).put("Signs", new JSONArray()));
    }

    @Test
    public void launcherGuidePagesOpenTheShell() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher Intent from the package manager is handed to the guide, just as the guide
        // receives it when the app starts.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        NavigationDemoActivity guide = start(NavigationDemoActivity.class, launch);
        MyScrollLayout pages = guide.findViewById(R.id.ScrollLayout);
        ViewGroup dots = guide.findViewById(R.id.llayout);
        View startButton = guide.findViewById(R.id.guide_ib_start);
        // Four pages with one dot each; the start button must show only on the last page, index 3.
        assertEquals(4, pages.getChildCount());
        assertEquals(View.GONE, startButton.getVisibility());
        // Each left swipe moves one page on: after swipe n, dot n is selected and dot n-1 is not.
        // After the third swipe dot 3 is lit, dot 2 is unlit and the button is visible.
        for (int page = 1; page <= 3; page++) {
            swipeLeft(pages);
            assertTrue("dot of page " + page, shows(((ImageView) dots.getChildAt(page)).getDrawable(), R.drawable.point_selected));
            assertTrue(shows(((ImageView) dots.getChildAt(page - 1)).getDrawable(), R.drawable.point_unselected));
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, startButton.getVisibility());
        }
        startButton.performClick();
        Intent shell = next(guide);
        assertEquals(TabXMLActivity.class.getName(), shell.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        TabXMLActivity tab = start(TabXMLActivity.class, shell);
        // With no extra, the shell's current tab is home; a null tag makes tabContent read the
        // current tab.
        assertEquals(MainActivity.class.getName(), tabContent(tab, null).getComponent().getClassName());
        tab.findViewById(R.id.bottom_person).performClick();
        assertEquals(PersonActivity.class.getName(), tabContent(tab, null).getComponent().getClassName());
        tab.findViewById(R.id.bottom_home).performClick();
        assertEquals("首页", tab.getTabHost().getCurrentTabTag());
        // The newest version equals the installed one: it is stored and no update is announced.
        until("version checked", () -> "1.0".equals(prefs().getString("Version", "")));
        // Draining the main looper lets any toast posted after the version check appear before the
        // test asserts that there is none.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotEquals("发现新版本，请下载更新！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenStoredAfterStart() {
        home(start(TabXMLActivity.class, new Intent()));
        // The token is looked up under the same device code the app sends with its request.
        String code = DeviceUuidFactory.getDeviceUuid();
        // Three things must agree: the server issued a token for this code, the app stored it as
        // AccessToken in userinfo, and it set it on the User application.
        until("token stored", () -> StartApi.tokens.containsKey(code)
                && StartApi.tokens.get(code).equals(prefs().getString("AccessToken", ""))
                && StartApi.tokens.get(code).equals(((User) RuntimeEnvironment.getApplication()).getAccessToken()));
    }

    @Test
    public void homeBannerDotsFollowItsSelection() {
        MainActivity home = home(start(TabXMLActivity.class, new Intent()));
        ViewGroup dots = home.findViewById(R.id.gallery_point_linear);
        // One dot per banner image, four in all, with dot 0 lit at position 0.
        assertEquals(4, dots.getChildCount());
        assertEquals(0, currentDot(dots));
        // The banner's own timer may step on from here as well; the dots follow wherever the banner is.
        home.images_ga.setSelection(6);
        // Position 6 over four images gives dot 6 % 4 = 2. The condition reads the live position,
        // so if the timer steps on to 7, the expected dot becomes 3.
        until("dots follow the banner", () -> home.images_ga.getSelectedItemPosition() >= 6
                && currentDot(dots) == home.images_ga.getSelectedItemPosition() % 4);
    }

    @Test
    public void homeEndsItsThreadsWhenClosed() throws Exception {
        // The home tab's Intent comes from a shell built before the snapshot, so the shell's own
        // threads are not counted against home.
        Intent homeTab = tabContent(start(TabXMLActivity.class, new Intent()), "首页");
        Set<Thread> before = Screens.threads();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, homeTab).setup();
        // Destroying home is what must end the threads it started since the snapshot.
        home.pause().stop().destroy();
        Screens.threadsEnded(before);
    }

    @Test
    public void gridCellOpensItsScreen() {
        MainActivity home = home(start(TabXMLActivity.class, new Intent()));
        GridView grid = home.findViewById(R.id.gv_fuction);
        // The adapter's items are the cell labels, nine in all, with 关于我们 last at position 8.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals("关于我们", grid.getAdapter().getItem(8));
        // Position and id 8 are passed, so the grid's item listener sees the about-us cell.
        grid.performItemClick(grid.getChildAt(8), 8, 8);
        Intent about = next(home);
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        AboutUsActivity screen = start(AboutUsActivity.class, about);
        // The version label must read 1.0, the same version the version check stores as installed.
        assertEquals("版本：1.0", ((TextView) screen.findViewById(R.id.aboutVersion)).getText().toString());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sosCallPostsStatus20AndDials() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted, so the app may read the last known fix without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7621);
        fix.setLongitude(114.9812);
        fix.setTime(System.currentTimeMillis());
        // The fix is stamped with both the current wall time and the current elapsed realtime.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The stub AMapLocation is built from LocationManager's fix, so this last known location
        // is what the app reports.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // Records the activities reported to onActivityDestroyed from here on, to show the shell
        // is not reported destroyed while it is still open.
        List<Object> destroyed = Screens.lifecycle("onActivityDestroyed");
        TabXMLActivity tab = start(TabXMLActivity.class, new Intent());
        String code = DeviceUuidFactory.getDeviceUuid();
        // Status 0 marks the fix posted at start; waiting for it first keeps it apart from the SOS
        // post.
        until("the start's fix", () -> fixes(code, 0).size() == 1);
        tab.findViewById(R.id.bottom_call).performClick();
        until("the SOS fix", () -> fixes(code, 20).size() == 1);
        JSONObject sos = fixes(code, 20).get(0);
        // The server gets longitude as X and latitude as Y, here 114.9812 and 35.7621 from the fix
        // above.
        assertEquals(114.9812, sos.getDouble("X"), 1e-9);
        assertEquals(35.7621, sos.getDouble("Y"), 1e-9);
        // Still a single Status 0 fix, so the SOS call did not post another start fix.
        assertEquals(1, fixes(code, 0).size());
        Intent dial = next(tab);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills in the number for the user to call, so no phone permission is
        // needed.
        assertEquals("tel:0375-12349", dial.getData().toString());
        assertFalse("the shell was reported destroyed while it runs", destroyed.contains(tab));
    }

    @Test
    public void personTabLoggedOut() {
        // The person extra 1 makes the personal tab current, which tabContent(tab, null) then
        // returns.
        TabXMLActivity tab = start(TabXMLActivity.class, new Intent().putExtra("person", 1));
        PersonActivity person = start(PersonActivity.class, tabContent(tab, null));
        // Logged out, the unLogin block shows, the login block is gone and the points read 0.
        assertEquals(View.VISIBLE, person.findViewById(R.id.user_unLogin).getVisibility());
        assertEquals(View.GONE, person.findViewById(R.id.user_login).getVisibility());
        assertEquals("0", ((TextView) person.findViewById(R.id.user_source)).getText().toString());
        // Without a login, tapping appointments leads to LoginActivity.
        person.findViewById(R.id.person_userappointment).performClick();
        assertEquals(LoginActivity.class.getName(), next(person).getComponent().getClassName());
    }

    /** Issue 6's note: the token step must leave a remembered login as it was, so the next start is logged in. */
    @Test
    public void rememberedLoginSurvivesRestart() {
        // A remembered login, as LoginActivity leaves it with its "remember" box ticked; then two starts of the app.
        prefs().edit().putString("login_name", NAME).putString("login_password", "654321").putBoolean("autologin", true).commit();
        // Two starts on the same prefs: the first must log in from them and leave them as they
        // were, and the second proves it by logging in again.
        for (int run = 1; run <= 2; run++) {
            // A new process: nothing of the member in memory.
            User user = (User) RuntimeEnvironment.getApplication();
            // Clearing the User and blanking its token leave only the stored prefs to carry the
            // login from one run to the next.
            user.clear();
            user.setAccessToken("");
            ActivityController<TabXMLActivity> shell =
                    Robolectric.buildActivity(TabXMLActivity.class, new Intent().putExtra("person", 1)).setup();
            // The real TabHost starts the home tab when it is added, then the personal tab it selects.
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, tabContent(shell.get(), "首页")).setup();
            ActivityController<PersonActivity> personTab = Robolectric.buildActivity(PersonActivity.class, tabContent(shell.get(), null)).setup();
            PersonActivity person = personTab.get();
            // A visible user_login block means the remembered login was used.
            until("run " + run + ": member shown", () -> person.findViewById(R.id.user_login).getVisibility() == View.VISIBLE);
            if (run == 1) {
                String code = DeviceUuidFactory.getDeviceUuid();
                // Run 1 waits until the server's token is in prefs, then checks that login_name
                // and login_password are unchanged.
                until("token step done", () -> prefs().getString("AccessToken", "").equals(StartApi.tokens.get(code)));
                assertEquals(NAME, prefs().getString("login_name", ""));
                assertEquals("654321", prefs().getString("login_password", ""));
            } else {
                // Run 2 shows the member's record: GenderName as the sex, the age after 年龄, and
                // UserPoints 35 shown as 35.0.
                assertEquals(NAME, text(person, R.id.person_username));
                assertEquals("女", text(person, R.id.person_usersex));
                assertEquals("年龄72", text(person, R.id.user_age));
                assertEquals("35.0", text(person, R.id.user_source));
                // Logged in, tapping the points opens IntegralActivity instead of the login
                // screen.
                person.findViewById(R.id.person_usersource).performClick();
                assertEquals(IntegralActivity.class.getName(), next(person).getComponent().getClassName());
            }
            // All three screens are destroyed at the end of each run, so run 2 starts with none of
            // run 1's screens alive.
            home.pause().stop().destroy();
            personTab.pause().stop().destroy();
            shell.pause().stop().destroy();
        }
    }

    /**
     * The Intent of a tab of the shell (tag, or the current tab for null). Robolectric's TabHost keeps the tabs
     * but starts no activity in them, so the tests start a tab's screen from this Intent as the TabHost would.
     */
    private static Intent tabContent(TabXMLActivity shell, String tag) {
        // The shadow gives either the current tab's spec or the spec for the tag; ShadowTabSpec
        // keeps the Intent that was given to setContent.
        ShadowTabHost host = shadowOf(shell.getTabHost());
        TabHost.TabSpec spec = tag == null ? host.getCurrentTabSpec() : host.getSpecByTag(tag);
        return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
    }

    /** The home tab that the shell shows first. */
    private static MainActivity home(TabXMLActivity shell) {
        // Starting home from the 首页 tab's Intent gives it any extras the shell put on that tab.
        return start(MainActivity.class, tabContent(shell, "首页"));
    }

    private static SharedPreferences prefs() {
        // The userinfo file in private mode, where the tests find Version, AccessToken and the
        // remembered login.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The fixes this device has posted with the given Status. */
    private static List<JSONObject> fixes(String code, int status) {
        List<JSONObject> out = new ArrayList<>();
        // The loop runs under the list's own lock, so a post arriving meanwhile cannot change the
        // list mid-iteration.
        synchronized (StartApi.locations) {
            for (JSONObject f : StartApi.locations) {
                // Calling equals on code avoids a null check. optInt falls back to -1, so a fix
                // without Status never matches a real status.
                if (code.equals(f.optString("Code")) && f.optInt("Status", -1) == status) {
                    out.add(f);
                }
            }
        }
        return out;
    }

    /** The one dot drawn as current, or -1. */
    private static int currentDot(ViewGroup dots) {
        // Starts at -1 while no lit dot is found; a second lit dot turns it into -2, which matches
        // no position. With dots 1 and 3 lit: 1, then -2.
        int current = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shows(dots.getChildAt(i).getBackground(), R.drawable.feature_point_cur)) {
                current = current == -1 ? i : -2;
            } else {
                // Every unlit dot must show plain feature_point, or the helper fails the test
                // itself.
                assertTrue(shows(dots.getChildAt(i).getBackground(), R.drawable.feature_point));
            }
        }
        return current;
    }

    /** Whether a drawable was loaded from the given resource (the Resources cache shares its constant state). */
    private static boolean shows(Drawable drawable, int resId) {
        // Each load gives a new Drawable, so comparing instances would never match; the constant
        // states are compared instead.
        Drawable expected = RuntimeEnvironment.getApplication().getDrawable(resId);
        return drawable != null && drawable.getConstantState() == expected.getConstantState();
    }

    /** A finger drags from the right edge to the left edge and lets go. */
    private static void swipeLeft(View view) {
        int w = view.getWidth();
        // A width of 0 means the view was never laid out, and the swipe could not move it.
        assertTrue("laid out", w > 0);
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Four x positions from 5 px inside the right edge to 5 px from the left; for a width of
        // 480 they are 475, 288, 144 and 5.
        float[] xs = {w - 5, w * 0.6f, w * 0.3f, 5};
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last UP, and those between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events share the down time t and are spaced 20 ms apart (t, t+20, t+40, t+60), so
            // the drag lasts 60 ms.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
            view.dispatchTouchEvent(e);
            // obtain takes events from a pool, so each one is recycled once it has been
            // dispatched.
            e.recycle();
        }
        // Idling the main looper runs whatever the swipe posted before the dots are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
