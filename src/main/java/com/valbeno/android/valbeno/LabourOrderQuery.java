/*
 * Lists the user's labour appointments from the server in a pull-to-refresh ListView. Loading runs
 * in two phases chosen by loadState. load() first sets up the views, a progress dialog and a 10 ms
 * timer whose finish starts prepareData. prepareData fetches and converts rows on a worker thread
 * and hands them to a main-thread Handler, which fills listData and calls load() again to bind the
 * adapter, footer and item clicks. Pull-to-refresh and a tab result code of 3 repeat the fetch,
 * and tapping a row opens its detail screen through the parent activity.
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

/*劳务查询*/
public class LabourOrderQuery extends Activity implements AbsListView.OnScrollListener,OnTabActivityResultListener{
    private static final String TAG = "LabourOrderQuery";
    private ListView listView;
    private SimpleAdapter adapter;
    private ArrayList<HashMap<String, Object>> listData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int lastItem;
    private int count;
    private View moreView;
    private User user;
    private CustomDialog customDialog;
    private Handler handler;
    private Thread thread;
    /**
     * 0 until prepareData first runs, then 1 for good. load() does the initial view setup for 0
     * and binds the fetched rows for 1.
     */
    private int loadState = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_appointment_list);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);
        // load() looks up views, so it must come after setContentView. It also creates listData,
        // which the refresh listener below clears.
        load();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_srl);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fetch is asynchronous, so the spinner stops right away, not when the rows
                // arrive. The Handler then refills the list and rebinds it.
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
        if (loadState == 0){
        user = (User)getApplication();

        listView = (ListView) findViewById(R.id.appointment_list);
        listView.setDivider(null); //去掉分隔线
        moreView = getLayoutInflater().inflate(R.layout.load, null);
        listData = new ArrayList<>();
        customDialog = new CustomDialog(this,"正在加载");
        // The progress dialog stays up until the Handler or the timer's finish dismisses it.
        countDownTimer.start();
        customDialog.show();
        }else {
            // Stops the startup timer if it is still running, so it cannot start a second fetch.
            countDownTimer.cancel();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position >= listData.size()) {//底部加载视图不是数据行
                        return;
                    }
                    Intent intent = new Intent(LabourOrderQuery.this, AppointmentInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // Every row built in prepareData has these keys. A row without one would throw
                    // here when toString is called on null.
                    bundle.putString("Number", listData.get(position).get("Number").toString());
                    bundle.putString("type", "LabourMarket");
                    bundle.putString("ApppintmentObjectName", listData.get(position).get("appointOrderOrganization").toString());
                    bundle.putString("ApppintmentObjectNumber",listData.get(position).get("appointOrderOrganizationNumber").toString());
                    bundle.putString("AppointOrderOperation",listData.get(position).get("appointOrderOperation").toString());
                    intent.putExtras(bundle);
                    // Started through the hosting parent activity with request code 24, so this
                    // screen must run inside a parent.
                    getParent().startActivityForResult(intent,24);
                    System.out.println("------------start--------------");
                    overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                }
            });
            // Records the row count at the time of this bind.
            count = listData.size();
            // The "N" keys hold the labelled display text bound to the views. The unlabelled keys
            // stay in the row only for the detail intent.
            adapter = new SimpleAdapter(this, listData, R.layout.item_appointment_demo,
                    new String[]{"appointOrderPic","appointOrderTimeN", "appointOrderNameN", "appointOrderOrganizationN", "appointOrderOperation"},
                    new int[]{R.id.appointOrderPic,R.id.appointOrderTime, R.id.appointOrderName, R.id.appointOrderOrganization, R.id.appointOrderOperation });
            // Bitmap and Drawable images are set directly. Returning false hands other data to
            // SimpleAdapter's default binding, which sets text on text views and treats an
            // Integer, such as R.drawable.src_default, as an image resource.
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                public boolean setViewValue(View view,Object data,String textRepresentation) {
                    System.out.println(data);
                    if ((view instanceof ImageView) & (data instanceof Bitmap)) {
                        ImageView iv = (ImageView) view;
                        iv.setImageBitmap((Bitmap) data);
                        System.out.println("288888888888888888");
                        return true;
                    }else if(view instanceof ImageView & data instanceof Drawable){
                        ImageView iv = (ImageView) view;
                        iv.setImageDrawable((Drawable) data);
                        System.out.println("3999999999999999998");
                        return true;
                    }
                    else{
                        System.out.println("488888888888888888");
                        return false;
                    }
                }
            });
            // The footer is added once, before the first setAdapter. Older Android versions throw
            // when a footer is added after an adapter is set.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(moreView);
            }
            // Each bind installs a new adapter over the same listData instance.
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
        }
    }

    private void prepareData(){
        // Set before the fetch so that the Handler's later load() call takes the binding branch.
        loadState = 1;
        // Each call creates a new Handler on the calling thread. The timer's finish, the refresh
        // listener and the tab result callback all run on the main thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        customDialog.dismiss();
                        // Clearing and refilling keeps the same list object that the adapter
                        // holds.
                        listData.clear();
                        listData.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                        load();
                        break;
                    case 1:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "服务器响应异常，请重新尝试！",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "暂无相关数据！",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String path = getResources().getString(R.string.base_service_url) + "api/Appiontment/LabourMarket/List/" + URLEncoder.encode(user.getUsername());
                try {
                    // a response that is not an array of maps ends up in the ClassCastException branch
                    Map<String, Object>[] result = (Map<String, Object>[]) HTTPUntil.getArray(path, null, "GET", Map.class);
                    ArrayList<HashMap<String, Object>> rows = new ArrayList<>();

                    for (int i = 0;i < result.length; ++i) {
                        HashMap<String, Object> datas = new HashMap<>();
                        // The server sends epoch seconds, which are multiplied by 1000 into
                        // milliseconds and formatted in the default time zone. For example, 86400
                        // becomes 86,400,000 ms, one day after the epoch.
                        String dateText = result[i].get("AppointmentDateTime").toString();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = new Date();
                        date.setTime(Long.valueOf(dateText)*1000);
                        dateText = format.format(date);
                        datas.put("Number", result[i].get("Number").toString());
                        datas.put("appointOrderTime", dateText);
                        datas.put("appointOrderTimeN", "预约日期：" + dateText);
                        datas.put("appointOrderName", result[i].get("Name").toString());
                        datas.put("appointOrderNameN", "姓名：" + result[i].get("Name").toString());
                        datas.put("appointOrderOrganization", result[i].get("ApppintmentObjectName").toString());
                        datas.put("appointOrderOrganizationN", "预约对象：" + result[i].get("ApppintmentObjectName").toString());
                        datas.put("appointOrderOrganizationNumber", result[i].get("ApppintmentObjectNumber").toString());
                        datas.put("appointOrderOperation", result[i].get("Status").toString());
                        // With a missing or empty PictureUrl the row gets the default drawable id.
                        // Otherwise the image is downloaded on this worker thread before the row
                        // is added.
                        if(result[i].get("PictureUrl")==null||result[i].get("PictureUrl").equals("")){
                            datas.put("appointOrderPic",R.drawable.src_default);
                        }else {
                            datas.put("appointOrderPic",
                                    Respository.setImageSource(HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url) + result[i].get("PictureUrl").toString())));
                        }
                        rows.add(datas);
                    }
                    // The finished rows travel as msg.obj to case 0 on the main thread.
                    handler.sendMessage(handler.obtainMessage(0, rows));
                }catch (ClassCastException cce){
                    cce.printStackTrace();
                    handler.sendEmptyMessage(2);
                }catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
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
        // Empties the shared list before the screen closes.
        listData.clear();
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("/////////////");
        // Only result code 3 clears the list and fetches again; other codes are ignored.
        switch (resultCode) {
            case 3:
            listData.clear();
            adapter.notifyDataSetChanged();
            System.out.println("+++result+++");
            prepareData();
            break;
        }
    }
    /**
     * Runs for 10 ms with an empty tick. Its finish starts the first fetch and dismisses the
     * dialog at once, without waiting for the rows.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10, 1) {
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
            prepareData();
            customDialog.dismiss();
        }
    };
}
