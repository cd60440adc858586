/*
 * Shows a list of pension centers fetched from a web service, below an image gallery that advances
 * on a timer. onCreate builds the gallery and calls load(). With loadState 0, load() prepares the
 * ListView and starts prepareData(). The worker thread in prepareData() fetches the rows and posts
 * them to a main-thread handler, which copies them into listData and calls load() again with
 * loadState 1 to bind the adapter and listeners. A Timer runs ImageTimerTask every two seconds to
 * move the gallery through autoGalleryHandler. timeThread and the lifecycle methods pause and wake
 * that task through timeCondition and timeFlag, and pull-to-refresh clears the list and repeats
 * the fetch.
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
import com.valbeno.android.valbeno.data.PensionCenter;
import com.valbeno.android.valbeno.data.User;
import com.valbeno.android.valbeno.rolladapter.PensionImageAdapter;
import com.valbeno.android.valbeno.rollgallery.PensionGallery;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 养老服务列表
 */
public class PensionActivity extends Activity {

    /**
     * Set up in init(); autoGalleryHandler moves its selection one step on each timer tick.
     */
    public PensionGallery images_ga;//照片墙
    //用户信息
    private User user = null;

    Intent intent;

    Uri uri;

    //下拉刷新组件
    private SwipeRefreshLayout swipeRefreshLayout;

    //listView表要显示的数据
    private ArrayList<HashMap<String, Object>> listData;

    //列表适配器
    private SimpleAdapter adapter;

    private ListView listView;//列表视图

    /**
     * prepareData() sets this to 1 before its thread finishes, so the load() call made by the
     * handler takes the list-building branch.
     */
    private int loadState = 0;//0：初始化列表并获取数据，1：数据已获取，显示列表

    /**
     * Recreated on each prepareData() call; it is built on the main thread, so handleMessage runs
     * there and may touch the views.
     */
    private Handler handler;//处理文本数据

    private Thread photoThread;//下载数据和图片线程

    // 表格测试数据总量
    private int count;

    //判断滚动的最后一行在屏幕中的位置
    private int lastItem;

    //加载更多的页面
    private View moreView;

    //进度条
    private CustomDialog customDialog;

    //轮播照片参数

    private int pointPosition = 0;//圆点说明视图

    /**
     * Loops until isExit is set, polling timeFlag every 500 ms to wake a paused ImageTimerTask.
     */
    private Thread timeThread = null;//定时线程

    /**
     * onResume clears this flag; timeThread then wakes the timer task and sets the flag back to
     * true, so each resume causes one wake-up.
     */
    public boolean timeFlag = true;//控制定时线程标志

    /**
     * Set in onDestroy; timeThread sees it after its current 500 ms sleep and leaves its loop.
     */
    private boolean isExit = false;//线程退出标志

    public ImageTimerTask timeTask = null;//定时任务

    int galleryPosition = 0;//轮播位置

    /**
     * init() adds one indicator dot per entry, so the number of dots always equals this array's
     * length.
     */
    private int[] rollImages = {R.drawable.img_top_daycare,
            R.drawable.img_top_daycare_1}; //轮播图片

    //轮播照片显示
    final Handler autoGalleryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 is sent by ImageTimerTask from the Timer thread, and "pos" is the next
            // gallery index; setSelection must run here on the main thread because it changes a
            // view.
            switch (msg.what) {
                case 1:
                    images_ga.setSelection(msg.getData().getInt("pos"));
                    break;
            }

        }
    };

    /**
     * A single background thread runs every ImageTimerTask; onDestroy cancels it.
     */
    Timer autoGallery = new Timer();

    /**
     * Written by the worker thread in prepareData(); it falls back to "guest" when no login name
     * is stored.
     */
    private   String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化进度条
        customDialog = new CustomDialog(this, "正在加载");
        // requestWindowFeature must come before setContentView, or Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pension_list);

        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        // Must follow setContentView because it uses findViewById, and must come before the timer
        // starts because the task reads images_ga.
        init(); //初始化轮播照片

        // Creates listData, so the refresh and back listeners registered below have a list to
        // clear.
        load();//显示和设置数据

        //开启轮播照片
        timeTask = new ImageTimerTask();
        // The first tick comes 2000 ms after scheduling and then one every 2000 ms, all on the
        // Timer's own thread.
        autoGallery.scheduleAtFixedRate(timeTask, 2000, 2000);

        //定时线程
        timeThread = new Thread() {
            public void run() {
                while (!isExit) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // notifyAll is legal only while holding timeTask's monitor, which is also the
                    // monitor the task waits on.
                    synchronized (timeTask) {
                        if (!timeFlag) {//为false则唤醒定时任务
                            timeTask.timeCondition = true;
                            timeTask.notifyAll();
                        }
                    }
                    timeFlag = true;
                }
            }
        };
        timeThread.start();
        // The handler in prepareData() dismisses it for every result code.
        customDialog.show();//显示进度条

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_srl);

        //设置刷新显示的颜色（资源文件）
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        //刷新监听事件
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied while the fetch runs; the handler then puts the fetched rows
                // in. prepareData sets loadState back to 1.
                loadState = 0;//重新加载数据
                listData.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                prepareData();
            }
        });

        //获取用户信息
        user = (User) getApplication();

        //点击返回退出事件
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //结束该窗口
                listData.clear();
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.set_left_in,
                        R.anim.set_right_out);
            }
        });
    }

    //显示页面和数据
    private void load() {

        if (loadState == 0) {
            listView = (ListView) findViewById(R.id.pensionListView);
            // A null divider removes the separator lines between rows.
            listView.setDivider(null);

            //加载更多的底部视图
            moreView = getLayoutInflater().inflate(R.layout.load, null);

            //显示数据源
            listData = new ArrayList<HashMap<String, Object>>();

            //获取数据
            prepareData();
            customDialog.show();
        } else if (loadState == 1) {

            //调用item方法，跳转页面
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The footer moreView sits at position listData.size(); with 5 rows, a tap on
                    // position 5 is the footer and is ignored.
                    if (position >= listData.size()) {//底部加载视图不是数据行
                        return;
                    }
                    Intent intent = new Intent(PensionActivity.this, PensionContent.class);
                    Bundle bundle = new Bundle();
                    // These three keys are the ones PensionContent reads from its extras.
                    bundle.putString("pensionName", listData.get(position).get("pensionName").toString());
                    bundle.putString("pensionNumber", listData.get(position).get("pensionNumber").toString());
                    bundle.putString("IsAppointment", listData.get(position).get("IsAppointment").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            //获取数据总量
            count = listData.size();

            // A new adapter is built over the same listData on every pass through this branch;
            // each key fills the view with the matching id in item_pension_demo.
            adapter = new SimpleAdapter(PensionActivity.this, listData, R.layout.item_pension_demo,
                    new String[]{"pensionName", "pensionIntro", "pensionStar", "pensionNum", "pensionPic"},
                    new int[]{R.id.pensionName, R.id.pensionIntro, R.id.pensionStar, R.id.pensionNum, R.id.pensionPic});
            adapter.notifyDataSetChanged();

            // The guard stops a refresh from adding a second footer; loadMoreData() removes it, so
            // it comes back on the next rebuild.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(moreView);
            }
            listView.setAdapter(adapter);

            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    // Only Bitmap values are set here; returning false leaves other values, such
                    // as the default drawable id, to SimpleAdapter's own binding, which treats an
                    // Integer as an image resource.
                    if ((view instanceof ImageView) & (data instanceof Bitmap)) {
                        ImageView iv = (ImageView) view;
                        Bitmap bm = (Bitmap) data;
                        iv.setImageBitmap(bm);
                        return true;
                    }
                    return false;
                }
            });


            // Stops the pull-to-refresh spinner once the rows are shown.
            swipeRefreshLayout.setRefreshing(false);
            //滚动到底部后显示的信息

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    //scrollState当前是滚动状态
                    if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {
                        moreView.setVisibility(View.VISIBLE);

                        customDialog.show();
                        loadMoreData();

                        adapter.notifyDataSetChanged();

                        moreView.setVisibility(View.GONE);

                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    //firstVisibleItem滚动开始的位置
                    //visibleItemCount一屏显示多少条数据
                    //totalItemCount总共多少记录
                    lastItem = firstVisibleItem + visibleItemCount - 1;
                }
            });
        }
    }

    //获取数据信息
    private void prepareData() {
        // Also left at 1 when the fetch fails, so a later handler call never takes the
        // initialisation branch.
        loadState = 1;//获取数据后显示列表
        //处理文本显示
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 0 carries the rows in msg.obj; they replace listData and the list is built.
                // 1 means the request failed.
                // 2 means an empty result or a ClassCastException.
                switch (msg.what) {
                    case 0:
                        listData.clear();
                        // Rows are built on the worker thread and swapped in here, so listData is
                        // changed only on the main thread in this class.
                        listData.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                        // Second call of load(), now with loadState 1, which builds the adapter
                        // and listeners.
                        load();
                        customDialog.dismiss();
                        break;
                    case 1:
                        customDialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(PensionActivity.this.getBaseContext(), "服务器响应异常，请重新尝试！", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        customDialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(PensionActivity.this.getBaseContext(), "暂无相关数据!", Toast.LENGTH_SHORT).show();
                }
            }
        };

        //下载数据和图片
        photoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> map;
                try {
                    //获取用户名
                    SharedPreferences sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                    // Empty string is the default when no login name was saved; both null and
                    // empty map to "guest".
                    String name=sharedPreferences.getString("login_name","");
                    if (name != null && !name.equals("")) {
                        userName = name;
                    } else {
                        userName = "guest";
                    }

                    // The single-argument URLEncoder.encode uses the platform default charset;
                    // "guest" passes through unchanged.
                    String path = getResources().getString(R.string.base_service_url) + "api/Services/PensionCenter/List/OldageSupport/"+ URLEncoder.encode(userName);

                    //调用数据接口
                    PensionCenter[] pensionCenterlist = (PensionCenter[]) HTTPUntil.getArray(path, null, "GET", PensionCenter.class);
                    if (pensionCenterlist.length == 0) {
                        handler.sendEmptyMessage(2);
                    } else {
                        int count = pensionCenterlist.length;
                        // 行先收进本地列表，由主线程的handler换入listData
                        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < count; i++) {
                            map = new HashMap<String, Object>();
                            map.put("pensionNumber", pensionCenterlist[i].getNumber());
                            map.put("pensionName", pensionCenterlist[i].getName());
                            map.put("pensionIntro", pensionCenterlist[i].getDescription());
                            map.put("pensionStar", "服务星级：" + pensionCenterlist[i].getServiceScore());
                            map.put("pensionNum", "服务次数：" + pensionCenterlist[i].getServicedCount());
                            // Each picture is downloaded on this thread, one row at a time, from
                            // the service base URL plus the row's picture path.
                            if (pensionCenterlist[i].getPictureUrl() != null && !pensionCenterlist[i].getPictureUrl().equals("")) {
                                Bitmap pic = HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url) + pensionCenterlist[i].getPictureUrl());
                                map.put("pensionPic", Respository.setImageSource(pic));
                            } else {
                                // A resource id with no Bitmap; the ViewBinder returns false for
                                // it and SimpleAdapter loads the drawable.
                                map.put("pensionPic", R.drawable.src_default);
                            }
                            map.put("IsAppointment", pensionCenterlist[i].getIsAppointment());
                            rows.add(map);
                        }
                        // The list is sent as msg.obj only after every row is built, so the UI
                        // gets all rows in one message.
                        Message msg = new Message();
                        msg.what = 0;  //这是行的标志
                        msg.obj = rows;
                        handler.sendMessage(msg);
                    }
                }catch (ClassCastException cce){
                    cce.printStackTrace();
                    handler.sendEmptyMessage(2);
                }catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }

        });

        //启动数据线程
        photoThread.start();
    }

    //滚动到底部后的数据处理

    private void loadMoreData() {

        // No further pages are fetched; removing the footer also stops repeat triggers, since the
        // last index becomes count - 1 and never equals count.
        Toast.makeText(this, "暂无更多数据！", Toast.LENGTH_SHORT).show();
        //不让底部显示更多
        listView.removeFooterView(moreView);

        count = listData.size();
        customDialog.dismiss();

    }

    //点击手机左下角返回
    public void onBackPressed() {
        //结束该窗口
        listData.clear();
        super.onBackPressed();
        finish();
        // The exit animation is set right after finishing so that it applies to this transition.
        overridePendingTransition(R.anim.set_left_in,
                R.anim.set_right_out);
    }

    //初始化轮播照片
    private void init() {
        images_ga = (PensionGallery) findViewById(R.id.pension_list_wall_gallery);
        images_ga.setImageActivity(this);
        PensionImageAdapter ia = new PensionImageAdapter(PensionActivity.this, rollImages);
        images_ga.setAdapter(ia);
        LinearLayout point_linear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        //可以用LinearLayout.LayoutParams()来设置子控件之间的间隔
        LinearLayout.LayoutParams param = null;
        // The first dot starts highlighted to match pointPosition 0.
        for (int i = 0; i < rollImages.length; i++) {
            ImageView point = new ImageView(this);
            // LayoutParams sizes are in pixels: each dot is 30x30 with a 10 px gap to its right.
            param = new LinearLayout.LayoutParams(30, 30);/*此处要大于背景图尺寸*/
            param.rightMargin = 10;/*可根据具体布局进行设置*/
            point.setLayoutParams(param);
            if (i == 0) {
                point.setBackgroundResource(R.drawable.feature_point_cur);/*默认位置的背景图*/
            } else {
                point.setBackgroundResource(R.drawable.feature_point);/*非默认背景*/
            }
            point_linear.addView(point);
        }
    }

    //结合选择位置修改图片
    public void changePointView(int pos) {
        LinearLayout point_linear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        // pointPosition is the highlighted dot. getChildAt returns null for an index outside the dots,
        // so an out-of-range pos changes nothing and pointPosition keeps its value.
        View preView = point_linear.getChildAt(pointPosition);
        View curView = point_linear.getChildAt(pos);
        if (preView != null && curView != null) {/*避免未设置view是，进行设置图片*/
            ImageView point = (ImageView) preView;
            ImageView cur = (ImageView) curView;
            point.setBackgroundResource(R.drawable.feature_point); /*修改传递过来点的索引正常显示*/
            cur.setBackgroundResource(R.drawable.feature_point_cur);/*设置选中位置背景*/
            pointPosition = pos;/*记录当前背景位置*/
        }
    }

    protected void onResume() {
        super.onResume();
        // Within about 500 ms timeThread sees this and wakes a task paused by onPause.
        timeFlag = false;
    }

    protected void onPause() {
        super.onPause();
        // The next task run blocks in wait() and holds the single Timer thread; once woken, the
        // fixed-rate schedule fires the skipped runs in quick succession.
        timeTask.timeCondition = false;
    }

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

    //轮流播放图片
    public class ImageTimerTask extends TimerTask {
        /**
         * volatile because the main thread and timeThread write it while the Timer thread reads
         * it.
         */
        public volatile boolean timeCondition = true;

        public ImageTimerTask() {
        }

        @Override
        public void run() {
            //开启暂停定时线程
            synchronized (this) {
                // The loop re-checks the flag after each wake-up; wait() releases the monitor so
                // timeThread or onDestroy can enter and notify.
                while (!timeCondition) {
                    try {
                        Thread.sleep(100);
                        wait();
                    } catch (InterruptedException e) {
                        // Clears the interrupt status so the loop can keep waiting.
                        Thread.interrupted();
                    }
                }
            }
            try {

                // Asks for the item one past the current selection; the handler applies it on the
                // main thread.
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
