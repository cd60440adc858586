/*
 * Robolectric tests for the pension centre, housekeeping and labour market screens: each list
 * fills from StandInServer, a row opens a page with a WebView, and a form books, with the result
 * read back from StandInServer.bookings. A default ProxySelector installed for the class records
 * whether any request is routed while on the main thread, and while offline is set it sends
 * requests to a refused loopback port. Activities opened through open are torn down after each
 * test, and the thread tests build their own controllers and compare snapshots taken through
 * Screens.threads. Replies arrive through the main looper, so every wait goes through
 * Screens.until.
 */
package com.valbeno.android.valbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

/** Issue 8: pension centres, housekeeping and the labour market, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Counts members made by newMember in this JVM; it is only part of each name.
     */
    private static int members;
    private static ProxySelector proxies;
    /** While set, the app's requests go to a closed port, as with no network. */
    private static volatile boolean offline;
    /**
     * Written by select on whatever thread opens a connection, hence volatile; once true it stays
     * true until staffLists clears it.
     */
    private static volatile boolean fetchedOnMain;
    /**
     * Controllers created through open, destroyed in close in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void server() {
        Screens.server();
        // The app's requests go as before, noting any made on the main thread.
        proxies = ProxySelector.getDefault();
        // HttpURLConnection asks the default ProxySelector for each URI it connects to, so every
        // request the app makes passes through select.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The OR assignment keeps a true value, so one request from the main thread is
                // enough to fail staffLists.
                fetchedOnMain |= Looper.getMainLooper().isCurrentThread();
                // An HTTP proxy at loopback port 1 refuses the connection, so requests fail as if
                // the network were down.
                return offline ? Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), 1))) : proxies.select(uri);
            }

            // Failures are ignored, leaving offline as the only switch that routes requests.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @AfterClass
    public static void proxies() {
        ProxySelector.setDefault(proxies);
    }

    /** Pauses the screens, which parks their banner timers; the network is back. */
    @After
    public void close() {
        // Cleared first so a test that failed while offline cannot leave the next test without
        // network.
        offline = false;
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /** Job 1 with job 5: a centre listed, its page, a booking through the form, then 预约 refused. */
    @Test
    public void pensionCentreBookedThenRefused() throws Exception {
        // A fresh member keeps booking lookups to bookings made in this test.
        String member = newMember();
        PensionActivity list = open(PensionActivity.class, null);
        ListView rows = list.findViewById(R.id.pensionListView);
        // Three rows not counting the footer; the first row's texts are then read from a freshly
        // inflated view.
        untilRows(rows, 3);
        assertEquals("示例市福寿养老院", text(rows, 0, R.id.pensionName));
        assertEquals("服务星级：5", text(rows, 0, R.id.pensionStar));

        // click returns the intent the row tap started, and the page is opened with it.
        PensionContent page = open(PensionContent.class, click(list, rows, 0));
        assertEquals("示例市福寿养老院", ((TextView) page.findViewById(R.id.pensionContent)).getText().toString());
        // The page loads the base_service_url resource plus the details path and the centre
        // number.
        assertEquals(base() + "api/Services/PensionCenter/Details/PC001",
                shadowOf((WebView) page.findViewById(R.id.pensionURL)).getLastLoadedUrl());
        page.findViewById(R.id.pensionOrder).performClick();

        PensionOrder form = open(PensionOrder.class, Screens.next(page));
        assertEquals("示例市福寿养老院", ((TextView) form.findViewById(R.id.pensionOrderPension)).getText().toString());
        ((EditText) form.findViewById(R.id.pensionOrderName)).setText("李四");
        ((EditText) form.findViewById(R.id.pensionOrderPhone)).setText("19912345678");
        Screens.pickDate(form.findViewById(R.id.pensionOrderDateTime), 2);
        // Computed right after picking the same offset, so it equals the seconds the form sends
        // unless midnight passes in between.
        long day = Screens.day(2);
        form.findViewById(R.id.pensionOrderSubmit).performClick();
        Screens.untilToast("预约成功！");
        // A successful booking finishes the form.
        assertTrue(form.isFinishing());
        JSONObject booking = booking("PensionCenter", member);
        // The key is spelled as the booking record stores it.
        assertEquals("PC001", booking.getString("ApppintmentObjectNumber"));
        assertEquals("李四", booking.getString("Name"));
        assertEquals(day, booking.getLong("AppointmentDateTime"));

        // Pull to refresh: the centre now says it is booked, and its 预约 refuses.
        pullAndReload(list, rows);
        // Still three rows after the reload: rows appended to the old ones would give six.
        assertEquals(3, rows.getCount() - rows.getFooterViewsCount());
        PensionContent again = open(PensionContent.class, click(list, rows, 0));
        again.findViewById(R.id.pensionOrder).performClick();
        // The refusal comes at once, so the toast is checked without waiting, and no form is
        // started.
        assertEquals("已预约，请不要重复预约！", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next(again));
    }

    /** Closing the centre list ends its banner timer and its watcher thread. */
    @Test
    public void pensionListEndsItsThreads() throws Exception {
        // The snapshot is taken before the screen is built, so its banner timer and watcher thread
        // count as new.
        Set<Thread> before = Screens.threads();
        ActivityController<PensionActivity> c = Robolectric.buildActivity(PensionActivity.class).setup();
        untilRows(c.get().findViewById(R.id.pensionListView), 3);
        // The full teardown must stop both threads within the 3 s that threadsEnded allows.
        c.pause().stop().destroy();
        Screens.threadsEnded(before);
    }

    /** Closing the housekeeping list ends its banner timer and its watcher thread. */
    @Test
    public void housekeepingListEndsItsThreads() throws Exception {
        Set<Thread> before = Screens.threads();
        ActivityController<HouseKeepingActivity> c = Robolectric.buildActivity(HouseKeepingActivity.class).setup();
        untilRows(c.get().findViewById(R.id.houseKeepingListView), 3);
        c.pause().stop().destroy();
        Screens.threadsEnded(before);
    }

    /**
     * Both lists opened with no network, pulled once more offline (the spinner stops), then online:
     * the rows come with one footer, even after a second pull, and a tap on the footer opens nothing.
     */
    @Test
    public void listsAfterAFailedFetch() throws Exception {
        failedThenPulled(PensionActivity.class, R.id.pensionListView, "服务器响应异常，请重新尝试！");
        failedThenPulled(HouseKeepingActivity.class, R.id.houseKeepingListView, "网络请求异常，请重新尝试！");
    }

    private void failedThenPulled(Class<? extends Activity> screen, int listId, String failure) throws Exception {
        // Set before opening so the screen's very first fetch fails.
        offline = true;
        Activity list = open(screen, null);
        Screens.untilToast(failure);
        SwipeRefreshLayout swipe = list.findViewById(R.id.refresh_srl);
        // Clearing the toast makes the second wait need a new failure toast rather than the old
        // one.
        ShadowToast.reset();
        Screens.pull(swipe);
        Screens.untilToast(failure);
        // After a failed pull the screen must have stopped the spinner itself.
        assertFalse(swipe.isRefreshing());
        offline = false;
        Screens.pull(swipe);
        ListView rows = list.findViewById(listId);
        untilRows(rows, 3);
        // The second pull reloads the same rows; a footer added on every load would leave two.
        pullAndReload(list, rows);
        assertEquals(1, rows.getFooterViewsCount());
        // With three rows, position 3 is the footer.
        shadowOf(rows).performItemClick(3);
        assertNull(Screens.next(list));
    }

    /** The booking form's checks: empty name, bad phone, a date in the past; nothing is booked. Today is. */
    @Test
    public void bookingFormChecks() throws Exception {
        String member = newMember();
        // The extras are the ones a centre page passes, built here directly.
        PensionOrder form = open(PensionOrder.class, new Intent().putExtra("pensionNumber", "PC002").putExtra("pensionName", "示例市夕阳红日间照料中心"));
        EditText name = form.findViewById(R.id.pensionOrderName);
        EditText phone = form.findViewById(R.id.pensionOrderPhone);
        View submit = form.findViewById(R.id.pensionOrderSubmit);
        // A valid date first, so the name and phone checks are the ones that fail.
        Screens.pickDate(form.findViewById(R.id.pensionOrderDateTime), 1);
        name.setText("");
        phone.setText("13912345678");
        submit.performClick();
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
        name.setText("李四");
        // Ten digits, one short of a mobile number.
        phone.setText("1391234567");
        submit.performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        phone.setText("13912345678");
        // Yesterday must be refused, while today (offset 0) passes below.
        Screens.pickDate(form.findViewById(R.id.pensionOrderDateTime), -1);
        submit.performClick();
        assertEquals("预约日期有误！", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // None of the three refused submits may have reached StandInServer.
        assertNull(booking("PensionCenter", member));
        Screens.pickDate(form.findViewById(R.id.pensionOrderDateTime), 0);
        submit.performClick();
        Screens.untilToast("预约成功！");
        // Today's booking carries today's local midnight in seconds.
        assertEquals(Screens.day(0), booking("PensionCenter", member).getLong("AppointmentDateTime"));
    }

    /**
     * Job 2, and a guest's 预约 sending them to LoginActivity: the services listed for a guest, a service's page,
     * then, logged in, the booking (this form also wants a message).
     */
    @Test
    public void housekeepingBookedAfterLogin() throws Exception {
        // No member is logged in in this test's application, so the list is seen as a guest.
        HouseKeepingActivity list = open(HouseKeepingActivity.class, null);
        ListView rows = list.findViewById(R.id.houseKeepingListView);
        untilRows(rows, 3);
        assertEquals("示例家电清洗维修", text(rows, 2, R.id.houseKeepingName));

        HouseKeepingContent page = open(HouseKeepingContent.class, click(list, rows, 2));
        assertEquals(base() + "api/Services/Housekeeping/Details/HK003",
                shadowOf((WebView) page.findViewById(R.id.housekeepingURL)).getLastLoadedUrl());
        page.findViewById(R.id.houseKeepingOrder).performClick();
        // Kept so the same form can be reopened once a member is logged in.
        Intent toForm = Screens.next(page);
        HouseKeepingOrder guestForm = open(HouseKeepingOrder.class, toForm);
        // A guest's form starts LoginActivity and finishes itself.
        assertEquals(LoginActivity.class.getName(), Screens.next(guestForm).getComponent().getClassName());
        assertTrue(guestForm.isFinishing());

        String member = newMember();
        HouseKeepingOrder form = open(HouseKeepingOrder.class, toForm);
        assertEquals("示例家电清洗维修", ((EditText) form.findViewById(R.id.houseKeepingOrderHouse)).getText().toString());
        ((EditText) form.findViewById(R.id.houseKeepingOrderName)).setText("李四");
        ((EditText) form.findViewById(R.id.houseKeepingOrderPhone)).setText("16612345678");
        Screens.pickDate(form.findViewById(R.id.houseKeepingOrderDateTime), 3);
        form.findViewById(R.id.houseKeepingOrderSubmit).performClick();
        // Name, phone and date are valid here, so the empty message is what the form refuses.
        assertEquals("请描述您对服务的需求！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.houseKeepingOrderSuggest)).setText("清洗空调两台");
        form.findViewById(R.id.houseKeepingOrderSubmit).performClick();
        Screens.untilToast("预约成功！");
        JSONObject booking = booking("Housekeeping", member);
        assertEquals("HK003", booking.getString("ApppintmentObjectNumber"));
        assertEquals("清洗空调两台", booking.getString("Message"));
    }

    /** Job 3: the labour categories, a category's labourers, a labourer's page and the booking. */
    @Test
    public void labourerBookedFromCategory() throws Exception {
        String member = newMember();
        LabourExhibitionActivity categories = open(LabourExhibitionActivity.class, null);
        ListView rows = categories.findViewById(R.id.labourExhibitionListView);
        untilRows(rows, 3);
        assertEquals("护工", text(rows, 1, R.id.labourExhibitionName));

        // The category's row intent gives the labourer list its title and the category's
        // labourers.
        LabourListDemo labourers = open(LabourListDemo.class, click(categories, rows, 1));
        assertEquals("护工", ((TextView) labourers.findViewById(R.id.labourListTop)).getText().toString());
        ListView people = labourers.findViewById(R.id.labourListView);
        untilRows(people, 1);
        assertEquals("郑大海", text(people, 0, R.id.labourName));
        assertEquals("工作年限：8", text(people, 0, R.id.labourWorkLife));

        LabourContent page = open(LabourContent.class, click(labourers, people, 0));
        assertEquals(base() + "api/Services/LabourMarket/Details/LB003",
                shadowOf((WebView) page.findViewById(R.id.labourURL)).getLastLoadedUrl());
        page.findViewById(R.id.labourOrder).performClick();

        LabourOrder form = open(LabourOrder.class, Screens.next(page));
        assertEquals("郑大海", ((EditText) form.findViewById(R.id.labourOrderStaff)).getText().toString());
        ((EditText) form.findViewById(R.id.labourOrderName)).setText("李四");
        ((EditText) form.findViewById(R.id.labourOrderPhone)).setText("19912345678");
        ((EditText) form.findViewById(R.id.labourOrderSuggest)).setText("医院陪护一周");
        Screens.pickDate(form.findViewById(R.id.labourOrderDateTime), 5);
        form.findViewById(R.id.labourOrderSubmit).performClick();
        Screens.untilToast("预约成功！");
        assertEquals("LB003", booking("LabourMarket", member).getString("ApppintmentObjectNumber"));
    }

    /** Closing the labour lists ends their banner timers and watcher threads. */
    @Test
    public void labourListsEndTheirThreads() throws Exception {
        Set<Thread> before = Screens.threads();
        ActivityController<LabourExhibitionActivity> categories = Robolectric.buildActivity(LabourExhibitionActivity.class).setup();
        ListView rows = categories.get().findViewById(R.id.labourExhibitionListView);
        untilRows(rows, 3);
        // Category 0 is used here; its list holds two labourers.
        ActivityController<LabourListDemo> labourers = Robolectric.buildActivity(LabourListDemo.class, click(categories.get(), rows, 0)).setup();
        untilRows(labourers.get().findViewById(R.id.labourListView), 2);
        // The inner list is closed first, then the category list, and threads from both must end.
        labourers.pause().stop().destroy();
        categories.pause().stop().destroy();
        Screens.threadsEnded(before);
    }

    /** Pulled down, the labour lists show each row and their footer once; a tap on the footer opens nothing. */
    @Test
    public void labourListsPulled() throws Exception {
        LabourExhibitionActivity categories = open(LabourExhibitionActivity.class, null);
        ListView rows = categories.findViewById(R.id.labourExhibitionListView);
        untilRows(rows, 3);
        pullAndReload(categories, rows);
        assertEquals(3, rows.getCount() - rows.getFooterViewsCount());
        assertEquals(1, rows.getFooterViewsCount());
        // Position 3 is the footer after three categories, and position 2 below is the footer
        // after two labourers.
        shadowOf(rows).performItemClick(3);
        assertNull(Screens.next(categories));

        LabourListDemo labourers = open(LabourListDemo.class, click(categories, rows, 0));
        ListView people = labourers.findViewById(R.id.labourListView);
        untilRows(people, 2);
        pullAndReload(labourers, people);
        assertEquals(2, people.getCount() - people.getFooterViewsCount());
        assertEquals(1, people.getFooterViewsCount());
        shadowOf(people).performItemClick(2);
        assertNull(Screens.next(labourers));
    }

    /** Labour lists that found nothing say so again when pulled down, and their spinners stop. */
    @Test
    public void emptyLabourListsPulled() throws Exception {
        // The seed data lives in a private static JSONObject of standin.ServicesApi; swapping in
        // an empty array leaves the category list empty.
        Field field = Class.forName("standin.ServicesApi").getDeclaredField("SEED");
        field.setAccessible(true);
        JSONObject seed = (JSONObject) field.get(null);
        JSONArray categories = seed.getJSONArray("labourCategories");
        seed.put("labourCategories", new JSONArray());
        try {
            pullAgain(open(LabourExhibitionActivity.class, null), "暂无相关数据!");
        } finally {
            // SEED is shared by every test, so the original array goes back even when the check
            // fails.
            seed.put("labourCategories", categories);
        }
        // The two screens' empty-list toasts differ only in their final exclamation mark.
        pullAgain(open(LabourListDemo.class, new Intent().putExtra("labourExhibitionName", "月嫂").putExtra("Number", "LC09")), "暂无相关数据！");
    }

    /**
     * Job 4: the staff of a pension centre and of a housekeeping service, from the hard-coded hosts, fetched
     * off the main thread; scrolled to the end, each list shows its footer for 3 s without holding up the main
     * thread.
     */
    @Test
    public void staffLists() {
        // Cleared so only the requests of these two screens are judged.
        fetchedOnMain = false;
        PensionStaff pension = open(PensionStaff.class, new Intent().putExtra("pensionNumber", "PC001"));
        ListView rows = pension.findViewById(R.id.pensionStaffListView);
        untilRows(rows, 3);
        assertEquals("刘芳", text(rows, 0, R.id.pensionStaffName));
        assertEquals("服务次数：120", text(rows, 0, R.id.pensionStaffWork));

        HouseKeepingStaff house = open(HouseKeepingStaff.class, new Intent().putExtra("houseKeepingNumber", "HK001"));
        ListView staff = house.findViewById(R.id.houseKeepingStaffListView);
        untilRows(staff, 2);
        assertEquals("王秀兰", text(staff, 0, R.id.houseKeepingStaffName));
        assertEquals("年龄：39", text(staff, 1, R.id.houseKeepingStaffAge));
        // Neither staff list opened a connection from the main thread.
        assertFalse(fetchedOnMain);
        for (ListView list : new ListView[] {rows, staff}) {
            // The last position is the footer.
            int end = list.getCount() - 1;
            // For a footer position the adapter hands back the footer view itself, so its
            // visibility can be checked after the delay.
            View footer = list.getAdapter().getView(end, null, list);
            // A scroll showing all end + 1 items from the first is the end of the list, and the
            // idle state that follows is when the footer is shown.
            shadowOf(list).getOnScrollListener().onScroll(list, 0, end + 1, end + 1);
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            long start = System.currentTimeMillis();
            // Three seconds pass on the looper's virtual clock; the wall-clock check below fails
            // if the screen waits those seconds by blocking the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(System.currentTimeMillis() - start < 1000);
            assertEquals(View.GONE, footer.getVisibility());
        }
    }

    // ---- helpers ----

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Every activity opened here is recorded so close can destroy it.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Pulls the list down and waits for the reload. */
    private static void pullAndReload(Activity screen, ListView rows) throws Exception {
        // The reload is seen by the list getting a different adapter instance.
        ListAdapter before = rows.getAdapter();
        Screens.pull(screen.findViewById(R.id.refresh_srl));
        Screens.until("the list reloaded", () -> rows.getAdapter() != before);
    }

    /** Pulls down a list whose load found nothing: the same answer comes again and the spinner stops. */
    private static void pullAgain(Activity screen, String nothing) throws Exception {
        // The screen's first empty load must show the same answer before the pull.
        Screens.untilToast(nothing);
        ShadowToast.reset();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.refresh_srl);
        Screens.pull(swipe);
        Screens.untilToast(nothing);
        assertFalse(swipe.isRefreshing());
    }

    /** A new member of the stand-in, logged in as LoginActivity leaves one. */
    private static String newMember() {
        // For example "services1x12345": the counter and the nanoTime remainder keep names apart
        // within and across runs.
        String name = "services" + (++members) + "x" + (System.nanoTime() % 100000);
        try {
            StandInServer.members.put(name, new JSONObject().put("Username", name).put("Password", "123456")
                    .put("Number", name).put("UserPoints", 0).put("Signs", new org.json.JSONArray()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Logged in with the same password the record holds.
        Screens.logIn(name, "123456");
        return name;
    }

    private static String base() {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.base_service_url);
    }

    private static void untilRows(ListView rows, int n) {
        // The adapter is null until the first load; footer rows are left out of the count.
        Screens.until(n + " rows", () -> rows.getAdapter() != null && rows.getCount() - rows.getFooterViewsCount() == n);
    }

    /** The text that row shows in the view of that id. */
    private static String text(ListView rows, int row, int id) {
        // A null convertView makes the adapter build a fresh row view for that position.
        View view = rows.getAdapter().getView(row, null, rows);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the row and returns the Intent the screen started. */
    private static Intent click(Activity screen, ListView rows, int row) {
        shadowOf(rows).performItemClick(row);
        return Screens.next(screen);
    }

    /** The member's booking of that type on the stand-in, or null. */
    private static JSONObject booking(String type, String member) {
        // The list is walked while holding the class's monitor, so the loop never runs alongside
        // code that holds that same lock; the first matching booking is returned.
        synchronized (StandInServer.class) {
            for (JSONObject b : StandInServer.bookings) {
                if (b.optString("Type").equals(type) && b.optString("Owner").equals(member)) {
                    return b;
                }
            }
        }
        return null;
    }
}
