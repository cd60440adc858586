package com.valbeno.android.valbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import standin.AppointmentApi;
import standin.StandInServer;

/** My appointments (issue 10): the five booking lists, one booking's details, change, cancel, rating. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {
    /**
     * Shared by member() and book(): each call takes the next number, so names and booking numbers
     * made in one run never repeat.
     */
    private static final AtomicInteger serial = new AtomicInteger();
    /**
     * Tab indexes passed to setCurrentTab in list(); the types array in
     * listsPulledEarlyAndFooterTapped is indexed the same way.
     */
    private static final int DOCTOR = 0, EXAMINATION = 1, HOUSEKEEPING = 2, LABOUR = 3, PENSION = 4;

    @BeforeClass
    public static void server() {
        Screens.server();
    }

    /** A booking made through the pension centre's form appears in the 养老 tab of 用户预约. */
    @Test
    public void bookingFromFormListedInItsTab() throws Exception {
        member();
        // The extras name the pension centre the form books for; the tab row's 预约对象 later shows
        // this name.
        Intent extras = new Intent().putExtra("pensionNumber", "PC-A10").putExtra("pensionName", "示例颐养中心");
        PensionOrder form = Screens.start(PensionOrder.class, extras);
        ((EditText) form.findViewById(R.id.pensionOrderName)).setText("李四");
        ((EditText) form.findViewById(R.id.pensionOrderPhone)).setText("13900000010");
        ((EditText) form.findViewById(R.id.pensionOrderSuggest)).setText("需要单人间");
        // Picks the date three days ahead; the row's date is checked against day(3, ...) below.
        Screens.pickDate(form.findViewById(R.id.pensionOrderDateTime), 3);
        form.findViewById(R.id.pensionOrderSubmit).performClick();
        Screens.untilToast("预约成功！");

        // Opening 用户预约 afresh makes the pension tab fetch its list, which should include the
        // booking just submitted.
        ListView list = list(Screens.start(AppointmentActivity.class, null), PENSION);
        Screens.until("the booking listed", () -> rows(list) == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("预约对象：示例颐养中心", text(row, R.id.appointOrderOrganization));
        assertEquals("姓名：李四", text(row, R.id.appointOrderName));
        assertEquals("预约日期：" + day(3, "yyyy-MM-dd"), text(row, R.id.appointOrderTime));
        // A booking made through the form is expected to start with the status 已经提交.
        assertEquals("已经提交", text(row, R.id.appointOrderOperation));
    }

    /** A row opens the booking's details: object, contact, phone, message and date. */
    @Test
    public void rowOpensDetails() throws Exception {
        String me = member();
        // Five days ahead, so the details date is compared with Screens.day(5) formatted as 年月日.
        book("Examination", me, "体检中心", 5, "已经提交");
        AppointmentInfoActivity info = Screens.start(AppointmentInfoActivity.class, openRow(EXAMINATION));
        // The fields fill in only after the details arrive, so the test waits on one of them
        // before reading the rest.
        Screens.until("details shown", () -> text(info, R.id.appointmentInfo_pension).equals("体检中心"));
        assertEquals("王五", text(info, R.id.appointmentInfo_name));
        assertEquals("13700000000", text(info, R.id.appointmentInfo_phone));
        assertEquals("请安排上午", text(info, R.id.appointmentInfo_suggest));
        assertEquals(day(5, "yyyy年MM月dd日"), text(info, R.id.appointmentInfo_date));
    }

    /** 修改 keeps the new date, contact, phone and message on the stand-in. */
    @Test
    public void changeKept() throws Exception {
        String me = member();
        JSONObject booking = book("Doctor", me, "李医生", 2, "已经提交");
        AppointmentInfoActivity info = Screens.start(AppointmentInfoActivity.class, openRow(DOCTOR));
        Screens.until("details shown", () -> text(info, R.id.appointmentInfo_name).equals("王五"));
        ((EditText) info.findViewById(R.id.appointmentInfo_name)).setText("赵六");
        ((EditText) info.findViewById(R.id.appointmentInfo_phone)).setText("16600000011");
        ((EditText) info.findViewById(R.id.appointmentInfo_suggest)).setText("改到下周");
        Screens.pickDate(info.findViewById(R.id.appointmentInfo_date), 9);
        info.findViewById(R.id.appointment_xiugai).performClick();
        Screens.untilToast("修改成功！");
        // The details screen is expected to close itself once the change is accepted.
        assertTrue(info.isFinishing());
        // Reads under the StandInServer.class monitor that book() also uses for the bookings list.
        synchronized (StandInServer.class) {
            assertEquals("赵六", booking.getString("Name"));
            assertEquals("16600000011", booking.getString("MobileNo"));
            assertEquals("改到下周", booking.getString("Message"));
            // Compared as the raw number Screens.day returns, not as formatted text.
            assertEquals(Screens.day(9), booking.getLong("AppointmentDateTime"));
        }
    }

    /** 取消 and its confirm dialog remove the booking; result 3 reloads the 劳务 tab without it. */
    @Test
    public void cancelRemovesAndReloads() throws Exception {
        String me = member();
        // Two bookings in the same tab, so the reload can show that exactly the cancelled one is
        // gone.
        JSONObject gone = book("LabourMarket", me, "保洁员甲", 4, "已经提交");
        book("LabourMarket", me, "护工乙", 6, "已经提交");
        AppointmentActivity tabs = Screens.start(AppointmentActivity.class, null);
        ListView list = list(tabs, LABOUR);
        Screens.until("two bookings listed", () -> rows(list) == 2);
        // Row 0 is 保洁员甲, as the wait for its name below expects.
        list.performItemClick(null, 0, 0);
        // The list starts the details screen for a result; this same Intent is handed back to
        // receiveResult later.
        Intent toInfo = shadowOf(tabs).getNextStartedActivityForResult().intent;
        AppointmentInfoActivity info = Screens.start(AppointmentInfoActivity.class, toInfo);
        Screens.until("details shown", () -> text(info, R.id.appointmentInfo_pension).equals("保洁员甲"));

        info.findViewById(R.id.appointment_quxiao).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定取消预约吗？", text(confirm.findViewById(R.id.message)));
        confirm.findViewById(R.id.yes).performClick();
        Screens.untilToast("取消成功！");
        // Result code 3 is the signal the tab list reloads on.
        assertEquals(3, shadowOf(info).getResultCode());
        synchronized (StandInServer.class) {
            assertFalse(StandInServer.bookings.contains(gone));
        }

        // The current adapter is kept so the wait can tell a fresh adapter from the old one, which
        // still counts two rows.
        ListAdapter before = list.getAdapter();
        // Delivers the details screen's result to the tab screen by hand, as Android would when
        // the started activity finishes.
        shadowOf(tabs).receiveResult(toInfo, shadowOf(info).getResultCode(), null);
        Screens.until("the list reloaded", () -> list.getAdapter() != before && rows(list) == 1);
        assertEquals("预约对象：护工乙", text(list.getAdapter().getView(0, null, list), R.id.appointOrderOrganization));
    }

    /** A rating is stored ("评论成功！") and 用户预约 opens. */
    @Test
    public void ratingStored() throws Exception {
        String me = member();
        // The object number carries the member name, so the comment search below finds only this
        // test's rating.
        Intent extras = new Intent().putExtra("type", "PensionCenter")
                .putExtra("ApppintmentObjectName", "示例颐养中心").putExtra("ApppintmentObjectNumber", "PC-STAR-" + me);
        AppointmentStar star = Screens.start(AppointmentStar.class, extras);
        ((RatingBar) star.findViewById(R.id.room_ratingbar)).setRating(4);
        ((EditText) star.findViewById(R.id.contentNotice)).setText("服务周到");
        // Four characters typed leave 251 of the 255 allowed, so the counter reads 251/255.
        assertEquals("251/255", text(star, R.id.contentNum));
        star.findViewById(R.id.appointment_submit).performClick();
        Screens.untilToast("评论成功！");
        assertEquals(AppointmentActivity.class.getName(), Screens.next(star).getComponent().getClassName());
        JSONObject rating = null;
        synchronized (AppointmentApi.comments) {
            for (JSONObject c : AppointmentApi.comments) {
                if (c.getString("CommentObjectNumber").equals("PC-STAR-" + me)) {
                    rating = c;
                }
            }
        }
        assertNotNull(rating);
        assertEquals("PensionCenter", rating.getString("Type"));
        // The four stars set above are expected to be stored as 8.0.
        assertEquals("8.0", rating.getString("CommentValue"));
        assertEquals("服务周到", rating.getString("CommentContent"));
        assertEquals(me, rating.getString("UserNubmer"));
    }

    /** A booking that is being processed can't be changed. */
    @Test
    public void changeRefusedWhileProcessed() throws Exception {
        String me = member();
        // Status 正在处理 marks the booking as one being processed.
        JSONObject booking = book("Housekeeping", me, "家政服务站", 3, "正在处理");
        AppointmentInfoActivity info = Screens.start(AppointmentInfoActivity.class, openRow(HOUSEKEEPING));
        Screens.until("details shown", () -> text(info, R.id.appointmentInfo_name).equals("王五"));
        ((EditText) info.findViewById(R.id.appointmentInfo_name)).setText("赵六");
        info.findViewById(R.id.appointment_xiugai).performClick();
        // The refusal is shown at once, without waiting, and the screen stays open.
        assertEquals("订单正在处理中，当前不可操作", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        synchronized (StandInServer.class) {
            assertEquals("王五", booking.getString("Name"));
        }
    }

    /** Each list: a pull before the first fetch is back leaves one row and one footer; a tap on the footer does nothing. */
    @Test
    public void listsPulledEarlyAndFooterTapped() throws Exception {
        String me = member();
        String[] types = {"Doctor", "Examination", "Housekeeping", "LabourMarket", "PensionCenter"};
        AppointmentActivity tabs = Screens.start(AppointmentActivity.class, null);
        // The refresh listener is read by reflection so onRefresh can be called directly, as a
        // pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        for (int tab = DOCTOR; tab <= PENSION; tab++) {
            // One booking per type, made just before its tab is opened, so each list has exactly
            // one row to show.
            book(types[tab], me, "对象" + tab, 2, "已经提交");
            ListView list = list(tabs, tab);
            // Threads alive before the pull, so threadsEnded below waits only for the ones started
            // since.
            Set<Thread> before = Screens.threads();
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getRootView().findViewById(R.id.refresh_srl))).onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the first fetch starts as well
            // Waits until the threads started by the pull and by the first fetch are gone, so both
            // requests are done before the main looper runs.
            Screens.threadsEnded(before);
            // Runs what the finished requests queued on the main thread, so the list is bound
            // before it is counted.
            shadowOf(Looper.getMainLooper()).idle();
            // Two overlapping fetches must still leave the booking listed once: one row, not two.
            assertEquals(types[tab], 1, rows(list));
            assertEquals(types[tab], 1, list.getFooterViewsCount());
            // Position 1 is the footer, after the single row; the test only requires that this tap
            // doesn't crash.
            list.performItemClick(null, 1, 0);
        }
    }

    /** 修改 tapped while the booking's details are not in (here: they never come) does nothing, and doesn't crash. */
    @Test
    public void changeBeforeDetailsIgnored() throws Exception {
        member();
        Intent intent = new Intent().putExtra("Number", "none").putExtra("type", "Doctor")
                .putExtra("ApppintmentObjectName", "李医生").putExtra("ApppintmentObjectNumber", "李医生-no")
                .putExtra("AppointOrderOperation", "已经提交");
        AppointmentInfoActivity info = Screens.start(AppointmentInfoActivity.class, intent);
        // No assertion: the test passes if this tap throws nothing.
        info.findViewById(R.id.appointment_xiugai).performClick();
    }

    /** A cancel the stand-in refuses (the booking is already gone) is shown as failed, without result 3. */
    @Test
    public void cancelRefusedNotReported() throws Exception {
        String me = member();
        JSONObject booking = book("Doctor", me, "李医生", 4, "已经提交");
        AppointmentInfoActivity info = Screens.start(AppointmentInfoActivity.class, openRow(DOCTOR));
        Screens.until("details shown", () -> text(info, R.id.appointmentInfo_name).equals("王五"));
        synchronized (StandInServer.class) {
            StandInServer.bookings.remove(booking);
        }
        info.findViewById(R.id.appointment_quxiao).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Screens.untilToast("网络异常，请重新尝试！");
        // RESULT_CANCELED is the default when no result was set, so the tab list gets no reload
        // signal.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());
    }

    // ---- helpers ----

    /** A new member, logged in. */
    private static String member() throws Exception {
        // For example, the third call could give appt3_48213: the counter keeps names apart within
        // a run, and the nanoTime part varies between runs.
        String name = "appt" + serial.incrementAndGet() + "_" + System.nanoTime() % 100000;
        JSONObject m = new JSONObject().put("Number", "M-" + name).put("Username", name).put("Password", "123456")
                .put("RealName", "李四").put("MobileNo", "13900000010").put("Signs", new JSONArray());
        synchronized (StandInServer.members) {
            StandInServer.members.put(name, m);
        }
        Screens.logIn(name, "123456");
        return name;
    }

    /** A booking put straight into the stand-in, for a day this many days ahead. */
    private static JSONObject book(String type, String owner, String object, int days, String status) throws Exception {
        // Number joins type, owner and the next serial, for example Doctor-appt1_123-2, so two
        // bookings never share a number.
        JSONObject b = new JSONObject().put("Type", type).put("Owner", owner)
                .put("Number", type + "-" + owner + "-" + serial.incrementAndGet())
                .put("ApppintmentObjectNumber", object + "-no").put("ApppintmentObjectName", object)
                .put("AppointmentDateTime", Screens.day(days)).put("Name", "王五").put("MobileNo", "13700000000")
                .put("PhoneNo", "13700000000").put("Message", "请安排上午").put("Status", status).put("PictureUrl", "");
        synchronized (StandInServer.class) {
            StandInServer.bookings.add(b);
        }
        return b;
    }

    /** Opens 用户预约 on the tab, waits for its one row and taps it: the Intent of the details screen. */
    private static Intent openRow(int tab) {
        AppointmentActivity tabs = Screens.start(AppointmentActivity.class, null);
        ListView list = list(tabs, tab);
        // Each test calls this right after booking once for its fresh member, so exactly one row
        // is expected.
        Screens.until("the booking listed", () -> rows(list) == 1);
        list.performItemClick(null, 0, 0);
        // Screens.next gives the Intent the list started for the tapped row.
        Intent next = Screens.next(tabs);
        assertEquals(AppointmentInfoActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Shows the tab. Robolectric's TabHost only records the choice and its LocalActivityManager can't launch,
     * so the tab's own content Intent is started here as an embedded screen would be: its parent is the
     * tab screen, and it becomes the group's current activity.
     */
    private static ListView list(AppointmentActivity tabs, int tab) {
        TabHost host = tabs.getTabHost();
        host.setCurrentTab(tab);
        // The tab's content is an Intent naming an activity class, read back from Robolectric's
        // record of the current tab spec.
        Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
        ActivityController<Activity> query;
        try {
            // Built with the tab's own Intent, so the list activity sees the extras the tab was
            // set up with.
            query = Robolectric.buildActivity(
                    Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
        } catch (ClassNotFoundException e) {
            // A missing class fails the test instead of being passed on as a checked exception.
            throw new AssertionError(e);
        }
        // The parent is set before setup() runs onCreate, so the list activity starts already
        // embedded in the tab screen.
        shadowOf(query.get()).setParent(tabs);
        query.setup();
        ((ShadowActivityGroup) Shadow.extract(tabs)).setCurrentActivity(query.get());
        return (ListView) query.get().findViewById(R.id.appointment_list);
    }

    /** Rows shown, without the footer; -1 before the list is bound. */
    private static int rows(ListView list) {
        // Example: one booking plus one footer give a count of 2, so 1 row.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String day(int days, String pattern) {
        // Screens.day is in seconds, hence the factor of 1000 for Date, which takes milliseconds;
        // the pattern formats in the default time zone.
        return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(Screens.day(days) * 1000));
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView, which fails the test.
        return ((TextView) view).getText().toString();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }
}
