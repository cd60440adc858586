/*
 * Lists the signed-in user's smart devices and opens a detail screen for the tapped one.
 * refreshLayout builds a new Handler on the main thread and starts a worker thread that checks
 * login status over HTTP, fetches the device array, builds one map per device (downloading its
 * picture when a path is given) and posts those rows back with what 0. Codes 1 to 4 dismiss the
 * loading dialog and show a toast, and code 2 also opens the login screen. listData is the list
 * the adapter reads. It is filled only in the handler and is cleared on pull-to-refresh and on
 * leaving the screen.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.CustomDialog;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.SmartDevice;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SmartDeviceActivity extends Activity {

    /**
     * Reassigned by every refreshLayout call; the worker reads this field each time it posts, so
     * it reaches whichever handler is current at that moment.
     */
    private Handler handler;
    private Thread thread;
    /**
     * Each map is bound by the keys deviceType, deviceDesc and deviceIcon; deviceNumber is read on
     * tap and is passed to the detail screen.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private ListView listView;
    private SimpleAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CustomDialog customDialog;
    private Intent intent;
    /**
     * Set from the selectType extra: "xueya", "xinlv" and "guiji" each pick a detail activity; any
     * other value, including the "" default, opens nothing on tap.
     */
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smart_device_list);
        StatusBarUtils.setWindowStatusBarColor(SmartDeviceActivity.this, R.color.top_back);
        // Shown once before the first load and dismissed by every handler branch; pull-to-refresh
        // does not show it again.
        customDialog = new CustomDialog(SmartDeviceActivity.this, "正在加载");
        customDialog.show();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras() returns null when the intent carries no extras, so callers must always pass
        // a bundle.
        type = bundle.getString("selectType", "");

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The override below already clears listData, finishes and applies the slide-out
                // animation.
                onBackPressed();
                // finish current activity

                listData.clear();

                finish();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });
        listView = (ListView) findViewById(R.id.deviceListView);
        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes listData directly, because the adapter wraps that same list and
                // its rows keep the same order.
                if (type.equals("xueya")) {
                    Intent intent = new Intent(SmartDeviceActivity.this, SmartXueYaActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceNumber", listData.get(position).get("deviceNumber").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (type.equals("xinlv")) {
                    Intent intent = new Intent(SmartDeviceActivity.this, SmartXinLvActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceNumber", listData.get(position).get("deviceNumber").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (type.equals("guiji")) {
                    Intent intent = new Intent(SmartDeviceActivity.this, SmartGuiJiActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceNumber", listData.get(position).get("deviceNumber").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
            }
        });
        // The first load starts here, before the SwipeRefreshLayout is looked up; the handler
        // never touches that view.
        refreshLayout();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_srl);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptied at once, with the adapter told; the worker's rows replace it later.
                listData.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                refreshLayout();
                // The spinner is stopped at once rather than when the data arrives.
                swipeRefreshLayout.setRefreshing(false);

            }
        });

    }

    /**
     * Refresh listData
     */
    private void refreshLayout() {

        // A Handler built without a Looper binds to the calling thread; refreshLayout runs from
        // onCreate and onRefresh, both on the main thread, so every branch may touch views.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        customDialog.dismiss();
                        // The worker's rows replace listData here, on the main thread, and a new
                        // adapter is built over it on every success.
                        listData.clear();
                        // msg.obj is always the worker's local rows list, so the unchecked cast
                        // holds. After codes 2 or 3, a 0 with an empty list follows, which leaves
                        // the list empty.
                        listData.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                        adapter = new SimpleAdapter(getBaseContext(), listData,
                                R.layout.item_device_demo, new String[]{"deviceType",
                                "deviceDesc", "deviceIcon"}, new int[]{R.id.deviceType,
                                R.id.deviceDesc, R.id.deviceIcon});
                        listView.setAdapter(adapter);
                        // Bitmaps from the download and Drawables are set on the ImageView here.
                        // Returning false falls back to SimpleAdapter's default binding, which
                        // shows an Integer such as R.drawable.src_default as an image resource and
                        // puts the type and description strings into their text views.
                        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                            @Override
                            public boolean setViewValue(View view, Object data, String textRepresentation) {

                                System.out.println(data);
                                if (view instanceof ImageView && data instanceof Bitmap) {
                                    ImageView iv = (ImageView) view;
                                    iv.setImageBitmap((Bitmap) data);
                                    System.out.println("288888888888888888");
                                    return true;
                                } else if (view instanceof ImageView && data instanceof Drawable) {
                                    ImageView iv = (ImageView) view;
                                    iv.setImageDrawable((Drawable) data);
                                    System.out.println("3999999999999999998");
                                    return true;
                                } else {
                                    System.out.println("488888888888888888");
                                    return false;
                                }

                            }
                        });
                        break;
                    // Any exception other than ClassCastException in the worker.
                    case 1:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(),
                                "网络异常，请重试！",
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    // The login status request returned null.
                    case 2:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(),
                                "登录超时，请重新登录！",
                                Toast.LENGTH_SHORT)
                                .show();
                        Intent intent = new Intent(SmartDeviceActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                        break;
                    // The service returned an empty device array.
                    case 3:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(),
                                "暂无数据！",
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    // A ClassCastException in the worker, for example when an HTTPUntil result is
                    // not the type it is cast to.
                    case 4:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(),
                            "暂未绑定相关智能设备！",
                            Toast.LENGTH_LONG)
                            .show();
                        overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                        break;
                }
            }

            ;
        };
        // All network I/O runs on this thread. Results go only through handler messages, and rows
        // are built in a local list so listData is never written off the main thread.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                    // If login_name is absent, name is null and URLEncoder.encode throws a
                    // NullPointerException, which ends in code 1.
                    SharedPreferences pre = getSharedPreferences("userinfo", MODE_PRIVATE);
                    pre.getString("AccessToken", null);
                    String name = pre.getString("login_name", null);

                    // The one-argument URLEncoder.encode uses the platform default charset.
                    String statusPath = getResources().getString(R.string.base_service_url) + "api/Service/Member/LoginStatus/" + URLEncoder.encode(name);
                    JSONObject json = (JSONObject) HTTPUntil.getObject(statusPath, null, "GET", null);
                    System.out.println("0000" + json);
                    if (json == null) {//login status check failed
                        handler.sendEmptyMessage(2);
                    } else {
                        //call interface to get device list
                        String devicePath = getResources().getString(R.string.base_service_url) + "api/Services/SmartWear/" + URLEncoder.encode(name);
                        // A null result would throw at .length below and be reported as code 1.
                        SmartDevice[] deviceList = (SmartDevice[]) HTTPUntil.getArray(devicePath, null, "GET", SmartDevice.class);

                        System.out.println("device:" + statusPath);
                        if (deviceList.length == 0) {
                            handler.sendEmptyMessage(3);
                        } else {
                            //build the rows and show
                            for (int i = 0; i < deviceList.length; i++) {
                                SmartDevice device = deviceList[i];
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("deviceType", device.getDeviceType());
                                map.put("deviceDesc", device.getDescription());
                                map.put("deviceNumber", device.getNumber());
                                // Relative picture paths are appended to base_service_url. Each
                                // icon is downloaded in turn on this thread, so a list of N
                                // devices waits for N downloads before anything is shown.
                                if (device.getPictureUrl() != null && !device.getPictureUrl().equals("")) {
                                    String url = getResources().getString(R.string.base_service_url) + device.getPictureUrl();

                                    Bitmap icon = HTTPUntil.getHttpBitmap(url);
                                    map.put("deviceIcon", icon);
                                } else {
                                    System.out.println("000000000012");
                                    // An Integer resource id is stored here instead of a Bitmap
                                    // and is shown through the binder's fallback path.
                                    map.put("deviceIcon", R.drawable.src_default);
                                }
                                map.put("devicePictureUrl", device.getPictureUrl());
                                rows.add(map);
                            }

                        }
                    }

                    // Also reached after codes 2 and 3 were sent, in which case rows is empty.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = rows;
                    handler.sendMessage(msg);
                }catch(ClassCastException cce){
                    cce.printStackTrace();
                    handler.sendEmptyMessage(4);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        });
        thread.start();
    }


    @Override
    public void onBackPressed() {
        // The slide-out pair here reverses the slide-in used when detail screens are opened.
        super.onBackPressed();

        listData.clear();

        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
