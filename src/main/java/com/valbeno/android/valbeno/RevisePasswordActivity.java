/*
 * Changes the password of the logged-in user. It shows the username from the shared User
 * application object and checks the new password's length and confirmation on the main thread. A
 * worker thread then asks the server for the login status and posts the change, with old and new
 * passwords Base64-encoded. The worker puts the server's Message text in the message field and
 * then signals handler, which shows that text and leaves the screen for either outcome. The new
 * password is saved to the userinfo preferences only when the server reports success.
 */
package com.valbeno.android.valbeno;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RevisePasswordActivity extends AppCompatActivity {
    private Handler handler;
    private Thread thread;
    private User user;
    private SharedPreferences pre;
    /**
     * Written by the worker thread before it sends a message and read by handler on the main
     * thread, so each toast shows the text from the latest attempt.
     */
    private String message;
    /**
     * Read from the "Version" key of the userinfo preferences, empty if absent.
     */
    private String version;
    /**
     * Captured at click time so the worker sends and saves the value that passed validation.
     */
    private String newPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_revise_password);
        //修改状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);
        user = (User) getApplication();
        pre = getSharedPreferences("userinfo", MODE_PRIVATE);
        version = pre.getString("Version", "");

        TextView revise_username = (TextView) findViewById(R.id.revise_username);
        revise_username.setText(user.getUsername());
        final EditText oldpassword = (EditText) findViewById(R.id.revise_oldpassword);
        final EditText password = (EditText) findViewById(R.id.revise_password);
        final EditText confirm = (EditText) findViewById(R.id.revise_confirm);
        Button save = (Button) findViewById(R.id.revise_passwordsave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPassword = password.getText().toString();
                Toast.makeText(getBaseContext(),"ewrewqrweq",Toast.LENGTH_SHORT);
                // A new password of fewer than six characters, for example "abc12", stops here.
                if (newPassword.length() < 6) {
                    Toast.makeText(getBaseContext(), "密码不得小于六位", Toast.LENGTH_SHORT).show();
                }
                //判断密码是否一致
                else if (!(newPassword.equals(confirm.getText().toString()))) {
                    Toast.makeText(getBaseContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                } else {
                    // A new handler is made on each valid click, on the main thread. Messages 0
                    // and 1 both show the stored message and go back, so the screen closes after
                    // every attempt.
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 0: {
                                    Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                    break;
                                }
                                case 1: {
                                    Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    };
                    thread = new Thread(new Runnable() {
                        String changePath;
                        String statusPath;
                        JSONObject result;
                        @Override
                        public void run() {
                                try {
                                    // The username is URL-encoded because it forms the last path
                                    // segment of both endpoints.
                                    changePath = getResources().getString(R.string.base_service_url) + "api/Service/Member/Password/Change/"+ URLEncoder.encode(user.getUsername());
                                    statusPath=getResources().getString(R.string.base_service_url) +"api/Service/Member/LoginStatus/"+URLEncoder.encode(user.getUsername());
                                    Map<String, Object> map = new HashMap<>();
                                    Map<String, Object> statusMap = new HashMap<>();
                                    statusMap.put("Username",user.getUsername());
                                    statusMap.put("Client","Android");
                                    map.put("Username",user.getUsername());
                                    map.put("Password", Base64.encodeToString(oldpassword.getText().toString().getBytes(), Base64.DEFAULT));
                                    map.put("NewPassWord", Base64.encodeToString(newPassword.getBytes(), Base64.DEFAULT));
                                    map.put("Captcha",0);
                                    map.put("Client","Android");
                                    map.put("AccessToken",user.getAccessToken());
                                    map.put("Date", Respository.getDate());
                                    map.put("Version", version);
                                    map.put("Signation","4ds5f64saf4");
                                   // The status request is sent with GET before the change
                                   // request, and both run in order on this thread.
                                   JSONObject loginStatus=(JSONObject) HTTPUntil.getObject(statusPath,statusMap,"GET",null);
                                    //返回
                                    result = (JSONObject) HTTPUntil.getObject(changePath, map, "POST", null);
                                    System.out.println(loginStatus+"______"+result);
                                    // Message is read before Status, so handler has text for
                                    // success and failure alike. If either key is missing, the
                                    // catch replaces the text with the network-error message.
                                    message = result.getString("Message");
                                    if (result.getBoolean("Status")) {
                                        SharedPreferences.Editor editor = pre.edit();
                                        // The stored login password is replaced only after the
                                        // server reports success.
                                        editor.putString("login_password",  newPassword);
                                        editor.commit();
                                        handler.sendEmptyMessage(0);
                                    } else {
                                        handler.sendEmptyMessage(1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // The fallback text is set before message 1 is sent, so the
                                    // toast never shows stale text from an earlier attempt.
                                    message = "网络异常，请重试！";
                                    handler.sendEmptyMessage(1);
                                }
                            }
                    });
                    thread.start();
                }
            }
        });
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });
    }

    /**
     * Used by both handler outcomes and by the back bar. It returns to the previous screen with
     * the slide-out transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
