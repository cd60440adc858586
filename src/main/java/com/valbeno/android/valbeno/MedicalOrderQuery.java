/*
 * Lists the user's doctor appointments and opens the detail screen for a tapped one. onCreate
 * calls load() while loadState is 0; that sets up the list, shows a loading dialog and starts a
 * ten-millisecond timer whose finish calls prepareData. prepareData sets loadState to 1 and
 * fetches the records on a worker thread, turning each record into a row map. The rows reach the
 * main thread through a Handler as message 0, and the handler refills listData and calls load()
 * again, which then takes its second branch and binds the adapter, click listener and footer.
 * Pull-to-refresh empties the list and runs prepareData again.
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

/**
 * 查看用户的预约信息，可以到达每一条预约的详细信息页面
 */

public class MedicalOrderQuery extends Activity {
    private int count;

    private static final String TAG = "MedicalOrderQuery";
    //listView对象
    private ListView listView;
    //listView自定义列表
    private ArrayList<HashMap<String, Object>> listData;
    private SimpleAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int lastItem;
    /**
     * 0 until the first fetch starts, then 1; load() uses it to choose between first-time setup
     * and binding fetched rows.
     */
    private int loadState = 0;
    //加载时的底部视图
    private View moreView;
    private User user;
    private Thread thread;
    private CustomDialog customDialog;
    private Handler handler;
    /**
     * Finishes after about 10 ms; its only job is to run the first fetch after onCreate's setup.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10, 1) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The fetch only starts here, and the dialog is dismissed right after without waiting
            // for its result.
            prepareData();
            customDialog.dismiss();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_appointment_list);

        //设置状态栏
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);
        // The Application object is the shared User, and its username names the list to fetch.
        user = (User) getApplication();
        load();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_srl);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying empties the visible list while the new fetch runs; before
                // the first successful fetch, adapter is still null.
                listData.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                prepareData();
                // The spinner stops at once, not when the data arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void load() {
        // On the first call only, this finds the list view, creates the empty listData that every
        // later step shares, and shows the dialog.
        if (loadState == 0) {
            listView = (ListView) findViewById(R.id.appointment_list);
            listView.setDivider(null);
            moreView = getLayoutInflater().inflate(R.layout.load, null);
            listData = new ArrayList<HashMap<String, Object>>();
            customDialog = new CustomDialog(MedicalOrderQuery.this, "正在加载");
            countDownTimer.start();
            customDialog.show();
        } else {
            // Reached from the handler after each successful fetch, so the listener and adapter
            // are rebuilt each time over the same listData.
            countDownTimer.cancel();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The footer's position equals listData.size(): with 3 rows, the footer is
                    // position 3.
                    if (position >= listData.size()) {//底部加载视图不是数据行
                        return;
                    }
                    Intent intent = new Intent(MedicalOrderQuery.this, AppointmentInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen gets the record number, the type Doctor, and the doctor's
                    // name, number and status from the row's raw, unlabelled values.
                    bundle.putString("Number", listData.get(position).get("Number").toString());
                    bundle.putString("type", "Doctor");
                    bundle.putString("ApppintmentObjectName", listData.get(position).get("appointOrderOrganization").toString());
                    bundle.putString("ApppintmentObjectNumber", listData.get(position).get("appointOrderOrganizationNumber").toString());
                    bundle.putString("AppointOrderOperation", listData.get(position).get("appointOrderOperation").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                }
            });
            count = listData.size();
            //创建adapter，准备上一步获得的数据
            String[] from = {"appointOrderPic", "appointOrderTimeN", "appointOrderNameN", "appointOrderOrganizationN", "appointOrderOperation"};
            int[] to = {R.id.appointOrderPic, R.id.appointOrderTime, R.id.appointOrderName, R.id.appointOrderOrganization, R.id.appointOrderOperation};
            adapter = new SimpleAdapter(this, listData, R.layout.item_appointment_demo, from, to);
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    System.out.println(data);
                    if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                        ImageView iv = (ImageView) view;
                        iv.setImageBitmap((Bitmap) data);
                        System.out.println("288888888888888888");
                        return true;
                    } else if ((view instanceof ImageView) && (data instanceof Drawable)) {
                        ImageView iv = (ImageView) view;
                        iv.setImageDrawable((Drawable) data);
                        System.out.println("3999999999999999998");
                        return true;
                    }
                    System.out.println("488888888888888888");
                    return false;
                }
            });
            // The count check keeps repeated load() calls from stacking extra footers.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(moreView);
            }
            listView.setAdapter(adapter);
        }
    }

    //准备数据
    private void prepareData() {
        loadState = 1;
        // A new Handler is made on each call, on the main thread, so list changes and toasts
        // happen there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        customDialog.dismiss();
                        System.out.println("已装载数据！");
                        listData.clear();
                        // The contents of the same listData object are replaced, so the adapter
                        // and click listener keep pointing at the current rows.
                        listData.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                        load();
                        break;
                    case 1:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "请求数据异常，请检查网络！", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "暂无预约信息！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The username is URL-encoded and appended to the list path, and the request is a
                // GET with no parameters.
                String path = getResources().getString(R.string.base_service_url) + "api/Appiontment/Doctor/List/" + URLEncoder.encode(user.getUsername());
                try {
                    Map[] result = (Map[]) HTTPUntil.getArray(path, null, "GET", Map.class);
                    // An empty array sends message 3, the no-appointments toast, and the list is
                    // left unchanged.
                    if (result.length == 0)
                        handler.sendEmptyMessage(3);
                    else {
                        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < result.length; i++) {
                            HashMap<String, Object> datas = new HashMap<String, Object>();
                            String dateText = result[i].get("AppointmentDateTime").toString();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = new Date();
                            // The server gives seconds; multiplying by 1000 gives the milliseconds
                            // that Date takes (1,000 s becomes 1,000,000 ms), and only the day
                            // part is kept for display.
                            date.setTime(Long.valueOf(dateText) * 1000);
                            dateText = sdf.format(date);
                            //填入数据
                            datas.put("Number", result[i].get("Number").toString());
                            datas.put("appointOrderTime", dateText);
                            datas.put("appointOrderTimeN", "预约日期：" + dateText);
                            datas.put("appointOrderName", result[i].get("Name").toString());
                            datas.put("appointOrderNameN", "姓名：" + result[i].get("Name").toString());
                            datas.put("appointOrderOrganization", result[i].get("ApppintmentObjectName").toString());
                            datas.put("appointOrderOrganizationN", "预约对象：" + result[i].get("ApppintmentObjectName").toString());
                            datas.put("appointOrderOrganizationNumber", result[i].get("ApppintmentObjectNumber").toString());
                            datas.put("appointOrderOperation", result[i].get("Status").toString());
                            // A missing or empty picture URL stores the default drawable's
                            // resource id. Otherwise the image is downloaded here on the worker
                            // thread from the base URL plus the relative path, one request per
                            // row, before any row is shown.
                            if (result[i].get("PictureUrl") == null || result[i].get("PictureUrl").equals(""))
                                datas.put("appointOrderPic", R.drawable.src_default);
                            else
                                datas.put("appointOrderPic", Respository.setImageSource(HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url) + result[i].get("PictureUrl").toString())));

                            // Rows are collected here, and listData takes them and the list is
                            // rebound only when message 0 reaches the handler.
                            rows.add(datas);
                        }
                        handler.sendMessage(handler.obtainMessage(0, rows));

                    }
                } catch (ClassCastException cce) {
                    // A result that is not a Map array is shown as the no-appointments message,
                    // not the network-error one.
                    cce.printStackTrace();
                    handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    // Any other failure, such as a record missing one of the keys read above,
                    // sends message 1 and leaves the list as it was.
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
        thread.start();
    }


    @Override
    public void onBackPressed() {
        // Empties the shared row list before the screen closes.
        listData.clear();
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
