/*
 * Shows and edits the signed-in user's profile: real name, birthday, mobile number and ID card
 * number. When the application-wide user has a username, a background thread fetches the member
 * record, copies it into that user and formats the birthday, and a main-thread Handler then fills
 * the birthday field. Saving validates the form, and a second thread posts the edit. On success it
 * stores the birthday in preferences and updates the application-wide user, and every result
 * closes the page. Without a username the screen hands over to the login activity. A date picker
 * dialog sets both the birthday text and the `date` field that the save prefers.
 */
package com.valbeno.android.valbeno;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.IDCardUtil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Each network call has its own Handler and Thread pair, so worker threads never touch views
 * directly except to read the form's text.
 */
public class UserInfoActivity extends AppCompatActivity {

    /**
     * Preferences file "userinfo"; it supplies the cached birthday, version, signature and access
     * token, and it receives the saved birthday.
     */
    private SharedPreferences pre;
    /**
     * handler serves the initial fetch and mHandler serves the save; both are built on the UI
     * thread, so their messages run there.
     */
    private Handler handler,mHandler;
    private Thread thread,mThread;
    private User user = null;
    /**
     * message holds the server's reply text for the success toast, and birthday holds the
     * formatted text shown in the age field.
     */
    private String message, signature, version, birthday;
    /**
     * Set only by the date picker; while it is null, the save parses the field's text instead.
     */
    private Date date;
    private EditText userinfo_age;
    private StringBuffer str;

    /**
     * Initial and last picked date for the picker; mMonth is zero-based as Calendar and DatePicker
     * use it, so May is 4.
     */
    int mYear;
    int mMonth;
    int mDay;
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    final int DATE_DIALOG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_info);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.top_back);

        // 返回，关闭Activity
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.onBackPressed();
                UserInfoActivity.this.overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        }); 

        // 获取全局user
        user = (User) this.getApplication();

        // 获取用户信息
        pre = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
        // The cached birthday is shown only if the fetch fails to overwrite it before message 0
        // arrives.
        birthday = pre.getString("user_birthday", "");
        version = pre.getString("version", "");
        signature = pre.getString("signation", "");

        // A null or empty username means nobody is signed in, and the else branch sends the user
        // to login instead.
        if (user.getUsername() != null && !user.getUsername().equals("")){
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            // birthday was written by the worker just before it sent message 0.
                            // Only this field is refreshed; the name, phone and ID fields keep
                            // what was set during onCreate.
                            userinfo_age.setText(birthday);
                            // Runs after the fetched fields are copied; the token stored in
                            // preferences is set on the user again.
                            user.setAccessToken(pre.getString("AccessToken", ""));
                            break;
                        case 1:
                            Toast.makeText(getApplicationContext(), "服务器响应异常，请重试！", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String path = getResources().getString(R.string.base_service_url) + "api/Service/Member/Info/"+ URLEncoder.encode(user.getUsername());
                        // Copies the fetched fields into the application-wide user, the one object
                        // that the form and the save read; the birthday is taken from the fetched copy.
                        User info = (User) HTTPUntil.getObject(path, null, "GET", User.class);
                        user.setUser(user, info);
                        // The fetched copy is applied to the user before this parse, so a
                        // malformed birthday still leaves the other fields updated while message 1
                        // is reported.
                        if(info.getBirthday() == null) {
                            birthday = "";
                        }else {
                            String[] arr = info.getBirthday().split("-");
                            // Keeps the first two characters of the third dash-separated part. For
                            // example, "1990-05-12T00:00:00" gives "12" and the result
                            // "1990年05月12日". A value with fewer than two dashes, or a shorter
                            // third part, throws and lands in the catch.
                            String ri = arr[2].substring(0,2);
                            birthday = arr[0] + "年" + arr[1] + "月" + ri+"日";
                        } 
                        handler.sendEmptyMessage(0);
                    } catch(Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                }
            });
            // The request runs concurrently with the view setup below, so the form fields may be
            // filled before the fetch completes.
            thread.start();
            //  显示信息
            final EditText userinfo_Realname = (EditText) findViewById(R.id.userinfo_name);
            // Runs on the UI thread right after the fetch starts, so these fields show what the
            // application-wide user holds at that moment.
            userinfo_Realname.setText(user.getRealName());

            userinfo_age = (EditText) findViewById(R.id.userinfo_age);
            userinfo_age.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the field opens the picker rather than relying on typing.
                    showDialog(DATE_DIALOG);
                }
            });
            System.out.println("user:"+ user.getBirthday());

            Editable e = userinfo_Realname.getText();
            // Puts the cursor after the existing name.
            Selection.setSelection(e,e.length());
            final EditText userinfo_phone = (EditText) findViewById(R.id.userinfo_phone);
            userinfo_phone.setText(user.getMobileNo());
            final EditText id = (EditText) findViewById(R.id.userinfo_id);
            id.setText(user.getIDCardNumber());
            Button save = (Button) findViewById(R.id.revise_save);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three checks run even when an earlier one fails, so several error toasts
                    // can appear from one tap.
                    boolean phoneflg = false;
                    boolean nameflg = false;
                    boolean idflg = false;

                    // At least two non-blank characters are required, so "A" fails and "张三"
                    // passes.
                    if (userinfo_Realname.getText().toString().trim().length() > 1){
                        nameflg =true;
                    }else {
                        Toast.makeText(getBaseContext(),"用户名格式错误",Toast.LENGTH_SHORT).show();
                    }

                    String userid = id.getText().toString().toUpperCase();
                    // A one-element result is treated as an error message, and any other size
                    // counts as valid.
                    List<String> isIDCard = IDCardUtil.validateIDNum(userid);
                    if(isIDCard.size() == 1){
                        Toast.makeText(getBaseContext(), isIDCard.get(0), Toast.LENGTH_SHORT).show();
                    }else {
                        idflg =true;
                    }

                    // The whole input must be 11 digits: a 1, then a digit from 3 to 9, then
                    // nine more digits.
                    String p = "1[3-9]\\d{9}";
                    Pattern pattern = Pattern.compile(p);
                    Matcher m = pattern.matcher(userinfo_phone.getText());
                    if(!m.matches() ) {
                        Toast.makeText(getBaseContext(),"手机号码格式错误",Toast.LENGTH_SHORT).show();
                    } else if(!isDate(userinfo_age.getText().toString())){
                        Toast.makeText(getBaseContext(), "出生日期有误！", Toast.LENGTH_SHORT).show();
                    }else {
                        phoneflg =true;
                    }

                    if (!phoneflg || !nameflg ||!idflg){
                        return ;
                    }
                    // Created on the UI thread inside the click, so results from mThread are
                    // handled there. Every outcome closes the page.
                    mHandler =new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 0:
                                    Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                                    UserInfoActivity.this.onBackPressed();
                                    UserInfoActivity.this.overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
                                    break;
                                case 2:
                                    Toast.makeText(getApplicationContext(), "服务器响应异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                                    UserInfoActivity.this.onBackPressed();
                                    UserInfoActivity.this.overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
                                    break;
                            }
                        }
                    };

                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String path = getResources().getString(R.string.base_service_url) + "api/Service/Member/Edit/"+ URLEncoder.encode(user.getUsername());
                                Map<String, Object> map = new HashMap<>();
                                map.put("Username", user.getUsername());
                                System.out.println( userinfo_age.getText());
                                // No picked date means the field still holds text from the fetch
                                // or the cache, so it is parsed with the same pattern that isDate
                                // accepted.
                                if (date == null){
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                                    map.put("BirthdayLong", sdf.parse(userinfo_age.getText().toString()).getTime()/1000);
                                }else {
                                    // The server receives seconds since the epoch; the
                                    // milliseconds are divided by 1000 and the remainder is
                                    // dropped.
                                    map.put("BirthdayLong", date.getTime()/1000);
                                }
                                map.put("MobileNo", userinfo_phone.getText().toString());
                                map.put("RealName", userinfo_Realname.getText().toString());
                                map.put("IDCardType", 10);
                                map.put("Email",user.getUsername()+"@163.com");
                                map.put("IDCardNumber", id.getText().toString().toUpperCase());
                                map.put("Captcha", 0);
                                map.put("Client", "Android");
                                map.put("AccessToken", user.getAccessToken());
                                map.put("Date", Respository.getDate());
                                map.put("Version", version);
                                map.put("Signation", signature);
                                JSONObject jsonObject = (JSONObject) HTTPUntil.getObject(path, map, "POST", null);
                                System.out.println(jsonObject.toString());
                                // 修改成功，处理后续操作
                                if (jsonObject.getBoolean("Status")) {
                                    SharedPreferences.Editor editor = pre.edit();
                                    editor.putString("user_birthday", userinfo_age.getText().toString())
                                            .commit();
                                    user.setMobileNo(userinfo_phone.getText().toString());
                                    user.setRealName(userinfo_Realname.getText().toString());
                                    user.setIDCardNumber(id.getText().toString());
                                    user.setBirthday(userinfo_age.getText().toString());
                                    // Applied after the plain copy, so the stored ID ends up
                                    // upper-cased, matching what was validated and sent.
                                    user.setIDCardNumber(id.getText().toString().toUpperCase());
                                    message = jsonObject.getString("Message");
                                    mHandler.sendEmptyMessage(0);
                                }else {
                                    mHandler.sendEmptyMessage(2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(2);
                            }
                        }
                    });
                    mThread.start();
                }
            });

            // 获取系统时间
            Calendar ca = Calendar.getInstance();
            // Today's date is the picker's initial value until a date is chosen.
            mYear = ca.get(Calendar.YEAR);
            mMonth = ca.get(Calendar.MONTH);
            mDay = ca.get(Calendar.DAY_OF_MONTH);

        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            // Finishing keeps this screen off the back stack, so returning from login does not
            // show an empty form.
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG:
                dialog = new DatePickerDialog(this,
                        mdateListener, mYear, mMonth, mDay);
                break;
        }
        return dialog;
    }
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The month is shifted to one-based for parsing: year 1990, monthOfYear 4, day 12
            // gives "1990/5/12", which is May 12, 1990.
            String dateString = year+"/"+(monthOfYear+1)+"/"+dayOfMonth;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            try{
                // If parsing fails, date keeps its previous value, but the fields below and the
                // displayed text still change.
                date = sdf.parse(dateString);
            }catch (Exception e){

            }
            mYear = year;
            mMonth = monthOfYear; 
            mDay = dayOfMonth;
            display();
        }

    };

    public void display() {
        // Writes the date without zero padding, for example "1990年5月12日". SimpleDateFormat still
        // parses this with the MM and dd pattern, because the fields are separated by the Chinese
        // characters.
        str = new StringBuffer().append(mYear).append("年").append(mMonth + 1)
                .append("月").append(mDay).append("日");
        userinfo_age.setText(str);
    } 
    // 日期能按“yyyy年MM月dd日”解析且早于当前时间才算有效
    public static boolean isDate(String str) {
        // A date on today's calendar day passes, since its midnight is before now. An empty string
        // fails to parse and returns false. The formatter is lenient by default, so an
        // out-of-range month such as 13 rolls into the next year rather than failing.
        boolean convertSuccess = false;
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        Date date;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        if(date.before(now)){
            convertSuccess = true;
        }
        return convertSuccess;
    }

    // 返回键，返回上级页面
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() after super makes sure the activity closes, and the transition plays the
        // slide-out animation used by the other exits.
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
