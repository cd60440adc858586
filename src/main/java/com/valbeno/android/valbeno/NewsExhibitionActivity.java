/*
 * Shows a news landing screen: an image carousel with dot indicators at the top, and three
 * category tiles whose names and codes come from a server list. Loading runs through load() twice.
 * With state 0 it binds the views and starts a 10 ms CountDownTimer whose onFinish calls
 * prepareData. prepareData sets state 1 and fetches the categories on a worker thread. A
 * main-looper Handler then copies them into listData and calls load() again to fill the tiles. The
 * carousel advances every 2 s from a Timer task that posts to autoGalleryHandler; it is paused in
 * onPause and woken through timeThread after onResume.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.CustomDialog;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.adapter.NewsTypeAdapter;
import com.valbeno.android.valbeno.data.News;
import com.valbeno.android.valbeno.rolladapter.NewsImageAdapter;
import com.valbeno.android.valbeno.rollgallery.NewsGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsExhibitionActivity extends Activity{

    private static final String TAG = "NewsExhiListDemo";
    //视图
    private LinearLayout news_num;
    private LinearLayout news_minzheng;
    private LinearLayout news_shizheng;
    private TextView newsNum;
    private TextView newsMinzheng;
    private TextView newsShizheng;
    Intent intent;
    Uri uri;
    /**
     * Selects the branch of load(): 0 before the fetch, and 1 once prepareData has run and rows
     * have arrived.
     */
    private int state = 0;

    /**
     * The 10 ms span with a 1 ms tick only defers prepareData. The timer is created on the main
     * thread, so onFinish is delivered there after onCreate has returned, and customDialog.show()
     * at the end of onCreate runs before prepareData dismisses it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10,1) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            prepareData();
        }
    };

    /**
     * Index of the dot now drawn with feature_point_cur; it starts at 0 to match init(), which
     * marks the first dot.
     */
    private int pointPosition = 0;
    private Thread timeThread = null;

    /**
     * onResume sets this to false; timeThread sees that within about 500 ms, wakes timeTask, then
     * sets it back to true, so each resume wakes the task once.
     */
    public boolean timeFlag = true;
    private CustomDialog customDialog;
    /**
     * Ends timeThread's loop once onDestroy sets it.
     */
    private boolean isExit = false;
    //定时器任务
    public ImageTimerTask timeTask = null;
    int galleryPosition = 0;

    public NewsGallery images_ga;
    /**
     * One drawable per carousel slot; init() adds one dot for each entry.
     */
    private int[] rollImages = { R.drawable.img_top_zcfg };
    private int count;   //页面总数

    private int lastItem;

    /** 数据 */

    private ArrayList<HashMap<String, Object>> listData;

    /** 主界面 ListView */

    private ListView listView;

    /** 表格适配器 */
    private NewsTypeAdapter adapter;


    /** footView */

    private View moreView;

    //线程
    private Thread photoThread;

    private Handler handler;

    public static final String KEY_CODE = "news_code";
    public static final String KEY_TYPE = "news_type";
    public static final String KEY_IMAGE = "news_url";

    /**
     * Created on the main thread, so setSelection touches the gallery there; message 1 carries the
     * target index under "pos", built by ImageTimerTask.
     */
    final Handler autoGalleryHandler = new Handler() {
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case 1:

                    images_ga.setSelection(message.getData().getInt("pos"));
                    break;
            }
        }
    };
    /**
     * Runs ImageTimerTask on its own background thread until onDestroy cancels it.
     */
    Timer autoGallery = new Timer();
    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_news_exhibition_list);

        StatusBarUtils.setWindowStatusBarColor(NewsExhibitionActivity.this, R.color.top_back);
        customDialog = new CustomDialog(this,"正在加载");
        //初始化
        init();
        // init() runs first so the gallery and dots exist; load() in state 0 then binds the tiles
        // and starts countDownTimer.
        load();
        //设置定时器
        timeTask = new ImageTimerTask();
        // First advance after 2 s, then one every 2 s at a fixed rate.
        autoGallery.scheduleAtFixedRate(timeTask, 2000, 2000);
        //设置广告轮播线程
        timeThread = new Thread() {
            public void run() {
                while (!isExit) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Holding timeTask's lock is required to call notifyAll on it, and pairs with
                    // the wait inside ImageTimerTask.run.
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
        customDialog.show();
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the tile data, then closes the screen and plays the slide-back
                // animation.
                listData.clear();
                finish();
                onBackPressed();
                overridePendingTransition(R.anim.set_left_in,
                        R.anim.set_right_out);
            }
        });


    }
    /**
     * With state 0, binds the views, creates listData and starts the delay timer. With state 1,
     * fills the labels from listData. A tile without an entry there keeps its text and takes no
     * taps.
     */
    private void load(){
        if(state==0){
            news_num = (LinearLayout) findViewById(R.id.news_type_num);
            news_minzheng = (LinearLayout) findViewById(R.id.news_type_minzheng);
            news_shizheng = (LinearLayout) findViewById(R.id.news_type_shizheng);
            newsNum = (TextView) findViewById(R.id.newsTypeNum);
            newsMinzheng = (TextView) findViewById(R.id.newsTypeMinzheng);
            newsShizheng = (TextView) findViewById(R.id.newsTypeShizheng);
            listData = new ArrayList<HashMap<String, Object>>();
            countDownTimer.start();
        }else if(state == 1){
            countDownTimer.cancel();
            System.out.println(listData);
            // Entries map in a fixed order: entry 0 to the minzheng tile, 1 to num, 2 to shizheng.
            // For example, with two entries the shizheng tile keeps its layout text, and entries
            // past the third are kept but not shown.
            if (listData.size() > 0) newsMinzheng.setText(listData.get(0).get("NewsName").toString());
            if (listData.size() > 1) newsNum.setText(listData.get(1).get("NewsName").toString());
            if (listData.size() > 2) newsShizheng.setText(listData.get(2).get("NewsName").toString());
            // Each listener reads listData at tap time and opens NewsActivity with the NewsName
            // and NewsCode of the entry at that index in the extras bundle.
            if (listData.size() > 0) news_minzheng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NewsExhibitionActivity.this,NewsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("NewsName",listData.get(0).get("NewsName").toString());
                    bundle.putString("NewsCode",listData.get(0).get("NewsCode").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            if (listData.size() > 1) news_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NewsExhibitionActivity.this,NewsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("NewsName",listData.get(1).get("NewsName").toString());
                    bundle.putString("NewsCode",listData.get(1).get("NewsCode").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            if (listData.size() > 2) news_shizheng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NewsExhibitionActivity.this,NewsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("NewsName",listData.get(2).get("NewsName").toString());
                    bundle.putString("NewsCode",listData.get(2).get("NewsCode").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Counts every category that arrived, including any beyond the three tiles.
            count = listData.size();
            System.out.println(listData.size()+"+++++++++");
        }

    }
    /**
     * Switches load() to state 1, then fetches the categories off the main thread; the handler is
     * built before the thread starts, so the worker always has a target for its message.
     */
    private void prepareData(){
        state = 1;
        // Bound to the main looper so listData and the tile views change only on the UI thread.
        // Code 0 carries the row list, 1 means a ClassCastException in the fetch, and 2 any other
        // failure.
        handler = new Handler(getApplicationContext().getMainLooper()){
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        listData.clear();
                        // Replaces the contents rather than appending, so a repeated delivery does
                        // not duplicate entries.
                        listData.addAll((List) msg.obj);
                        load();
                        break;
                    case 1:
                        Toast.makeText(getBaseContext(), "暂无相关数据！", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        customDialog.dismiss();
                        Toast.makeText(getBaseContext(), "服务器响应异常，请稍后重试！", Toast.LENGTH_SHORT).show();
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
                    // The endpoint path is appended to the base_service_url string resource.
                    String NewsPath = getResources().getString(R.string.base_service_url)
                            + "api/News/Category/List";

                    // A result that is not a News[] throws ClassCastException here and becomes
                    // message 1; a null result fails on .length below with a NullPointerException
                    // and becomes message 2.
                    News [] Newslist= (News [])HTTPUntil.getArray(NewsPath,null,"GET", News.class);
                    System.out.println(Newslist.length);
                    ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                    for (int i = 0 ; i < Newslist.length ; i++){
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("NewsName", Newslist[i].getName());
                        // Rows keep the raw values of getName and getNumber; load() and the tile
                        // listeners call toString on them, so both must be non-null.
                        map.put("NewsCode",Newslist[i].getNumber());
                        // The entries are collected on this worker thread; message 0 hands them to the
                        // UI thread for listData, even when the array is empty.
                        rows.add(map);
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = rows;
                    handler.sendMessage(msg);

                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });

        photoThread.start();
        // Runs right after start() without waiting for the request, so the loading dialog closes
        // before the categories arrive.
        customDialog.dismiss();

    }

    /**
     * Binds the gallery, hands it this activity and an adapter over rollImages, then adds one
     * 30x30 px dot per image with a 10 px right margin, the first drawn as current.
     */
    private void init(){

        images_ga = (NewsGallery) findViewById(R.id.image_wall_gallery);
        images_ga.setImageActivity(this);
        NewsImageAdapter imageAdapter = new NewsImageAdapter(this, rollImages);
        images_ga.setAdapter(imageAdapter);
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);

        for (int i = 0; i < rollImages.length; i++) {
            ImageView pointView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30,30);
            params.rightMargin = 10;
            pointView.setLayoutParams(params);
            if (i == 0){
                pointView.setBackgroundResource(R.drawable.feature_point_cur);
            }else{
                pointView.setBackgroundResource(R.drawable.feature_point);
            }
            pointLinear.addView(pointView);
        }

    }
    /**
     * Moves the current mark from the dot at pointPosition to the dot at cur. If either index has no
     * child view, nothing changes and pointPosition keeps its old value.
     */
    public void changePointView(int cur){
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

    protected void onResume() {
        super.onResume();
        // timeThread wakes the paused timer task within about 500 ms of this.
        timeFlag = false;
    }

    protected void onPause() {
        super.onPause();
        // The next run of timeTask blocks in its wait loop until the wake-up after onResume or in
        // onDestroy.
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

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity; listData is then emptied and the slide
        // animation replaces the default transition.
        super.onBackPressed();
        listData.clear();
        finish();
        overridePendingTransition(R.anim.set_left_in,
                R.anim.set_right_out);
    }

    /**
     * Carousel step run on the Timer thread: it blocks while timeCondition is false, then asks the
     * main-thread handler to select the item after the current one.
     */
    public class ImageTimerTask extends TimerTask {
        /**
         * volatile so writes from the main thread and timeThread are seen by the Timer thread;
         * false pauses the carousel.
         */
        public volatile boolean timeCondition = true;

        public void run() {
            synchronized( this ) {
                // The loop re-checks after every wake-up, because wait can return while still
                // paused. Each pass sleeps 100 ms with the lock held, then waits for notifyAll.
                // This blocks the Timer's single thread, so fixed-rate runs missed during a pause
                // may follow in quick succession after the wake-up.
                while( !timeCondition ) {
                    try {
                        Thread.sleep(100);
                        this.wait();
                    } catch ( InterruptedException exp ) {
                        // Clears the interrupt status so the loop re-checks timeCondition and
                        // waits again if still paused.
                        Thread.interrupted();
                    }
                }
            }

            try {
                // Reads the current selection and adds 1, e.g. selection 0 gives pos 1; keeping
                // pos in range is left to the gallery and its adapter.
                galleryPosition = images_ga.getSelectedItemPosition() + 1;
                System.out.println("" + galleryPosition);

                Message msg = new Message();

                Bundle data = new Bundle();

                data.putInt("pos", galleryPosition);

                msg.setData(data);

                msg.what = 1;

                autoGalleryHandler.sendMessage(msg);
            } catch (Exception e) {

                // 捕捉运行过程中可能出现的异常

                e.printStackTrace();
            }
        }
    }

}
