/*
 * Shows a list of housekeeping services fetched from the server, below an auto-scrolling image
 * gallery with position dots. onCreate builds the gallery and dots, then load starts prepareData,
 * whose worker thread fetches the list and posts rows to a main-thread handler; that handler calls
 * load again to bind the rows through a SimpleAdapter. A Timer runs ImageTimerTask every two
 * seconds to advance the gallery. A helper thread and the lifecycle callbacks gate that task
 * through timeFlag and timeCondition, so it pauses while the activity is paused. Pull-to-refresh
 * reruns the fetch, and tapping a row opens HouseKeepingContent with that row's name, number and
 * booking flag.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.CustomDialog;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.Housekeeping;
import com.valbeno.android.valbeno.data.User;
import com.valbeno.android.valbeno.rolladapter.HouseImageAdapter;
import com.valbeno.android.valbeno.rollgallery.HouseGallery;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HouseKeepingActivity extends Activity implements
        AbsListView.OnScrollListener {
    private static final String TAG = "HouseKeepingActivity";

    private ListView listView;
    private SimpleAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ArrayList<Map<String, Object>> listData;

    /**
     * 0 means the views and listData are not yet set up; prepareData sets it to 1, so the next
     * load call binds the adapter instead of re-creating the list.
     */
    private int loadState = 0;// 加载状态
    private View moreView;// 加载更多页面
    private int lastItem;// 最后一个项目
    /**
     * Number of data rows at the last bind; the footer sits right after them, so the footer's
     * adapter position equals count.
     */
    private int count;// 项目数量

    private Thread photoThread;
    private Handler handler;
    private CustomDialog customDialog;

    private int pointPosition = 0;
    private Thread timeThread = null;
    /**
     * Cleared by onResume; the helper thread in onCreate turns a false value into a wake-up of
     * timeTask, then sets it back to true.
     */
    public boolean timeFlag = true;

    private User user = null;
    private String userName;

    /**
     * Set only in onDestroy; it ends the helper thread's polling loop.
     */
    private boolean isExit = false;

    public ImageTimerTask timeTask = null;
    public HouseGallery images_ga;

    Intent intent;
    Uri uri;

    int galleryPosition = 0;
    private int[] rollImages = new int[] { R.drawable.news_top_icon,
            R.drawable.pension_top_icon, R.drawable.family_member_icon };

    /**
     * Runs on the main thread, so the selection computed on the timer thread is applied here; a
     * what of 1 carries the target index under the key pos.
     */
    final Handler autoGalleryHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    images_ga.setSelection(msg.getData().getInt("pos"));
                    break;
                default:
                    break;
            }

        }
    };

    Timer autoGallery = new Timer();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        customDialog = new CustomDialog(this, "正在加载");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_housekeeping_list);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        init();

        load();

        timeTask = new ImageTimerTask();
        // The first tick comes after 2000 ms and then one every 2000 ms, each moving the gallery
        // one item forward.
        autoGallery.scheduleAtFixedRate(timeTask, 2000, 2000);

        // Polls every 500 ms. After onResume clears timeFlag, the next pass sets timeCondition and
        // notifies timeTask, so a task blocked since onPause resumes within about half a second.
        timeThread = new Thread() {
            @Override
            public void run() {
                while (!isExit) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // notifyAll requires timeTask's monitor, and it is the same lock the waiting
                    // task holds around its wait.
                    synchronized (timeTask) {
                        if (!timeFlag) {
                            timeTask.timeCondition = true;
                            timeTask.notifyAll();
                        }
                    }
                    timeFlag = true;
                }
            }
        };
        timeThread.start();


        // Shown after load has started the fetch. Handler messages are processed only once
        // onCreate returns, so the dismiss they trigger cannot come before this show.
        customDialog.show();

        // 设置下拉刷新的按钮
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_srl);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // 下拉布局监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // prepareData immediately sets this back to 1, so a successful fetch rebinds a
                // fresh adapter through load.
                loadState = 0;
                // 清除
                listData.clear();
                // 数据已经改变
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                prepareData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "Position" + position);
                // The footer added in load sits at index listData.size(), e.g. position 10 in a
                // 10-row list, and has no map behind it.
                if (position >= listData.size()) {//底部加载视图不是数据行
                    return;
                }
                Intent intent = new Intent(HouseKeepingActivity.this, HouseKeepingContent.class);
                Bundle bundle = new Bundle();
                bundle.putString("houseKeepingName", listData.get(position).get("houseKeepingName").toString());
                bundle.putString("houseKeepingNumber", listData.get(position).get("houseKeepingNumber").toString());
                bundle.putString("IsAppointment", listData.get(position).get("IsAppointment").toString());
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
            }
        });

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listData.clear();
                HouseKeepingActivity.this.finish();
                HouseKeepingActivity.this.onBackPressed();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });
        // Throws ClassCastException unless the running Application is a User.
        user = (User) getApplication();
    }

    private void load() {
        if (loadState == 0) {
            // Runs only on the first call: the view lookup and footer inflation happen once, and
            // listData exists before prepareData's handler can fill it.
            listView = (ListView) findViewById(R.id.houseKeepingListView);
            listView.setDivider(null);
            moreView = getLayoutInflater().inflate(R.layout.load, null);
            listData = new ArrayList<Map<String, Object>>();
            // 数据准备
            prepareData();

        } else if (loadState == 1) {
            // Recorded so onScrollStateChanged can tell when the footer, at position count, has
            // scrolled into view.
            count = listData.size();// 数量 = 页面数量
            adapter = new SimpleAdapter(this, listData,
                    R.layout.item_housekeeping_demo, new String[] {
                    "houseKeepingName", "houseKeepingIntro",
                    "houseKeepingPic" }, new int[] {
                    R.id.houseKeepingName, R.id.houseKeepingIntro,
                    R.id.houseKeepingPic });
            // A refresh calls load again with state 1, and this check stops a second footer from
            // being stacked under the list.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(moreView);
            }
            listView.setAdapter(adapter);
            // SimpleAdapter does not place a Bitmap into an ImageView by itself, so Bitmap values
            // are set here directly; returning false leaves text and other values to the default
            // binding.
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                public boolean setViewValue(View view, Object data,
                                            String textRepresentation) {
                    if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                        ImageView iv = (ImageView) view;
                        Bitmap bm = (Bitmap) data;
                        iv.setImageBitmap(bm);
                        return true;
                    }
                    return false;
                }
            });
            // Stops the refresh spinner on the success path; the two failure cases in
            // prepareData's handler stop it themselves.
            swipeRefreshLayout.setRefreshing(false);
            // Registered only after data is bound, so scroll callbacks never meet a null adapter.
            listView.setOnScrollListener(this);
        }
    }

    private void prepareData() {
        loadState = 1;

        // Created on the calling thread, which is the main thread from both onCreate and
        // onRefresh, so handleMessage touches listData and the views on the UI thread. Each call
        // replaces the field with a new handler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Replaces rather than appends, so overlapping fetches still leave a
                        // single copy of the rows.
                        listData.clear();
                        listData.addAll((ArrayList<Map<String, Object>>) msg.obj);
                        load();
                        customDialog.dismiss();
                        break;
                    // Reached from any exception other than ClassCastException; e.g. a null array
                    // from getArray makes the length read throw and lands here.
                    case 1:
                        customDialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getBaseContext(), "网络请求异常，请重新尝试！", Toast.LENGTH_SHORT).show();
                        break;
                    // Reached when the cast of getArray's result to Housekeeping[] throws.
                    case 2:
                        customDialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getBaseContext(), "暂无相关数据！", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }

            }

        };

        photoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取数据
                    // 从本地获取用户信息（名字）
                    SharedPreferences pref = getSharedPreferences("userinfo",
                            MODE_PRIVATE);
                    // A missing or empty login name falls back to guest, so the URL always ends
                    // with a non-empty user segment.
                    String name = pref.getString("login_name", "");
                    if (name != null && !name.equals("")) {
                        userName = name;
                    } else {
                        userName = "guest";
                    }

                    // The user name, URL-encoded, is the last path segment of the list endpoint.
                    String path = getResources().getString(R.string.base_service_url)
                            + "api/Services/Housekeeping/List/Housekeeping/"
                            + URLEncoder.encode(userName);

                    Housekeeping[] housekeepinglist = (Housekeeping[]) HTTPUntil.getArray(path, null, "GET",
                            Housekeeping.class);
                    // 行先收进本地列表，由主线程的handler换入listData
                    ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

                    for (int i = 0; i < housekeepinglist.length; i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("houseKeepingName", housekeepinglist[i].getName());
                        map.put("houseKeepingNumber", housekeepinglist[i].getNumber());
                        map.put("houseKeepingIntro", housekeepinglist[i].getDescription());
                        // The star and count strings are stored with their labels, but load's
                        // adapter binds only the name, intro and picture keys.
                        map.put("houseKeepingStar", "服务星级："+ housekeepinglist[i].getServiceScore());
                        map.put("houseKeepingNum", "服务次数："+ housekeepinglist[i].getServicedCount());
                        map.put("IsAppointment", housekeepinglist[i].getIsAppointment());
                        // The picture URL is the base service URL plus the item's relative picture
                        // path. Each picture is handled in turn inside this loop, so rows are
                        // posted only after all of them.
                        map.put("houseKeepingPic", Respository.setImageSource(HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url) + housekeepinglist[i].getPictureUrl())));
                        rows.add(map);
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = rows;
                    // The rows are handed over whole through msg.obj, and the handler copies them
                    // into listData.
                    handler.sendMessage(msg);
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
        photoThread.start();
    }

    /**
     * Reports that nothing more exists and removes the footer. After that the highest position is
     * count - 1, so the check in onScrollStateChanged cannot match again until load adds the
     * footer back.
     */
    private void loadMoreData() {
        Toast.makeText(this, "暂无更多数据！", Toast.LENGTH_SHORT).show();
        listView.removeFooterView(moreView);
        count = listData.size();
        customDialog.dismiss();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 计算最后一个可见视图在适配器中的位置
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i(TAG, "scrollState=" + scrollState);
        // 滚动到最后一项且空闲时，加载更多数据
        if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {
            // The dialog shown here is dismissed again inside loadMoreData, and the footer is
            // hidden once the adapter is notified.
            moreView.setVisibility(View.VISIBLE);
            customDialog.show();
            // 加载更多
            loadMoreData();
            adapter.notifyDataSetChanged();
            moreView.setVisibility(View.GONE);
        }
    }

    private void init() {

        images_ga = (HouseGallery) findViewById(R.id.image_wall_gallery);
        images_ga.setImageActivity(this);
        HouseImageAdapter imageAdapter = new HouseImageAdapter(this,
                rollImages);
        images_ga.setAdapter(imageAdapter);
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        // One 30 by 30 pixel dot for each gallery image, with a 10-pixel right gap; only the first
        // starts highlighted, which matches pointPosition 0.
        for (int i = 0; i < rollImages.length; i++) {
            ImageView pointView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    30, 30);
            params.rightMargin = 10;
            pointView.setLayoutParams(params);
            if (i == 0) {
                pointView.setBackgroundResource(R.drawable.feature_point_cur);
            } else {
                pointView.setBackgroundResource(R.drawable.feature_point);
            }
            pointLinear.addView(pointView);
        }
    }

    /**
     * Moves the highlight from the dot at pointPosition to the dot at cur. If either index has no child,
     * getChildAt gives null and nothing changes.
     */
    public void changePointView(int cur) {

        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        View preView = pointLinear.getChildAt(pointPosition);
        View curView = pointLinear.getChildAt(cur);
        if (preView != null && curView != null) {
            ImageView pointView = (ImageView) preView;
            ImageView curPointView = (ImageView) curView;
            pointView.setBackgroundResource(R.drawable.feature_point);
            curPointView.setBackgroundResource(R.drawable.feature_point_cur);
            pointPosition = cur;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the helper thread release timeTask on its next 500 ms pass. On the first resume
        // after onCreate, timeCondition is already true, so this only causes an extra notify.
        timeFlag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The next timer run blocks in wait until the helper thread or onDestroy sets this back to
        // true; a run already past its wait still posts one move.
        timeTask.timeCondition = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 结束定时线程和轮播定时器；唤醒暂停中的定时任务，使其线程随定时器退出
        isExit = true;
        autoGallery.cancel();
        synchronized (timeTask) {
            timeTask.timeCondition = true;
            timeTask.notifyAll();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        listData.clear();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }

    /**
     * Each run first blocks on its own monitor while timeCondition is false, then asks the main
     * thread to select the item after the current one.
     */
    public class ImageTimerTask extends TimerTask {

        public volatile boolean timeCondition = true;

        @Override
        public void run() {
            synchronized (this) {
                // The flag is rechecked after every wake-up, so a notify while timeCondition is
                // still false sends the task back to waiting; an interrupt is swallowed and the
                // wait resumes.
                while (!timeCondition) {
                    try {
                        Thread.sleep(100);
                        wait();
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                    }
                }
            }
            try {
                // Read on the timer thread; for a gallery showing item 2 this posts pos 3.
                galleryPosition = images_ga.getSelectedItemPosition() + 1;
                System.out.println("" + galleryPosition);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("pos", galleryPosition);
                msg.setData(data);
                msg.what = 1;
                autoGalleryHandler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
