/*
 * Shows labour-market categories fetched from the service below an image gallery that advances by
 * itself, with one position dot per image. prepareData builds the rows on a worker thread and
 * hands them to a UI-thread handler, which calls load again to bind them through a SimpleAdapter.
 * Pull-to-refresh repeats that path. A Timer runs ImageTimerTask every two seconds to move the
 * gallery through autoGalleryHandler, while a watcher thread and the lifecycle methods pause and
 * wake the task through its timeCondition flag and monitor. Tapping a row opens LabourListDemo
 * with that row's name and number.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.valbeno.android.valbeno.data.Labourer;
import com.valbeno.android.valbeno.data.User;
import com.valbeno.android.valbeno.rolladapter.LabourImageAdapter;
import com.valbeno.android.valbeno.rollgallery.LabourGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own scroll listener, so load can register it to notice when the footer row
 * comes into view.
 */
public class LabourExhibitionActivity extends Activity implements AbsListView.OnScrollListener{

    private Handler handler;
    private Thread photoThread;
    /**
     * A value of 0 means load must look up the views and request data. prepareData sets it to 1,
     * so the next load call binds the fetched rows instead.
     */
    private int loadStage=0;
    private ListView listView;
    /**
     * Holds the size of listData at the last bind, which is also the adapter position of the
     * footer, because the footer follows the last data row.
     */
    private int count;
    private View moreView;
    /**
     * Adapter position of the last visible row, footer included, kept current by onScroll.
     */
    private int lastItem;
    private static final String TAG = "LabourExhiListDemo";
    private ArrayList<HashMap<String, Object>> listData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SimpleAdapter adapter;
    private User user;
    private CustomDialog customDialog;
    private String version;
    /**
     * Index of the highlighted dot in gallery_point_linear; changePointView clears this dot before
     * highlighting the new one.
     */
    private int pointPosition=0;
    public LabourGallery images_ga = null;
    private Thread timeThread = null;
    /**
     * onResume sets this to false. The watcher thread reads false as "just resumed", wakes the
     * timer task and then sets it back to true.
     */
    public boolean timeFlag = true;
    /**
     * Once onDestroy sets this, the watcher loop ends within one 500 ms sleep.
     */
    private boolean isExit = false;
    public  ImageTimerTask timeTask = null;
    int galleryPosition = 0;
    Intent intent;
    Uri uri;
    /**
     * init adds one dot per entry here, so the number of dots follows this array's length.
     */
    private int[] rollImages = { R.drawable.news_top_icon,
            R.drawable.pension_top_icon, R.drawable.family_member_icon };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customDialog = new CustomDialog(this,"正在加载");
        // 设置窗口特性
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before this call, because the framework rejects feature
        // requests once content is set.
        setContentView(R.layout.activity_labour_exhibition_list);
        // 沉浸式状态栏
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);
        version = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("version", "");
        init();
        // load starts the fetch before swipeRefreshLayout is looked up below. This works because
        // the handler's message 0 is handled on the UI thread only after onCreate returns, and by
        // then the field is set.
        load();
        // timeTask must exist before the watcher starts, because the watcher synchronizes on it.
        timeTask  = new ImageTimerTask();
        // The first run comes after 2 s, then one every 2 s. At a fixed rate, runs delayed while
        // the task waits are executed back to back once it is woken.
        autoGallery.scheduleAtFixedRate(timeTask, 2000, 2000);
        timeThread = new Thread()
        {
            @Override
            public void run() {
                // Polls every 500 ms, so a resume is acted on within about half a second.
                while(!isExit)
                {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // notifyAll needs the task's monitor. Holding it also keeps the check and
                    // wake-up atomic with the task's wait loop.
                    synchronized(timeTask)
                    {
                        if(timeFlag == false)
                        {
                            timeTask.timeCondition = true;
                            timeTask.notifyAll();
                        }
                    }
                    // Reset after every pass, so each resume wakes the task only once.
                    timeFlag = true;
                }
            }
        };
        timeThread.start();
        // 显示对话框
        customDialog.show();
        // 下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_srl);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //下拉刷新动作监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStage=0;
                // Empties the visible list at once while the new request runs. prepareData then
                // sets loadStage back to 1.
                listData.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                prepareData();//加载数据
            }
        });
        // 返回
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        // 设置点击事件
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listData.clear();
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });
    }

    private void load() {
        // This branch runs once, from onCreate; a refresh calls prepareData directly, so these
        // lookups are not repeated.
        if (loadStage == 0) {
            listView = (ListView) findViewById(R.id.labourExhibitionListView);
            listView.setDivider(null);
            moreView = getLayoutInflater().inflate(R.layout.load, null);
            // The Application object is cast to User and supplies the access token for each
            // request.
            user=(User)getApplication();
            listData = new ArrayList<HashMap<String, Object>>();
            prepareData();
        } else if (loadStage == 1) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position >= listData.size()) {//底部加载视图不是数据行
                        return;
                    }
                    Intent intent = new Intent(LabourExhibitionActivity.this, LabourListDemo.class);
                    // 传递参数
                    Bundle bundle = new Bundle();
                    bundle.putString("labourExhibitionName", listData.get(position).get("labourExhibitionName").toString());
                    bundle.putString("Number", listData.get(position).get("Number").toString());
                    intent.putExtras(bundle);
                    // 启动页面
                    startActivity(intent);
                }
            });
            count = listData.size();
            adapter = new SimpleAdapter(this,
                    listData,
                    R.layout.item_labour_exhibition_demo,
                    new String[]{"labourExhibitionName", "labourExhibitionDetail", "labourExhibitionPic"},
                    new int[]{R.id.labourExhibitionName, R.id.labourExhibitionDetail, R.id.labourExhibitionPic});
            // Keeps a single footer across rebinds. loadMoreData removes it, so the next bind
            // after a refresh adds it back.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(moreView);
            }
            // The footer is added before setAdapter, which older ListView versions require.
            listView.setAdapter(adapter);
            // Returning false hands the value back to SimpleAdapter's default binding. That sets
            // text on TextViews and treats an Integer bound to an ImageView as a drawable
            // resource, which is how the src_default rows get their image.
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    boolean isSetValue = true;
                    System.out.println(data+"");
                    if ((view instanceof ImageView) & (data instanceof Bitmap)) {
                        ImageView iv = (ImageView) view;
                        Bitmap bmp = (Bitmap) data;
                        iv.setImageBitmap(bmp);
                        System.out.println("288888888888888888");
                    } else if ((view instanceof ImageView) & (data instanceof Drawable)) {
                        ImageView iv = (ImageView) view;
                        Drawable draw = (Drawable) data;
                        iv.setImageDrawable(draw);
                        System.out.println("3999999999999999998");
                    } else {
                        System.out.println("488888888888888888");
                        isSetValue = false;
                    }
                    return isSetValue;
                }
            });
            // Stops the pull-to-refresh spinner after a successful bind; the failure cases stop it
            // in the handler instead.
            swipeRefreshLayout.setRefreshing(false);//关闭刷新组件
            //监听滚动事件
            listView.setOnScrollListener(this);
        }
    }

    /**
     * Fetches the category list on a worker thread and reports through handler. It sends 0 with
     * the rows, and 2 when the list is empty or the result could not be cast. Any other
     * failure sends 1, which is shown as a login prompt.
     */
    private void prepareData() {
        loadStage = 1;
        // Created on the UI thread, so handleMessage runs there and may touch views and listData.
        // Each call replaces the field, and the worker reads it at the moment it sends.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Replaces the contents in place, so listData stays the same object that
                        // the click listener and adapter read.
                        listData.clear();
                        listData.addAll((List) msg.obj);
                        // loadStage is 1 at this point, so load takes the binding branch.
                        load();
                        customDialog.dismiss();
                        break;
                    case 1:
                        customDialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getBaseContext(), "请先登录!", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        customDialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getBaseContext(), "暂无相关数据!", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

        };
        photoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The date is taken once here for the signature parameters.
                long date = Respository.getDate();
                String[] signParams = new String[]{
                        version,
                        "Android",
                        Long.toString(date),
                        user.getAccessToken()
                };
                // 加载服务启用路径
                String path = getResources().getString(R.string.base_service_url) + "api/LabourMarket/Category/List/LabourMarket/0/";
                //设置请求参数项
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("AccessToken", user.getAccessToken());
                map.put("Client", "Android");
                map.put("Date", Respository.getDate());
                map.put("Version", version);
                map.put("Signature", Respository.getSignature(signParams, null));
                System.out.println("劳务市场分类路径：" + path);
                try {
                    // If getArray returns another array type, the cast throws ClassCastException
                    // and the user sees "no data" (message 2).
                    Labourer[] labourerlist = (Labourer[]) HTTPUntil.getArray(path, map,
                            "GET", Labourer.class);
                    // 判断是否有信息
                    if (labourerlist.length == 0) {
                        handler.sendEmptyMessage(2);
                    } else {
                        // 将返回的数据显示在ListView上：先收进工作线程自己的列表，由消息0交给UI线程放入listData
                        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < labourerlist.length; i++) {
                            HashMap<String, Object> datas = new HashMap<String, Object>();
                            datas.put("Number", labourerlist[i].getNumber());
                            // 类别名称
                            datas.put("labourExhibitionName", labourerlist[i].getName());
                            // 类别介绍
                            datas.put("labourExhibitionDetail", labourerlist[i].getDescription());
                            // 类别图片
                            if (labourerlist[i].getPictureUrl() != null && !labourerlist[i].getPictureUrl().equals("")) {
                                // Images are downloaded one at a time on this worker thread, so
                                // message 0 is sent only after every row's picture has arrived.
                                Bitmap bt = HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url) + labourerlist[i].getPictureUrl());
                                datas.put("labourExhibitionPic", Respository.setImageSource(bt));
                            } else {
                                // Stores an Integer resource id; the view binder declines it and
                                // SimpleAdapter shows it as a drawable.
                                datas.put("labourExhibitionPic", R.drawable.src_default);
                            }
                            rows.add(datas);
                        }
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = rows;
                        handler.sendMessage(msg);
                    }
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    handler.sendEmptyMessage(2);
                }catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        });
        photoThread.start();
    }

    //无更多数据时移除底部加载视图
    private void loadMoreData() {
        // No further page is requested here; reaching the footer only reports that there is
        // nothing more.
        Toast.makeText(this, "暂无更多数据！", Toast.LENGTH_SHORT).show();
        listView.removeFooterView(moreView);
        // With 5 rows the footer sat at position 5. Once it is removed, lastItem can reach at most
        // 4, so the trigger cannot fire again until a refresh rebinds and re-adds the footer.
        count = listData.size();
        customDialog.dismiss();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 2 with 4 rows visible gives lastItem 5, which is the footer's
        // position when there are 5 data rows.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when the list comes to rest with the footer as the last visible row, i.e. lastItem
        // equals count.
        if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {
            // The footer is shown and hidden again within this one UI-thread call, so no frame is
            // drawn in between.
            moreView.setVisibility(View.VISIBLE);
            //加载更多
            customDialog.show();
            loadMoreData();
            adapter.notifyDataSetChanged();
            moreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the rows before leaving, then finishes and plays the slide-out animation.
        listData.clear();
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }

    private void init() {
        images_ga = (LabourGallery) findViewById(R.id.image_wall_gallery);
        images_ga.setImageActivity(this);
        LabourImageAdapter imageAdapter = new LabourImageAdapter(this, rollImages);
        images_ga.setAdapter(imageAdapter);
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        // Adds one 30×30 px dot with a 10 px right margin per rollImages entry. Dot 0 starts
        // highlighted to match pointPosition = 0.
        for (int i = 0; i < rollImages.length; i++) {
            ImageView pointView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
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
     * Moves the highlight from dot pointPosition to dot cur. If either index has no dot, nothing changes
     * and pointPosition keeps its old value.
     */
    public void changePointView(int cur) {
        //改变点视图
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        View preView = pointLinear.getChildAt(pointPosition);
        View curView = pointLinear.getChildAt(cur);
        if (preView != null && curView != null) {
            // The casts hold for the children that init adds, all of which are ImageViews.
            ImageView pointView = (ImageView) preView;
            ImageView curPointView = (ImageView) curView;
            pointView.setBackgroundResource(R.drawable.feature_point);
            curPointView.setBackgroundResource(R.drawable.feature_point_cur);
            pointPosition = cur;
        }
    }

    /**
     * Created during field initialization, on the thread that constructs the activity, so
     * setSelection runs on the main thread even though the timer posts from its own thread.
     */
    final Handler autoGalleryHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    images_ga.setSelection(msg.getData().getInt("pos"));
                    break;

            }
        }
    };
    /**
     * A Timer has a single thread, so a run that waits blocks all later runs until it is woken.
     */
    Timer autoGallery = new Timer();

    protected void onResume() {
        super.onResume();
        // The watcher sees false and wakes a paused timer task within about 500 ms.
        timeFlag = false;
    }

    protected void onPause() {
        super.onPause();
        // The task checks this at the start of its next run and waits. A run already past the
        // check still posts one move.
        timeTask.timeCondition = false;
    }

    protected void onDestroy() {
        super.onDestroy();
        // 结束定时线程和轮播定时器；唤醒暂停中的定时任务，使其线程随定时器退出
        isExit = true;
        autoGallery.cancel();
        // notifyAll throws IllegalMonitorStateException unless the task's monitor is held. Waking
        // a waiting run lets it finish, so the cancelled timer's thread can exit.
        synchronized (timeTask) {
            timeTask.timeCondition = true;
            timeTask.notifyAll();
        }
    }


    public class ImageTimerTask extends TimerTask {
        /**
         * Volatile because the UI and watcher threads write it while the timer thread reads it.
         */
        volatile public boolean timeCondition = true;

        public void run() {
            // Locks the same monitor the watcher and onDestroy use to notify.
            synchronized (ImageTimerTask.this) {
                while (timeCondition == false) {
                    try {
                        // The sleep keeps the monitor for 100 ms; wait then releases it so a
                        // notifier can enter and set the flag.
                        Thread.sleep(100);
                        ImageTimerTask.this.wait();
                    } catch (InterruptedException e) {
                        // Clears the interrupt status, and the loop checks the flag again.
                        Thread.interrupted();
                    }
                }
            }
            try {
                //galleryPosition改变了
                galleryPosition = (images_ga.getSelectedItemPosition() + 1);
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
