/*
 * Shows an order screen with a three-image carousel, its dots and a caption, above a list of
 * twenty generated exchange rows. A Timer runs ImageTimerTask every 2 s, and the task posts the
 * next index to autoGalleryHandler, which calls setSelection on the main thread. onPause sets
 * timeCondition false so the task waits, and onResume clears timeFlag so timeThread wakes it.
 * onDestroy stops that thread, cancels the Timer and releases any wait.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.rolladapter.OrderImageAdapter;
import com.valbeno.android.valbeno.rollgallery.OrderGallery;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OrderActivity extends Activity{

    Intent intent;
    Uri uri;
    private int pointPosition = 0;
    private Thread timeThread = null;
    public boolean timeFlag = true;
    private boolean isExit = false;
    //定时器任务
    public ImageTimerTask timeTask = null;
    int galleryPosition = 0;

    public OrderGallery images_ga;
    /**
     * changePointView indexes rollText by slot, so it needs a caption for every image here, in the
     * same order.
     */
    private int[] rollImages = { R.drawable.news_top_icon, R.drawable.pension_top_icon,
            R.drawable.family_member_icon};
    private String[] rollText  = { "尊老", "爱老", "敬老"};
    private String[] rollURL  = { "https://www.baidu.com",  "http://news.sohu.com/","https://www.sina.com.cn"};

    /**
     * Created on the main thread, so setSelection runs there; message 1 carries the index under
     * "pos".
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
    }; //自动轮播

    Timer autoGallery = new Timer();
    /** Called when the activity is first created. */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_all);

        StatusBarUtils.setWindowStatusBarColor(OrderActivity.this, R.color.top_back);
        init();

        timeTask = new ImageTimerTask();

        // First advance after 2 s, then one every 2 s at a fixed rate.
        autoGallery.scheduleAtFixedRate(timeTask, 2000, 2000);

        // Every 500 ms, if onResume cleared timeFlag, it sets timeCondition and wakes timeTask,
        // then resets timeFlag so each resume wakes the task once; it stops after onDestroy sets
        // isExit.
        timeThread = new Thread() {
            public void run() {
                while (!isExit) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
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

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed finishes the activity with the slide transition, and the next line
                // sets the same transition again.
                onBackPressed();
                overridePendingTransition(R.anim.set_left_in,
                        R.anim.set_right_out);
            }
        });
        ListView exchange = (ListView) findViewById(R.id.exchange_history);
        List<Map<String, String>> list;
        list = new ArrayList<Map<String, String>>();
        // Builds 20 rows for i from 1 to 20. For i = 3 the name text ends in 3 and the source is
        // "3"; every row shows the current date as yyyy-MM-dd.
        for (int i = 1; i <= 20; i++) {
            Map<String, String> map = new HashMap<String, String>();
            Date date=new Date();
            DateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd");
            String today=format.format(date);
            map.put("exchange_time", today);
            map.put("exchange_name", "商品名称价格" + i);
            map.put("exchange_source", i + "");
            list.add(map);
        }
        // The key array and the id array pair by position: exchange_time fills R.id.exchange_time,
        // and so on for the other two.
        SimpleAdapter adapter = new SimpleAdapter(OrderActivity.this, list, R.layout.activity_exchange_item,
                new String[]{"exchange_time","exchange_name","exchange_source"}, new int[]{R.id.exchange_time,
                R.id.exchange_name, R.id.exchange_source});

        exchange.setAdapter(adapter);
    }
    /**
     * Skips super.onBackPressed and finishes directly, so the slide-out animation replaces the
     * default transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.set_left_in,
                R.anim.set_right_out);
    }

    /**
     * Sets up the gallery over rollImages and one 30x30 px dot per image with a 10 px right
     * margin, the first drawn as current to match pointPosition 0.
     */
    private void init() {

        BitmapFactory.decodeResource(this.getResources(), R.drawable.call);

        images_ga = (OrderGallery) findViewById(R.id.order_wall_gallery);
        images_ga.setImageActivity(this);
        OrderImageAdapter imageAdapter = new OrderImageAdapter(this, rollImages);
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
     * Sets the caption from rollText[cur] first, so cur must be a valid index there (0 to 2), or
     * an ArrayIndexOutOfBoundsException is thrown before the dots change. Then it moves the
     * current mark from dot pointPosition to dot cur; if either dot is missing, nothing changes.
     */
    public void changePointView(int cur){
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        TextView txt_gallerytitle = (TextView) findViewById(R.id.txt_gallerytitle);
        txt_gallerytitle.setText(rollText[cur]);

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
        timeFlag = false;
    }

    protected void onPause() {
        super.onPause();
        // The next timer run blocks until woken after onResume or in onDestroy.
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
    /**
     * Runs on the Timer thread: it waits while timeCondition is false, then posts the index after
     * the current selection, e.g. 1 when item 0 is selected.
     */
    public class ImageTimerTask extends TimerTask {
        public volatile boolean timeCondition = true;

        public void run() {
            synchronized( this ) {
                // Re-checks after every wake-up; before each wait, the thread sleeps 100 ms with
                // the lock held.
                while( !timeCondition ) {
                    try {
                        Thread.sleep(100);
                        this.wait();
                    } catch ( InterruptedException exp ) {
                        // Clears the interrupt flag so the loop re-checks and keeps waiting if
                        // still paused.
                        Thread.interrupted();
                    }
                }
            }

            try {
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
