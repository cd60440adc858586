/*
 * Settings screen linking to password change, device adding and feedback screens; it also shows
 * and clears the cache size and handles logout. The account-only entries are hidden when the User
 * application object has no username. Logout goes through a confirmation dialog whose yes button
 * starts a worker thread for a GET request. A Handler created on the main thread then either
 * clears the stored preferences and the in-memory user and jumps to TabXMLActivity, or shows a
 * network error.
 */
package com.valbeno.android.valbeno;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.DataCleanManager;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.net.URLEncoder;

public class ControlActivity extends AppCompatActivity {
    private User user = null;
    private String version;
    private String signature;
    private Handler handler;
    private Thread thread;
    private LinearLayout cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_control);
        StatusBarUtils.setWindowStatusBarColor(this , R.color.top_back);
        SharedPreferences spf = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Both values come from the userinfo preferences with lowercase keys and are used only in
        // the logout request URL.
        signature = spf.getString("signation", "");
        version = spf.getString("version", "");
        //返回
        LinearLayout back = (LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });

        // The Application object holds the session; its username decides which entries are shown
        // and is used in the logout request.
        user = (User)this.getApplication();
        //退出登录
        LinearLayout login_out = (LinearLayout) findViewById(R.id.login_out);
        final LinearLayout password = (LinearLayout) findViewById(R.id.setting_password);
        password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ControlActivity.this, RevisePasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
            }
        });

        LinearLayout addDevice = (LinearLayout) findViewById(R.id.setting_adddevice);
        addDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ControlActivity.this, AddDeviceActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
            }
        });
        //意见反馈
        LinearLayout suggest = (LinearLayout)findViewById(R.id.suggest);
        suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ControlActivity.this, SuggestActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
            }
        });

            //登录后才能更改账户信息
            if(user.getUsername() == null || user.getUsername().equals("")){
                password.setVisibility(View.GONE);
                addDevice.setVisibility(View.GONE);
                login_out.setVisibility(View.GONE);
            }
            //缓存
            LinearLayout clear = (LinearLayout) findViewById(R.id.setting_clear);
            //显示缓存大小
            final TextView cachesize = (TextView) findViewById(R.id.setting_cachesize);
            try {
                // Computed once when the screen opens. If it throws, the label keeps its layout
                // text and only a toast is shown.
                String totalSize = DataCleanManager.getTotalCacheSize(getApplicationContext());
                cachesize.setText(totalSize);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "服务器忙碌中，请稍后重试", Toast.LENGTH_SHORT).show();
            }
            //清除缓存功能
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCleanManager.clearAllCache(getApplicationContext());
                        Toast.makeText(getBaseContext(), "清除成功", Toast.LENGTH_SHORT).show();
                        //刷新显示的缓存大小
                        cachesize.setText(DataCleanManager.getTotalCacheSize(getApplicationContext()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(), "清除缓存中，请稍后..", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        //退出登录
        login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout only happens after the dialog's yes button; this click just opens the
                // dialog.
                openPopupWindow("确定退出吗？");
            }
        });
    }


    /**
     * Builds a custom-view dialog that shows text with yes and no buttons. Yes runs the logout
     * request and no only dismisses. The dialog reference is final so both button listeners can
     * dismiss it.
     */
    private void openPopupWindow(String text) {
        //获取LayoutInflater实例
        View promptsView = LayoutInflater.from(this).inflate(R.layout.app_smart_dialog, null);
        //创建AlertDialog对象
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        TextView message = (TextView) promptsView.findViewById(R.id.message);
        message.setText(text);
        Button yes = (Button) promptsView.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created in the yes click on the main thread, so the logout result is handled on
                // the main looper, where dialog, preference and activity calls are allowed.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 0:
                                alertDialog.dismiss();
                                Intent intent = new Intent(ControlActivity.this, TabXMLActivity.class);
                                SharedPreferences pre = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pre.edit();
                                // Wipes every key in userinfo, including the version and signature
                                // read in onCreate, then resets the in-memory user so other
                                // screens see a logged-out state.
                                editor.clear();
                                // commit writes synchronously, so the cleared preferences are
                                // stored before TabXMLActivity starts.
                                editor.commit();
                                user.clear();
                                startActivity(intent);
                                finish();
                                Toast.makeText(getBaseContext(), "退出成功！", Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                alertDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "网络异常，请重试！", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                };
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The signature is computed from the username alone, with null as the
                            // second argument.
                            String sign = Respository.getStringSign( user.getUsername(), null);
                            String path = "http://api.healthservice.example/api/Service/Member/Submit/Logout/" + URLEncoder.encode(user.getUsername()) + "/" + sign + "?Client=Android" + "&AccessToken=" + user.getAccessToken() + Respository.getDate() + "&Version=" + version + "&Signation=" + signature;

                            // The response is not inspected: any call that returns without
                            // throwing counts as a successful logout.
                            HTTPUntil.getObject(path, null, "GET",null);
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure, including a null username passed to encode, leads to
                            // message 1. That only dismisses the dialog and shows a toast, so the
                            // session stays intact.
                            handler.sendEmptyMessage(1);
                        }

                    }
                });
                thread.start();


            }
        });
        Button no = (Button) promptsView.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // A transparent window background lets the custom layout draw its own background instead
        // of the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setAttributes(lp);

    }
    /**
     * Every exit path, including the top back view, ends here and plays the left-in/right-out
     * transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
