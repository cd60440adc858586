/*
 * Shows a device's heart-rate history as a pull-to-refresh list. onCreate shows a loading dialog,
 * reads the device number from the launching Intent and calls refreshLayout, which installs a new
 * Handler and starts a worker thread. The worker checks the stored login name against a
 * login-status service, fetches the device's readings, turns each one into a row of labelled
 * strings and posts the rows; failures are posted as numbered codes. On the UI thread, the Handler
 * dismisses the dialog and then either rebuilds the list adapter from the rows or shows a toast,
 * sometimes also leaving the screen.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.CustomDialog;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.SmartXinLv;

import java.net.ProtocolException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartXinLvActivity extends Activity {

    private ListView listView;
    private SimpleAdapter adapter;
    private CustomDialog customDialog;
    private String deviceNo;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list shared with the adapter. Only UI-thread code changes it: the handler, the back
     * paths and onRefresh. The worker builds its own separate list.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<>();

    /**
     * Replaced on every refreshLayout call. Workers read this field when they send, so results go
     * to whichever handler is current.
     */
    private Handler handler;
    private Thread thread;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smart_xinlv_list);


        //设置状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(SmartXinLvActivity.this, R.color.top_back);

        // Shown only here. Every handler case dismisses it, so a pull-to-refresh does not show it
        // again.
        customDialog = new CustomDialog(this, "正在加载");
        customDialog.show();

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The override below already clears listData and finishes; the two calls after it
                // repeat that.
                SmartXinLvActivity.this.onBackPressed();
                listData.clear();
                SmartXinLvActivity.this.finish();

                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });

        Intent intent = getIntent();
        // The launching Intent must carry extras. A missing deviceNumber key gives an empty
        // string, which is then sent as the deviceid parameter.
        deviceNo = intent.getExtras().getString("deviceNumber", "");

        listView = (ListView) findViewById(R.id.xinlvListView);
        listView.setDivider(null);
        refreshLayout();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_srl);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptied at once, with the adapter told. The spinner is stopped at once, and the
                // result arrives later via the handler.
                listData.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                refreshLayout();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    private void refreshLayout() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Codes: 0 rows ready, 1 other failure, 2 no login status, 3 no data or bad JSON,
                // 4 unexpected response type, 5 protocol error. Codes 4 and 5 also leave the
                // screen.
                switch (msg.what) {
                    case 0:
                        customDialog.dismiss();
                        listData.clear();
                        // The cast is unchecked; the only sender of code 0 is the worker below,
                        // and it always attaches an ArrayList of rows.
                        listData.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                        // A new adapter is built on each delivery. The four keys map in order onto
                        // the four view ids, so "heartrateMax" fills R.id.heartrateMax.
                        adapter = new SimpleAdapter(getBaseContext(), listData, R.layout.item_xinlv_demo,
                                new String[]{"heartrateAvg", "heartrateMax", "heartrateMin", "measuringTime"},
                                new int[]{R.id.heartrateAvg, R.id.heartrateMax, R.id.heartrateMin, R.id.measuringTime});
                        listView.setAdapter(adapter);

                        // Binds Bitmap values into ImageViews and returns false for anything else,
                        // so SimpleAdapter's default binding sets the text. The rows built below
                        // hold only strings.
                        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                            @Override
                            public boolean setViewValue(View view, Object data, String textRepresentation) {
                                if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                                    ImageView iv = (ImageView) view;
                                    iv.setImageBitmap((Bitmap) data);
                                    return true;
                                }
                                return false;
                            }
                        });
                        break;
                    case 1:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "网络异常，请重试！", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "登录超时，请重新登录！", Toast.LENGTH_SHORT).show();
                        // Opens LoginActivity and finishes this screen so it leaves the back
                        // stack.
                        Intent intent = new Intent(SmartXinLvActivity.this, LoginActivity.class);
                        startActivity(intent);
                        SmartXinLvActivity.this.finish();
                        overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                        break;
                    case 3:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "暂无数据！", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "暂无数据！", Toast.LENGTH_LONG).show();
                        onBackPressed();
                        overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                        break;
                    case 5:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "网络延迟，请稍后重试！", Toast.LENGTH_LONG).show();
                        onBackPressed();
                        overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                        break;
                }
            }
        };
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
                    SharedPreferences pre = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                    pre.getString("AccessToken", null);
                    String name = pre.getString("login_name", null);

                    // If no login_name is stored, name is null and URLEncoder.encode throws; the
                    // final catch turns that into code 1. The one-argument encode uses the
                    // platform default charset.
                    String statusPath = getResources().getString(R.string.base_service_url) + "api/Service/Member/LoginStatus/" + URLEncoder.encode(name);
                    JSONObject json = (JSONObject) HTTPUntil.getObject(statusPath, null, "GET", null);
                    System.out.println("0000" + json);
                    // A null status response means code 2. Code 0 is still sent afterwards with
                    // empty rows, so the list is emptied as well.
                    if (json == null) {
                        handler.sendEmptyMessage(2);
                    } else {
                        String xinlvPath = getResources().getString(R.string.base_xinlv_url) + "?deviceid=" + deviceNo;
                        System.out.println("device:" + xinlvPath);
                        // The result is cast to SmartXinLv[]; any other type throws
                        // ClassCastException, which is reported as code 4.
                        SmartXinLv[] xinlvList = (SmartXinLv[]) HTTPUntil.getSmartArray(xinlvPath, null, "GET", SmartXinLv.class);
                        // An empty array gives code 3, and then code 0 with no rows.
                        if (xinlvList.length == 0) {
                            handler.sendEmptyMessage(3);
                        } else {
                            // Each record becomes one row of labelled strings. The rows go with
                            // message 0, whose handler puts them into listData on the UI thread.
                            for (int i = 0; i < xinlvList.length; i++) {
                                SmartXinLv xinLv = xinlvList[i];
                                HashMap<String, Object> map = new HashMap<>();
                                // Example: a record with an average of 72 yields "平均心率：72".
                                map.put("heartrateAvg", "平均心率：" + xinLv.getHeartrateAvg());
                                map.put("heartrateMax", "最大心率：" + xinLv.getHeartrateMax());
                                map.put("heartrateMin", "最小心率：" + xinLv.getHeartrateMin());
                                map.put("measuringTime", "测量时间：" + xinLv.getUpdatetime());
                                rows.add(map);
                            }

                        }
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = rows;
                    handler.sendMessage(msg);
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    handler.sendEmptyMessage(4);
                } catch (ProtocolException pe) {
                    pe.printStackTrace();
                    handler.sendEmptyMessage(5);
                } catch (JSONException je) {
                    je.printStackTrace();
                    handler.sendEmptyMessage(3);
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
        // The default super.onBackPressed() finishes the activity. Clearing listData then empties
        // the adapter's list, and the transition call follows finish() so that it applies.
        super.onBackPressed();
        listData.clear();
        finish();

        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
