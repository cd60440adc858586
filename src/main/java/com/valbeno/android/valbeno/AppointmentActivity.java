/*
 * Hosts the booking screen: a TabHost with five child activities, one per booking type, above an
 * auto-rotating image gallery with a row of dot indicators. A java.util.Timer fires ImageTimerTask
 * every 2 s; the task reads the gallery's selection, adds one and posts the result to
 * autoGalleryHandler, which moves the gallery on the main thread. onPause sets
 * timeTask.timeCondition false, so the next tick blocks in wait(). onResume clears timeFlag, and
 * timeThread, polling every 500 ms, turns that into timeCondition true plus notifyAll, which lets
 * the task run again. Booking results from the tabs come back through onActivityResult and are
 * forwarded to the visible tab.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.rolladapter.AppointImageAdapter;
import com.valbeno.android.valbeno.rollgallery.AppointGallery;
import com.valbeno.android.valbeno.tabinterface.OnTabActivityResultListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户预约：医生、体检、家政、劳务、养老五类预约，每类一个页签
 */
public class AppointmentActivity extends TabActivity {

    /**
     * Read by ImageTimerTask from the Timer thread for its selection, and moved by
     * autoGalleryHandler on the main thread.
     */
    public AppointGallery images_ga;

    /**
     * Index of the dot currently drawn as selected; it starts at 0 to match init(), which marks
     * dot 0.
     */
    private int pointPosition = 0;
    private Thread timeThread = null;
    /**
     * Set false by onResume to ask for a wake-up; timeThread acts on it and sets it back to true
     * on every 500 ms pass.
     */
    public boolean timeFlag = true;
    private boolean isExit = false;
    public ImageTimerTask timeTask = null;

    /**
     * Last position ImageTimerTask computed; it is written on the Timer thread.
     */
    int galleryPosition = 0;

    private int[] rollImages = new int[] {
            R.drawable.news_top_icon,
            R.drawable.pension_top_icon,
            R.drawable.family_member_icon
    };

    // 动态滚屏更新UI
    final Handler autoGalleryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 is the only code ImageTimerTask sends, and pos is the selection it read plus
            // one; for example, selection 4 gives pos 5.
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
     * A single Timer thread runs the rotation task for the activity's lifetime.
     */
    Timer autoGallery = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_appointment_tab);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        init();
        timeTask = new ImageTimerTask();
        // The first tick comes 2000 ms after creation, then one every 2000 ms at a fixed rate. A
        // tick that finds timeCondition false blocks inside run() instead of being skipped, so
        // held-back ticks fire in quick succession once it resumes.
        autoGallery.scheduleAtFixedRate(timeTask, 2000, 2000);

        // 唤醒onPause后暂停的定时任务
        timeThread = new Thread() {
            public void run() {
                while (!isExit) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // The flag change and notifyAll happen under the task's own monitor, the one
                    // run() waits on, so a wake-up cannot slip in between run()'s check and its
                    // wait().
                    synchronized (timeTask) {
                        if (!timeFlag) {
                            timeTask.timeCondition = true;
                            timeTask.notifyAll();
                        }
                    }
                    // Reset after every pass, so one onResume causes one wake-up.
                    timeFlag = true;
                }
            }
        };
        timeThread.start();

        //五类预约页签
        TabHost tabHost = getTabHost();
        // Each tab runs its own activity inside this TabActivity; each tab's tag and label are the
        // same string.
        tabHost.addTab(tabHost.newTabSpec("医生").setIndicator("医生")
                .setContent(new Intent(this, MedicalOrderQuery.class)));
        tabHost.addTab(tabHost.newTabSpec("体检").setIndicator("体检")
                .setContent(new Intent(this, ExaminationOrderQuery.class)));
        tabHost.addTab(tabHost.newTabSpec("家政").setIndicator("家政")
                .setContent(new Intent(this, HouseKeepingOrderQuery.class)));
        tabHost.addTab(tabHost.newTabSpec("劳务").setIndicator("劳务")
                .setContent(new Intent(this, LabourOrderQuery.class)));
        tabHost.addTab(tabHost.newTabSpec("养老").setIndicator("养老")
                .setContent(new Intent(this, PensionOrderQuery.class)));
        // Opens on index 0, the first tab added.
        tabHost.setCurrentTab(0);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Tabs start the booking details through getParent().startActivityForResult, so the result
     * arrives here; it is handed on to the tab being shown (result 3 after a cancel reloads it).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getCurrentActivity is the visible tab's activity; a tab that doesn't implement
        // OnTabActivityResultListener gets no result.
        Activity subActivity = getCurrentActivity();
        if (subActivity instanceof OnTabActivityResultListener) {
            ((OnTabActivityResultListener) subActivity).onTabActivityResult(requestCode, resultCode, data);
        }
    }

    private void init() {
        images_ga = (AppointGallery) findViewById(R.id.image_wall_gallery);
        // The gallery receives this activity before its adapter is attached.
        images_ga.setImageActivity(this);
        AppointImageAdapter imageAdapter = new AppointImageAdapter(this, rollImages);
        images_ga.setAdapter(imageAdapter);

        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        // One 30 x 30 px dot per image with a 10 px right margin; dot 0 starts as current,
        // matching pointPosition 0.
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
     * Moves the highlight from dot pointPosition to dot cur. For example, with three dots,
     * pointPosition 0 and cur 2 repaint dot 0 plain and dot 2 current. A cur with no child changes
     * nothing, and pointPosition keeps its value.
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

    /**
     * 滚屏处理
     */
    public class ImageTimerTask extends TimerTask {

        public volatile boolean timeCondition = true;

        @Override
        public void run() {
            // While timeCondition is false, run() waits on the task itself; wait() releases the
            // monitor so timeThread can enter. The loop rechecks after each wake-up, and an
            // interrupt only clears the interrupt status.
            synchronized (this) {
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
                // The next position is computed here but applied on the main thread through the
                // handler, because Gallery views must be touched there; any exception is printed
                // and that tick is dropped.
                galleryPosition = images_ga.getSelectedItemPosition() + 1;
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

    @Override
    protected void onResume() {
        super.onResume();
        // Asks timeThread to wake the task, which happens within about 500 ms.
        timeFlag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The task is not cancelled; its next tick blocks until onResume's wake-up.
        timeTask.timeCondition = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition must follow finish() so the slide-out animation applies to
        // this exit.
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
