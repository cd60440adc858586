/*
 * Home screen with an auto-advancing image gallery, its dot indicators and a nine-tile grid that
 * opens feature activities. A Timer runs ImageTimerTask every 3 s, and each run posts the next
 * gallery position to autoGalleryHandler. The task blocks on its own monitor while timeCondition
 * is false, which onPause sets. A polling thread wakes it within about 500 ms after onResume
 * clears timeFlag. Each onStart shows a loading dialog and starts a 10 ms CountDownTimer whose
 * finish calls getAccessToken. That method makes sure a version string is stored and, when the
 * shared User lacks a token, fetches one on a background thread and saves it to "userinfo".
 * onDestroy ends the polling loop and cancels the Timer.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.CustomDialog;
import com.valbeno.android.valbeno.Tools.DeviceUuidFactory;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.data.Dimension;
import com.valbeno.android.valbeno.data.User;
import com.valbeno.android.valbeno.rolladapter.HomeImageAdapter;
import com.valbeno.android.valbeno.rollgallery.HomeGallery;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
    /**
     * Read on the UI thread in getAccessToken and then used by the token worker thread.
     */
    private String strUrl;
    private Handler handler;
    private Thread thread;
    private CustomDialog customDialog;
    private User user;
    /**
     * Kept as a field so the worker thread in getAccessToken can write and commit the fetched
     * token.
     */
    private SharedPreferences.Editor editor;
    Intent intent;
    Uri uri;
    /**
     * 10 ms total with 1 ms ticks; onTick does nothing, so the timer only defers getAccessToken
     * until after onStart has returned.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10l, 1l) {

        @Override
        public void onTick(long l) {}

        @Override
        public void onFinish() {
            getAccessToken();
        }
    };
    /**
     * Filled by initVariables; grid position i uses mGvItems[i] and mImgIds[i], and must match the
     * switch in initViews.
     */
    private String[] mGvItems;
    private int[] mImgIds;
    /**
     * Index of the currently highlighted dot; changePointView moves the highlight from here to the
     * new index.
     */
    private int pointPosition=0;
    private Thread timeThread=null;

    /**
     * onResume sets this false; the polling thread then sets timeCondition true, notifies the task
     * and resets this to true.
     */
    public boolean timeFlag=true;//时间标示符，手动停止还是手动启动

    /**
     * Loop condition of timeThread; set only by onDestroy.
     */
    private boolean isExit=false;

    public ImageTimerTask timeTask=null;//计时任务
    private String version;
    private String uuid;

    private SharedPreferences pre;

    /**
     * Written by the timer thread on every run.
     */
    int galleryPosition=0;
    /**
     * Four images, so init creates four dots.
     */
    private int[] rollImages={R.drawable.news_top_icon,R.drawable.pension_top_icon,R.drawable.news_top_icon,R.drawable.pension_top_icon};
    /**
     * Created during field initialisation on the main thread, so setSelection runs on the UI
     * thread; it handles only what == 1 with a "pos" int.
     */
    final Handler autoGalleryHandler=new Handler(){
        public void handleMessage(android.os.Message msg){
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    images_ga.setSelection(msg.getData().getInt("pos"));
                    break;
            }
        }
    };
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        init();
        timeTask = new ImageTimerTask();
        // First run after 3000 ms, then every 3000 ms at a fixed rate.
        autoGallery.scheduleAtFixedRate(timeTask,3000,3000);
        timeThread=new Thread(){
            public void run() {
                while(!isExit){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The monitor must be held for notifyAll, otherwise it throws
                    // IllegalMonitorStateException.
                    synchronized(timeTask){//对timeTask加锁
                    if(!timeFlag){
                        timeTask.timeCondition = true;
                        timeTask.notifyAll();
                    }
                }
                    timeFlag = true;
                }
            }

        };
        timeThread.start();        //开启时间的线程

        GridView gvFunction = (GridView) findViewById(R.id.gv_fuction);
        Display display=getWindowManager().getDefaultDisplay();

       // Width is screen width minus 4 dp and height is screen height minus 300 dp; e.g. 1080 px
       // wide at density 3 gives 1080 - 12 = 1068.
       int gw=display.getWidth()-Dp2Px(this,4);
       int gh=(display.getHeight()-Dp2Px(this,300));

        HomeAdapter adapter = new HomeAdapter(this,gvFunction,gw,gh,mGvItems, mImgIds);
        gvFunction.setAdapter(adapter);
        gvFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of mGvItems and mImgIds; reordering those arrays
                // requires reordering these cases.
                switch (position){
                    case 0:
                        Intent newsIntent=new Intent(MainActivity.this,NewsExhibitionActivity.class);
                        startActivity(newsIntent);
                        break;
                    case 1:
                        Intent pensionIntent=new Intent(MainActivity.this,PensionActivity.class);
                        startActivity(pensionIntent);
                        break;
                    case 2:
                      Intent smartWearIntent=new Intent(MainActivity.this,SmartWearActivity.class);
                      startActivity(smartWearIntent);
                        break;
                    case 3:
                       Intent shopIntent=new Intent(MainActivity.this,ShopActivity.class);
                        Bundle bundle=new Bundle();
                        // The shop is opened with exchangeFlg false from this tile.
                        bundle.putBoolean("exchangeFlg",false);
                        shopIntent.putExtras(bundle);
                       startActivity(shopIntent);
                      break;
                    case 4:
                        Intent labourIntent=new Intent(MainActivity.this,LabourExhibitionActivity.class);
                        startActivity(labourIntent);
                        break;
                    case 5:
                        Intent medicalIntent=new Intent(MainActivity.this,MedicalAgencyActivity.class);
                        startActivity(medicalIntent);
                        break;
                    case 6:
                        Intent houseKeepingIntent=new Intent(MainActivity.this,HouseKeepingActivity.class);
                        startActivity(houseKeepingIntent);
                        break;
                    case 7:
                        Intent examinationIntent=new Intent(MainActivity.this,ExaminationActivity.class);
                        startActivity(examinationIntent);
                        break;
                    case 8:
                        Intent aboutUsIntent=new Intent(MainActivity.this,AboutUsActivity.class);
                        startActivity(aboutUsIntent);
                        break;
                    default:break;

                }
            }
        });
    }

    /**
     * dp转px
     */
    public static int Dp2Px(Context context, float dip)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to nearest; e.g. 3 dp at density 1.5
        // is 4.5 + 0.5 = 5.0, giving 5 px.
        return (int) (dip * scale + 0.5f);
    }


    /**
     * Only logs the visible area once the window has focus; no layout is changed.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            System.out.println("second");
            Dimension dimen = getVisibleArea(this);
            System.out.println("当前屏幕的可用高度为："+dimen.mHeight+"九宫格布局所占高度为："+dimen.mWidth);

        }
    }

    private Dimension getVisibleArea(Activity activity) {
        Dimension dimen = new Dimension();
        Rect outRect = new Rect();
        // Fills outRect with the part of the window not covered by system decorations.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        System.out.println("top:" + outRect.top + " ; left: " + outRect.left);
        dimen.mWidth = outRect.width();
        dimen.mHeight = outRect.height();
        return dimen;
    }

    public void initVariables() {
        mGvItems = new String[]{"政策法规", "养老托老", "智能穿戴", "积分商城", "劳务市场", "医疗服务", "家政服务", "体检查询","关于我们"};
        mImgIds = new int[]{R.drawable.home_news_icon, R.drawable.home_pension_icon, R.drawable.home_smartware_icon,
                R.drawable.home_shop_icon, R.drawable.home_labour_icon, R.drawable.home_medical_icon, R.drawable.home_housekeeping_icon,
                R.drawable.home_examination_icon,R.drawable.home_aboutus_icon
               };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new dialog is built on every onStart.
        customDialog=new CustomDialog(MainActivity.this,"正在加载");
        customDialog.show();
        countDownTimer.start();
    }

    /**
     * Stores the package versionName under "version" so later reads here and in LoginActivity find
     * it; if the lookup fails, nothing is stored.
     */
    private void showVersion(){
        PackageManager pm=getPackageManager();
        String packageName=getPackageName();
        int flags=0;
        PackageInfo pi=null;
        try {
            pi=pm.getPackageInfo(packageName,flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pi!=null){
            version=pi.versionName;
            SharedPreferences spf=getSharedPreferences("userinfo",MODE_PRIVATE);
            SharedPreferences.Editor editor=spf.edit();
            editor.putString("version",version);
            editor.commit();
        }
    }

    /**
     * Runs from the countdown's onFinish on the UI thread; network work goes to a separate thread.
     */
    private void getAccessToken(){
        strUrl=getResources().getString(R.string.base_service_url);
        version=getSharedPreferences("userinfo",MODE_PRIVATE).getString("version","");
        if(version.equals(""))
        {
            showVersion();
            System.out.println("-----------------------------------------");
        }
        user= (User) this.getApplication();
        // The fetch is attempted only when the shared User has no token.
        if(user.getAccessToken()==""||user.getAccessToken()==null){
            new DeviceUuidFactory(getBaseContext());
            uuid=DeviceUuidFactory.getDeviceUuid();
            System.out.println("用户名："+user.getUsername());
            System.out.println("UUID"+uuid);
            SharedPreferences pre=getSharedPreferences("userinfo",MODE_PRIVATE);
            editor=pre.edit();
            // A token saved by an earlier run is copied into User first, but the fetch below still
            // runs and overwrites it.
            if(pre.getString("AccessToken","")!=""){
                user.setAccessToken(pre.getString("AccessToken",""));
            }
            // Created on the UI thread so the worker's result can dismiss the dialog and show the
            // toast.
            handler=new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what){
                        case 0:
                            customDialog.dismiss();
                            break;
                        case 1:
                          Toast.makeText(getApplicationContext(),"网络异常,请稍后重试！",Toast.LENGTH_SHORT).show();
                            customDialog.dismiss();
                            break;
                    }
                }
            };
            thread =new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                      // Blocking network call; any exception becomes message 1.
                      String token= Respository.getAccessToken(uuid,user,version,strUrl);
                        editor.putString("AccessToken",token);
                        editor.commit();
                        user.setAccessToken(token);
                        handler.sendEmptyMessage(0);
                    }catch(Exception e){
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                }
            });
            thread.start();
        }

         // Reached without waiting for the worker, so the dialog normally closes before the token
         // arrives; the handler dismisses it again later.
         countDownTimer.cancel();
        customDialog.dismiss();
    }

    private void init(){
        images_ga= (HomeGallery) findViewById(R.id.image_list_wall_gallery);
        images_ga.setImageActivity(this);
        HomeImageAdapter imageAdapter=new HomeImageAdapter(this,rollImages);
        images_ga.setAdapter(imageAdapter);
        LinearLayout pointLinear= (LinearLayout) findViewById(R.id.gallery_point_linear);
        // One dot per gallery image, 30x30 px with a 10 px right margin; dot 0 starts highlighted
        // to match pointPosition 0.
        for(int i=0;i<rollImages.length;i++){
            ImageView pointView=new ImageView(this);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(30,30);
            params.rightMargin=10;
            pointView.setLayoutParams(params);
            if(i==0){
                pointView.setBackgroundResource(R.drawable.feature_point_cur);
            }else{
                pointView.setBackgroundResource(R.drawable.feature_point);
            }
            pointLinear.addView(pointView);
        }
    }
    public HomeGallery images_ga;
    public void changePointView(int cur){
        LinearLayout pointLinear= (LinearLayout) findViewById(R.id.gallery_point_linear);
        ImageView pointView= (ImageView) pointLinear.getChildAt(pointPosition) ;
        ImageView curPointView= (ImageView) pointLinear.getChildAt(cur);
        // An index with no child view leaves the highlight and pointPosition unchanged.
        if(pointView==null||curPointView==null) {
            return;
        }else {
            pointView.setBackgroundResource(R.drawable.feature_point);
            curPointView.setBackgroundResource(R.drawable.feature_point_cur);
            pointPosition=cur;
        }
    }
    /**
     * Cancelled in onDestroy; a cancelled Timer cannot schedule tasks again.
     */
    Timer autoGallery=new Timer();
    @Override
    protected void onResume() {
        super.onResume();
        timeFlag=false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The next scheduled run blocks in its wait loop until timeCondition is set true again.
        timeTask.timeCondition=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 结束定时线程和轮播定时器；唤醒暂停中的定时任务，使其线程随定时器退出
        isExit=true;
        autoGallery.cancel();
        synchronized(timeTask){
            timeTask.timeCondition=true;
            timeTask.notifyAll();
        }
    }

    /**
     * Inner class so it can read images_ga and post to autoGalleryHandler.
     */
    public class  ImageTimerTask extends TimerTask{
        /**
         * volatile because the UI and polling threads write it while the Timer thread reads it.
         */
        public volatile boolean timeCondition=true;
        @Override
        public void run() {
            synchronized(this){
                // The condition is re-checked after every wake; wait releases the monitor so the
                // polling thread and onDestroy can enter to notify.
                while(!timeCondition){
                    try {
                        Thread.sleep(100);
                        this.wait();
                    } catch (InterruptedException e){
                        // Clears the interrupt flag so the loop keeps waiting instead of exiting.
                        Thread.interrupted();
                    }
                }
            }
            try{
                // Asks for the item one past the current selection; the Timer thread only computes
                // it, and the UI thread applies it through the handler.
                galleryPosition=images_ga.getSelectedItemPosition()+1;
                System.out.println(galleryPosition+"");
                Message msg=new Message();
                Bundle data=new Bundle();
                data.putInt("pos", galleryPosition);
                msg.setData(data);
                msg.what=1;
                autoGalleryHandler.sendMessage(msg);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

}
