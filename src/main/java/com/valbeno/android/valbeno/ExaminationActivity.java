/*
 * Shows the health-check booking menu: a gallery of images that advances every 2 s, a row of dots
 * marking the current image, and three entries that open the hospital, booking and record-query
 * screens. A Timer task reads the selected item, adds one and posts the index through
 * autoGalleryHandler, which moves the selection on the UI thread. onPause sets the task's
 * timeCondition to false so its next run blocks in wait(). onResume clears timeFlag, and a watcher
 * thread polling every 500 ms sees that, sets timeCondition back and notifies the task. onDestroy
 * stops the watcher loop, cancels the timer and wakes any blocked run.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;
import com.valbeno.android.valbeno.rolladapter.ExamImageAdapter;
import com.valbeno.android.valbeno.rollgallery.ExamGallery;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 就医导诊１－体检预约
 */
public class ExaminationActivity extends Activity {

    /**
     * Public, and set to null by both back paths; a task run that happens after that fails inside
     * its try block and only prints the exception.
     */
    public ExamGallery images_ga;

    /**
     * Index of the highlighted dot: changePointView clears the dot at this index, then stores the
     * new one here.
     */
    private int pointPosition = 0;
    private Thread timeThread = null;
    /**
     * Set false by onResume and back to true by the watcher thread after it has woken the task, so
     * each resume causes one wake-up.
     */
    public boolean timeFlag = true;
    private boolean isExit = false;
    public ImageTimerTask timeTask = null;

    Uri uri;
    Intent intent;
    //登录信息
    private User user;

    private TabHost tabHost;

    /**
     * 首页滚屏图片
     */
    int galleryPosition = 0;

    /**
     * Its length fixes both the adapter's item count and the number of dots that init builds.
     */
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

            // Only what == 1, sent by ImageTimerTask with the target index under "pos", moves the
            // gallery; doing it here keeps the view change on the UI thread.
            switch (msg.what) {

                case 1:
                    images_ga.setSelection(msg.getData().getInt("pos"));
                    break;

                default:
                    break;
            }
        }
    };

    //动态滚屏
    Timer autoGallery = new Timer();

    /**
     * 获取登录信息
     */
    @Override
    protected void onStart() {
        // The application object is cast to User and holds the shared login data; onCreate reads
        // it again.
        user = (User) getApplication();
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_examination_selected);

        //为状态栏设置背景颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        init();
        // 定时切换当前的显示的图片
        timeTask = new ImageTimerTask();
        // First run 2 s after onCreate, then every 2 s. A run blocked in wait() holds up the
        // single Timer thread, and fixed-rate scheduling then fires the overdue runs back to back
        // once it is released.
        autoGallery.scheduleAtFixedRate(timeTask, 2000, 2000);

        timeThread = new Thread() {

            public void run() {

                while (!isExit) {

                    try {

                        Thread.sleep(500);

                    } catch (InterruptedException e1) {

                        e1.printStackTrace();
                    }

                    // notifyAll must be called while holding the task's monitor, the same one its
                    // run() waits on, or it throws IllegalMonitorStateException.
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

        //登录参数
        user = (User) getApplication();

        //体检预约--医院信息
        LinearLayout exam_center = (LinearLayout) findViewById(R.id.exam_center);
        exam_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ExaminationActivity.this,HospitalActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
            }
        });

        //体检预约--预约－预约信息
        LinearLayout exam_order = (LinearLayout) findViewById(R.id.exam_order);
        exam_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ExaminationActivity.this,ExaminationOrderActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
            }
        });

        //体检预约--纪录查询
        LinearLayout exam_result = (LinearLayout) findViewById(R.id.exam_result);
        exam_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ExaminationActivity.this,ExaminationQueryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);

            }
        });

        // back标签的监听事件
        LinearLayout back=(LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are cleared before onBackPressed, which clears them again, finishes
                // and sets the slide-out animation, so the finish() that follows repeats it.
                images_ga=null;
                rollImages=null;
                onBackPressed();
                finish();

                overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);

            }
        });

    }

    /**
     * Must run after setContentView, because it looks up the gallery and the dot container; it
     * hands the activity to the gallery and binds rollImages through ExamImageAdapter.
     */
    private void init() {

        images_ga = (ExamGallery) findViewById(R.id.image_wall_gallery);
        images_ga.setImageActivity(this);
        ExamImageAdapter imageAdapter = new ExamImageAdapter(this, rollImages);
        images_ga.setAdapter(imageAdapter);

        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);

        // One 30x30 px dot per image, with a 10 px right margin. The first dot starts highlighted
        // to match pointPosition = 0.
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
     * Example: with pointPosition 0 and cur 2, dot 0 gets feature_point, dot 2 gets
     * feature_point_cur and pointPosition becomes 2.
     */
    public void changePointView(int cur) {

        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);


        // pointPosition is the dot now highlighted. The swap happens only if both indexes exist; an
        // out-of-range cur leaves the highlight unchanged.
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

        /**
         * When false, the next run blocks before advancing; volatile so the Timer thread sees the
         * write that onPause makes on the UI thread.
         */
        public volatile boolean timeCondition = true;

        @Override
        public void run() {

            synchronized (this) {

                // The flag is checked again after every wake-up, so only a notify made while
                // timeCondition is true lets the run go on.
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

                // Example: with item 1 selected the message asks for item 2; the index is not
                // wrapped here.
                galleryPosition = images_ga.getSelectedItemPosition() + 1;

                System.out.println(galleryPosition + "");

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
        // The watcher thread picks this up and then releases the task; the first onResume after
        // onCreate does the same while timeCondition is still true.
        timeFlag = false;

    }

    @Override
    protected void onPause() {

        super.onPause();
        // Pauses the carousel: the next Timer run waits until onResume or onDestroy sets the flag
        // back and notifies.
        timeTask.timeCondition = false;

    }

    protected void onDestroy() {
        super.onDestroy();
        // 结束定时线程和轮播定时器；唤醒暂停中的定时任务，使其线程随定时器退出
        isExit = true;
        // After cancel() no further runs start; the notify below releases a run that is already
        // blocked, so the Timer thread can end.
        autoGallery.cancel();
        synchronized (timeTask) {
            timeTask.timeCondition = true;
            timeTask.notifyAll();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() already finishes the activity by default; then the fields are
        // cleared and the left-in/right-out slide is applied.
        images_ga=null;
        rollImages=null;
        finish();
        overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
    }

}
