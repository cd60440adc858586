/*
 * Drives the hospital, doctor and health-check screens under Robolectric against StandInServer,
 * starting each screen from the Intent the previous one fired. Loading happens off the main
 * thread, so the tests poll with until and untilToast instead of asserting at once. Bookings are
 * checked by reading StandInServer.bookings directly. Each booking test first creates a fresh
 * member with a run-unique name, logs in as that member and fills the app's User the same way.
 * Some tests reach private fields by reflection to drive scrolling, wait on loader threads or swap
 * a server route for one test.
 */
package com.valbeno.android.valbeno;

import static com.valbeno.android.valbeno.Screens.next;
import static com.valbeno.android.valbeno.Screens.pickDate;
import static com.valbeno.android.valbeno.Screens.start;
import static com.valbeno.android.valbeno.Screens.until;
import static com.valbeno.android.valbeno.Screens.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbeno.android.valbeno.Tools.JSONHelper;
import com.valbeno.android.valbeno.data.Doctor;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer;

/** Issue 9: hospitals, doctors and their booking, the doctor grids, and health checks. */
@RunWith(RobolectricTestRunner.class)
public class MedicalTest {
    /**
     * The current milliseconds modulo 1,000,000 written in base 36: 123456 gives "2n9c". With
     * count appended, member names stay distinct from those left on a long-lived server by earlier
     * runs.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis() % 1000000, 36);
    /**
     * Bumped once per member created; being static, it keeps names distinct across all tests in
     * one JVM.
     */
    private static int count;

    @BeforeClass
    public static void server() {
        Screens.server();
    }

    @Test
    public void hospitalList() {
        MainActivity home = start(MainActivity.class, null);
        GridView grid = home.findViewById(R.id.gv_fuction);
        // Position 5 of the home function grid is the hospital entry. next(home) returns the
        // Intent that tap fired, which is then started by hand.
        grid.performItemClick(null, 5, 5);
        MedicalAgencyActivity agencies = start(MedicalAgencyActivity.class, next(home));
        ListView list = agencies.findViewById(R.id.agencyListView);
        // The hospital list arrives asynchronously, so its count is polled until both rows are in.
        until("the hospitals", () -> list.getAdapter().getCount() == 2);
        Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("示例人民医院", first.get("agencyName"));
        assertEquals("示例中医院", ((Map<?, ?>) list.getAdapter().getItem(1)).get("agencyName"));
        list.performItemClick(null, 0, 0);
        Intent opened = next(agencies);
        assertEquals(MedicalContent.class.getName(), opened.getComponent().getClassName());
        // The first hospital's Intent carries its number, and the doctor screen shows the hospital
        // name as its heading.
        assertEquals("rzgkyy", opened.getStringExtra("hospitalNumber"));
        MedicalContent doctors = start(MedicalContent.class, opened);
        assertEquals("示例人民医院", ((TextView) doctors.findViewById(R.id.hospitalType)).getText().toString());
    }

    @Test
    public void doctorPagesAndDepartments() throws Exception {
        MedicalContent screen = start(MedicalContent.class, hospital());
        GridView grid = screen.findViewById(R.id.gv_doctor);
        // The adapter is null until the first page lands, hence the null check ahead of the count.
        until("the first page", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        assertEquals("王建国", doctor(grid, 0).get("doctor_name"));
        // A simulated scroll to the last cell loads the next page. The count grows from 6 to 11,
        // so the second page appends five doctors to the first six.
        scrollToEnd(grid);
        until("the next page", () -> grid.getAdapter().getCount() == 11);
        assertEquals("许振华", doctor(grid, 10).get("doctor_name"));

        // A department button replaces the grid's contents rather than appending; after the tap
        // only its three doctors remain.
        screen.findViewById(R.id.guke).performClick();
        until("the 骨科 doctors", () -> grid.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals("骨科", doctor(grid, i).get("doctor_departmentname"));
        }
    }

    /** A department tapped while the next page is still loading shows only that department's doctors. */
    @Test
    public void departmentTappedWhileNextPageLoads() throws Exception {
        MedicalContent screen = start(MedicalContent.class, hospital());
        GridView grid = screen.findViewById(R.id.gv_doctor);
        until("the first page", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        scrollToEnd(grid);
        screen.findViewById(R.id.guke).performClick();
        // The local name next hides the statically imported next(...) inside this method.
        // Reflection reads the screen's loader thread so the test can join it.
        Field next = MedicalContent.class.getDeclaredField("mThread");
        next.setAccessible(true);
        ((Thread) next.get(screen)).join();
        until("the 骨科 doctors only", () -> grid.getAdapter().getCount() == 3);
    }

    /** Closing the health-check and doctor screens ends their banner timers and watcher threads. */
    @Test
    public void screensEndTheirThreads() throws Exception {
        // Thread snapshot taken before either screen opens; threadsEnded compares against it after
        // both are destroyed.
        Set<Thread> before = Screens.threads();
        // The health-check screen goes through its whole lifecycle at once, with nothing awaited
        // in between.
        Robolectric.buildActivity(ExaminationActivity.class).setup().pause().stop().destroy();
        ActivityController<MedicalContent> c = Robolectric.buildActivity(MedicalContent.class, hospital()).setup();
        GridView grid = c.get().findViewById(R.id.gv_doctor);
        // Waiting for the first page makes sure the doctor screen's background work has started
        // before it is closed.
        until("the first page", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        c.pause().stop().destroy();
        Screens.threadsEnded(before);
    }

    @Test
    public void bookDoctorThenBookedDoctorRefused() throws Exception {
        // Empty ID card; only the phone number matters to the booking form.
        String name = member("16612345678", "");
        MedicalIntroduceActivity page = openDoctor(1);
        assertEquals("刘敏", ((TextView) page.findViewById(R.id.doctorName)).getText().toString());
        // The details URL carries the doctor's name as given, without URL-encoding.
        assertEquals(base() + "api/Services/Doctor/Details/刘敏",
                shadowOf((WebView) page.findViewById(R.id.doctuorURL)).getLastLoadedUrl());
        page.findViewById(R.id.medicalOrder).performClick();
        MedicalOrder form = start(MedicalOrder.class, next(page));
        assertEquals("刘敏", text(form, R.id.medicalOrderDoctor));
        // The phone field is prefilled from the logged-in member's MobileNo.
        assertEquals("16612345678", text(form, R.id.medicalOrderPhone));
        // Picks a day three days ahead through the date field's picker.
        pickDate(form.findViewById(R.id.medicalOrderDateTime), 3);
        ((EditText) form.findViewById(R.id.medicalOrderSuggest)).setText("血压时高时低，想复查");
        form.findViewById(R.id.medicalOrderSubmit).performClick();
        // Submission completes off the main thread, so the success toast is awaited rather than
        // read at once.
        untilToast("预约成功！");
        JSONObject booking = booking("Doctor", name);
        // The key keeps the server's spelling with three p's; it must match exactly or getString
        // throws.
        assertEquals("DC0002", booking.getString("ApppintmentObjectNumber"));
        assertEquals("血压时高时低，想复查", booking.getString("Message"));

        // The second tap on the same doctor is refused on the spot. The refusal toast is read
        // without waiting, and next returns null because no booking form was started.
        MedicalIntroduceActivity again = openDoctor(1);
        again.findViewById(R.id.medicalOrder).performClick();
        assertEquals("已预约，请不要重复预约！", ShadowToast.getTextOfLatestToast());
        assertNull(next(again));
    }

    @Test
    public void bookingDateInThePastRefused() throws Exception {
        member("13912345678", "");
        // MedicalOrder needs only the DoctorNumber and DoctorName extras, so it can be started
        // without the doctor pages.
        Intent intent = new Intent().putExtra("DoctorNumber", "DC0003").putExtra("DoctorName", "陈志强");
        MedicalOrder form = start(MedicalOrder.class, intent);
        // A day in the past is refused before any request. The toast is already there right after
        // the click, so no waiting is needed.
        pickDate(form.findViewById(R.id.medicalOrderDateTime), -1);
        ((EditText) form.findViewById(R.id.medicalOrderSuggest)).setText("牙疼");
        form.findViewById(R.id.medicalOrderSubmit).performClick();
        assertEquals("预约日期有误！", ShadowToast.getTextOfLatestToast());
    }

    /** A date typed into the field, in the form the picker writes, is booked as that day. */
    @Test
    public void typedDatesBooked() throws Exception {
        String name = member("13912345678", "");
        MedicalOrder form = start(MedicalOrder.class, new Intent().putExtra("DoctorNumber", "DC0004").putExtra("DoctorName", "赵丽华"));
        ((EditText) form.findViewById(R.id.medicalOrderDateTime)).setText(typed(3));
        ((EditText) form.findViewById(R.id.medicalOrderSuggest)).setText("看东西模糊");
        form.findViewById(R.id.medicalOrderSubmit).performClick();
        untilToast("预约成功！");
        // Screens.day gives the expected stored value. Typed text in the picker's format must
        // parse to the same day the picker would have set.
        assertEquals(Screens.day(3), booking("Doctor", name).getLong("AppointmentDateTime"));
        ExaminationOrderActivity exam = start(ExaminationOrderActivity.class, null);
        ((EditText) exam.findViewById(R.id.examinationOrderDateTime)).setText(typed(5));
        ((EditText) exam.findViewById(R.id.examinationOrderSuggest)).setText("老年人健康体检套餐");
        // Clearing toasts stops untilToast from matching the success toast of the doctor booking
        // just made.
        ShadowToast.reset();
        exam.findViewById(R.id.examinationOrderSubmit).performClick();
        untilToast("预约成功！");
        assertEquals(Screens.day(5), booking("Examination", name).getLong("AppointmentDateTime"));
    }

    /** Showing a doctor grid's list does not create the screen again, nor the closed screen when it comes late. */
    @Test
    public void doctorGridsCreatedOnce() {
        // Screens.lifecycle collects each activity passed to onActivityCreated. Every grid screen
        // must appear exactly once after its list is shown.
        List<Object> created = Screens.lifecycle("onActivityCreated");
        for (Class<? extends Activity> type : Arrays.asList(DoctorAllActivity.class, DoctorTypefirst.class, DoctorTypeSecond.class,
                DoctorTypeThird.class, DoctorTypeFourth.class, DoctorTypeFifth.class)) {
            Activity screen = start(type, null);
            GridView grid = screen.findViewById(R.id.gv_doctor);
            until("the list of " + type.getSimpleName(), () -> grid.getAdapter() != null);
            assertEquals(type.getSimpleName(), 1, Collections.frequency(created, screen));
        }
        // Built and destroyed straight away; the wait below shows the late list still reaches the
        // closed screen's grid.
        Activity closed = Robolectric.buildActivity(DoctorAllActivity.class).setup().pause().stop().destroy().get();
        GridView grid = closed.findViewById(R.id.gv_doctor);
        until("the list of the closed screen", () -> grid.getAdapter() != null);
    }

    /** A doctor record keeps an eleven-digit mobile number. */
    @Test
    public void doctorPhoneKept() throws Exception {
        // The phone is put as a long because 13912345678 exceeds Integer.MAX_VALUE (2147483647).
        // Any narrowing to int on the way would change the digits read back.
        Doctor doctor = JSONHelper.parseObject(new JSONObject().put("Name", "刘敏").put("Phone", 13912345678L), Doctor.class);
        assertEquals("13912345678", String.valueOf(doctor.getPhone()));
    }

    @Test
    public void doctorGrids() {
        DoctorAllActivity all = start(DoctorAllActivity.class, null);
        GridView allGrid = all.findViewById(R.id.gv_doctor);
        // The all-doctors screen lists all eleven doctors; the department screens that follow list
        // subsets.
        until("all doctors", () -> allGrid.getAdapter() != null && allGrid.getAdapter().getCount() == 11);
        DoctorTypefirst teeth = start(DoctorTypefirst.class, null);
        GridView grid = teeth.findViewById(R.id.gv_doctor);
        until("the 口腔科 doctors", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("陈志强", doctor(grid, 0).get("doctor_name"));
        assertEquals("口腔科", doctor(grid, 1).get("doctor_departmentname"));
        // Every grid row carries a doctor_Pic entry, even if its value comes from a fallback.
        assertTrue(doctor(grid, 0).get("doctor_Pic") != null);
        MedicalIntroduceActivity page = start(MedicalIntroduceActivity.class, click(grid, 0));
        assertEquals("陈志强", ((TextView) page.findViewById(R.id.doctorName)).getText().toString());
        page.findViewById(R.id.medicalOrder).performClick();
        Intent order = next(page);
        assertEquals(MedicalOrder.class.getName(), order.getComponent().getClassName());
        // The order Intent passes the doctor's number and name on to MedicalOrder as extras.
        assertEquals("DC0003", order.getStringExtra("DoctorNumber"));
        assertEquals("陈志强", order.getStringExtra("DoctorName"));
    }

    @Test
    public void examinationEntries() {
        MainActivity home = start(MainActivity.class, null);
        ((GridView) home.findViewById(R.id.gv_fuction)).performItemClick(null, 7, 7);
        // Position 7 of the home grid opens the health-check screen.
        ExaminationActivity screen = start(ExaminationActivity.class, next(home));
        screen.findViewById(R.id.exam_center).performClick();
        HospitalActivity centre = start(HospitalActivity.class, next(screen));
        // The centre screen's WebView loads the details page for the health-check centre's number.
        assertEquals(base() + "api/Services/MedicalAgency/Details/rzgkyytjzx",
                shadowOf((WebView) centre.findViewById(R.id.hospitalURL)).getLastLoadedUrl());
        screen.findViewById(R.id.exam_order).performClick();
        assertEquals(ExaminationOrderActivity.class.getName(), next(screen).getComponent().getClassName());
        screen.findViewById(R.id.exam_result).performClick();
        assertEquals(ExaminationQueryActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void bookHealthCheck() throws Exception {
        String name = member("13912345678", "");
        ExaminationOrderActivity form = start(ExaminationOrderActivity.class, null);
        // The unit field is prefilled with the health-check centre's name.
        assertEquals("示例康宁诊所", text(form, R.id.examinationOrderUnit));
        pickDate(form.findViewById(R.id.examinationOrderDateTime), 5);
        ((EditText) form.findViewById(R.id.examinationOrderSuggest)).setText("老年人健康体检套餐");
        form.findViewById(R.id.examinationOrderSubmit).performClick();
        untilToast("预约成功！");
        JSONObject booking = booking("Examination", name);
        // A health-check booking's object is the centre's number, not a doctor's.
        assertEquals("rzgkyytjzx", booking.getString("ApppintmentObjectNumber"));
        assertEquals("13912345678", booking.getString("MobileNo"));

        // A second booking in which the typed name and phone override the member's own values.
        ExaminationOrderActivity second = start(ExaminationOrderActivity.class, null);
        ((EditText) second.findViewById(R.id.examinationOrderName)).setText("李秀英");
        ((EditText) second.findViewById(R.id.examinationOrderPhone)).setText("19912345678");
        pickDate(second.findViewById(R.id.examinationOrderDateTime), 6);
        ((EditText) second.findViewById(R.id.examinationOrderSuggest)).setText("妇科体检");
        // Cleared so the wait below sees this booking's toast, not the first one's.
        ShadowToast.reset();
        second.findViewById(R.id.examinationOrderSubmit).performClick();
        untilToast("预约成功！");
        // Index 1 is the owner's second health-check booking, counted in the order they are
        // stored.
        assertEquals("李秀英", booking("Examination", name, 1).getString("Name"));
        assertEquals("19912345678", booking("Examination", name, 1).getString("MobileNo"));
    }

    @Test
    public void examinationReports() throws Exception {
        // Logs in as an existing member that has reports and family, not as a fresh one.
        Screens.logIn("zhangsan", "123456");
        fill("zhangsan");
        ListView people = people();
        // At least three rows: the member plus family. The check uses >= so that extra family
        // entries added on the server do not fail it.
        until("the member and the family", () -> people.getAdapter() != null && people.getAdapter().getCount() >= 3);
        Map<?, ?> holder = (Map<?, ?>) people.getAdapter().getItem(0);
        // The first row is always the account holder.
        assertEquals("户主", holder.get("examOrderRelation"));
        assertEquals("张三", holder.get("examOrderName"));
        PersonExaminActivity reports = start(PersonExaminActivity.class, click(people, 0));
        ListView list = reports.findViewById(R.id.examQueryListView);
        // Two reports plus one extra row. Tapping that extra row at index 2 starts nothing, as the
        // next check shows.
        until("the reports", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 1);
        list.performItemClick(null, 2, 2);
        assertNull(next(reports));
        Map<?, ?> report = (Map<?, ?>) list.getAdapter().getItem(1);
        assertEquals("2025/03/18", report.get("examOrderTime"));
        ExaminationResultActivity result = start(ExaminationResultActivity.class, click(list, 1));
        until("the report", () -> !text(result, R.id.examUserName).isEmpty());
        assertEquals("张三", text(result, R.id.examUserName));
        assertEquals("2025/03/18", text(result, R.id.examUserDate));
        assertEquals("继续目前治疗方案，每年体检一次。", text(result, R.id.examUserSuggestion));
    }

    /** After a sync that brought new records (Status true) the reports are listed as well. */
    @Test
    public void examinationReportsAfterNewRecordsSynced() throws Exception {
        // Reflection on the private route list of the running server, so a handler can be put in
        // front of the existing ones.
        Field field = StandInServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<Object> routes = (List<Object>) field.get(StandInServer.start());
        // route() appends; this handler answers the sync call with Status true.
        StandInServer.start().route("GET", "api/Services/Examination/Update/{user}", r -> StandInServer.status(true, "同步成功"));
        // The route just added is taken off the end and put first, so it sits ahead of the default
        // handler for the same path.
        routes.add(0, routes.remove(routes.size() - 1));
        try {
            Screens.logIn("zhangsan", "123456");
            fill("zhangsan");
            ListView people = people();
            until("the member", () -> people.getAdapter() != null && people.getAdapter().getCount() >= 3);
            PersonExaminActivity reports = start(PersonExaminActivity.class, click(people, 0));
            ListView list = reports.findViewById(R.id.examQueryListView);
            until("the reports", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 1);
        } finally {
            // Runs even when an assertion fails, so later tests see the default sync handler
            // again.
            routes.remove(0);
        }
    }

    @Test
    public void familyMemberWithoutPhoneRefused() throws Exception {
        String name = member("13912345678", "410402195001011210");
        // The relative is posted with an empty phone number.
        addFamily(name, "王秀兰", "", "410402195202021221");
        ListView people = people();
        // The member plus the one relative just added.
        until("the member and the family", () -> people.getAdapter() != null && people.getAdapter().getCount() == 2 + 1);
        PersonExaminActivity reports = start(PersonExaminActivity.class, click(people, 1));
        // Opening the relative's reports shows the refusal toast, and the screen finishes itself.
        untilToast("请先完善亲属信息！");
        assertTrue(reports.isFinishing());
    }

    // ---- helpers ----

    private static String base() {
        return RuntimeEnvironment.getApplication().getString(R.string.base_service_url);
    }

    /** A new member on the stand-in, logged in, and the app's User filled as TabXMLActivity fills it from the member's details. */
    private static String member(String phone, String idCard) throws Exception {
        // A name like "a9u2n9c0": fixed prefix, run tag, then the per-run counter.
        String name = "a9u" + RUN + (count++);
        // The member record the server serves on login and on details requests; Signs starts
        // empty.
        StandInServer.members.put(name, new JSONObject().put("Number", "T" + name).put("Username", name)
                .put("Password", "123456").put("RealName", "测试老人").put("Gender", "男士").put("GenderName", "男").put("Age", 72)
                .put("PictureUrl", "").put("MobileNo", phone).put("PhoneNo", "").put("Address", "").put("IDCardType", "10")
                .put("IDCardNumber", idCard).put("UserPoints", 0).put("NickName", "").put("Signs", new JSONArray()));
        // Logging in alone does not fill the app's User, so fill follows it.
        Screens.logIn(name, "123456");
        fill(name);
        return name;
    }

    private static void fill(String name) throws Exception {
        // The Application object is itself the User. setUser takes the instance and the parsed
        // details, just as the app does after login.
        User user = (User) RuntimeEnvironment.getApplication();
        user.setUser(user, JSONHelper.parseObject(StandInServer.user(StandInServer.members.get(name)), User.class));
    }

    /** A family member added on the stand-in as AddMemberActivity's form posts it. */
    private static void addFamily(String owner, String realName, String phone, String idCard) throws Exception {
        // Posts to the server directly, without the add-member screen. Farmily is the route's
        // spelling and must stay as written.
        HttpURLConnection con = (HttpURLConnection) new URL(base() + "api/Services/Farmily/Create/" + owner).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        // The body starts with "&" and its values are not URL-encoded, so the Chinese name goes
        // out as raw UTF-8 bytes.
        con.getOutputStream().write(("&Number=" + owner + "&Username=" + owner + "&NickName=老伴&RealName=" + realName
                + "&Age=70&GenderType=30&BirthdayLong=-562060800&MobileNo=" + phone + "&IDCardType=10&IDCardNumber=" + idCard)
                .getBytes(StandardCharsets.UTF_8));
        // Reading the response code is what sends the request; anything but 200 fails the test
        // here.
        assertEquals(200, con.getResponseCode());
        con.disconnect();
    }

    /** The day this many days ahead as the date fields show it, e.g. 2026年3月5日. */
    private static String typed(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.MONTH is zero-based, hence the +1. Nothing is zero-padded, so a single-digit
        // month or day appears as one digit.
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
    }

    private static Intent hospital() {
        // The hospital Intent that MedicalContent expects; the number is what selects the doctors.
        return new Intent().putExtra("hospitalNumber", "rzgkyy").putExtra("hospitalName", "示例人民医院");
    }

    /** Opens the rzgkyy hospital's doctors and taps one. */
    private static MedicalIntroduceActivity openDoctor(int position) {
        MedicalContent screen = start(MedicalContent.class, hospital());
        GridView grid = screen.findViewById(R.id.gv_doctor);
        // Six doctors mark the first page as loaded.
        until("the doctors", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        return start(MedicalIntroduceActivity.class, click(grid, position));
    }

    private static Map<?, ?> doctor(GridView grid, int position) {
        return (Map<?, ?>) grid.getAdapter().getItem(position);
    }

    private static Intent click(AdapterView<?> list, int position) {
        // A real row view is built so the click carries one. The started Intent is then read from
        // the Activity that owns the list.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next((Activity) list.getContext());
    }

    /** The user scrolls the grid until its last cell shows and lets go. */
    private static void scrollToEnd(GridView grid) throws Exception {
        // The screen's listener is read from AbsListView's private field, because GridView offers
        // no getter for it.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(grid);
        int total = grid.getAdapter().getCount();
        // First visible total-4 and four visible, so the last visible index is total-1. With 6
        // rows: first 2, last 5, which is the end.
        listener.onScroll(grid, total - 4, 4, total);
        // The idle state after reaching the end is the point where the screen decides to load
        // more.
        listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Starts the health-check query of the logged-in member. */
    private static ListView people() {
        ExaminationQueryActivity screen = start(ExaminationQueryActivity.class, null);
        return screen.findViewById(R.id.examQueryListView);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static JSONObject booking(String type, String owner) {
        return booking(type, owner, 0);
    }

    /** The owner's booking of this type with this index, oldest first. */
    private static JSONObject booking(String type, String owner, int index) {
        // The bookings list is walked while holding StandInServer.class's monitor.
        synchronized (StandInServer.class) {
            for (JSONObject b : StandInServer.bookings) {
                // index counts down on matching bookings only, since the && short-circuits first.
                // With index 1, the first match turns it to 0 and the second match returns.
                if (b.optString("Type").equals(type) && b.optString("Owner").equals(owner) && index-- == 0) {
                    return b;
                }
            }
        }
        // Thrown when the owner has fewer bookings of that type than index+1.
        throw new AssertionError("no " + type + " booking of " + owner);
    }
}
