/*
 * Shows the signed-in user's examination appointments in a pull-to-refresh list and opens
 * AppointmentInfoActivity for a tapped row. load() runs in two phases chosen by loadState: with 0
 * it prepares the list view, starts a short timer and shows the loading dialog; the timer calls
 * prepareData(), which sets loadState to 1 and fetches rows on a worker thread. The worker posts
 * its result to a main-thread Handler, which copies the rows into listData and calls load() again
 * to build and attach the adapter. listData is the one list shared by the handler, the adapter,
 * the click listener and the refresh action.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.CustomDialog;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ExaminationOrderQuery extends Activity implements AbsListView.OnScrollListener {

    private static final String TAG = "ExaminationOrderQuery";
    private SimpleAdapter adapter;
    private int lastItem;
    private int count;
    /**
     * Selects the branch of load(): 0 until prepareData() first runs, then 1 for the rest of the
     * activity's life, so every later load() call rebuilds the adapter.
     */
    private int loadState = 0;

    /**
     * The adapter is bound to this same list object, so it is cleared and refilled in place rather
     * than replaced; rows use the keys put in prepareData().
     */
    private ArrayList<HashMap<String, Object>> listData;

    private ListView listView;

    private View moreView;
    private User user;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Handler handler;
    private Thread thread;
    private CustomDialog customDialog;

    // Short delay before the data is fetched
    private CountDownTimer countDownTimer = new CountDownTimer(10, 1) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Runs on the main thread because the timer was created there, so the Handler made
            // inside prepareData() delivers to the main thread. The dialog is closed here, right
            // after the worker thread starts, not when its result arrives.
            prepareData();
            customDialog.dismiss();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_appointment_list);
        StatusBarUtils.setWindowStatusBarColor(ExaminationOrderQuery.this, R.color.top_back);

        customDialog = new CustomDialog(this, "正在加载");
        load();

        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_srl);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first empties the shown rows at once; the worker later refills listData
                // and the handler calls load(), which sets a fresh adapter. The spinner is stopped
                // immediately, before the fetch finishes.
                listData.clear();
                prepareData();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void load() {
        // The call from onCreate takes this branch and only prepares views and starts the timer;
        // the call from the handler after a successful fetch takes the else branch.
        if (loadState == 0) {
            // The Application object is cast to User, so the app's application class must be User;
            // its username later forms the request path.
            user = (User) getApplication();
            listView = (ListView) findViewById(R.id.appointment_list);
            listView.setDivider(null);
            moreView = getLayoutInflater().inflate(R.layout.load, null);
            listData = new ArrayList<>();
            countDownTimer.start();
            customDialog.show();
        } else {
            countDownTimer.cancel();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position >= listData.size()) {//底部加载视图不是数据行
                        return;
                    }
                    Intent intent = new Intent(ExaminationOrderQuery.this, AppointmentInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // Extras are read from the tapped row's map; each key must have been put by
                    // prepareData(), otherwise toString() throws.
                    bundle.putString("Number", listData.get(position).get("Number").toString());
                    bundle.putString("type", "Examination");
                    bundle.putString("ApppintmentObjectName", listData.get(position).get("appointOrderOrganization").toString());
                    bundle.putString("ApppintmentObjectNumber", listData.get(position).get("appointOrderOrganizationNumber").toString());
                    bundle.putString("AppointOrderOperation", listData.get(position).get("appointOrderOperation").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                }
            });
            count = listData.size();

            // SimpleAdapter copies each from-key into the view at the same index in the to-array,
            // e.g. appointOrderTimeN into R.id.appointOrderTime; the N-suffixed keys hold the
            // labelled display text, while the plain keys are what the click listener passes on.
            adapter = new SimpleAdapter(
                    this,
                    listData,
                    R.layout.item_appointment_demo,
                    new String[]{"appointOrderPic", "appointOrderTimeN", "appointOrderNameN", "appointOrderOrganizationN", "appointOrderOperation"},
                    new int[]{R.id.appointOrderPic, R.id.appointOrderTime, R.id.appointOrderName, R.id.appointOrderOrganization, R.id.appointOrderOperation}
            );

            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    System.out.println(data);
                    if ((view instanceof ImageView) & (data instanceof Bitmap)) {
                        ImageView iv = (ImageView) view;
                        iv.setImageBitmap((Bitmap) data);
                        System.out.println("288888888888888888");
                    } else if ((view instanceof ImageView) & (data instanceof Drawable)) {
                        ImageView iv = (ImageView) view;
                        iv.setImageDrawable((Drawable) data);
                        System.out.println("3999999999999999998");
                    } else {
                        System.out.println("488888888888888888");
                        return false;
                    }
                    return true;
                }
            });
            // The footer is added once, before the first setAdapter(), because older ListView
            // versions reject addFooterView after an adapter is set.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(moreView);
            }
            // Runs again after each refresh, replacing the previous adapter with a new one over
            // the same listData.
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
        }
    }

    private void prepareData() {

        loadState = 1;
        // Created on the calling main thread, so handleMessage runs there and may touch views:
        // what 0 carries the rows, 1 is sent on ClassCastException, 2 on any other exception.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        customDialog.dismiss();
                        listData.clear();
                        // msg.obj is the rows list the worker attaches only to what 0, so this
                        // unchecked cast matches it.
                        listData.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                        load();
                        break;
                    case 1:
                        customDialog.dismiss();
                        Toast.makeText(getBaseContext(), "暂无相关数据！", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        customDialog.dismiss();
                        Toast.makeText(getBaseContext(), "网络响应异常，请重新尝试！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The username is URL-encoded so it can form the last path segment of the request.
                String path = getResources().getString(R.string.base_service_url) + "api/Appiontment/Examination/List/" + URLEncoder.encode(user.getUsername());
                try {
                    // A ClassCastException here or in the loop is reported as no data (what 1)
                    // rather than as a network failure.
                    Map<String, Object>[] result = (Map<String, Object>[]) HTTPUntil.getArray(path, null, "GET", Map.class);
                    ArrayList<HashMap<String, Object>> rows = new ArrayList<>();

                    for (int i = 0; i < result.length; i++) {
                        HashMap<String, Object> datas = new HashMap<>();
                        // AppointmentDateTime is read as seconds since the epoch: "86400" becomes
                        // 86 400 000 ms and formats as 1970-01-02 in UTC, though the device's
                        // default zone is used. A non-numeric value throws NumberFormatException
                        // and is reported as what 2.
                        String dateText = result[i].get("AppointmentDateTime").toString();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = new Date();
                        date.setTime(Long.valueOf(dateText) * 1000);
                        dateText = simpleDateFormat.format(date);
                        // toString() on a missing key throws NullPointerException, which ends the
                        // loop and sends what 2, so one incomplete record loses the whole list.
                        datas.put("Number", result[i].get("Number").toString());
                        datas.put("appointOrderTime", dateText);
                        datas.put("appointOrderTimeN", "预约日期：" + dateText);
                        datas.put("appointOrderName", result[i].get("Name").toString());
                        datas.put("appointOrderNameN", "姓名：" + result[i].get("Name").toString());
                        datas.put("appointOrderOrganization", result[i].get("ApppintmentObjectName").toString());
                        datas.put("appointOrderOrganizationN", "预约对象：" + result[i].get("ApppintmentObjectName").toString());
                        datas.put("appointOrderOrganizationNumber", result[i].get("ApppintmentObjectNumber").toString());
                        datas.put("appointOrderOperation", result[i].get("Status").toString());
                        // Rows with a non-empty PictureUrl get a downloaded image passed through
                        // Respository.setImageSource, one blocking download per row on this worker
                        // thread; others get the src_default resource id as an Integer.
                        if (result[i].get("PictureUrl") != null && !result[i].get("PictureUrl").equals("")) {
                            datas.put("appointOrderPic", Respository.setImageSource(HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url) + result[i].get("PictureUrl").toString())));
                        } else {
                            datas.put("appointOrderPic", R.drawable.src_default);
                        }
                        rows.add(datas);
                    }

                    // Sent only after every row has been collected; the handler puts them into
                    // listData on the main thread. An exception partway through drops them.
                    handler.sendMessage(handler.obtainMessage(0, rows));
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });
        thread.start();
    }

    private void loadMoreData() {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // listData is cleared after super.onBackPressed() has already asked the activity to
        // finish.
        listData.clear();
        finish();
        // Sets the closing transition animation for leaving this screen.
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
