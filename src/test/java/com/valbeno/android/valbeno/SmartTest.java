package com.valbeno.android.valbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

/** Smart wear (issue 12): the entries, the member's devices, readings, the track, binding a device. */
@RunWith(RobolectricTestRunner.class)
public class SmartTest {
    /**
     * StandInServer.members is static, so members put there by one test stay visible to the others
     * in the same run.
     */
    @BeforeClass
    public static void server() {
        Screens.server();
    }

    /** The banner's dots follow it; the entries open the device list with their type, or LoginActivity. */
    @Test
    public void entriesOpenDevicesOrLogin() {
        // This first pass runs logged out; setup() takes the screen through create, start and
        // resume, so its banner and entries are live.
        ActivityController<SmartWearActivity> out = Robolectric.buildActivity(SmartWearActivity.class).setup();
        SmartWearActivity wear = out.get();
        // dot() compares resource ids, so selecting banner position 1 must leave index 1 drawn
        // with feature_point_cur and index 0 with plain feature_point.
        wear.images_ga.setSelection(1);
        Screens.until("dot 2 lit", () -> dot(wear, 1) == R.drawable.feature_point_cur);
        assertEquals(R.drawable.feature_point, dot(wear, 0));
        wear.findViewById(R.id.smart_xueya).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.next(wear).getComponent().getClassName());
        assertTrue(wear.isFinishing());
        out.pause();

        Screens.logIn("zhangsan", "123456");
        ActivityController<SmartWearActivity> in = Robolectric.buildActivity(SmartWearActivity.class).setup();
        // types and entries are parallel arrays: index i pairs an entry id with the selectType it
        // must send, so the maibo entry must carry xinlv.
        String[] types = {"xueya", "xinlv", "guiji"};
        int[] entries = {R.id.smart_xueya, R.id.smart_maibo, R.id.smart_guiji};
        for (int i = 0; i < 3; i++) {
            in.get().findViewById(entries[i]).performClick();
            // Screens.next is read on the same activity after each click, so every pass checks the
            // Intent that its own click started.
            Intent next = Screens.next(in.get());
            assertEquals(SmartDeviceActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra("selectType"));
        }
        in.pause();
    }

    /** Closing the smart-wear screen ends its banner timer and watcher thread. */
    @Test
    public void wearEndsItsThreads() throws Exception {
        // Threads alive before the screen exists are taken as a snapshot, so that only the threads
        // the screen adds are checked for having ended.
        Set<Thread> before = Screens.threads();
        // The whole chain down to destroy is run, because the threads are expected to end only
        // once the screen is closed.
        Robolectric.buildActivity(SmartWearActivity.class).setup().pause().stop().destroy();
        Screens.threadsEnded(before);
    }

    /** Pulled to refresh twice while the first load runs, each list shows its rows once. */
    @Test
    public void refreshWhileLoadingListsRowsOnce() throws Exception {
        Screens.logIn("zhangsan", "123456");
        // The expected counts are the fixture sizes: two devices for zhangsan, three readings for
        // SW20180001 and one for SW20180002. Rows doubled by the overlapping loads would raise
        // them.
        assertEquals(2, rowsAfterTwoRefreshes(SmartDeviceActivity.class, new Intent().putExtra("selectType", "xinlv"), R.id.deviceListView));
        assertEquals(3, rowsAfterTwoRefreshes(SmartXueYaActivity.class, device("SW20180001"), R.id.xueyaListView));
        assertEquals(1, rowsAfterTwoRefreshes(SmartXinLvActivity.class, device("SW20180002"), R.id.xinlvListView));
    }

    /** The member's bound devices are listed; a device opens the reading screen of the chosen type. */
    @Test
    public void devicesListedAndOpenReadings() {
        Screens.logIn("zhangsan", "123456");
        // devices waits for exactly two rows, so a list that is still loading or holds duplicates
        // fails at the wait instead of at the texts below.
        ListView list = devices("xinlv", 2);
        assertEquals("智能手环", text(row(list, 0), R.id.deviceType));
        assertEquals("智能手表", text(row(list, 1), R.id.deviceType));
        // performItemClick takes the row view, its position and its id; position 1 is the watch,
        // whose number must reach the next Intent.
        list.performItemClick(row(list, 1), 1, 1);
        // The list's context is the SmartDeviceActivity holding it, which is where the Intent
        // started by the click is recorded.
        Intent next = Screens.next((Activity) list.getContext());
        assertEquals(SmartXinLvActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SW20180002", next.getStringExtra("deviceNumber"));
    }

    /** A device's blood-pressure and heart-rate readings are shown. */
    @Test
    public void readingsShown() {
        Screens.logIn("zhangsan", "123456");
        ListView xueya = Screens.start(SmartXueYaActivity.class, device("SW20180001")).findViewById(R.id.xueyaListView);
        // The adapter is read only after the wait sees it set, so the count below is taken from a
        // filled list.
        Screens.until("blood pressure", () -> xueya.getAdapter() != null);
        assertEquals(3, xueya.getAdapter().getCount());
        // row builds the row from the adapter itself, so the texts come from getView whether or
        // not the row is on screen.
        View first = row(xueya, 0);
        assertEquals("高压：128", text(first, R.id.highPressure));
        assertEquals("低压：82", text(first, R.id.lowPressure));
        assertEquals("心率：72", text(first, R.id.heartRate));
        // Label and value come joined in one string, so each assertion checks the label text and
        // the fixture value together.
        assertEquals("测量时间：2018-05-20 08:30:00", text(first, R.id.measuringTime));

        ListView xinlv = Screens.start(SmartXinLvActivity.class, device("SW20180002")).findViewById(R.id.xinlvListView);
        Screens.until("heart rate", () -> xinlv.getAdapter() != null);
        assertEquals(1, xinlv.getAdapter().getCount());
        assertEquals("平均心率：78", text(row(xinlv, 0), R.id.heartrateAvg));
        assertEquals("最大心率：101", text(row(xinlv, 0), R.id.heartrateMax));
        assertEquals("最小心率：62", text(row(xinlv, 0), R.id.heartrateMin));
    }

    /** The last five positions become markers joined by one red line, the camera on the third. */
    @Test
    public void trackOnMap() {
        Screens.logIn("zhangsan", "123456");
        // The AMap is taken from the screen's own MapView, so the markers, line and camera it set
        // can be read back.
        AMap map = ((MapView) Screens.start(SmartGuiJiActivity.class, device("SW20180001")).findViewById(R.id.map)).getMap();
        // The wait is on a polyline being present; the markers are counted only after that.
        Screens.until("markers", () -> !map.getPolylines().isEmpty());
        assertEquals(5, map.getMarkers().size());
        // A delta of 1e-9 means the coordinates must arrive unrounded from the fixture.
        assertEquals(34.7471, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(5, line.size());
        assertEquals(113.6289, line.get(4).longitude, 1e-9);
        // 0xFFE53935 is an int literal with its top bit set, so it is negative as a Java int; the
        // compare holds because getColor gives the same int.
        assertEquals(0xFFE53935, map.getPolylines().get(0).getOptions().getColor());
        // Both camera coordinates are checked, so a camera that matches the latitude but sits on a
        // different point still fails.
        assertEquals(34.7485, map.getCameraTarget().latitude, 1e-9);
        assertEquals(113.6274, map.getCameraTarget().longitude, 1e-9);
    }

    /** A device with no positions: the toast, and nothing on the map. */
    @Test
    public void emptyTrack() {
        Screens.logIn("zhangsan", "123456");
        AMap map = ((MapView) Screens.start(SmartGuiJiActivity.class, device("SW20180002")).findViewById(R.id.map)).getMap();
        // untilToast is given the exact text, so any other message for an empty track makes the
        // wait fail.
        Screens.untilToast("暂无轨迹数据信息！");
        // These checks run after the toast, so the map must stay bare even once the screen has
        // reported that there is no data.
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getPolylines().isEmpty());
    }

    /** Settings → 添加设备: an unknown number is refused; a known one is bound and then listed. */
    @Test
    public void bindDeviceThenListed() throws Exception {
        String name = "smartbind" + System.nanoTime() % 100000;
        // The member gets only Username and Password, which is enough for the login that follows.
        StandInServer.members.put(name, new JSONObject().put("Username", name).put("Password", "123456"));
        Screens.logIn(name, "123456");
        // A new member has no devices, and its empty list shows as this toast instead of rows.
        assertEquals("暂无数据！", toastOfEmptyList());

        bind("SW99999999");
        Screens.untilToast("添加设备不存在，请检索设备号！");
        bind("SW20180003");
        Screens.untilToast("关联设备成功！");
        // Binding the same number again still reports success; the single row expected below shows
        // that the repeat added nothing.
        bind("SW20180003");
        Screens.untilToast("关联设备成功！");

        // Asking for exactly one row here is what proves the double bind left one device.
        ListView list = devices("guiji", 1);
        assertEquals("定位胸卡", text(row(list, 0), R.id.deviceType));
        list.performItemClick(row(list, 0), 0, 0);
        Intent next = Screens.next((Activity) list.getContext());
        assertEquals(SmartGuiJiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SW20180003", next.getStringExtra("deviceNumber"));
    }

    /**
     * Goes the way a user does: settings, the add-device entry, then the form. Toasts are reset
     * first, so the caller's untilToast sees only this bind's message.
     */
    private static void bind(String number) {
        ShadowToast.reset();
        ControlActivity settings = Screens.start(ControlActivity.class, null);
        settings.findViewById(R.id.setting_adddevice).performClick();
        Intent next = Screens.next(settings);
        assertEquals(AddDeviceActivity.class.getName(), next.getComponent().getClassName());
        // AddDeviceActivity is started from the very Intent settings sent, so any extras on it
        // reach the form.
        AddDeviceActivity add = Screens.start(AddDeviceActivity.class, next);
        ((EditText) add.findViewById(R.id.deviceID)).setText(number);
        add.findViewById(R.id.submit).performClick();
    }

    /**
     * The wait ends on the first toast of any text, and that text is returned to the caller to
     * compare.
     */
    private static String toastOfEmptyList() {
        ShadowToast.reset();
        Screens.start(SmartDeviceActivity.class, new Intent().putExtra("selectType", "xueya"));
        Screens.until("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** SmartDeviceActivity for the type, once its list shows the given number of devices. */
    private static ListView devices(String type, int count) {
        SmartDeviceActivity screen = Screens.start(SmartDeviceActivity.class, new Intent().putExtra("selectType", type));
        ListView list = screen.findViewById(R.id.deviceListView);
        // The exact count is required, so a list that overshoots keeps the wait going until it
        // fails.
        Screens.until(count + " devices", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** The rows of the screen's list once its first load and two refreshes started at once have all ended. */
    private static int rowsAfterTwoRefreshes(Class<? extends Activity> screen, Intent intent, int list) throws Exception {
        Set<Thread> before = Screens.threads();
        Activity shown = Screens.start(screen, intent);
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // reflection fetches it to call onRefresh without a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(shown.findViewById(R.id.refresh_srl));
        // Two refreshes fire back to back while the first load may still be running, which is the
        // overlap the row counts guard against.
        refresh.onRefresh();
        refresh.onRefresh();
        // Waiting for every thread started since the snapshot means all three loads are done
        // before the looper is drained.
        Screens.threadsEnded(before);
        // Draining the main looper runs any UI work those loads posted, so the adapter count read
        // next is final.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) shown.findViewById(list)).getAdapter().getCount();
    }

    /**
     * Reads, through the Robolectric shadow, which drawable resource the dot's background was
     * created from, so a lit dot gives feature_point_cur.
     */
    private static int dot(SmartWearActivity wear, int i) {
        ViewGroup dots = wear.findViewById(R.id.gallery_point_linear);
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    private static Intent device(String number) {
        return new Intent().putExtra("deviceNumber", number);
    }

    private static View row(ListView list, int position) {
        // No view is offered for reuse, so the adapter supplies a row for any position, even one
        // the list has not laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
