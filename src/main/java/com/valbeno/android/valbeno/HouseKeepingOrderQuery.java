/*
 * Lists the user's housekeeping appointments fetched from the service and opens a detail screen
 * for a tapped row. load() runs in two phases chosen by loadState. The first phase sets up the
 * views and an empty listData, shows a loading dialog, and starts a 10 ms timer whose finish calls
 * prepareData. prepareData sets loadState to 1 and fetches on a worker thread; its main-thread
 * Handler copies the rows into listData and calls load() again to bind an adapter. Pull-to-refresh
 * clears listData and repeats the fetch, so each successful fetch binds a new adapter.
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

public class HouseKeepingOrderQuery extends Activity implements AbsListView.OnScrollListener{
    private static final String TAG = "HouseKeepingOrderQuery";

    // 0: first load pending, 1: data requested
    private int loadState = 0;
    private ArrayList<HashMap<String,Object>> listData;
    private  SimpleAdapter adapter;
    private ListView listView;
    private View moreView;
    private int lastItem;
    private int count;
    private CustomDialog customDialog;
    private User user;
    private Thread thread;
    private Handler handler;
    /**
     * Finishes about 10 ms after start, which moves the first fetch out of onCreate; the 1 ms
     * ticks do nothing.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10,1) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Starts the fetch and dismisses the loading dialog straight away; the Handler
            // dismisses it again on each result.
            HouseKeepingOrderQuery.this.prepareData();
            customDialog.dismiss();

        }
    };
    private SwipeRefreshLayout swipeRefreshLayout;

    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_appointment_list);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.top_back);
        customDialog = new CustomDialog(this,"正在加载");
        load();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_srl);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list empties at once, and the refresh spinner stops without waiting for the
                // fetch; new rows arrive through message 0. adapter stays null until the first
                // successful fetch.
                HouseKeepingOrderQuery.this.listData.clear();
                HouseKeepingOrderQuery.this.prepareData();
                if (HouseKeepingOrderQuery.this.adapter != null) {
                    HouseKeepingOrderQuery.this.adapter.notifyDataSetChanged();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
    @Override
    public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount){

    }
    @Override
    public void onScrollStateChanged(AbsListView view,int scrollState){

    }
    private void load(){
        // First phase: listData must exist here, before the timer runs prepareData, because the
        // Handler and the refresh listener both use it.
        if(loadState == 0){
            user = (User)getApplication();
            listView =(ListView)findViewById(R.id.appointment_list);
            listView.setDivider(null);
            // The footer is inflated once and attached in the second phase.
            moreView = getLayoutInflater().inflate(R.layout.load,null);
            listData = new ArrayList<HashMap<String,Object>>();
            countDownTimer.start();
            customDialog.show();
        }else{
            // Second phase, reached from message 0: stops the timer in case it is still pending,
            // then binds the list.
            countDownTimer.cancel();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position >= listData.size()) {//底部加载视图不是数据行
                        return;
                    }
                    Intent intent = new Intent(HouseKeepingOrderQuery.this,AppointmentInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen receives the raw values stored under the non-N keys, plus
                    // a fixed type of Housekeeping.
                    bundle.putString("Number",listData.get(position).get("Number").toString());
                    bundle.putString("type","Housekeeping");
                    bundle.putString("ApppintmentObjectName",listData.get(position).get("appointOrderOrganization").toString());
                    bundle.putString("ApppintmentObjectNumber",listData.get(position).get("appointOrderOrganizationNumber").toString());
                    bundle.putString("AppointOrderOperation",listData.get(position).get("appointOrderOperation").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    HouseKeepingOrderQuery.this.overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                }
            });
            count = listData.size();
            // The N keys hold labelled display text, while the raw keys without N are kept only
            // for the detail bundle above.
            adapter = new SimpleAdapter(this, listData, R.layout.item_appointment_demo,
                            new String []{"appointOrderPic","appointOrderTimeN","appointOrderNameN","appointOrderOrganizationN","appointOrderOperation"},
                            new int[]{R.id.appointOrderPic,R.id.appointOrderTime,R.id.appointOrderName,R.id.appointOrderOrganization,R.id.appointOrderOperation}
            );
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    boolean flag = false;
                    System.out.println(data);
                    if (view instanceof ImageView && data instanceof Bitmap) {
                        ImageView iv = (ImageView) view;
                        iv.setImageBitmap((Bitmap) data);
                        System.out.println("288888888888888888");
                        flag = true;
                    } else if (view instanceof ImageView && data instanceof Drawable) {
                        ImageView iv = (ImageView) view;
                        iv.setImageDrawable((Drawable) data);
                        System.out.println("3999999999999999998");
                        flag = true;
                    } else {
                        System.out.println("488888888888888888");
                        flag = false;
                    }
                    return flag;
                }
            });
            // load() runs after every successful fetch, so this check keeps the footer from being
            // added more than once.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(moreView);
            }
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
        }
    }
    private void prepareData(){
        this.loadState =1;
        // Code 0 carries the fetched rows, 1 follows a ClassCastException, and 2 follows any other
        // exception. Only code 0 changes the list.
        handler = new Handler(){
            public void handleMessage(Message message){
                super.handleMessage(message);
                switch(message.what){
                    case 0:
                        customDialog.dismiss();
                        listData.clear();
                        // Clears and refills the same listData object, which the adapter and the
                        // click listener keep referring to.
                        listData.addAll((ArrayList<HashMap<String,Object>>) message.obj);
                        load();
                        break;
                    case 1:
                        customDialog.dismiss();
                        Toast.makeText(getBaseContext(),"暂无相关数据！",Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        customDialog.dismiss();
                        Toast.makeText(getBaseContext(),"网络响应异常，请重新尝试！",Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
        thread = new Thread(new Runnable(){
            @Override
            public void run(){
                // The username is URL-encoded into the path; the request is a GET with no
                // parameters.
                String path = getResources().getString(R.string.base_service_url) + "api/Appiontment/Housekeeping/List/" + URLEncoder.encode(user.getUsername());
                try{
                    // A ClassCastException from this cast or from anywhere in the loop reports
                    // code 1; any other exception, such as a missing field, reports code 2.
                    Map[] result = (Map[]) HTTPUntil.getArray(path,null,"GET",Map.class);
                    ArrayList<HashMap<String,Object>> rows = new ArrayList<HashMap<String,Object>>();
                    for(int i = 0;i < result.length;i++){
                        HashMap<String,Object> datas = new HashMap<String,Object>();
                        String appointTime = result[i].get("AppointmentDateTime").toString();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = new Date();
                        // The server sends seconds, so they are scaled to milliseconds; for
                        // example, 86400 becomes 86400000 ms, one day after the epoch, then
                        // formatted in the default time zone.
                        date.setTime(Long.valueOf(appointTime)*1000);
                        appointTime = simpleDateFormat.format(date);
                        datas.put("Number",result[i].get("Number").toString());
                        datas.put("appointOrderTime",appointTime);
                        datas.put("appointOrderTimeN","预约日期："+ appointTime);
                        datas.put("appointOrderName",result[i].get("Name").toString());
                        datas.put("appointOrderNameN","姓名："+result[i].get("Name").toString());
                        datas.put("appointOrderOrganization",result[i].get("ApppintmentObjectName").toString());
                        datas.put("appointOrderOrganizationN","预约对象："+result[i].get("ApppintmentObjectName").toString());
                        datas.put("appointOrderOrganizationNumber",result[i].get("ApppintmentObjectNumber").toString());
                        datas.put("appointOrderOperation",result[i].get("Status").toString());
                        // A non-empty PictureUrl is fetched synchronously on this worker thread,
                        // relative to the base service URL. Otherwise the row stores a drawable
                        // resource id, which the default binding displays.
                        if(result[i].get("PictureUrl") != null && !result[i].get("PictureUrl").equals("")){
                            datas.put("appointOrderPic",Respository.setImageSource(HTTPUntil.getHttpBitmap((getResources().getString(R.string.base_service_url) + result[i].get("PictureUrl").toString()))));
                        }else{
                            datas.put("appointOrderPic",R.drawable.src_default);
                        }
                        // Rows are collected on the worker thread; message 0 hands them to
                        // listData on the main thread, which then binds the adapter.
                        rows.add(datas);
                    }
                    // The whole row list goes to the Handler in one message, so listData is only
                    // changed on the main thread.
                    handler.sendMessage(handler.obtainMessage(0, rows));
                }catch(ClassCastException cce){
                    cce.printStackTrace();
                    handler.sendEmptyMessage(1);
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });
        thread.start();
    }
    private void loadMoreData(){

    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // listData is emptied as the screen closes.
        listData.clear();
        this.finish();
        this.overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
    }
}
