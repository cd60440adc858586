/*
 * Personal-centre screen that shows either a logged-out panel or the member's name, gender, age
 * and points, and sends each menu row to another activity. Login state comes from the shared User
 * application object: a null or empty username counts as logged out, and most rows then open
 * LoginActivity instead. onStart reads the saved login name and token from the "userinfo"
 * preferences. If a name is present, it fetches member details on a worker thread, copies them
 * into User, and posts message 0. The handler then calls onCreate(null) again, and the started
 * flag makes that second pass skip window setup and only rebind views and listeners.
 */
package com.valbeno.android.valbeno;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.net.URLEncoder;

/**
 * This activity is for person data.
 */

public class PersonActivity extends AppCompatActivity{
    private User user;
    private Handler mHandler;
    private Thread mThread;
    /**
     * Stays 0 until the first onStart sets it to 1; onCreate uses it to tell its first run from
     * later re-runs triggered by the handler.
     */
    private int started = 0;
    private String username;
    private LinearLayout unLogin;
    private LinearLayout login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// requestWindowFeature must run before any content is set, so repeating this block after
    	// setContentView would throw; later passes therefore only refresh views.
    	if(started == 0){
    		super.onCreate(savedInstanceState);
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		setContentView(R.layout.activity_person);
		    StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

    	}
    	//全局变量
        user=((User)this.getApplication());
        System.out.println(user.getUsername());
        System.out.println(user.getAccessToken());
        //登录
        unLogin=(LinearLayout) findViewById(R.id.user_unLogin);
        login=(LinearLayout) findViewById(R.id.user_login);
        // Runs on every pass, so a re-run after the detail fetch redraws the profile with the new
        // values.
        show(unLogin, login);
        unLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PersonActivity.this,LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.set_right_in,R.anim.set_left_out);
            }
        });
        LinearLayout source=(LinearLayout) findViewById(R.id.person_usersource);
        source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Same logged-out test as in show: a null or empty username sends the user to log
            	// in instead of the points screen.
            	if(user.getUsername()==null||user.getUsername().equals("")){
            		Intent intent=new Intent(PersonActivity.this,LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.set_right_in,R.anim.set_left_out);
            	}else{
	                Intent intent=new Intent(PersonActivity.this,IntegralActivity.class);
	                startActivity(intent);
	                overridePendingTransition(R.anim.set_right_in,R.anim.set_left_out);
            	}
            }
        });
        //用户预约
        LinearLayout appointment=(LinearLayout) findViewById(R.id.person_userappointment);
        appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Unlike the other rows, this logged-out branch sets no transition, so the default
            	// activity animation plays.
            	if(user.getUsername()==null||user.getUsername().equals("")){
            		Intent intent=new Intent(PersonActivity.this,LoginActivity.class);
                	startActivity(intent);
            	}else{
                	Intent intent=new Intent(PersonActivity.this,AppointmentActivity.class);
                	startActivity(intent);
                	overridePendingTransition(R.anim.set_right_in,R.anim.set_left_out);
                }
            }
        });
        //我的订单
        LinearLayout myorder=(LinearLayout) findViewById(R.id.person_userorder);
        myorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if(user.getUsername()==null||user.getUsername().equals("")){
            		Intent intent=new Intent(PersonActivity.this,LoginActivity.class);
            		startActivity(intent);
                    overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            	}else{
            		Intent intent=new Intent(PersonActivity.this,ShopConversionActivity.class);
                	startActivity(intent);
                	overridePendingTransition(R.anim.set_right_in,R.anim.set_left_out);
            	}
            }
        });
        //亲情账户
        LinearLayout family=(LinearLayout) findViewById(R.id.person_family);
        family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if(user.getUsername()==null||user.getUsername().equals("")){
            		Intent intent=new Intent(PersonActivity.this,LoginActivity.class);
            		startActivity(intent);
                    overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            	}else{
	                Intent intent=new Intent(PersonActivity.this,UserFamilyActivity.class);
	                startActivity(intent);
	                overridePendingTransition(R.anim.set_right_in,R.anim.set_left_out);
            	}
            }
        });
        //个人信息
        LinearLayout userInfo=(LinearLayout) findViewById(R.id.setting_userinfo);
        // User info and settings open without a login check.
        userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent intent=new Intent(PersonActivity.this,UserInfoActivity.class);
            	startActivity(intent);
            	overridePendingTransition(R.anim.set_right_in,R.anim.set_left_out);
            }
        });
        //设置
        LinearLayout set=(LinearLayout) findViewById(R.id.setting);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent intent=new Intent(PersonActivity.this,ControlActivity.class);
            	startActivity(intent);
            	overridePendingTransition(R.anim.set_right_in,R.anim.set_left_out);
            }
        });
    }
    //显示登录或者未登录界面
    public void show(LinearLayout unLogin,LinearLayout login){
        // A null username is checked before equals, so a fresh User with no name is treated as
        // logged out without throwing.
        if(user.getUsername()==null||user.getUsername().equals("")){
            unLogin.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);

            TextView user_source=(TextView) findViewById(R.id.user_source);
            // Logged-out users always see 0 points.
            user_source.setText("0");
        }else{
            TextView name = (TextView) findViewById(R.id.person_username);
            name.setText(user.getUsername());
            TextView person_usersex = (TextView) findViewById(R.id.person_usersex);
            // A null or empty gender name shows a fixed placeholder text instead of an empty
            // field.
            if(user.getGenderName()==null||user.getGenderName().equals("")){
                person_usersex.setText("保密");
            } else {
                person_usersex.setText(user.getGenderName());
            }
            TextView user_age = (TextView) findViewById(R.id.user_age);
            user_age.setText("年龄" + user.getAge());
            TextView user_source = (TextView) findViewById(R.id.user_source);
            // Appending an empty string passes a CharSequence, so a numeric value is never taken
            // as a string resource id by setText(int).
            user_source.setText(user.getUserPoints() + "");

            unLogin.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onBackPressed() {//左点，右滑
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Set before the fetch starts, so the onCreate(null) triggered by message 0 skips window
        // and layout setup.
        started = 1;
        
        SharedPreferences pre=getSharedPreferences("userinfo",MODE_PRIVATE);// 获取本地存储的登录信息
        username=pre.getString("login_name", "");
        pre.getString("login_password", "");
        // Declared final because the worker thread below captures it and stores it into User after
        // the fetch.
        final String accessToken=pre.getString("AccessToken", "");

        // Nothing is fetched without a saved login name; the screen keeps whatever User already
        // holds.
        if(!username.equals("")){
            // A new Handler is built on each onStart on the main thread, so message 0 is handled
            // where views may be changed.
            mHandler =new  Handler(){//主UI线程;子线程负责更新数据，UI线程负责更新页面
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch(msg.what){
                        case 0:
                            // Re-enters onCreate with started = 1, which rebinds the views and
                            // listeners and reruns show with the fetched details.
                            onCreate(null);
                            break;
                    }
            }};
             mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        System.out.println("test"+username);
                        // The username is URL-encoded because it becomes a path segment.
                        String path=getResources().getString(R.string.base_service_url)+"api/Service/Member/Details/"+URLEncoder.encode(username);//查询会员详情
                        System.out.println("test"+path);
                        // This logging line sends the same request; the details actually used come
                        // from the second call below.
                        System.out.println("test"+HTTPUntil.getObject(path, null, "GET",User.class));
                        
                        User details=(User) HTTPUntil.getObject(path, null, "GET",User.class);
                        // The fetched member data is merged into the shared User through setUser.
                        user.setUser(user, details);
                        // The token comes from preferences, not from the detail response.
                        user.setAccessToken(accessToken);
                        mHandler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        // On failure nothing is posted, so the screen keeps showing the state from
                        // the first pass.
                        e.printStackTrace();
                    }
                }
            });
            mThread.start();
        }
    }
}
