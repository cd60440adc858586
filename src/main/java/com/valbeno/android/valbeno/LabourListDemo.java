/*
 * Shows a list of labourers for one category, fetched from a web service on a background thread,
 * with pull-to-refresh and an auto-rotating image gallery with indicator dots above it. onCreate
 * builds the gallery and dots in init, then calls load with loadState 0. That reads the extras and
 * calls prepareData, whose worker thread does the HTTP request and turns each Labourer into a row
 * map. Message 0 hands the rows to the UI thread, which fills listData and calls load again, now
 * in state 1, to bind the adapter, footer and listeners. Separately, a Timer task advances the
 * gallery every 2 s; onPause parks it, a polling thread wakes it after onResume, and onDestroy
 * stops both.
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
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.CustomDialog;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.Labourer;
import com.valbeno.android.valbeno.data.User;
import com.valbeno.android.valbeno.rolladapter.LabourListImageAdapter;
import com.valbeno.android.valbeno.rollgallery.LabourListGallery;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 家政人员列表
 */

public class LabourListDemo extends Activity implements AbsListView.OnScrollListener {

    private static final String TAG="LabourListDemo";
    /**
     * Row maps for the list, keyed by the names the SimpleAdapter binds; it is read and changed
     * only on the UI thread.
     */
    private ArrayList<HashMap<String,Object>> listData;
    private SwipeRefreshLayout swipeRefreshLayout;  //下拉刷新组件
    private ListView listView;
    private SimpleAdapter adapter;
    //设置一个varible来控制数据加载次数，1表示刷新一次，0表示第一次刷新
    private int loadState=0;
    private String version;
    private View moreView; //加载底部布局
    private User user;
    private String userName;
    private Thread photoThread;
    /**
     * Replaced with a fresh Handler on each prepareData call; the worker thread started in that
     * call posts its results here.
     */
    private Handler handler;
    private CustomDialog customDialog;
    /**
     * Category code taken from the "Number" extra and sent as the Category query parameter.
     */
    private String number;

    //设置一个int来控制滑到最后一条是否继续加载
    private int lastItem;
    /**
     * Number of data rows when the list was last bound; onScrollStateChanged compares it with
     * lastItem to detect the footer.
     */
    private int count;
    //当前选中的轮播指示点位置
    private int pointPosition = 0;

    //自动轮播的线程
    private Thread timeThread = null;
    //用来控制轮播的线程阻塞
    public boolean timeFlag = true;
    //设置一个成员变量，来控制线程状态
    private boolean isExit = false;
    Intent intent;
    Uri uri;

    /**
     * Shared by the Timer, the polling thread and the lifecycle methods, which use its monitor to
     * park and wake it.
     */
    public ImageTimerTask timeTask = null;

    /**
     * Written on the timer thread just before the new position is posted to autoGalleryHandler.
     */
    int galleryPosition = 0; // image_wall_gallery list 当前位置

    /**
     * The gallery images; init creates one indicator dot per entry, so three dots.
     */
    private int[] rollImages={R.drawable.news_top_icon,R.drawable.pension_top_icon,R.drawable.family_member_icon};   //轮播图片数组

    public LabourListGallery images_ga; //轮播项目

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setContentView; it is shown near the end of onCreate.
        customDialog=new CustomDialog(LabourListDemo.this,"正在加载");
        //设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_labour_list);

        StatusBarUtils.setWindowStatusBarColor(this,R.color.top_back);

        SharedPreferences sp=getSharedPreferences("userinfo",MODE_PRIVATE);
        version=sp.getString("version","");        //获取版本

        // init needs the inflated layout, so it runs after setContentView and before the timer
        // starts reading images_ga.
        init();     //初始化方法
        //加载数据
        load();
        //定时线程
        timeTask = new ImageTimerTask();
        // First run after 2000 ms, then every 2000 ms on the Timer's single thread; a run parked
        // in wait() holds up later runs, and fixed-rate scheduling then runs the missed ones in
        // quick succession once it resumes.
        autoGallery.scheduleAtFixedRate(timeTask, 2000,2000);

        //定义一个线程
        timeThread = new Thread(){
            @Override
            public void run() {
                while (isExit == false) {
                    try {
                        //每个500ms进行一次
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Handshake with onPause/onResume: onPause sets timeCondition false so the
                    // timer task parks in wait(); onResume sets timeFlag false, and this thread
                    // then sets timeCondition back to true and wakes the task within about 500 ms.
                    // notifyAll must be called while holding timeTask' monitor, hence the
                    // synchronized block.
                    synchronized (timeTask) {
                        // 判断是否进入了resume
                        if (timeFlag == false) {
                            // 进行消息发送
                            timeTask.timeCondition = true;
                            // 唤醒计时器任务线程
                            timeTask.notifyAll();
                        }
                    }
                    // 重置标志
                    timeFlag = true;
                }
            }
        };
        timeThread.start();

        // Handler messages are handled only after onCreate returns, so this show() always comes
        // before the dismiss() in prepareData's handler.
        customDialog.show();

        //绑定刷新控件
        swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.refresh_srl);
        //设置刷新时下方进度条的颜色变化以及数量
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        //设置下拉刷新的监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // prepareData sets loadState straight back to 1, so a refresh skips the extras and
                // view setup in load and only rebinds the adapter when the new rows arrive.
                loadState=0; //刷新数据
                listData.clear();   //清空listData
                if (adapter != null) {
                    adapter.notifyDataSetChanged(); //通知数据发生改变
                }
                //重新加载数据
                prepareData();
            }
        });

        LinearLayout back=(LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listData.clear();   //清空listData
                // Goes through the overridden onBackPressed below, which also clears listData and
                // plays the exit animation.
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });
    }

    /**
     * 加载数据
     */
    private void load(){
        // State 0 does the one-time setup and starts the fetch; state 1 runs from the handler once
        // rows are in listData and binds them to the list.
        if (loadState==0)
        {
            user=(User)getApplication();
            //获取静态传值
            Intent intent=getIntent();
            // getExtras returns null when the intent has no extras, and the next lines then throw,
            // so callers must always supply both keys.
            Bundle bundle=intent.getExtras();
            // Needs extras "labourExhibitionName" and "Number"; number is later sent as the
            // Category parameter.
            String labourExhibitionName=bundle.getString("labourExhibitionName");
            number=bundle.getString("Number");

            //给头部赋值
            TextView labourListTop=(TextView) findViewById(R.id.labourListTop);
            labourListTop.setText(labourExhibitionName);

            listView=(ListView) findViewById(R.id.labourListView);
            listView.setDivider(null);
           moreView=getLayoutInflater().inflate(R.layout.load,null);    //加载底部布局
            //初始化列表数据
            listData=new ArrayList<HashMap<String, Object>>();
            prepareData();
        }
        else if (loadState==1)
        {
            //给每一项条目设置监听事件
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The footer added below takes the index just after the last row; for example,
                    // with 8 rows a tap at position 8 is ignored.
                    if (position >= listData.size()) {//底部加载视图不是数据行
                        return;
                    }
                    Log.i(TAG, "Position"+position);
                    Intent it=new Intent(LabourListDemo.this,LabourContent.class);
                    Bundle bundle=new Bundle();
                    //将所选条目的数据传递到LabourContent中
                    bundle.putString("Number",listData.get(position).get("Number").toString());
                    bundle.putString("labourName",listData.get(position).get("labourName").toString());
                    bundle.putString("IsAppointment",listData.get(position).get("IsAppointment").toString());
                    it.putExtras(bundle);
                    startActivity(it);
                }
            });
            // Saved so onScrollStateChanged can tell when the footer, at index count, comes into
            // view.
            count=listData.size();
            //新建一个adapter，列表数据通过Labourer这个JavaBean从后台获取
            adapter=new SimpleAdapter(LabourListDemo.this,
                    listData,R.layout.item_labour_demo,
                    new String[]{"labourName","labourGrade","labourAge","labourSkill","labourWorkLife","labourServedCount","labourExhibitionPic"},
                    new int[]{R.id.labourName,R.id.labourGrade,R.id.labourAge,R.id.labourSkill,R.id.labourWorkLife,R.id.labourServedCount,R.id.Labour_PIC});

            //更新数据
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(moreView);
            }
            listView.setAdapter(adapter);
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    boolean flag=false;
                    // Only a Bitmap for an ImageView is set here; returning false hands every
                    // other value to SimpleAdapter's default binding, which sets text on TextViews
                    // and treats an Integer such as R.drawable.src_default as an image resource.
                    if (view instanceof ImageView  &  data instanceof Bitmap){
                        ImageView iv = (ImageView) view;
                        iv.setImageBitmap((Bitmap) data);
                        flag=true;
                    }else
                        return flag;
                    return flag;
                }
            });
            swipeRefreshLayout.setRefreshing(false); //取消刷新
            listView.setOnScrollListener(this);
        }

    }

    /**
     * 准备数据
     */
    private void prepareData(){
        // Set before the worker starts so that the handler's call to load() takes the binding
        // branch.
        loadState=1;
        // Created here on the UI thread, so handleMessage runs there and may touch views and the
        // dialog. Messages: 0 carries the rows, 1 means empty or unreadable result, 2 means
        // the request failed.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    //更新
                    case 0:
                        // Case 0 replaces the whole list with the new rows, so a refresh never
                        // leaves old rows mixed in.
                        customDialog.dismiss();
                        listData.clear();
                        // This copy happens on the UI thread, so the adapter never sees listData
                        // change from the worker thread.
                        listData.addAll((List) msg.obj);
                        load();
                        break;
                    // 无数据
                    case 1:
                        customDialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getApplicationContext(), "暂无相关数据！", Toast.LENGTH_SHORT).show();
                        break;
                    // 获取数据失败
                    case 2:
                        customDialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getBaseContext(), "获取失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        photoThread=new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pre = getSharedPreferences("userinfo", MODE_PRIVATE);
                String name = pre.getString("login_name", "");  //获取登陆用户名
                // No stored login name is treated as "guest", so the request path always has a
                // user segment.
                if (name==null || name.equals("")) {
                    userName="guest";
                } else {
                    userName=name;
                }
                //获取路径
                String base_service_url=getResources().getString(R.string.base_service_url);
                // The user name is URL-encoded because it goes into the path; the category goes in
                // the map as a parameter instead.
                String path=base_service_url+"api/Services/LabourMarket/List/LabourMarket/"+ URLEncoder.encode(userName);
                System.out.println("劳务市场人员路径："+path);
                //设置参数，访问服务器
                Map<String,Object> map=new HashMap<String, Object>();

                map.put("Category",number);
                try {
                    //处理Http请求
                    Labourer[] labourerlist  = (Labourer[]) HTTPUntil.getArray(path, map, "GET", Labourer.class);
                    if (labourerlist.length==0) {
                        handler.sendEmptyMessage(1);
                    } else {
                        // Rows are collected in a list of their own on this worker thread; message 0
                        // hands them to the UI thread, which puts them into listData.
                        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < labourerlist.length; i++) {
                            HashMap<String, Object> datas = new HashMap<String, Object>();
                            datas.put("Number",labourerlist[i].getNumber());
                            datas.put("labourName",labourerlist[i].getName());
                            datas.put("labourGrade",labourerlist[i].getGender());
                            datas.put("labourWorkLife","工作年限："+labourerlist[i].getWorkLife());
                            datas.put("labourServedCount","服务次数："+labourerlist[i].getServedCount());
                            datas.put("IsAppointment",labourerlist[i].getIsAppointment());
                            // Rows whose description is null or empty get no labourSkill key, so
                            // that TextView is left without text.
                            if (labourerlist[i].getDescription()!=null && !labourerlist[i].getDescription().equals("")) {
                                    String description = labourerlist[i].getDescription();
                                    // A description over 16 characters shows its first 10 plus
                                    // "...", so a 20-character one shows 10; one of 16 or fewer is
                                    // shown whole.
                                    if (description.length() > 16) {
                                        datas.put("labourSkill", "简介/技能：" + description.substring(0, 10) + "...");
                                    } else {
                                        datas.put("labourSkill", "简介/技能：" + labourerlist[i].getDescription());
                                    }
                            }
                            datas.put("labourAge","年龄："+labourerlist[i].getAge());
                            datas.put("labourPrice",labourerlist[i].getPrice());
                            // Each picture is downloaded on this worker thread, one row at a time,
                            // before any row is posted, so rows appear only after all images are
                            // fetched.
                            if (labourerlist[i].getPictureUrl()!=null && !labourerlist[i].getPictureUrl().equals("")){
                                datas.put("labourExhibitionPic", Respository.setImageSource(
                                        HTTPUntil.getHttpBitmap(base_service_url+labourerlist[i].getPictureUrl())));
                            }else{
                                datas.put("labourExhibitionPic", R.drawable.src_default);
                            }
                            rows.add(datas);
                        }

                        //将获得的列表数据传递给调用线程，用于加载数据
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = rows;
                        handler.sendMessage(msg);
                    }
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });
        photoThread.start();
    }

    /**
     * 没有数据时的调用函数
     */
    private void loadMoreData(){
        // Nothing further is requested here; the footer is removed and count reset, so lastItem
        // can no longer equal count until a refresh adds the footer back.
        Toast.makeText(this,"暂无更多数据！",Toast.LENGTH_SHORT).show();
        listView.removeFooterView(moreView);
        count=listData.size();
        customDialog.dismiss();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    // Index of the last visible item; for example, first visible 4 with 7 visible gives 10,
	    // which is the footer's index when there are 10 rows.
	    lastItem = firstVisibleItem + visibleItemCount - 1;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i(TAG,"scrollState="+scrollState);
        // With count data rows (indexes 0..count-1) the footer sits at index count, so this fires
        // when the footer is visible and scrolling has stopped.
        if (lastItem == count && scrollState==SCROLL_STATE_IDLE) {
            // Shown and then hidden again within this call, since loadMoreData returns at once.
            moreView.setVisibility(View.VISIBLE);
            customDialog.show();
            loadMoreData();
            adapter.notifyDataSetChanged();
            moreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the rows before the activity closes; this also runs when the back bar is tapped.
        listData.clear();   //清空listData
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }

    //自动轮播开始
    final Handler autoGalleryHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The position is the current selection plus one, worked out on the timer
                    // thread; how positions past the last image are shown depends on
                    // LabourListGallery.
                    images_ga.setSelection(msg.getData().getInt("pos"));
                    break;
            }
        }
    };

    /**
     * One Timer thread runs timeTask; onDestroy cancels it.
     */
    Timer autoGallery = new Timer();

    /**
     * 定时timeTask，到时切换轮播图片
     *
     */
    public class ImageTimerTask extends TimerTask{

        /**
         * volatile so that the false written by onPause on the UI thread is seen by the timer
         * thread's check.
         */
        public volatile boolean timeCondition=true;
        @Override
        public void run() {
            // 定义一个时间条件,然后进行确定比较
            synchronized(this) {
                // While paused, the task sleeps 100 ms and then waits on its own monitor; the loop
                // checks the flag again after each wake-up, so a spurious wake-up cannot resume it
                // early.
                while(timeCondition==false) {
                    try {
                        // 睡眠100毫秒
                        Thread.sleep(100);
                        // 释放该锁
                        wait();
                    } catch (InterruptedException e) {
                        // 清除中断状态
                        Thread.interrupted();
                    }
                }
            }
            try{
                // For example, selected item 1 gives 2, which is then posted as "pos".
                galleryPosition=images_ga.getSelectedItemPosition()+1;
                System.out.println(""+galleryPosition);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("pos", galleryPosition);
                msg.setData(data);
                msg.what = 1;
                // The message goes to autoGalleryHandler so setSelection runs on the UI thread.
                autoGalleryHandler.sendMessage(msg);
           }catch(Exception e){
            e.printStackTrace();

          }
        }
    }

    /**
     * 初始化
     */
    private void init(){

        images_ga=(LabourListGallery) findViewById(R.id.image_wall_gallery);
        images_ga.setImageActivity(this);
        LabourListImageAdapter imageAdapter = new LabourListImageAdapter(this,
                rollImages);
        images_ga.setAdapter(imageAdapter);

        LinearLayout pointLinear=(LinearLayout)findViewById(R.id.gallery_point_linear);
        for(int i=0; i<rollImages.length;i++){
            ImageView pointView=new ImageView(this);
            // Each dot is 30 by 30 pixels with a 10-pixel right margin, in the order of
            // rollImages.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(30, 30);
            params.rightMargin=10;
            pointView.setLayoutParams(params);

            // The first dot starts highlighted to match pointPosition's initial value of 0.
            if(i==0){
                pointView.setBackgroundResource(R.drawable.feature_point_cur);
            } else{
                pointView.setBackgroundResource(R.drawable.feature_point);
            }
            pointLinear.addView(pointView);
        }
    }

    /**
     * Moves the highlight from dot pointPosition to dot cur; for example, from 0 to 2 clears dot
     * 0, highlights dot 2 and stores 2.
     */
    public void changePointView(int cur){
        LinearLayout pointLinear=(LinearLayout)findViewById(R.id.gallery_point_linear);
        View preView=pointLinear.getChildAt(pointPosition);
        // getChildAt returns null for an index with no child, which is what the check below relies
        // on.
        View curView=pointLinear.getChildAt(cur);

        // Only moves the highlight when both indexes have a dot, so an out-of-range cur leaves
        // pointPosition unchanged.
        if (preView!=null && curView!=null) {
            ImageView pointView=(ImageView)preView;
            ImageView curPointView=(ImageView)curView;
            pointView.setBackgroundResource(R.drawable.feature_point);
            curPointView.setBackgroundResource(R.drawable.feature_point_cur);
            pointPosition=cur;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Not applied directly: the polling thread sees this within about 500 ms and wakes the
        // parked timer task.
        timeFlag = false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The timer task only checks this at the start of its next run, so a run already past the
        // wait loop still moves the gallery once.
        timeTask.timeCondition = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 结束定时线程和轮播定时器；唤醒暂停中的定时任务，使其线程随定时器退出
        isExit = true;
        // cancel stops future runs but lets a run in progress finish, which is why a parked run is
        // woken below.
        autoGallery.cancel();
        synchronized (timeTask) {
            timeTask.timeCondition = true;
            timeTask.notifyAll();
        }
    }
}
