/*
 * Lists medical agencies under an auto-rotating image gallery. prepareData runs on a worker
 * thread: it builds the request URL from the stored login name (or guest), fetches the
 * MedicalAgency array and downloads each agency picture. It then posts the finished rows to
 * handler, which replaces listData on the main thread and refreshes the SimpleAdapter; the message
 * code selects loaded, failed or empty. The same path runs on first show, behind a progress
 * dialog, and on each swipe-to-refresh. Tapping a row opens MedicalContent with that agency's
 * number and name. The gallery rotation uses a Timer task that onPause pauses and that is woken
 * after onResume through timeFlag and a 500 ms polling thread.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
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
import com.valbeno.android.valbeno.data.MedicalAgency;
import com.valbeno.android.valbeno.rolladapter.HospitalImageAdapter;
import com.valbeno.android.valbeno.rolladapter.RollImageAdapter;
import com.valbeno.android.valbeno.rollgallery.MedicalAgencyGallery;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 医疗服务：医院列表，点击进入医院的医生列表（MedicalContent）
 */
public class MedicalAgencyActivity extends Activity {

    /**
     * Read by ImageTimerTask from the Timer thread, and moved on the main thread by
     * autoGalleryHandler.
     */
    public MedicalAgencyGallery images_ga;//照片墙

    //下拉刷新组件
    private SwipeRefreshLayout swipeRefreshLayout;

    //listView表要显示的数据
    private ArrayList<Map<String, Object>> listData;

    //列表适配器
    private SimpleAdapter adapter;

    /**
     * Receives the worker's result codes; it is the only place listData is changed after creation.
     */
    private Handler handler;//处理文本数据

    //进度条
    private CustomDialog customDialog;

    //轮播照片参数
    private int pointPosition = 0;//圆点说明视图
    private Thread timeThread = null;//定时线程
    public boolean timeFlag = true;//控制定时线程标志
    private boolean isExit = false;//线程退出标志
    public ImageTimerTask timeTask = null;//定时任务
    /**
     * Last position ImageTimerTask computed; it is written on the Timer thread.
     */
    int galleryPosition = 0;//轮播位置

    private int[] rollImages = {R.drawable.news_top_icon,
            R.drawable.pension_top_icon, R.drawable.family_member_icon}; //轮播图片

    //轮播照片显示
    final Handler autoGalleryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // pos is the selection ImageTimerTask read plus one; other message codes are
                    // ignored.
                    images_ga.setSelection(msg.getData().getInt("pos"));
                    break;
            }
        }
    };

    Timer autoGallery = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化进度条
        customDialog = new CustomDialog(this, "正在加载");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_medical_agency_list);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        init(); //初始化轮播照片

        //开启轮播照片
        timeTask = new ImageTimerTask();
        // The first tick comes after 2000 ms, then one every 2000 ms at a fixed rate, so ticks
        // held back while the task waits fire in quick succession once it resumes.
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
                    // The flag change and notifyAll run under the task's own monitor, the one
                    // run() waits on.
                    synchronized (timeTask) {
                        if (!timeFlag) {//为false则唤醒定时任务
                            timeTask.timeCondition = true;
                            timeTask.notifyAll();
                        }
                    }
                    // Reset on every pass, so one onResume causes one wake-up.
                    timeFlag = true;
                }
            }
        };
        timeThread.start();

        //医院列表
        ListView listView = (ListView) findViewById(R.id.agencyListView);
        // No dividers between agency rows.
        listView.setDivider(null);
        listData = new ArrayList<Map<String, Object>>();
        // Row keys map to the item layout's views in order: name and intro go to text views, and
        // agencyPic goes to the picture view.
        adapter = new SimpleAdapter(this, listData, R.layout.item_medical_agency_demo,
                new String[]{"agencyName", "agencyIntro", "agencyPic"},
                new int[]{R.id.agencyName, R.id.agencyIntro, R.id.agencyPic});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Only Bitmap pictures are bound here. Returning false leaves text, and the
                // Integer drawable id set in prepareData, to SimpleAdapter's default binding,
                // which uses an Integer on an ImageView as an image resource.
                if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                    ((ImageView) view).setImageBitmap((Bitmap) data);
                    return true;
                }
                return false;
            }
        });
        listView.setAdapter(adapter);

        //点击进入医院的医生列表
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(MedicalAgencyActivity.this, MedicalContent.class);
                Bundle bundle = new Bundle();
                // position indexes listData directly; the tapped row's agencyNumber and agencyName
                // travel as the hospitalNumber and hospitalName extras.
                bundle.putString("hospitalNumber", listData.get(position).get("agencyNumber").toString());
                bundle.putString("hospitalName", listData.get(position).get("agencyName").toString());
                intent.putExtras(bundle);
                startActivity(intent);
                // Slide-in animation for the forward move; onBackPressed uses the opposite pair.
                overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_srl);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Each pull starts another prepareData worker, and handler stops the spinner whatever
        // result arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                prepareData();
            }
        });

        //点击返回退出事件
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // 0：数据已获取，1：请求异常，2：暂无数据
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The dialog and the refresh spinner are closed for every result code, so neither
                // stays up after a failure.
                customDialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                switch (msg.what) {
                    case 0:
                        // Rows are swapped in on the main thread, where the list reads them.
                        listData.clear();
                        listData.addAll((List<Map<String, Object>>) msg.obj);
                        adapter.notifyDataSetChanged();
                        break;
                    // On a failure the old rows stay on screen and only a toast is shown.
                    case 1:
                        Toast.makeText(getBaseContext(), "服务器响应异常，请重新尝试！", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // An empty result clears the list so no stale rows remain.
                        listData.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getBaseContext(), "暂无相关数据!", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // handler is assigned above before this first load starts, because the worker posts to it.
        customDialog.show();//显示进度条
        prepareData();
    }

    //获取数据信息
    private void prepareData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //获取用户名，未登录用guest
                    SharedPreferences sharedPreferences = getSharedPreferences("userinfo", 0);
                    // Mode 0 is private mode; a missing or empty login_name falls back to guest.
                    String userName = sharedPreferences.getString("login_name", "");
                    if (userName == null || userName.equals("")) {
                        userName = "guest";
                    }
                    // The one-argument URLEncoder.encode uses the platform default charset; for
                    // example, guest stays guest and a space becomes +. The base URL is joined
                    // directly, so it must end with a slash.
                    String path = getResources().getString(R.string.base_service_url)
                            + "api/Services/MedicalAgency/List/MedicalAgency/" + URLEncoder.encode(userName);

                    // A result that isn't a MedicalAgency[] raises ClassCastException and is
                    // reported as no data (2). A null array fails on length and lands in the
                    // general catch as a request failure (1).
                    MedicalAgency[] agencyList = (MedicalAgency[]) HTTPUntil.getArray(path, null, "GET", MedicalAgency.class);
                    if (agencyList.length == 0) {
                        handler.sendEmptyMessage(2);
                        return;
                    }
                    // Rows are built in a local list and handed over whole, so listData is never
                    // touched off the main thread.
                    ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < agencyList.length; i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("agencyNumber", agencyList[i].getNumber());
                        map.put("agencyName", agencyList[i].getName());
                        map.put("agencyIntro", agencyList[i].getDescription());
                        // Pictures are fetched one after another on this worker thread, each by
                        // appending getPictureUrl() to the base URL; a null or empty picture URL
                        // falls back to the src_default drawable id.
                        if (agencyList[i].getPictureUrl() != null && !agencyList[i].getPictureUrl().equals("")) {
                            Bitmap pic = HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url) + agencyList[i].getPictureUrl());
                            map.put("agencyPic", Respository.setImageSource(pic));
                        } else {
                            map.put("agencyPic", R.drawable.src_default);
                        }
                        rows.add(map);
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = rows;
                    // msg.obj carries the rows to case 0 of handler.
                    handler.sendMessage(msg);
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    //点击手机左下角返回
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() comes before overridePendingTransition so the slide-out animation applies to
        // this exit.
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }

    //初始化轮播照片
    private void init() {
        images_ga = (MedicalAgencyGallery) findViewById(R.id.image_wall_gallery);
        // The gallery receives this activity first. The adapter below is an anonymous
        // RollImageAdapter subclass whose changePointView forwards to this activity through owner.
        images_ga.setImageActivity(this);
        // HospitalImageAdapter's owner is HospitalActivity, so this screen uses the shared shape
        // directly; MedicalAgencyGallery wraps at HospitalImageAdapter.imgs.
        RollImageAdapter<MedicalAgencyActivity> ia = new RollImageAdapter<MedicalAgencyActivity>(this, rollImages) {
            @Override
            protected void changePointView(int cur) {
                owner.changePointView(cur);
            }
        };
        HospitalImageAdapter.imgs = rollImages;
        images_ga.setAdapter(ia);
        LinearLayout point_linear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        // One 30 x 30 px dot per image with a 10 px right margin; dot 0 starts as current,
        // matching pointPosition 0.
        for (int i = 0; i < rollImages.length; i++) {
            ImageView point = new ImageView(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(30, 30);
            param.rightMargin = 10;
            point.setLayoutParams(param);
            if (i == 0) {
                point.setBackgroundResource(R.drawable.feature_point_cur);
            } else {
                point.setBackgroundResource(R.drawable.feature_point);
            }
            point_linear.addView(point);
        }
    }

    //结合选择位置修改图片
    public void changePointView(int pos) {
        // Moves the highlight from dot pointPosition to dot pos, for example from 0 to 2 with
        // three dots. A pos with no child leaves both the dots and pointPosition unchanged.
        LinearLayout point_linear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        View preView = point_linear.getChildAt(pointPosition);
        View curView = point_linear.getChildAt(pos);
        if (preView != null && curView != null) {
            ((ImageView) preView).setBackgroundResource(R.drawable.feature_point);
            ((ImageView) curView).setBackgroundResource(R.drawable.feature_point_cur);
            pointPosition = pos;
        }
    }

    protected void onResume() {
        super.onResume();
        // Asks timeThread to wake the task, which it does within about 500 ms.
        timeFlag = false;
    }

    protected void onPause() {
        super.onPause();
        // Parks the task instead of cancelling it; the next tick waits in run().
        timeTask.timeCondition = false;
    }

    //轮流播放图片
    public class ImageTimerTask extends TimerTask {
        public volatile boolean timeCondition = true;

        @Override
        public void run() {
            // While timeCondition is false, run() waits on the task's monitor. wait() releases the
            // monitor for timeThread, the loop rechecks after each wake-up, and an interrupt only
            // clears the interrupt status.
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
                // The next selection is computed here on the Timer thread and applied on the main
                // thread by autoGalleryHandler; for example, selection 5 posts pos 6. Any
                // exception drops that tick.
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
}
