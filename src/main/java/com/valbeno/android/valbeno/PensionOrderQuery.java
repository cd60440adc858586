/*
 * Shows the current user's pension center appointments in a list with pull-to-refresh and opens a
 * detail screen for a tapped row. A worker thread in prepareData fetches the records, turns each
 * one into a row map of display strings and an image, and posts the rows to a Handler on the UI
 * thread. loadState selects what load() does, and prepareData sets it to 1 before its fetch, so
 * every later load() call binds rather than sets up. The startup timer, a pull-to-refresh and a
 * tab result with code 3 all lead to prepareData.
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
import com.valbeno.android.valbeno.tabinterface.OnTabActivityResultListener;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the user's pension center appointments. load() runs twice: first to set up and start the
 * timer, then, once prepareData's rows are in listData, to build the adapter and bind the list.
 */
public class PensionOrderQuery extends Activity implements AbsListView.OnScrollListener,
                                                           OnTabActivityResultListener{

    private static final String TAG = "PensionOrderQuery";

    private User user;

    private ListView listView;

    private View moreView; // 加载更多页面

    private int lastItem;   // 当前窗口可见项中最后一项在adapter中的位置

    private int count;  // adapter的项数

    private SimpleAdapter adapter;

    /**
     * Row maps read by the adapter; keys ending in N hold labelled display text, and the others
     * hold the raw values the click listener sends on.
     */
    private ArrayList<HashMap<String, Object>> listData;

    private CustomDialog customDialog;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Handler handler;
    private Thread thread;
    /**
     * Stays 0 until prepareData first runs and chooses load()'s branch.
     */
    private int loadState=0;

    /**
     * Fires once about 10 ms after start(), ticking every 1 ms; onFinish starts the fetch on the
     * UI thread and dismisses the loading dialog, which can happen before the fetch ends.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10,1) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            prepareData();
            customDialog.dismiss();
        }
    }; // CountDownTimer 计时器
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_appointment_list);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        customDialog = new CustomDialog(PensionOrderQuery.this, "正在加载");
        // load() runs before swipeRefreshLayout is looked up; with loadState 0 it only sets up the
        // list and starts the timer.
        load();

        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.refresh_srl);
        // 设置下拉进度的主题颜色
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // 下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared at once; the new rows arrive later through message 0, which
                // rebuilds the adapter via load().
                listData.clear();
                PensionOrderQuery.this.prepareData();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The spinner stops right away, not when the fetch finishes.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    private void  load() {
        if (loadState==0) {
            user = (User) getApplication();
            listView = (ListView) findViewById(R.id.appointment_list);
            listView.setDivider(null);//去掉分割线.listview点击不会变色.
            // The footer is inflated without a parent and added to the list at most once below.
            moreView = getLayoutInflater().inflate(R.layout.load, null);
            listData = new ArrayList<HashMap<String, Object>>(); //实例化集合对象
            countDownTimer.start();
            customDialog.show();
        } else {
            // Stops the timer in case it is still pending.
            countDownTimer.cancel();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (position >= listData.size()) {//底部加载视图不是数据行
                        return;
                    }
                    Intent intent = new Intent(PensionOrderQuery.this, AppointmentInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The row's raw values are sent, not the labelled N variants.
                    bundle.putString("Number", listData.get(position).get("Number").toString());  // 预约记录的Number
                    bundle.putString("type", "PensionCenter");  // 预约类型
                    /*获取ApppintmentObjectName*/
                    bundle.putString("ApppintmentObjectName", listData.get(position).get("appointOrderOrganization").toString());
                    /*获取ApppintmentObjectNumber*/
                    bundle.putString("ApppintmentObjectNumber", listData.get(position).get("appointOrderOrganizationNumber").toString());
                    /*获取Status*/
                    bundle.putString("AppointOrderOperation", listData.get(position).get("appointOrderOperation").toString());
                    intent.putExtras(bundle);
                    // Started through the parent activity with request code 24;
                    // onTabActivityResult reloads when it is called with result code 3.
                    getParent().startActivityForResult(intent,24);

                    overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                }
            });

            count = listData.size();
            // The adapter reads listData directly, so clearing or refilling that list and
            // notifying changes the shown rows; each binding pass makes a new adapter.
            adapter = new SimpleAdapter(this,
                    listData,
                    R.layout.item_appointment_demo,
                    new String[]{"appointOrderPic", "appointOrderTimeN", "appointOrderNameN", "appointOrderOrganizationN", "appointOrderOperation"},
                    new int[]{R.id.appointOrderPic, R.id.appointOrderTime, R.id.appointOrderName, R.id.appointOrderOrganization, R.id.appointOrderOperation});
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    boolean ret = false;
                    System.out.println(data);
                    if (view instanceof ImageView && data instanceof Bitmap) {
                        ImageView iv = (ImageView) view;
                        iv.setImageBitmap((Bitmap) data);
                        ret = true;
                        System.out.println("288888888888888888");
                    } else if (view instanceof ImageView && data instanceof Drawable) {
                        ImageView iv = (ImageView) view;
                        iv.setImageDrawable((Drawable) data);
                        ret = true;
                        System.out.println("3999999999999999998");
                    } else {
                        ret = false;
                        System.out.println("488888888888888888");
                    }
                    return ret;
                }
            });
            // Keeps repeated binding passes from adding a second footer.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(moreView);
            }
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);

        }

    }

    // 从网络上获取数据满足listData
    private void prepareData(){
        // Set before the fetch so the load() call from message 0 takes the binding branch.
        loadState=1;
        // Created on the calling UI thread, so handleMessage runs there and may change listData
        // and the views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        listData.clear();
                        listData.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                        // With loadState 1, load() builds a new adapter over the refilled listData
                        // and binds it.
                        load();
                        customDialog.dismiss();
                        break;
                    case 1:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "服务器响应异常，请重新尝试！", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "暂无相关数据！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The URL-encoded username, using the platform default charset, is appended to the
                // list endpoint.
                String path = getResources().getString(R.string.base_service_url) + "api/Appiontment/PensionCenter/List/" + URLEncoder.encode(user.getUsername());
                try {


                    // A response that cannot be cast to a Map array throws ClassCastException and
                    // reports no data (message 2); any other exception, such as a missing key's
                    // NullPointerException, gives message 1.
                    Map[] result = (Map[]) HTTPUntil.getArray(path, null, "GET", Map.class);
                    ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                    for (int i = 0; i < result.length; i++) {
                        HashMap<String, Object> datas = new HashMap<String, Object>();

                        /**
                         * 将时间戳转换为时间
                         */
                        String dateText = result[i].get("AppointmentDateTime").toString();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = new Date();
                        // The server sends seconds, as PensionOrder submits them; times 1000 gives
                        // milliseconds, so 86400 becomes 86400000, one day after the epoch,
                        // formatted in the device's default time zone.
                        date.setTime(Long.valueOf(dateText) * 1000);
                        dateText = simpleDateFormat.format(date);
                        //加载数据
                        datas.put("Number", result[i].get("Number").toString());
                        datas.put("appointOrderTime", dateText);
                        datas.put("appointOrderTimeN", "预约日期：" + dateText);
                        datas.put("appointOrderName", result[i].get("Name").toString());
                        datas.put("appointOrderNameN", "姓名：" + result[i].get("Name").toString());
                        datas.put("appointOrderOrganization", result[i].get("ApppintmentObjectName").toString());
                        datas.put("appointOrderOrganizationN", "预约对象：" + result[i].get("ApppintmentObjectName").toString());
                        datas.put("appointOrderOrganizationNumber", result[i].get("ApppintmentObjectNumber").toString());
                        datas.put("appointOrderOperation", result[i].get("Status").toString());
                        // A missing or empty PictureUrl uses the bundled default image as a
                        // resource id; otherwise the picture at the base URL plus PictureUrl is
                        // downloaded here on the worker thread, one request per row.
                        if (result[i].get("PictureUrl") == null || result[i].get("PictureUrl").equals("")) {
                            datas.put("appointOrderPic", R.drawable.src_default);
                        } else {
                            datas.put("appointOrderPic", Respository.setImageSource(HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url) + result[i].get("PictureUrl").toString())));
                        }
                        // Rows are collected here; message 0 puts them in place of listData's.
                        rows.add(datas);
                    }
                    handler.sendMessage(handler.obtainMessage(0, rows));
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        });
        thread.start();
    }

    private void loadMoreData(){
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onBackPressed() {
        // Clears the rows before leaving.
        listData.clear();
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }

    /**
     * 重写监听器方法
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("/////////////");
        // Only result code 3 reloads: the rows are cleared and shown empty, then fetched again.
        switch (resultCode) {
            case 3:
                listData.clear();
                adapter.notifyDataSetChanged();
                System.out.println("+++result+++");
                prepareData();
                break;
        }
    }
}
