/*
 * Runs the points shop screen: a product grid filled from a server list, an exchange history list,
 * and a picture carousel that advances on its own. onCreate builds the carousel and its indicator
 * dots, then calls load() with state 0, which sets things up and starts a short CountDownTimer
 * whose finish calls prepareData. A worker thread there fetches the products and posts what 0, and
 * load() runs again with state 1 to bind the grid and the history. The carousel is driven by a
 * java.util.Timer that runs ImageTimerTask every 2 s, and the task posts the next position to
 * autoGalleryHandler so setSelection happens on the main thread. onPause parks that task through
 * its timeCondition flag, a polling thread wakes it again after onResume clears timeFlag, and
 * onDestroy ends both.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.valbeno.android.valbeno.data.Product;
import com.valbeno.android.valbeno.data.User;
import com.valbeno.android.valbeno.rolladapter.ShopImageAdapter;
import com.valbeno.android.valbeno.rollgallery.ShopGallery;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class  ShopActivity extends Activity {
    private User user;
    private String version;
    private CustomDialog customDialog;
    /**
     * prepareData sets this to 1 before the fetch starts, so the second load() call takes the
     * binding branch; load() does nothing for any other value.
     */
    private int state = 0;//0:第一次加载,1:加载完成
    /**
     * Created in prepareData on the main thread; the worker posts 0 on success, 1 for any failed
     * request and 2 for a ClassCastException while reading the result.
     */
    private Handler handler;
    private Thread photoThread;
    /**
     * Lasts 10 ms with 1 ms ticks and does work only in onFinish. It is started from load() during
     * onCreate, and its finish arrives through the main thread's queue, so prepareData runs only
     * after onCreate has returned and the loading dialog is showing.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10,1) {
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {//计时结束时调用
            prepareData();
        }
    };
    Intent intent;
    Uri uri;
    /**
     * One map per product, keyed Number, shop_name, shop_source (the price), shop_sum (the
     * quantity) and shop_pic; it backs the grid adapter and supplies the extras passed on item
     * click.
     */
    private ArrayList<HashMap<String,Object>> listData;
    //翻页浏览图片
    public ShopGallery images_ga;
    private int pointPosition=0;
    private Thread timeThread = null;
    /**
     * Cleared by onResume; the polling thread sees false, wakes the carousel task, then sets it
     * back to true, so each resume gives one wake-up within about 500 ms.
     */
    public boolean timeFlag = true;
    /**
     * Set in onDestroy to end the polling thread's loop.
     */
    private boolean isExit = false;
    public ImageTimerTask timeTask = null;
    int galleryPosition = 0;
    /**
     * Four carousel pictures; the length also sets how many indicator dots init builds, so the
     * images and the dots change together.
     */
    private int rollImages[] = {R.drawable.news_top_icon,
                                R.drawable.pension_top_icon,
                                R.drawable.family_member_icon,
                                R.drawable.pension_top_icon};
    /**
     * Created on the main thread along with the activity, so setSelection for timer messages runs
     * on the UI thread; only what 1 is handled, with the target position read from the "pos"
     * extra.
     */
    final Handler autoGalleryHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    images_ga.setSelection(msg.getData().getInt("pos"));
                    break;
            }
        }
    };

    /**
     * Runs ImageTimerTask on its own background thread; it is cancelled in onDestroy.
     */
    Timer autoGallery = new Timer();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shop);
        // 改变状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);
        customDialog = new CustomDialog(this,"正在加载");

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing flag defaults to false, which shows the product grid; true simulates a tap on
        // the conversion entry and opens ShopConversionActivity at once.
        Boolean exchangeFlag = bundle.getBoolean("exchangeFlg",false);

        //获取程序版本信息
        SharedPreferences spf = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Empty string when no version was stored; it is sent unchanged as the Version field of
        // the product request.
        version=spf.getString("Version","");
        // Must follow setContentView because init looks up the gallery and the dot container by
        // id.
        init();
        //加载商品
        load();
        timeTask = new ImageTimerTask();
        // First advance after 2 s, then every 2 s. Because the schedule is fixed-rate, runs held
        // up while the task waits are caught up in quick succession once it resumes.
        autoGallery.scheduleAtFixedRate(timeTask, 2000, 2000);

        timeThread = new Thread()
        {
            public void run() {
                while (!isExit) {
                    try {
                        sleep(500);// 线程暂停0.5秒，单位毫秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The lock on timeTask is required here because notifyAll may only be called
                    // by the thread holding that monitor.
                    synchronized (timeTask) {
                        if (!timeFlag)
                        {
                            timeTask.timeCondition = true;
                            timeTask.notifyAll();
                        }
                    }
                    // Reset outside the lock whatever its previous value, so a single onResume
                    // causes at most one wake-up.
                    timeFlag = true;
                }
            }
        };
        timeThread.start();

        final LinearLayout line_source = (LinearLayout) findViewById(R.id.line_source);
        final TextView source = (TextView) findViewById(R.id.shop_usersource);
        final TextView shop_source = (TextView) findViewById(R.id.source);
        final LinearLayout line_shop = (LinearLayout) findViewById(R.id.line_shop);
        LinearLayout shop_coupon = (LinearLayout) findViewById(R.id.shop_coupon);
        shop_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this,ShopCouponActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
            }
        });
        LinearLayout shop_conversion = (LinearLayout) findViewById(R.id.shop_conversion);
        shop_conversion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this,ShopConversionActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
            }
        });
        final TextView change = (TextView) findViewById(R.id.exchange);
        final LinearLayout line_history = (LinearLayout) findViewById(R.id.line_history);
        if(exchangeFlag){
            // callOnClick runs the listener synchronously, so the conversion screen is started
            // before the rest of onCreate wires up this one.
            shop_conversion.callOnClick();
        }else{
            showSource(line_shop,line_history,shop_source,source,change);
        }

        // user was assigned by the load() call above, so it is set here; a points value of 120
        // shows as "120".
        source.setText(""+user.getUserPoints());
        // shop_all and line_source both return to the product grid view.
        LinearLayout shop_all = (LinearLayout) findViewById(R.id.shop_all);
        shop_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSource(line_shop,line_history,shop_source,source,change);
            }
        });
        line_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSource(line_shop,line_history,shop_source,source,change);
            }
        });
        LinearLayout line_exchange = (LinearLayout) findViewById(R.id.line_exchange);
        line_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExchange(line_shop,line_history,shop_source,source,change);
            }
        });
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed repeats the clear, the finish and the same transition pair after
                // these two calls.
                listData.clear();
                finish();
                onBackPressed();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });
    }

    /**
     * Called twice for each screen: state 0 prepares the fields and starts the countdown that
     * leads to prepareData, and state 1, reached from the handler's success message, builds the
     * grid and history adapters.
     */
    private void load() {
        if(state == 0){//初始化变量

            user = (User)getApplication();
            listData = new ArrayList<>();
            countDownTimer.start();
            customDialog.show();

        }else if(state == 1){//设置数据

            countDownTimer.cancel();
            // Columns map key to view: shop_name, shop_sum (quantity) and shop_source (price) to
            // text views, and shop_pic to the item's ImageView.
            SimpleAdapter adapter = new SimpleAdapter(
                    this,listData
                    ,R.layout.activity_shop_item,
                    new String[]{"shop_name","shop_sum","shop_source","shop_pic"},
                    new int[]{R.id.shop_name,R.id.shop_sum,R.id.shop_source,R.id.shop_pic});
            GridView gv = (GridView) findViewById(R.id.gv_shop);
            gv.setAdapter(adapter);
            // Handles only a Bitmap going into an ImageView. Returning false leaves every other
            // pair to SimpleAdapter's own binding, such as the src_default resource id in shop_pic
            // or the text columns.
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

                @Override
                public boolean setViewValue(View view, Object data,
                                            String textRepresentation) {
                    if( (view instanceof ImageView) &  (data instanceof Bitmap) ){
                        ImageView iv = (ImageView) view;
                        iv.setImageBitmap((Bitmap) data);
                        return true;
                    }
                    return false;
                }
            });
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(ShopActivity.this,ShopIntroduceActivity.class);
                    Bundle bundle = new Bundle();
                    // Each extra is read with toString, so every listed key must hold a non-null
                    // value; Number and shop_source come straight from the Product getters.
                    bundle.putString("Number",listData.get(position).get("Number").toString());
                    bundle.putString("shop_name",listData.get(position).get("shop_name").toString());
                    bundle.putString("shop_sum",listData.get(position).get("shop_sum").toString());
                    bundle.putString("shop_source",listData.get(position).get("shop_source").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                }
            });
            //历史记录
            ListView historyList = (ListView) findViewById(R.id.exchange_history);
            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            // Builds 20 history rows for i from 1 to 20, each dated today in yyyy-MM-dd form; row
            // 5, for example, shows a name ending in 5 and 5 points.
            for (int i = 1; i <= 20;i++) {
                HashMap<String, String> item = new HashMap<String, String>();
                Date date = new Date();
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String today = format.format(date);
                item.put("exchange_time", today);
                item.put("exchange_name", "商品名称价格"+i);
                item.put("exchange_source", i+"");
                data.add(item);
            }
            historyList.setAdapter(new SimpleAdapter(this, data, R.layout.activity_exchange_item,
                    new String[]{"exchange_time","exchange_name","exchange_source"},
                    new int[]{R.id.exchange_time, R.id.exchange_name, R.id.exchange_source}));
        }
    }

    // 获取商品列表及图片
    private void prepareData() {
        // Set before the request so that the load() triggered by the success message takes the
        // state 1 branch.
        state = 1;
        // The path is appended to base_service_url with no separator added.
        final String path = getResources().getString(R.string.base_service_url) +
                "api/ShoppingMall/Product/List";
        System.out.println("商品列表路径："+path);

        // Request fields: the token from the application-wide User, a fixed client name, the
        // current date from Respository and the stored version.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("AccessToken", user.getAccessToken());
        map.put("Client", "Android");
        map.put("Date", (Respository.getDate()));
        map.put("Version",version);

        // Created here, on the main thread that runs onFinish, so the dialog and the toasts are
        // handled on the UI thread. Every branch dismisses the loading dialog; only 0 fills the
        // screen.
        handler = new Handler() {
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        //为数据对象赋值
                        state = 1;
                        load();
                        customDialog.dismiss();
                        break;
                    case 1:
                        customDialog.dismiss();
                        Toast.makeText(getBaseContext(), "服务器响应异常，请稍后重试！",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        customDialog.dismiss();
                        Toast.makeText(getBaseContext(), "暂无相关数据！",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // The fetch and the picture downloads run off the main thread; results go into listData,
        // and the outcome reaches the screen only through handler.
        photoThread = new Thread(new Runnable() {
            HashMap<String, Object> datas;
            Message msg;

            public void run() {
                try {
                    // A null result makes productList.length throw, which is reported through case
                    // 1 like any other failure.
                    Product[] productList = (Product[]) HTTPUntil.getArray(path, map, "GET",
                            Product.class);

                    // An empty array adds nothing and still sends 0, which leaves the grid empty.
                    for (int i = 0; i < productList.length; i++) {
                        datas = new HashMap<String, Object>();
                        datas.put("Number", productList[i].getNumber());
                        datas.put("shop_name", productList[i].getProductName());
                        datas.put("shop_source", productList[i].getPrice());
                        datas.put("shop_sum", productList[i].getQuantity());
                        //加载图片
                        datas.put("shop_pic", R.drawable.src_default);
                        if (productList[i].getPictureURL() != null && !productList[i].getPictureURL().equals("")) {
                            datas.put("shop_pic",
                                    Respository.setImageSource(HTTPUntil.getHttpBitmap(getResources().getString(R.string.base_service_url)
                                            + productList[i].getPictureURL())));
                        } else {
                            datas.put("shop_pic", R.drawable.src_default);
                        }
                        listData.add(datas);
                        System.out.println(listData+"Thread"+"before");

                    }

                    msg = new Message();
                    msg.what = 0;
                    // listData is attached, but the handler reads the field directly.
                    msg.obj = listData;
                    handler.sendMessage(msg);
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });

        photoThread.start();
    }

    /**
     * Product view: shows line_shop, hides line_history and bolds both points labels.
     */
    private void showSource(LinearLayout line_shop,LinearLayout line_history,
                            TextView shop_source,TextView source,TextView change){
        line_shop.setVisibility(View.VISIBLE);
        line_history.setVisibility(View.GONE);
        shop_source.getPaint().setFakeBoldText(true);
        source.getPaint().setFakeBoldText(true);
        change.getPaint().setAntiAlias(false);
    }

    /**
     * History view: the reverse of showSource, bolding only the exchange label.
     */
    private void showExchange(LinearLayout line_shop,LinearLayout line_history,
                              TextView shop_source,TextView source,TextView change){
        line_shop.setVisibility(View.GONE);
        line_history.setVisibility(View.VISIBLE);
        source.getPaint().setFakeBoldText(false);
        shop_source.getPaint().setFakeBoldText(false);
        change.getPaint().setFakeBoldText(true);
    }

    /**
     * 监听返回按键
     */
    @Override
    public void onBackPressed() {
        // listData is non-null here because load() created it during onCreate. The super method is
        // not called; finish() ends the screen and the slide-out transition is applied.
        listData.clear();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }

    /**
     * Fills the gallery with rollImages through ShopImageAdapter and hands it this activity, then
     * adds one indicator dot per image.
     */
    private void init() {
        images_ga = (ShopGallery) findViewById(R.id.shop_list_wall_gallery);
        images_ga.setImageActivity(this);
        // 创建一个ImageAdapter来生成动画
        ShopImageAdapter imageAdapter = new ShopImageAdapter(this, rollImages);

        images_ga.setAdapter(imageAdapter);

        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        // One dot per rollImages entry. Index 0 starts highlighted to match pointPosition = 0. Sizes are
        // in pixels: 30 by 30 with a 10 px right margin.
        for (int i = 0; i < rollImages.length; i++) {
            ImageView pointView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30,30);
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

    // 切换当前图片对应的指示点
    public void changePointView(int cur) {
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        // pointPosition holds the highlighted dot. It changes only when both children exist, so an index
        // outside 0 to rollImages.length - 1 leaves the old highlight in place.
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
        // Does not wake the task directly: the polling thread sees false within about 500 ms and
        // does it. This also happens on the first resume, when the task was never parked.
        timeFlag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes the next timer run block in its wait loop, so the carousel stops advancing while
        // the screen is not in front.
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
     * Each run first blocks while timeCondition is false, then posts the position after the
     * current gallery selection to autoGalleryHandler.
     */
    public class ImageTimerTask extends TimerTask
    {

        /**
         * Written from the main thread in onPause and onDestroy and from the polling thread;
         * volatile so the timer thread sees each change.
         */
        public volatile boolean timeCondition = true;

        public void run()
        {
            // timeCondition为false时在此等待，直到被notifyAll唤醒
            synchronized (this)
            {
                while (!timeCondition)
                {
                    try
                    {
                        Thread.sleep(100);
                        // wait releases the monitor, which lets the polling thread or onDestroy
                        // enter the synchronized block and call notifyAll; the while loop checks
                        // the flag again after every wake-up.
                        wait();
                    }
                    catch (InterruptedException ie)
                    {
                        // Clears the interrupt status and loops back to the check, so an interrupt
                        // by itself does not end the pause.
                        Thread.interrupted();
                    }
                }
            }

            try
            {
                // One past the current selection, so a selection of 2 gives 3; no wrap is applied
                // here.
                galleryPosition = images_ga.getSelectedItemPosition()+1;
                System.out.println(""+galleryPosition);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("pos", galleryPosition);
                msg.setData(bundle);
                msg.what = 1;
                autoGalleryHandler.sendMessage(msg);
            }
            catch (Exception e)
            {
                // The failure is printed and this run ends; because the exception is caught, the
                // timer keeps scheduling later runs.
                e.printStackTrace();
            }
        }
    }
}
