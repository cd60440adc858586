/*
 * Shows a two-image banner that advances every two seconds, a row of position dots, and three
 * tiles that open SmartDeviceActivity for a measurement type once a login name is stored. A Timer
 * runs ImageTimerTask, which reads the gallery selection off the UI thread and posts the next
 * index to autoGalleryHandler, which applies it on the UI thread. onPause clears the task's
 * timeCondition, so later runs block in wait(). onResume clears timeFlag, and a polling thread
 * that sees this sets timeCondition again and notifies the task. onDestroy stops the polling loop
 * and the Timer and wakes any blocked run.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.util.Timer;
import java.util.TimerTask;

public class SmartWearActivity extends Activity {

    /**
     * Assigned in init(), which onCreate calls before scheduling the Timer, so the first run at
     * 2000 ms finds it set.
     */
    public GuideGallery images_ga;

    Intent intent;
    Uri uri;

    private User user;//全局变量

    /**
     * Index of the highlighted dot; changePointView updates it only when both the old and the new
     * dot exist.
     */
    private int pointPosition = 0;//图片位置

    /**
     * Polls every 500 ms for a resume request and turns it into a wakeup of timeTask; it loops
     * until isExit is set.
     */
    private Thread timeThread = null;//滚动线程
    /**
     * onResume sets this false as a request to restart scrolling; the polling thread acts on it
     * and then sets it back to true, so each request causes one wakeup.
     */
    public boolean timeFlag = true;
    /**
     * Loop guard for timeThread; set once, in onDestroy.
     */
    private boolean isExit = false;
    /**
     * The one task scheduled on autoGallery, and also the monitor that the polling thread and
     * onDestroy lock and notify.
     */
    public ImageTimerTask timeTask = null;

    /**
     * Last index sent to the handler; written on the Timer thread.
     */
    int galleryPosition = 0;

    //存放滚动图片
    private int[] rollImages = {R.drawable.img_top_smart, R.drawable.news_top_icon};


    /**
     * Handler 来接收消息，更新UI
     */
    final Handler autoGalleryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled. It carries the target index under "pos", with 0 if the
            // key is absent. setSelection runs here on the UI thread because the Handler was
            // created with the activity on that thread.
            switch (msg.what) {
                case 1:
                    // 更新位置
                    images_ga.setSelection(msg.getData().getInt("pos", 0));
                    break;
            }
        }
    };

    // 计时器
    Timer autoGallery = new Timer();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smartwear_exhibition);

        //设置状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(SmartWearActivity.this, R.color.top_back);


        // 初始化
        init();
        // Created before the polling thread starts, because that thread synchronizes on timeTask
        // and would fail on null.
        timeTask = new ImageTimerTask();
        // 自动轮播页面
        autoGallery.scheduleAtFixedRate(timeTask, 2000, 2000);

        timeThread = new Thread() {
            public void run() {
                while (!isExit) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Holding the same lock the task holds while it tests timeCondition means the
                    // flag change and notifyAll cannot fall between that test and its wait(), so
                    // no wakeup is lost.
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

        // The Application object is cast to User, so the app's application class must be User or
        // this cast throws.
        user = (User) getApplication();
        SharedPreferences pre = getSharedPreferences("userinfo", MODE_PRIVATE);
        // The stored name, or an empty string if none, decides in each tile below whether the
        // device screen or the login screen opens.
        user.setUsername(pre.getString("login_name", ""));

        /**
         * 血压
         */
        LinearLayout smart_xueya = (LinearLayout) findViewById(R.id.smart_xueya);
        // With a non-empty username, opens SmartDeviceActivity with selectType "xueya". Otherwise
        // it opens LoginActivity and finishes this screen, removing it from the back stack.
        smart_xueya.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user.getUsername() != null && !user.getUsername().equals("")) {
                    Intent intent = new Intent(SmartWearActivity.this, SmartDeviceActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("selectType", "xueya");
                    //然后把bundle这个封装数据对象放入到intent中,此时Bundle对象所传送的数据称为intent的extra。
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                } else {
                    Intent intent = new Intent(SmartWearActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                    SmartWearActivity.this.finish();
                    overridePendingTransition(R.anim.set_right_in,
                            R.anim.set_left_out);
                }


            }
        });

        /**
         * 脉搏
         */
        LinearLayout smart_maibo = (LinearLayout) findViewById(R.id.smart_maibo);
        // Same login check as the tile above; the type sent is "xinlv".
        smart_maibo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (user.getUsername() != null && !user.getUsername().equals("")) {
                    Intent intent = new Intent(SmartWearActivity.this, SmartDeviceActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("selectType", "xinlv");
                    //然后把bundle这个封装数据对象放入到intent中,此时Bundle对象所传送的数据称为intent的extra。
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                } else {
                    Intent intent = new Intent(SmartWearActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                    SmartWearActivity.this.finish();
                    overridePendingTransition(R.anim.set_right_in,
                            R.anim.set_left_out);
                }


            }
        });

        /**
         * 轨迹
         */
        LinearLayout smart_guiji = (LinearLayout) findViewById(R.id.smart_guiji);
        // Same login check; the type sent is "guiji".
        smart_guiji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (user.getUsername() != null && !user.getUsername().equals("")) {
                    Intent intent = new Intent(SmartWearActivity.this, SmartDeviceActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("selectType", "guiji");
                    //然后把bundle这个封装数据对象放入到intent中,此时Bundle对象所传送的数据称为intent的extra。
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                } else {
                    Intent intent = new Intent(SmartWearActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                    SmartWearActivity.this.finish();
                    overridePendingTransition(R.anim.set_right_in,
                            R.anim.set_left_out);
                }
            }
        });

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SmartWearActivity.this.finish();

                // This calls the override below, which calls finish() again and sets the same
                // reverse slide.
                SmartWearActivity.this.onBackPressed();

                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });
    }


    /**
     * Builds a dialog from app_smart_dialog that shows str. Both buttons only dismiss it.
     */
    private void openPopupWindow(String str) {
        LayoutInflater inflater = LayoutInflater.from(SmartWearActivity.this);
        final View promptsView = inflater.inflate(
                R.layout.app_smart_dialog, null);

        //创建对话框
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SmartWearActivity.this);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        //提示
        TextView description = (TextView) promptsView.findViewById(R.id.message);
        description.setText(str);
        //button-确定
        Button yes = (Button) promptsView.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        //button-取消
        Button no = (Button) promptsView.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // The transparent window background leaves the inflated layout as the only visible frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setAttributes(lp);
    }

    /**
     * 初始化
     */
    private void init() {
        /**
         * 播放图片
         */
        images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
        images_ga.setImageActivity(this);
        // The adapter gets the same rollImages array that sizes the dot row, so there are as many
        // dots as images (two here).
        final ImageAdapter imageAdapter = new ImageAdapter(this, rollImages);
        images_ga.setAdapter(imageAdapter);
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);

        // One dot per image. The first starts highlighted to match pointPosition = 0.
        for (int i = 0; i < rollImages.length; i++) {
            ImageView pointView = new ImageView(this);
            // Each dot is 30x30 pixels with a 10-pixel right gap. With two images the row is
            // 30+10+30+10 = 80 pixels wide.
            LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
                    30, 30);
            pointParams.rightMargin = 10;

            pointView.setLayoutParams(pointParams);
            if (i == 0) {
                pointView.setBackgroundResource(R.drawable.feature_point_cur);
            } else {
                pointView.setBackgroundResource(R.drawable.feature_point);
            }
            pointLinear.addView(pointView);
        }

    }

    /**
     * 按钮改变点动画
     *
     * @param position
     */
    public void changePointView(int position) {
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        // If either index has no dot, return without changing anything, so pointPosition stays valid.
        if (pointLinear.getChildAt(pointPosition) == null) {
            return;
        }
        View preView = pointLinear.getChildAt(pointPosition);
        View curView = pointLinear.getChildAt(position);
        if (preView == null || curView == null) {
            return;
        }
        ImageView pointView = (ImageView) preView;
        ImageView curPointView = (ImageView) curView;
        // Example: with pointPosition 0 and position 1, dot 0 gets feature_point, dot 1 gets
        // feature_point_cur, and pointPosition becomes 1.
        pointView.setBackgroundResource(R.drawable.feature_point);
        curPointView.setBackgroundResource(R.drawable.feature_point_cur);
        pointPosition = position;
    }


    /**
     * 计时器
     */
    class ImageTimerTask extends TimerTask {
        /**
         * volatile so that writes from the polling thread and onDestroy are seen by the Timer
         * thread. While it is false, each run blocks until it is set true and notified.
         */
        public volatile boolean timeCondition = true;

        @Override
        public void run() {
            synchronized (this) {
                // A loop rather than a single wait, so a wakeup while the flag is still false
                // waits again. Timer has one thread, so no later run starts while this one is
                // blocked. Fixed-rate scheduling may then fire missed runs in quick succession
                // once it resumes.
                while (!timeCondition) {
                    try {
                        Thread.sleep(100);
                        this.wait();
                    } catch (InterruptedException e) {
                        // Clears the interrupt flag; the loop then tests timeCondition again.
                        Thread.interrupted();
                    }
                }
            }
            try {
                // Asks for the index after the current selection: a selection of 0 gives pos 1,
                // and 1 gives 2. No wrap back to 0 is done here.
                galleryPosition = images_ga.getSelectedItemPosition() + 1; // 按顺序轮播
                System.out.println("" + galleryPosition);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("pos", galleryPosition);
                msg.setData(data);
                msg.what = 1; // 标志
                // 发送消息
                autoGalleryHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a request; the polling thread turns it into timeCondition = true within about 500
        // ms.
        timeFlag = false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The next Timer run then blocks in wait() until a resume request is handled.
        timeTask.timeCondition = false;
    }

    protected void onDestroy() {
        super.onDestroy();
        // 结束定时线程和轮播定时器；唤醒暂停中的定时任务，使其线程随定时器退出
        isExit = true;
        // cancel() stops future runs; the notifyAll below releases a run that is already blocked.
        autoGallery.cancel();
        synchronized (timeTask) {
            timeTask.timeCondition = true;
            timeTask.notifyAll();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

        // overridePendingTransition must follow finish() for the slide to apply to this exit.
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
