/*
 * Shows the signed-in user's points, a history of point entries fetched from the service, a
 * sign-in button that earns points, and a two-image gallery that advances by itself. onCreate
 * builds the gallery, then starts a Timer task and a watcher thread that pause and resume it with
 * the activity lifecycle. prepareData fetches rows on a worker thread and passes them to a
 * main-thread Handler, which fills listData and calls setDates to bind the adapter. Signing in
 * posts to the service, adds the returned points to the shared User, then reloads the history. The
 * first scroll that reaches the list footer removes it.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;
import com.valbeno.android.valbeno.rolladapter.IntegralImageAdapter;
import com.valbeno.android.valbeno.rollgallery.IntegralGallery;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralActivity extends Activity implements AbsListView.OnScrollListener {
    private static final String TAG = "IntegralActivity";
    private Thread mThread;
    /**
     * Created anew on each sign click. It gets 0 after a successful sign, 1 with the service's
     * message, and 2 on other failures.
     */
    private Handler mHandler;
    /**
     * Replaced on each prepareData call. Message 0 carries the fetched rows, 1 means no rows, and
     * 2 a failed request.
     */
    private Handler handler;
    private Thread thread;
    private TextView sign;
    /**
     * Written by the sign thread before it sends 1, then read by mHandler to show the service's
     * reason.
     */
    private String message;
    private int lastItem;//保存Listview中最后一个Item的索引
    private int count;//保存Adapter中Item条数
    private ListView listView;
    private View moreView;

    private SimpleAdapter adapter;//适配器
    private ArrayList<HashMap<String, String>> listData;
    private User user;
    /**
     * Read from the "userinfo" preferences, empty when missing, and sent as the Version header
     * when signing.
     */
    private String version;

    Intent intent;
    Uri uri;
    /**
     * Index of the highlighted dot. It starts at 0 to match the first dot, which init marks.
     */
    private int pointPosition = 0;
    private Thread timeThread = null;
    /**
     * onResume sets this false. The watcher thread sees that within about 500 ms, wakes timeTask
     * and sets the flag back to true, so one resume causes one wake-up.
     */
    public boolean timeFlag = true;
    /**
     * Ends the watcher thread's loop once onDestroy sets it.
     */
    private boolean isExit = false;
    public ImageTimerTask timeTask = null;
    /**
     * The next gallery index, computed on the timer thread as the current selection plus one.
     */
    int galleryPosition = 0;
    private int[] rollImages = {
            R.drawable.news_top_icon,
            R.drawable.pension_top_icon,
    };
    public IntegralGallery images_ga;

    /**
     * Created with no looper argument during activity construction, so it runs on the main thread.
     * It applies the position that each timer tick sends in message 1 under "pos".
     */
    final Handler autoGalleryHandler = new Handler() {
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
    /**
     * Runs ImageTimerTask on its own background thread; onDestroy cancels it.
     */
    Timer autoGallery = new Timer();
    /**
     - 当activity第一次创建的时候会调用此方法.***
     - @param savedInstanceState 一个activity之前保存的状态(如果有的话),
     - 否则为null***
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_person_integral);
        //设置状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(IntegralActivity.this, R.color.top_back);

        user = (User) this.getApplication();//获取存储在App中的User数据
        SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        version = sharedPreferences.getString("Version", "");

        // init must run before the timer starts, because ImageTimerTask reads images_ga.
        init();
        timeTask = new ImageTimerTask();
        // The first tick comes after 2000 ms, then one every 2000 ms. With fixed-rate scheduling,
        // ticks held up while the task waits can run back to back once it resumes.
        autoGallery.scheduleAtFixedRate(timeTask, 2000, 2000);
        /** 设置线程处理GallerytimeFlag */
        timeThread = new Thread() {
            @Override
            public void run() {
                // Polls every 500 ms until onDestroy sets isExit, turning a resume signal into a
                // wake-up of the paused timer task.
                while (!isExit) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Locks the same monitor ImageTimerTask waits on, which notifyAll requires.
                    synchronized (timeTask) {
                        if (timeFlag == false) {
                            timeTask.timeCondition = true;
                            timeTask.notifyAll();
                        }
                    }
                    timeFlag = true;
                }
            }
        };
        timeThread.start();

        final TextView source = (TextView) findViewById(R.id.source);
        // Shows the points cached in the shared User object; the sign handler refreshes this after
        // a successful sign.
        source.setText(user.getUserPoints() + "");

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The onBackPressed called next is this class's override, which also clears the
                // list, finishes and plays the slide animation.
                listData.clear();
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });

        listView = (ListView) findViewById(R.id.integral_list);
        listView.setDivider(null);
        moreView = getLayoutInflater().inflate(R.layout.load, null);
        // Starts the history fetch. The adapter and footer are bound only when the reply reaches
        // handler and calls setDates.
        prepareData();//准备数据

        sign = (TextView) findViewById(R.id.sign);
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaced on every click. The worker reads the field when it sends, so a reply
                // from an earlier click goes to whichever handler is current at that moment.
                mHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 0:
                                source.setText(user.getUserPoints() + "");
                                sign.setVisibility(View.GONE);
                                // prepareData swaps in a new empty listData, and setDates binds it
                                // at once; the refreshed rows replace it when the fetch replies.
                                prepareData();
                                setDates();
                                break;
                            case 1:
                                Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(getBaseContext(), "服务器响应异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                };
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The user name is URL-encoded before it is appended to the path.
                            String signPath = getResources().getString(R.string.base_service_url) + "api/Service/Member/SignPoint/" + URLEncoder.encode(user.getUsername());
                            Map<String, Object> header = new HashMap<>();
                            header.put("Client", "Android");
                            header.put("AccessToken", user.getAccessToken());
                            header.put("Date", Respository.getDate());
                            header.put("Version", version);
                            header.put("Signation", "YOUR_SIGNATION");
                            // The request is a POST with a null body. The result is cast to
                            // JSONObject, and any other return type lands in the
                            // ClassCastException branch.
                            JSONObject jsonObject = (JSONObject) HTTPUntil.getObject(signPath, header, "POST", null);
                            System.out.println(jsonObject.toString());
                            if (jsonObject.getString("Status").equals("true")) {
                                // Example: 120 stored points and a reply Point of "5" give 125,
                                // which case 0 then shows. A non-numeric Point throws and ends in
                                // message 2.
                                user.setUserPoints(user.getUserPoints() + Integer.valueOf(jsonObject.getString("Point")));
                                mHandler.sendEmptyMessage(0);
                            } else {
                                message = jsonObject.getString("Message");
                                mHandler.sendEmptyMessage(1);
                            }
                        } catch (ClassCastException cce) {
                            cce.printStackTrace();
                            mHandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                });
                mThread.start();
            }
        });
    }

    private void setDates() {
        // count is the row count and also the footer's position, which onScrollStateChanged
        // compares with lastItem.
        count = listData.size();
        adapter = new SimpleAdapter(this, listData, R.layout.item_integral_demo,
                new String[]{"integralDate", "integralType", "integralNum"},
                new int[]{R.id.integralDate, R.id.integralType, R.id.integralNum});
        // setDates runs after every fetch, so this check keeps a single footer. Once loadMoreData
        // has removed it, the next call adds it back.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(moreView);//増加底部Footer视图
        }
        listView.setAdapter(adapter);//绑定适配器
        listView.setOnScrollListener(this);//添加滚动监听
    }

    private void prepareData() {
        // A fresh list on each call. The adapter built in setDates holds whichever list was
        // current when it was built.
        listData = new ArrayList<>();
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        System.out.println("Thread已启动！");
                        listData.clear();
                        listData.addAll((ArrayList<HashMap<String, String>>) msg.obj);
                        // The pattern gives ten characters, the same length the worker thread cuts
                        // from each entry's Date, so the two strings compare directly.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        String today = format.format(new Date());
                        if (listData.size() == 0) {
                            Toast.makeText(getApplicationContext(), "暂无数据！", Toast.LENGTH_SHORT).show();
                        } else {//数据库最近一个数据为当天则表示已签到
                            // Only the last row is checked. The sign button hides when that row's
                            // date equals today, so the result depends on the order the service
                            // returns.
                            String lastDate = listData.get(listData.size() - 1).get("integralDate").toString();
                            if (today.equals(lastDate)) {
                                sign.setVisibility(View.GONE);
                            }
                        }
                        setDates();
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(), "暂无相关数据！", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(getApplicationContext(), "服务器响应异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
        //建議使用Thread进行链接数据
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String source_path = getResources().getString(R.string.base_service_url) + "api/Service/Member/UserPoints/" + URLEncoder.encode(user.getUsername());
                try {
                    JSONObject jsonObject = (JSONObject) HTTPUntil.getObject(source_path, null, "GET", null);
                    JSONArray jsonArray = jsonObject.getJSONArray("UserPointList");
                    System.out.println(source_path);
                    // An empty list sends message 1 instead of 0, so listData and the adapter stay
                    // as they were.
                    if (jsonArray.length() == 0) {
                        handler.sendEmptyMessage(1);
                    } else {
                        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            // substring(0, 10) throws if Date is shorter than ten characters; that
                            // lands in the Exception branch and sends message 2.
                            map.put("integralDate", json.get("Date").toString().substring(0, 10));
                            map.put("integralSource", json.get("Tips").toString());
                            map.put("integralType", json.get("BonusType").toString());
                            map.put("integralNum", json.get("Value").toString());
                            rows.add(map);
                        }
                        // The rows go to the handler in the message; it puts them into listData on
                        // the main thread.
                        handler.sendMessage(handler.obtainMessage(0, rows));
                    }
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    // Raised when the response is not a JSONObject; it is reported as no data.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });
        thread.start();
    }

    private void loadMoreData() {
        Toast.makeText(this, "暂无更多数据！", Toast.LENGTH_SHORT).show();
        // With the footer removed, lastItem can no longer reach count, so this runs at most once
        // per footer.
        listView.removeFooterView(moreView);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Adapter position of the last visible row, footer included. Example: a first visible item
        // of 3 and 8 visible items give 10.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滚动状态改变时调用
        Log.i(TAG, "scrollState=" + scrollState);
        // The footer sits at position count, so equality means it is on screen. With 10 rows,
        // lastItem 10 matches. The check runs only when scrolling stops.
        if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {//如果是自动加载,可以在这里放置异步加载数据的代码
            moreView.setVisibility(View.VISIBLE);
            loadMoreData();//加载更多数据
            adapter.notifyDataSetChanged();//数据改变，通知更新
            moreView.setVisibility(View.GONE);//更多布局隐藏
        }
    }

    @Override
    public void onBackPressed() {
        // The back button's listener also reaches this, before that listener's own finish call.
        listData.clear();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }

    /**
     - 初始化页面
     */
    private void init() {
        images_ga = (IntegralGallery) findViewById(R.id.image_wall_gallery);
        images_ga.setImageActivity(this);//传入当前Activity
        IntegralImageAdapter gaImageAdapter = new IntegralImageAdapter(this, rollImages);//新建一个IntegralImageAdapter类
        images_ga.setAdapter(gaImageAdapter);//为Gallery增加图像适配器
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        // Adds one 30x30 px dot per image with a 10 px right gap. Only the first dot starts
        // highlighted, matching pointPosition 0.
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
     * pointPosition holds the previously marked dot. It changes only when both dots exist, so a cur at
     * or past the dot count leaves every dot as it was.
     */
    public void changePointView(int cur) {
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);// 底下的小圆点视图
        View preView = pointLinear.getChildAt(pointPosition);// 得到前一个视图
        View curView = pointLinear.getChildAt(cur);// 得到现在的视图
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
        // Signals the watcher thread, which wakes a paused timer task within about 500 ms.
        timeFlag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The next tick blocks in ImageTimerTask.run until the watcher thread or onDestroy sets
        // the flag back to true.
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

    /** 自动切换的线程类 */
    public class ImageTimerTask extends TimerTask {
        /**
         * Volatile because the main thread, the watcher thread and the timer thread all read or
         * write it.
         */
        public volatile boolean timeCondition = true;

        public void run() {
            synchronized (this) {
                // Loops on the flag, so a wake-up is ignored until timeCondition is true. wait
                // releases the monitor, which lets the watcher thread enter its synchronized
                // block.
                while (!timeCondition) {
                    try {
                        Thread.sleep(100);
                        wait();
                    } catch (InterruptedException e) {
                        // Clears the interrupt status, then the loop keeps waiting.
                        Thread.interrupted();
                    }
                }
            }
            try {
                // The selection plus one, read on the timer thread; the main thread applies it
                // through autoGalleryHandler. Example: with item 1 selected, pos becomes 2.
                galleryPosition = images_ga.getSelectedItemPosition() + 1;
                System.out.println(galleryPosition + "");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("pos", galleryPosition);
                msg.setData(data);
                msg.what = 1;
                autoGalleryHandler.sendMessage(msg);// 在Handler完成界面的绘制
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
