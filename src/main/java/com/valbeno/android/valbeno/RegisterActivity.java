/*
 * Drives the sign-up screen. It draws a captcha image, removes spaces from the name and password
 * fields as they are typed, and asks the server on a background thread whether a name is taken
 * each time the name field loses focus. The register button reads the visibility of
 * register_message as the result of that check, then validates the name, passwords, phone number
 * and captcha. It then fills the shared User application object and starts a second thread that
 * registers and immediately logs in with the same credentials. Worker threads report back through
 * Handlers so that toasts and navigation run on the main thread, and every back path leads to
 * LoginActivity.
 */
package com.valbeno.android.valbeno;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.CodeUtil;
import com.valbeno.android.valbeno.Tools.DeviceUuidFactory;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.JSONHelper;
import com.valbeno.android.valbeno.Tools.RSAUtil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Device identifier read once in onCreate. It is sent as the login Code and is the first value
     * in the login signature.
     */
    private String uuid;
    private Thread mThread;//检查用户名
    private EditText phone;
    private EditText name;
    private EditText password;
    private TextView register_message;
    /**
     * Recreated each time the name field loses focus. Message 0 means the name exists, 1 means it
     * is free, and 2 means the request failed.
     */
    private Handler mHandler;
    private EditText verification;
    private ImageView img_verification;
    private SharedPreferences pre;
    private User user;
    /**
     * Created on each valid register click. The worker sends 0 for a completed login, 1 for a
     * refused registration or failed login step, 2 when the login reply carries a Status key, and
     * 3 when the registration step throws.
     */
    private Handler handler;
    /**
     * Read from the "version" key of the userinfo preferences (empty if absent), signed and sent
     * with the login, and written back after a successful login.
     */
    private String version;
    /**
     * Numeric gender sent as "Gender" in the registration body: 20 when the man radio button is
     * checked, otherwise 30.
     */
    private int userSex =20;
    private Thread thread;

    /**
     * A new captcha is drawn every time the screen becomes visible, including on return from
     * another screen. CodeUtil keeps the latest code, and the register click compares against it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //创建验证码
        img_verification = (ImageView) findViewById(R.id.img_auto);
        img_verification.setImageBitmap(CodeUtil.getInstance().createBitmap());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        //获取手机信息
        new DeviceUuidFactory(getBaseContext());
        // The factory is built with the context and discarded. The identifier is then read through
        // the static getter.
        uuid=DeviceUuidFactory.getDeviceUuid();
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed is overridden below to open LoginActivity and finish, so the
                // finish and transition here repeat that work.
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });
        pre = getSharedPreferences("userinfo", MODE_PRIVATE);
        version = pre.getString("version", "");

        verification = (EditText) findViewById(R.id.register_verification);//验证码

        img_verification = (ImageView) findViewById(R.id.img_auto);
        img_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image replaces the code held by CodeUtil, so a code typed for the
                // previous image no longer matches.
                img_verification.setImageBitmap(CodeUtil.getInstance().createBitmap());
            }
        });

        //用户名
        name = (EditText) findViewById(R.id.register_name);
        name.addTextChangedListener(new TextWatcher() {
              // Last known space-free text, restored whenever a change introduces a space.
              String startstring ="";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //如果包含空格，则删除
               if(s.toString().contains( " " )){
                 // setText calls onTextChanged again with the restored text. That text has no
                 // space, so the else branch just records it again. Typing "ab c" brings the field
                 // back to "ab".
                 name.setText(startstring);
               }else{
                   startstring = name.getText().toString();
               }
               Editable e =name.getText();
               // Moves the cursor to the end after every change, whether or not setText ran, so
               // further typing appends.
               Selection.setSelection(e,e.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        register_message = (TextView) findViewById(R.id.register_message);
        //验证用户名是否存在
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {//若为假说明离开了改组件
                    // Built inside the focus callback on the main thread, so handleMessage runs
                    // there and can change the view.
                    mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 0: {
                                    register_message.setVisibility(View.VISIBLE);
                                    break;
                                }
                                case 1: {
                                    register_message.setVisibility(View.GONE);
                                    break;
                                }
                                case 2: {
                                    Toast.makeText(getApplicationContext(), "服务器响应异常，请重试！", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    };
                    mThread = new Thread(new Runnable() {
                        String path;

                        @Override
                        public void run() {

                           //检查服务器是否有该名称对应的用户
                            path = getResources().getString(R.string.base_service_url) + "api/Service/Member/ExistUsername/" + URLEncoder.encode(name.getText().toString()) + "/0";
                            System.out.println("判断用户：" + path);
                            try {
                                // If the reply is not a Boolean, the cast throws. If it is null,
                                // unboxing throws. Either case reaches the catch and sends message
                                // 2.
                                Boolean result = (Boolean) HTTPUntil.getObject(path, null, "GET", null);
                                if (result) {
                                    mHandler.sendEmptyMessage(0);
                                } else {
                                    mHandler.sendEmptyMessage(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(2);
                            }
                        }
                    });
                    mThread.start();
                }
            }
        });

        final RadioGroup sex = (RadioGroup) findViewById(R.id.RGSuserInfo_sex);

        password = (EditText) findViewById(R.id.register_password);
        // The class flag together with the password variation gives a masked single-line text
        // entry.
        password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        final EditText confirm = (EditText) findViewById(R.id.register_confirm);
        confirm.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        //去掉密码中的空格
        password.addTextChangedListener(new TextWatcher() {
            String startstring ="";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //如果包含空格，则删除
                if(s.toString().contains( " " )){
                    password.setText(startstring);
                }else{
                    startstring = password.getText().toString();
                }
                Editable e =password.getText();
                Selection.setSelection(e,e.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirm.addTextChangedListener(new TextWatcher() {
            String startstring ="";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //如果包含空格，则删除
                if(s.toString().contains( " " )){
                    confirm.setText(startstring);
                }else{
                    startstring = confirm.getText().toString();
                }
                Editable e =confirm.getText();
                Selection.setSelection(e,e.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button register = (Button) findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No field stores the result of the name check; the visibility set by mHandler
                // carries it. Only GONE (message 1) lets validation go on, and VISIBLE gives the
                // "name already exists" toast.
                if (register_message.getVisibility() == View.GONE) {
                    boolean nameUpflg = true; //判断用户名输入正确
                    // The trimmed name must have at least two characters. For example, " a " trims
                    // to "a" and is rejected.
                    if ((name.getText().toString().trim().length()) >= 2) {
                        boolean nameflg = true;

                        Editable pass = password.getText();
                        Editable con = confirm.getText();
                        //判断密码大于等于六位
                        if ((pass.length() < 6)) {
                            Toast.makeText(getBaseContext(), "密码不得小于六位", Toast.LENGTH_SHORT).show();
                        }
                        //判断密码是否一致
                        else if (!(pass.toString().equals(con.toString()))) {
                            Toast.makeText(getBaseContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                        } else {
                            boolean passflg = true;

                            phone = (EditText) findViewById(R.id.register_phone);

                            // Exactly eleven digits: a 1, then 3–9, then nine more digits.
                            // matches() needs the whole text to fit, so "13812345678" passes and
                            // "12812345678" or a twelve-digit number fails.
                            String p = "1[3-9]\\d{9}";
                            Pattern pattern = Pattern.compile(p);
                            Matcher m = pattern.matcher(phone.getText());
                            if (!m.matches()) {
                                Toast.makeText(getBaseContext(), "手机号码格式错误", Toast.LENGTH_SHORT).show();
                            } else {
                                boolean phoneflg = true;
                                //验证码错误
                                String user_ver = verification.getText().toString().trim().toUpperCase();//去除用户输入的验证码中空格
                                String auto_ver = CodeUtil.getInstance().getCode().toUpperCase();
                                if (!user_ver.equals(auto_ver))
                                    Toast.makeText(getBaseContext(), "验证码错误", Toast.LENGTH_SHORT).show();
                                else {
                                    boolean verflg = true;
                                    if (phoneflg && nameflg && passflg && verflg) {
                                        if (nameUpflg) {
                                            // The User object is the Application instance, so the
                                            // values set here are the ones the worker thread reads
                                            // and the ones later screens see.
                                            user = (User) getApplication();
                                            user.setUsername(name.getText().toString().trim());
                                            user.setMobileNo(phone.getText().toString());

                                            user.setPassword(password.getText().toString());
                                            if (sex.getCheckedRadioButtonId() == R.id.RGSsex_man) {
                                                user.setGender("男士");
                                                user.setGenderName("男");
                                                userSex=20;
                                            } else {
                                                user.setGender("女士");
                                                user.setGenderName("女");
                                                userSex=30;
                                            }

                                            // Created on the main thread at click time, so the
                                            // worker's results are handled there.
                                            handler = new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    super.handleMessage(msg);
                                                    switch (msg.what) {
                                                        case 0: {
                                                            Toast.makeText(getBaseContext(), "注册成功！", Toast.LENGTH_SHORT).show();
                                                            // TabXMLActivity is opened with "Login" set to true,
                                                            // and this screen is finished so that back does not
                                                            // return to it.
                                                            Intent intent = new Intent(RegisterActivity.this, TabXMLActivity.class);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putBoolean("Login", true);
                                                            intent.putExtras(bundle);
                                                            startActivity(intent);
                                                            finish();
                                                            overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                                                            break;
                                                        }
                                                        case 1: {
                                                            Toast.makeText(getBaseContext(), "注册失败！", Toast.LENGTH_SHORT).show();
                                                            break;
                                                        }
                                                        case 2: {
                                                            Toast.makeText(getBaseContext(), "网络异常，请重新尝试！", Toast.LENGTH_SHORT).show();
                                                            // Goes through the overridden onBackPressed, which
                                                            // opens LoginActivity.
                                                            onBackPressed();
                                                            break;
                                                        }

                                                        case 3:{
                                                            Toast.makeText(getApplicationContext(), "服务器响应异常！", Toast.LENGTH_SHORT).show();
                                                        }
                                                        default:
                                                            break;
                                                    }

                                                }
                                            };
                                            //请求数据写的线程
                                            thread = new Thread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    String path;
                                                    try {
                                                        path = getResources().getString(R.string.base_service_url) + "api/Service/Member/Register";
                                                        // Random string built by Respository from 16, 2 and
                                                        // the current date cast to int. It is sent as
                                                        // "Encryption" and is also the key passed to the
                                                        // signature.
                                                        String hash = Respository.getRandomString(16, 2, (int) Respository.getDate());
                                                        // Values are signed in this order: username, Base64
                                                        // password, phone number, mobile number, gender. The
                                                        // signed password uses the same Base64.DEFAULT
                                                        // encoding as the "Password" field.
                                                        String[] values = new String[]{user.getUsername(), Base64.encodeToString(user.getPassword().getBytes(), Base64.DEFAULT), user.getPhoneNo(), user.getMobileNo(), user.getGender()+""};
                                                        String signature = Respository.getSignature(values, hash);
                                                        Map<String, Object> map = new HashMap<>();
                                                        map.put("Username", user.getUsername());
                                                        map.put("Password", Base64.encodeToString(user.getPassword().getBytes(), Base64.DEFAULT));
                                                        map.put("Gender", userSex);
                                                        map.put("MobileNO", user.getMobileNo());
                                                        // This fixed Captcha value is what is posted. The
                                                        // on-screen captcha is only checked locally.
                                                        map.put("Captcha", 1010);
                                                        map.put("Signation", signature);
                                                        map.put("Encryption", hash);
                                                        //返回
                                                        JSONObject result = (JSONObject) HTTPUntil.getObject(path, map, "POST", null);

                                                        System.out.println("Result" + result.getString("Status"));
                                                        System.out.println("Status" + result.getString("Status"));
                                                        //注册成功后自动登录
                                                        if (result.getString("Status").equals("true")) {

                                                            try {
                                                                String loginPath = getResources().getString(R.string.base_service_url) + "api/Service/Member/Submit/Login";
                                                                String date= Long.toString(Respository.getDate());
                                                                // The login signature covers uuid, version, the
                                                                // client name and the current date, with no hash
                                                                // key. Its result is then passed through
                                                                // RSAUtil.shaEncrypt.
                                                                String[] loginValues = new String[]{uuid, version, "Android", date};
                                                                String sig = Respository.getSignature(loginValues, null);
                                                                String loginSignature = RSAUtil.shaEncrypt(sig);
                                                                Map<String, Object> loginMap = new HashMap<>();
                                                                loginMap.put("Username", user.getUsername());
                                                                loginMap.put("Password", Base64.encodeToString(user.getPassword().getBytes(), Base64.DEFAULT));
                                                                loginMap.put("Captcha", 1212);
                                                                loginMap.put("Code", uuid);
                                                                loginMap.put("LoginDate", Respository.getDate());
                                                                loginMap.put("IsAutoLogin", true);
                                                                loginMap.put("AutoLoginLimit", 5);
                                                                loginMap.put("Client", "Android");
                                                                loginMap.put("AccessToken", user.getAccessToken());
                                                                loginMap.put("Date", Respository.getDate());
                                                                loginMap.put("Version", version);
                                                                loginMap.put("Signation", loginSignature);
                                                                JSONObject loginResult = (JSONObject) HTTPUntil.getObject(loginPath, loginMap, "POST", null);
                                                                System.out.println("result1:"+loginResult);
                                                                // A successful login reply is taken to be the user
                                                                // record itself. Any reply that has a Status key
                                                                // counts as a failed login and sends message 2.
                                                                if(loginResult.has("Status")){
                                                                    handler.sendEmptyMessage(2);
                                                                }else{
                                                                    // The reply is parsed into a User and merged into
                                                                    // the shared object. The access token is then copied
                                                                    // from the reply.
                                                                    user.setUser(user, JSONHelper.parseObject(loginResult,User.class));
                                                                    user.setAccessToken(loginResult.getString("AccessToken"));
                                                                    SharedPreferences.Editor editor = pre.edit();
                                                                    editor.putString("signation",signature);
                                                                    editor.putString("version", version);
                                                                    editor.putString("login_name", user.getUsername());
                                                                    editor.putString("login_password", user.getPassword());
                                                                    editor.putString("AccessToken", user.getAccessToken());
                                                                    editor.putBoolean("autologin", true);
                                                                    // commit writes synchronously on this worker thread.
                                                                    // The preferences are therefore saved before message
                                                                    // 0 opens the next screen.
                                                                    editor.commit();
                                                                    handler.sendEmptyMessage(0);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                // Any exception in the login step is reported as
                                                                // message 1, even though the registration has
                                                                // already succeeded.
                                                                handler.sendEmptyMessage(1);
                                                            }
                                                        } else {
                                                            handler.sendEmptyMessage(1);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        // Reached when the registration request, its cast or
                                                        // reading Status throws; message 3 shows a
                                                        // server-error toast.
                                                        handler.sendEmptyMessage(3);
                                                    }

                                                }
                                            });
                                            thread.start();
                                        }

                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getBaseContext(), "用户名格式错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "用户名已存在", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Back always opens LoginActivity and finishes this screen instead of returning to whatever
     * screen came before.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(RegisterActivity.this,LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
