/*
 * Hosts the app's two tabs, a home page and a personal center, and drives them from a custom
 * bottom bar whose buttons swap both the tab and the icon highlight. On creation it reads the
 * device id and starts a background version check. On each start a 10 ms timer runs out, loads the
 * stored user's details into the shared User application object, and starts a location fix. Each
 * successful fix is uploaded with the user name, address, coordinates, device id and a status, and
 * the client that produced it is destroyed. The call button sets status 20 before asking for a
 * fix, so the next fix callback opens the dialer and resets the status to 0. Network work runs on
 * threads that report back to handlers by message code.
 */
package com.valbeno.android.valbeno;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.valbeno.android.valbeno.Tools.DeviceUuidFactory;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TabXMLActivity extends TabActivity {
    private TabHost tabHost;
    /**
     * Each constant is both the tab's tag and its indicator text; the bottom-bar listeners switch
     * tabs by these tags.
     */
    private static final String TAB_HOME="首页";
    private static final String TAB_MSG="个人中心";

    /**
     * The Application object cast to User, shared app-wide; login() fills it from the server on a
     * worker thread.
     */
    private User user;
    /**
     * handler and thread run the version check, mHandler and mThread run the login fetch, and
     * xyHandler and xyThread run the upload of a fix.
     */
    private  Handler handler;
    private Thread thread;
    private Handler mHandler;
    private Thread mThread;

    /**
     * Last successful fix, written by the location listener and read by the upload thread when it
     * builds its request.
     */
    private double currentLon;
    private double currentLat;

    private Handler xyHandler;
    private Thread xyThread;
    /**
     * Set by login() from the stored preferences and sent as UserName; it stays null until the
     * timer has fired once.
     */
    private String loginName;
    /**
     * 20 while a call press waits for its fix, otherwise 0; the listener copies it into the
     * upload's Status and resets it after each callback.
     */
    private int localStatus = 0;
    /**
     * Device id from DeviceUuidFactory, sent as Code with every upload.
     */
    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tab_xml);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);
        // The cast works only if the manifest's application class is User; every activity gets the
        // same instance.
        user=(User)this.getApplication();
       DeviceUuidFactory df = new DeviceUuidFactory(getBaseContext());
        uuid = df.getDeviceUuid();
        showVersion();//调用versonCOde 检测更新
        tabHost=getTabHost();//获取TabHost对象
        //创建首页面
        TabHost.TabSpec homeTab=tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME);
        //将创建的首页签纳入到TabHost的管理作用
        homeTab.setContent(new Intent(this,MainActivity.class));
        tabHost.addTab(homeTab);
        //创建个人中心页面
        TabHost.TabSpec personTab=tabHost.newTabSpec(TAB_MSG).setIndicator(TAB_MSG);
        //将创建的个人中心页签纳入到TabHost的管理作用
        personTab.setContent(new Intent(this,PersonActivity.class));
        tabHost.addTab(personTab);
        tabHost.setCurrentTab(0);//设置初始显示的页签为"首页"
        final LinearLayout bottom_home=(LinearLayout)findViewById(R.id.bottom_home);
        final ImageView homeIcon=(ImageView)findViewById(R.id.homeIcon);
        final LinearLayout bottom_call=(LinearLayout)findViewById(R.id.bottom_call);
        bottom_call.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                System.out.println("___first1___________________"+loginName);
                // 20 marks the next fix as a call request: the listener sends it as Status and
                // then opens the dialer.
                localStatus = 20;
                getCurrentLocationLatLng();
            }
        });

        final LinearLayout bottom_person = (LinearLayout)findViewById(R.id.bottom_person);
        final ImageView personIcon = (ImageView)findViewById(R.id.personIcon);

        bottom_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeIcon.setImageResource(R.drawable.home_select);
                personIcon.setImageResource(R.drawable.person_unselect);
                tabHost.setCurrentTabByTag(TAB_HOME);
            }
        });
        bottom_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeIcon.setImageResource(R.drawable.home_unselect);
                personIcon.setImageResource(R.drawable.person_select);
                tabHost.setCurrentTabByTag(TAB_MSG);
            }
        });

        Intent intent=this.getIntent();
        Bundle bundle=intent.getExtras();
        // Picks the start tab from the extras. With no extras it opens home; person equal to 1 or
        // a true Login flag opens the personal center; anything else opens home. For extras
        // {person: 1}, the second branch is taken. Missing keys read as 0 and false. callOnClick
        // runs the same listener as a tap, so the icons and the tab stay in step.
        if(bundle==null){
            bottom_home.callOnClick();
        }else if(bundle!=null&&bundle.getInt("person")==1){
            bottom_person.callOnClick();
        }else if(bundle!=null&&bundle.getBoolean("Login")){
            bottom_person.callOnClick();
        }else{
            bottom_home.callOnClick();
        }
    }

    private void showVersion() {
        PackageManager packageManager = this.getPackageManager();
// 获取当前应用的版本信息
        String packageName = this.getPackageName();
        // Flags 0 asks for the basic package info, which is enough for the version code and name.
        int flags = 0;
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // packInfo stays null only if the lookup threw, and then no check runs.
        if (packInfo != null){
            int versionCode = packInfo.versionCode;
            String version = packInfo.versionName;
             // This only starts the background version check. Any toast comes
             // later through the handler.
             checkVersion(this, versionCode, version);
        }
    }

    private void checkVersion(final Context mContext, int versionCode, final String version) {
        System.out.println("Version++" + version);
        // Created on the main thread from onCreate, so handleMessage can show the toast there.
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 1 means a newer version or an unreadable response; 2 means up to date and
                    // only logs.
                    case 1:
                        Toast.makeText(TabXMLActivity.this, "发现新版本，请下载更新！", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        System.out.println("当前版本已是最新！");
                        break;
                }
            }

        };
        thread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The current version name goes into the path, and the server answers with
                    // NewVersion.
                    String path=getResources().getString(R.string.base_service_url)+"api/System/Version/GetNewest/"+version+"/Android";
                    JSONObject jsonObject = (JSONObject) HTTPUntil.getObject(path, null, "GET", null);
                    // The name is saved under both version and Version, but only after the request
                    // returns; if the request throws, nothing is saved.
                    SharedPreferences pre = getSharedPreferences("userinfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pre.edit();
                    editor.putString("version", version);
                    editor.putString("Version", version);
                    System.out.println("Version++" + version);
                    editor.commit();
                    // This is plain string equality, so any difference, even an older server
                    // value, counts as new. For example, local 1.2 against server 1.3 sends 1 and
                    // shows the toast, while 1.2 against 1.2 sends 2.
                    if (jsonObject.getString("NewVersion").equals(version)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(1);
                    }

                } catch(ClassCastException cce) {
                    cce.printStackTrace();
                    handler.sendEmptyMessage(1);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Replaced on every getCurrentLocationLatLng call; the lifecycle callbacks act on whichever
     * client it holds.
     */
    public AMapLocationClient mLocationClient;
    public AMapLocationClientOption mLocationOption = null;


    /**
     * Called from the timer's onFinish on each start. It reads login_name and AccessToken from the
     * userinfo preferences; with an empty name it only sets loginName and fetches nothing.
     */
    private void login(){
        countDownTimer.cancel();
        SharedPreferences pre=getSharedPreferences("userinfo", MODE_PRIVATE);
        final String username=pre.getString("login_name","");
        loginName = pre.getString("login_name","");
        final String accessToken = pre.getString("AccessToken","");
        if(!username.equals("")){
            // This handler only logs completion; the details land in user directly from the worker
            // thread.
            mHandler=new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            System.out.println("Thread 执行完毕777");
                            break;
                    }
                }

            };
            mThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String path=getResources().getString(R.string.base_service_url)+"api/Service/Member/Details/"+ URLEncoder.encode(username);
                        User details = (User) HTTPUntil.getObject(path, null, "GET", User.class);
                        // Copies the fetched details into the shared User, then sets the access
                        // token read from preferences.
                        user.setUser(user,details);
                        System.out.println(user.getUsername()+"---------------");
                        user.setAccessToken(accessToken);
                        mHandler.sendEmptyMessage(0);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mThread.start();
        }
    }

    /**
     * A 10 ms timer with a 1 ms interval. onStart restarts it each time, so onFinish runs the
     * login and location steps shortly after every start.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10, 1) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

       @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onFinish() {
            login();
            // requestPermissions returns before the user answers, so both branches start the
            // location request at once.
            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)) {
                requestPermission(2, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
                getCurrentLocationLatLng();
            } else {
                getCurrentLocationLatLng();
            }
        }
    };

    /**
     * Runs once per fix. On error code 0 it stores the coordinates and uploads them on a worker
     * thread. Every path then destroys the client that gave the fix and handles a pending call.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener(){
        @Override
        public void onLocationChanged(final AMapLocation amapLocation) {
            System.out.println("second+++++++++++++++++++++++");
            // 本次定位的客户端；之后按下呼叫键会换成新的客户端，这里只销毁本次的
            final AMapLocationClient client = mLocationClient;
            // A null result skips straight to the call check below.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息

                    amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见官方定位类型表
                    currentLon = amapLocation.getLongitude();//获取经度
                    currentLat = amapLocation.getLatitude();//获取纬度
                    amapLocation.getLocationType();
                    amapLocation.getLatitude();//获取纬度
                    amapLocation.getLongitude();//获取经度
                    amapLocation.getAccuracy();//获取精度信息

                    Log.i("currentLocation","currentLat : "+currentLat+" currentLon : "+currentLon);

                    System.out.println("dizhi:______________________________________" + amapLocation.getAddress());
                   amapLocation.getAccuracy();

                    // A new handler is created for each fix; each one closes over that fix's
                    // client and destroys it for every result code.
                    xyHandler=new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 0:
                                    client.onDestroy();
                                    break;
                                case 1:
                                    client.onDestroy();
                                    System.out.println("服务器响应异常");
                                    break;
                                case 2:
                                    client.onDestroy();
                                    System.out.println("上传定位信息异常！");
                                    break;
                            }
                        }
                    };
                    // Final copies so the upload thread can read the fix and the status it must send.
                    final AMapLocation amap = amapLocation;
                    final int status = localStatus;
                    xyThread=new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                String configAction = "api/Services/AppLocational/Submit";
                                String path=getResources().getString(R.string.base_service_url)+configAction;
                                Map<String, Object> map = new HashMap<>();
                                // An empty string is sent when no user is logged in, so anonymous
                                // fixes still upload.
                                if(loginName!=null&&!loginName.equals("")){
                                    map.put("UserName", loginName);
                                }else{
                                    map.put("UserName", "");
                                }

                                map.put("Address", amap.getAddress());
                                map.put("LBSInfo", "11");
                                // X and Y read the fields when the thread runs, while Address
                                // comes from the captured fix.
                                map.put("X", currentLon);
                                map.put("Y", currentLat);
                                // Status is 20 for a fix triggered by the call button and 0
                                // otherwise.
                                map.put("Status",status);
                                map.put("Code",uuid);
                                JSONObject result = (JSONObject) HTTPUntil.getLocationObject(path, map, "POST", null);
                                System.out.println("-----"+uuid);
                                System.out.println("result:"+result);
                                // Server Status 0 sends what 0, any other value sends 2, and any
                                // exception, including a null result, sends 1. All three destroy
                                // the client that gave this fix.
                                if( result.getInt("Status")==0){
                                    xyHandler.sendEmptyMessage(0);
                                }else{
                                    xyHandler.sendEmptyMessage(2);
                                    }

                            }catch (Exception e) {
                                e.printStackTrace();
                                xyHandler.sendEmptyMessage(1);
                            }
                        }
                    });
                    xyThread.start();

                    // Destroyed right after the upload starts, without waiting for the server's
                    // answer.
                    client.onDestroy();

                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    // A failed fix is not uploaded; only its client is released.
                    client.onDestroy();
                }
            }
            // Runs after every callback, successful or not, so a call press opens the dialer even
            // when the fix failed. ACTION_DIAL only fills in the number, and the user still places
            // the call. For example, pressing call sets 20; the first callback uploads Status 20,
            // opens the dialer and resets to 0, so the next fix from onStart sends 0.
            if(localStatus==20){
                Intent localIntent = new Intent();
                localIntent.setAction(Intent.ACTION_DIAL);
                localIntent.setData(Uri.parse("tel:" + "0375-12349"));
                startActivity(localIntent);
                System.out.println("55555");
            }
            localStatus = 0;


        }
    };

    /**
     * Each call destroys the previous client and builds a new one in mLocationClient, so onStart,
     * onPause and onDestroy act on the only live one.
     */
    private void getCurrentLocationLatLng(){
        System.out.println("___first___________________"+loginName);
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(mLocationListener);

        // A fresh option object is made for each client; the address is needed for the upload's
        // Address field.
        mLocationOption = new AMapLocationClientOption();

        //设置返回地址信息
            mLocationOption.setNeedAddress(true);

        //设置定位模式为高精度模式

            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if no location was ever requested.
        if(mLocationClient!=null){
            mLocationClient.onDestroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarting the timer on every start repeats the login and requests a new fix, which
        // replaces any earlier client.
        countDownTimer.start();
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mLocationClient != null) {
            // Stops updates while the activity is paused.
            mLocationClient.stopLocation();
        }
    }


    /**
     * 检查是否已授予全部权限
     */

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPermission(String... permissions) {
        // Returns false at the first permission that is not granted; with no arguments it returns
        // true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限
     */

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermission(int requestCode, String... permissions) {
        // Below API 23, permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }


}
