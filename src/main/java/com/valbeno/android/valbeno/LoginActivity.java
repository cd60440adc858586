/*
 * Shows a login form prefilled from the "userinfo" preferences and, on submit, checks both fields
 * and then posts a login request on a background thread. That thread builds a SHA signature from
 * the device UUID, the stored version, the client name and the current date. It sends the
 * credentials map and reports one of three codes to a Handler created on the UI thread: 0 for
 * success, 1 for an exception, 2 for a response carrying "Status". On success the shared User
 * application object is filled from the response. If the auto-login box is ticked, the
 * credentials, token and signature are written back to the same preferences.
 */
package com.valbeno.android.valbeno;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.CustomDialog;
import com.valbeno.android.valbeno.Tools.DeviceUuidFactory;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.JSONHelper;
import com.valbeno.android.valbeno.Tools.RSAUtil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Shown only while a login request is in flight; every handler outcome dismisses it.
     */
    private CustomDialog customDialog;
    /**
     * Replaced on each submit; the worker thread sends to whichever instance the field holds when
     * it finishes.
     */
    private Handler handler;
    private Thread mThread;
    private User user;
    private String uuid;
    private SharedPreferences pre;
    /**
     * Read from preferences, so it is an empty string until MainActivity.showVersion has stored
     * the package version name.
     */
    private String version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customDialog=new CustomDialog(LoginActivity.this,"正在加载");

        // requestWindowFeature must run before setContentView, otherwise Android throws at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back); //改变状态栏颜色
        // The Application object doubles as the User, so login state is shared with other
        // activities; MainActivity reads the access token from the same object.
        user= (User) this.getApplication();

        new DeviceUuidFactory(getBaseContext());
        uuid=DeviceUuidFactory.getDeviceUuid();
        LinearLayout back= (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
            }
        });



        final EditText login_password= (EditText) findViewById(R.id.login_password);
        // Forces masked text input whatever the layout declares.
        login_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        final EditText login_name= (EditText) findViewById(R.id.login_name);
        final CheckBox cb= (CheckBox) findViewById(R.id.login_auto);
        // Same preferences file MainActivity writes "version" and "AccessToken" to; missing keys
        // default to "".
        pre=getSharedPreferences("userinfo",MODE_PRIVATE);
        final String username=pre.getString("login_name","");
        version=pre.getString("version","");
        final String userpassword=pre.getString("login_password","");
        login_name.setText(username);
        login_password.setText(userpassword);
        Button login= (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so whitespace-only input counts as empty and gets the toast.
                final String username=login_name.getText().toString().trim();
                final String password=login_password.getText().toString().trim();
                if(username.equals("")){
                    Toast.makeText(getBaseContext(),"请输入用户名",Toast.LENGTH_SHORT).show();
                }
                else if(password.equals("")){
                    Toast.makeText(getBaseContext(),"请输入密码",Toast.LENGTH_SHORT).show();
                }else{
                    customDialog.show();
                    // Created inside onClick on the UI thread, so handleMessage runs there and may
                    // touch the dialog and views.
                    handler=new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what){
                                case 0:
                                    customDialog.dismiss();
                                    Toast.makeText(getBaseContext(),"登陆成功！",Toast.LENGTH_SHORT).show();
                                    // finish is followed by onBackPressed, which finishes again
                                    // and plays the exit slide animation.
                                    finish();
                                    onBackPressed();
                                    break;
                                case 1:
                                    customDialog.dismiss();
                                    Toast.makeText(getBaseContext(),"登录异常，请重新尝试！",Toast.LENGTH_SHORT).show();
                                    // Failures also leave the screen instead of letting the user
                                    // retry in place.
                                    onBackPressed();
                                    break;
                                case 2:
                                    customDialog.dismiss();
                                    Toast.makeText(getBaseContext(),"用户名或密码错误，请重新尝试！",Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                    break;
                            }
                        }
                    };
                    mThread= new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                String url=getResources().getString(R.string.base_service_url);
                                String loginPath=url+"api/Service/Member/Submit/Login";
                                String date=Long.toString(Respository.getDate());
                                // The signature covers, in this order, device UUID, version,
                                // client name and date; changing the order or any value changes
                                // the signature.
                                String values[]={uuid,version,"Android",date};
                                String sig= Respository.getSignature(values,null);
                                // The hashed string is sent as "Signation" and, with auto-login,
                                // also saved in preferences.
                                String signature= RSAUtil.shaEncrypt(sig);
                                Map<String,Object> map=new HashMap<>();
                                map.put("Username",username);
                                // Base64.DEFAULT wraps lines and appends a newline, so the sent
                                // value ends with one.
                                map.put("Password", Base64.encodeToString(password.getBytes(),Base64.DEFAULT));
                                map.put("Captcha", 1212);
                                map.put("Code", uuid);
                                map.put("LoginDate",Respository.getDate());
                                map.put("IsAutoLogin", true);
                                map.put("AutoLoginLimit", 5);
                                map.put("Client", "Android");
                                // May still be null if MainActivity has not yet fetched a token.
                                map.put("AccessToken", user.getAccessToken());
                                map.put("Date", Respository.getDate());
                                map.put("Version", version);
                                map.put("Signation", signature);
                                // A null or non-JSONObject result throws here or on the next use
                                // and lands in the catch as code 1.
                                JSONObject result= (JSONObject) HTTPUntil.getObject(loginPath,map,"POST",null);
                                System.out.println("result:"+result);
                                // Only the presence of the "Status" key is tested, not its value.
                                if(result.has("Status")){
                                    handler.sendEmptyMessage(2);
                                }else{
                                    // Response fields are copied into the shared application User
                                    // before the username and password from the form overwrite
                                    // their counterparts.
                                    user.setUser(user, JSONHelper.parseObject(result,User.class));
                                    user.setUsername(username);
                                    user.setPassword(password);
                                    // getString throws if "AccessToken" is absent, sending code 1
                                    // even though the User fields above are already set.
                                    user.setAccessToken(result.getString("AccessToken"));
                                    // Checkbox state is read from the worker thread at response
                                    // time, not at click time.
                                    if(cb.isChecked()){
                                       SharedPreferences.Editor editor=pre.edit();
                                        editor.putString("signation",signature);
                                        editor.putString("version",version);
                                        editor.putString("login_name",user.getUsername());
                                        editor.putString("login_password",user.getPassword());
                                        editor.putString("AccessToken",user.getAccessToken());
                                        editor.putBoolean("autologin",true);
                                        // commit writes synchronously, which is acceptable here
                                        // because this runs off the UI thread.
                                        editor.commit();
                                    }
                                    handler.sendEmptyMessage(0);
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
                    mThread.start();
                }
            }
        });

        Button register= (Button) findViewById(R.id.login_register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(intent);
                // Finishing before the transition means back from the register screen does not
                // return here.
                LoginActivity.this.finish();
                overridePendingTransition(R.anim.set_right_in,R.anim.set_left_out);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Every exit path (back view, back key, handler outcomes) goes through here so the
        // left-slide transition is always applied.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
    }
}
