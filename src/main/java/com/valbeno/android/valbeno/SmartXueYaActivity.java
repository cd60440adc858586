/*
 * Lists the systolic, diastolic, heart-rate and time readings for the device number passed in the
 * launching intent, with pull-to-refresh. refreshLayout installs a new Handler and starts a worker
 * thread. The worker checks the stored login name's status on the service, fetches the device's
 * readings and turns each into a map of display strings. It answers only through Handler message
 * codes: 0 carries the rows and 1 to 5 signal failures. On the UI thread the handler closes the
 * loading dialog, then either rebuilds the adapter from listData or shows a toast, and for codes
 * 2, 4 and 5 it leaves the screen.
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
import com.valbeno.android.valbeno.data.SmartXueYa;

import java.net.ProtocolException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartXueYaActivity extends Activity{

    private CustomDialog customDialog;
    /**
     * Backing list for the adapter, changed only on the UI thread; the worker builds its own list
     * and hands it over in a message.
     */
    private ArrayList<HashMap<String,Object>> listData = new ArrayList<HashMap<String,Object>>();
    /**
     * Appended to the readings URL as deviceid without encoding.
     */
    private String deviceNo;
    private ListView listView;
    /**
     * Replaced on each refreshLayout call; a worker reads this field when it sends, so an earlier
     * worker still running after a refresh posts to the newest handler.
     */
    private Handler handler;
    private Thread thread;
    private SimpleAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smart_xueya_list);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.top_back);
        // Shown only for the first load; every handler case dismisses it, and a refresh does not
        // show it again.
        customDialog = new CustomDialog(this,"正在加载");
        customDialog.show();
        LinearLayout back = (LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmartXueYaActivity.this.onBackPressed();
                listData.clear();
                SmartXueYaActivity.this.finish();
                SmartXueYaActivity.this.overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });
        Intent intent = getIntent();
        // Needs the intent to carry extras; a missing "deviceNumber" key yields an empty device
        // number.
        deviceNo = intent.getExtras().getString("deviceNumber","");
        listView = (ListView)findViewById(R.id.xueyaListView);
        listView.setDivider(null);
        refreshLayout();
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_srl);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptied at once, with the adapter told; the worker's rows replace it later.
                listData.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                refreshLayout();
                // The spinner stops as soon as the fetch starts, not when the worker answers.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 刷新布局
     */
    private void refreshLayout(){
        // Created on the UI thread, so handleMessage runs there and may touch views and listData.
        handler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                    case 0:
                        /**
                         * 列表适配器
                         */
                        customDialog.dismiss();
                        // The worker's rows replace listData here, on the UI thread.
                        listData.clear();
                        // Unchecked cast; for code 0 msg.obj is always the worker's rows list.
                        listData.addAll((ArrayList<HashMap<String,Object>>) msg.obj);
                        // Each key feeds the view id at the same position, e.g. "heartRate" fills
                        // R.id.heartRate; a new adapter is built on every success.
                        adapter = new SimpleAdapter(getBaseContext(),listData,R.layout.item_xueya_demo,
                                new String[]{"highPressure","lowPressure","heartRate","measuringTime"},
                                new int[]{R.id.highPressure,R.id.lowPressure,R.id.heartRate,R.id.measuringTime});
                        listView.setAdapter(adapter);
                        // Rows hold only strings, so this binder returns false and SimpleAdapter
                        // falls back to its own text binding; it acts only when a Bitmap meets an
                        // ImageView.
                        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                            @Override
                            public boolean setViewValue(View view, Object data,
                                                        String textRepresentation) {
                                //判断是否为我们要处理的对象
                                if(view instanceof ImageView && data instanceof Bitmap){
                                    ImageView iv = (ImageView) view;
                                    iv.setImageBitmap((Bitmap) data);
                                    return true;
                                }else{
                                    return false;
                                }
                            }
                        });

                        break;
                    // Code 1: any exception not caught by the more specific handlers in the
                    // worker.
                    case 1:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"网络异常，请重试！",Toast.LENGTH_SHORT).show();
                        break;
                    // Code 2: the login-status call returned null; the user is sent to
                    // LoginActivity and this screen is finished.
                    case 2:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"登录超时，请重新登录！",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SmartXueYaActivity.this,LoginActivity.class);
                        startActivity(intent);
                        SmartXueYaActivity.this.finish();
                        SmartXueYaActivity.this.overridePendingTransition(R.anim.set_right_in,R.anim.set_left_out);
                        break;
                    // Code 3: an empty readings array or a JSONException; the screen stays open.
                    case 3:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"暂无数据！",Toast.LENGTH_SHORT).show();
                        break;
                    // Code 4: a ClassCastException in the worker; the longer toast is followed by
                    // leaving the screen.
                    case 4:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"暂无数据！",Toast.LENGTH_LONG).show();
                        SmartXueYaActivity.this.onBackPressed();
                        SmartXueYaActivity.this.overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                        break;
                    // Code 5: a ProtocolException from the requests; the screen is left as in code
                    // 4.
                    case 5:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"网络延迟，请稍后重试！",Toast.LENGTH_LONG).show();
                        SmartXueYaActivity.this.onBackPressed();
                        SmartXueYaActivity.this.overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                        break;
                }
            }
        };


          thread= new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<HashMap<String,Object>> rows = new ArrayList<HashMap<String,Object>>();
                    // The login name comes from the private "userinfo" preferences; if it is
                    // absent, URLEncoder.encode(null) throws a NullPointerException, which ends as
                    // code 1.
                    SharedPreferences pre = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                    pre.getString("AccessToken", null);
                    String name = pre.getString("login_name", null);

                    // The single-argument encode uses the platform default charset.
                    String statusPath = getResources().getString(R.string.base_service_url) + "api/Service/Member/LoginStatus/" + URLEncoder.encode(name);
                    JSONObject json = (JSONObject) HTTPUntil.getObject(statusPath, null, "GET", null);
                    System.out.println("0000"+json);
                    // A null status sends code 2, but execution continues and code 0 is still sent
                    // afterwards with the empty rows; an empty array likewise sends code 3
                    // followed by code 0.
                    if (json == null) {
                        handler.sendEmptyMessage(2);
                    } else {             //连接成功

                        String xueyaPath =getResources().getString(R.string.base_xueya_url)+"?deviceid="+deviceNo;

                        System.out.println("device:"+xueyaPath);

                        // A response of another type fails this cast and ends as code 4; a null
                        // array would fail at .length and end as code 1.
                        SmartXueYa xueyaList[] = (SmartXueYa[]) HTTPUntil.getSmartArray(xueyaPath,null ,"GET", SmartXueYa.class);
                        if (xueyaList.length == 0) {
                            handler.sendEmptyMessage(3);
                        } else {
                            // Each reading becomes one row of four prefixed strings, e.g. systolic
                            // 120 gives "高压：120".
                            for (int i = 0; i < xueyaList.length; i++) {
                                SmartXueYa xueYa = xueyaList[i];
                                HashMap<String,Object> map = new HashMap<>();
                                map.put("highPressure","高压："+xueYa.getSystolic());
                                map.put("lowPressure","低压："+xueYa.getDiastolic());
                                map.put("heartRate","心率："+xueYa.getHeartrate());
                                map.put("measuringTime","测量时间："+xueYa.getUpdatetime());
                                rows.add(map);
                            }
                        }
                    }
                    Message msg = new Message();
                    msg.what=0;
                    msg.obj=rows;
                    handler.sendMessage(msg);
                }catch (ClassCastException cce){
                    cce.printStackTrace();
                    handler.sendEmptyMessage(4);
                }
                catch (ProtocolException pe){
                    pe.printStackTrace();
                    handler.sendEmptyMessage(5);
                }
                catch (JSONException je){
                    je.printStackTrace();
                    handler.sendEmptyMessage(3);
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
        thread.start();
    }

    @Override
    public void onBackPressed() {
        // This method also runs from the back row and from handler cases 4 and 5.
        super.onBackPressed();
        // super.onBackPressed finishes the activity; the list is still emptied.
        listData.clear();
        SmartXueYaActivity.this.finish();
        SmartXueYaActivity.this.overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
