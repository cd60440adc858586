/*
 * Collects a health-check booking and posts it to the server. onCreate restores the login name,
 * token and app version from the "userinfo" preferences into the shared User object, opens
 * LoginActivity when no name is stored, and prefills the contact name and phone. Tapping the date
 * field opens a DatePickerDialog whose listener stores the picked day and writes it back in 年/月/日
 * form. Submit runs its checks in order and stops at the first failure with a toast. Otherwise it
 * builds a signed field map on a background thread and posts it, and the handler reports the
 * outcome and leaves the screen.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 就医导诊－体检预约　－预约信息
 */
public class ExaminationOrderActivity extends Activity {

    //预约信息
    int mYear;
    /**
     * Zero-based month, as Calendar and DatePicker use it; display() adds one.
     */
    int mMonth;
    int mDay;

    //预约时间
    private Date date;

    //Thread
    private Handler handler = null;
    private Thread thread=null;

    //医院名称、预约时间
    private EditText examinationOrderUnit;
    private EditText examinationOrderDateTime;

    //登录信息
    private User user;
    /**
     * App version read from preferences, empty if none was saved; sent as the Version field.
     */
    private String version;

    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    final int DATE_DIALOG = 1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_examination_order);

        //为状态栏设置背景颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        //点击返回键实现返回功能
        LinearLayout back=(LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExaminationOrderActivity.this.onBackPressed();
                finish();
                overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
            }
        });

        //登录信息
        user = (User) getApplication();
        SharedPreferences pre = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        version = pre.getString("Version","");

        //登录判断
        user.setUsername(pre.getString("login_name", ""));
        if (user.getAccessToken() == "") {
            user.setAccessToken(pre.getString("AccessToken", ""));
        }
        // finish() does not stop onCreate, so the rest of the setup still runs before the activity
        // closes.
        if (user.getUsername() == null || user.getUsername().equals("")) {
            Intent intent = new Intent(ExaminationOrderActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }


        //医院名称
        examinationOrderUnit=(EditText)findViewById(R.id.examinationOrderUnit);
        examinationOrderUnit.setText("示例康宁诊所");


        //预约信息时间选择
        examinationOrderDateTime=(EditText)findViewById(R.id.examinationOrderDateTime);
        examinationOrderDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG);
            }
        });

        //联系人
        final EditText examinationOrderName = (EditText) findViewById(R.id.examinationOrderName);
        // Prefilled from the login object; the user can edit both fields before submitting.
        examinationOrderName.setText(user.getRealName());

        //手机号
        final  EditText examinationOrderPhone = (EditText) findViewById(R.id.examinationOrderPhone);
        examinationOrderPhone.setText(user.getMobileNo());

        //服务描述
        final EditText examinationOrderSuggest=(EditText)findViewById(R.id.examinationOrderSuggest);

        //点击提交预约信息
        Button submit=(Button)findViewById(R.id.examinationOrderSubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check is reported; an empty name, for example, hides a
                // bad phone number. Nothing is sent until every check passes.
                if (examinationOrderName.getText().toString().equals("")) {
                    Toast.makeText(ExaminationOrderActivity.this.getBaseContext(), "请输入联系人", Toast.LENGTH_SHORT).show();
                } else if (examinationOrderPhone.getText().toString().equals("")) {
                    Toast.makeText(ExaminationOrderActivity.this.getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!isMobileNumber(examinationOrderPhone.getText().toString())) {
                    Toast.makeText(ExaminationOrderActivity.this.getBaseContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
                } else if (!isDate(examinationOrderDateTime.getText().toString())) {
                    Toast.makeText(ExaminationOrderActivity.this.getBaseContext(), "预约日期有误！", Toast.LENGTH_SHORT).show();
                } else if (examinationOrderSuggest.getText().toString().trim().equals("")) {
                    Toast.makeText(ExaminationOrderActivity.this.getBaseContext(), "请描述您对服务的需求！", Toast.LENGTH_SHORT).show();
                } else {
                    // 手动输入的日期与选择器写入的日期一样按显示格式读取（isDate已确认可解析）
                    try {
                        date = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).parse(examinationOrderDateTime.getText().toString());
                    } catch (ParseException e) {
                    }

                    // A new handler is made for each valid submit. It runs on the UI thread, and
                    // each outcome first leaves the screen through onBackPressed and then shows
                    // its toast.
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 0:
                                    onBackPressed();
                                    Toast.makeText(ExaminationOrderActivity.this.getBaseContext(), "预约成功！", Toast.LENGTH_LONG).show();
                                    break;
                                case 1:
                                    onBackPressed();
                                    Toast.makeText(ExaminationOrderActivity.this.getBaseContext(), "预约失败,请稍后再试！", Toast.LENGTH_LONG).show();
                                    break;
                                case 2:
                                    onBackPressed();
                                    Toast.makeText(ExaminationOrderActivity.this.getBaseContext(), "服务器响应异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    };

                    thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String name = examinationOrderName.getText().toString();
                            String phone = examinationOrderPhone.getText().toString();
                            String suggest = examinationOrderSuggest.getText().toString();
                            // The username is URL-encoded into the path and is also sent as
                            // MemberNumber in the body.
                            String path = getResources().getString(R.string.base_service_url) + "api/Appointment/Examination/Create/" + URLEncoder.encode(user.getUsername());

                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("MemberNumber", user.getUsername());
                            map.put("Message",suggest);
                            map.put("ApppintmentObjectNumber", "rzgkyytjzx");
                            map.put("ApppintmentObjectName", "示例康宁诊所");
                            // Milliseconds to seconds, e.g. 1,500,000,000,000 ms becomes
                            // 1,500,000,000. date was read from the field on submit, after isDate
                            // required a parsable future date.
                            map.put("AppointmentDateTime", date.getTime()/1000);
                            map.put("Name", name);
                            // Gender, Age and Captcha are sent as fixed numbers, not taken from
                            // the form.
                            map.put("Gender", 20);
                            map.put("MobileNo", phone);
                            map.put("PhoneNo", phone);
                            map.put("Age", 20);
                            map.put("Captcha", 10);
                            map.put("Client", "Android");
                            map.put("AccessToken", user.getAccessToken());
                            map.put("Date", Respository.getDate());
                            map.put("Version", version);

                            //生成数据签名,由各子项数据拼接而成
                            String[] values = new String[map.size()];
                            int i = 0;
                            Iterator iterator = map.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry mapEntry = (Map.Entry) iterator.next();
                                values[i] = mapEntry.getValue().toString();
                                ++i;
                            }

                            // The third argument is the same Respository.getDate() value, cast to
                            // int. The result is sent as Encryption and also passed to
                            // getSignature.
                            String encryption = Respository.getRandomString(16, 2, (int) Respository.getDate());
                            String signature = Respository.getSignature(values, encryption);
                            map.put("Encryption", encryption);
                            map.put("Signation", signature);

                            //执行获取数据操作
                            try {
                                // Status true sends message 0 and false sends 1. Any exception,
                                // such as a network error, a result that is not a JSONObject or a
                                // missing Status key, sends 2.
                                JSONObject json = (JSONObject) HTTPUntil.getObject(path, map, "POST", null);
                                // 更新UI
                                if (json.getBoolean("Status")) {
                                    handler.sendEmptyMessage(0);
                                } else {
                                    handler.sendEmptyMessage(1);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(2);
                            }
                        }
                    });
                    thread.start();
                }

            }
        });

        // Starts the picker on today; these fields are set before any click can open the dialog.
        Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
    }

    private  DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // Adds one to the zero-based month: monthOfYear 2 and day 7 give year + "/3/7".
            String date = "" + year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            try {
                // Parse failures are ignored, since submit parses the field text again anyway.
                ExaminationOrderActivity.this.date = sdf.parse(date);
            } catch (Exception e) {

            }
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // Writes the picked day into the field, which is what isDate checks and what submit
            // sends.
            display();

        }

    };

    /**
     * showDialog creates a managed dialog once through this method and reuses it; any id other
     * than DATE_DIALOG gives null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG:
                dialog = new DatePickerDialog(
                        this,
                        mdateListener,
                        mYear, mMonth, mDay);
                break;
        }
        return dialog;
    }

    public void display() {

        // Example: monthOfYear 2 and day 7 show the year followed by 3月7日, which isDate reads with
        // yyyy年MM月dd日; parsing with MM and dd also accepts the unpadded 3 and 7.
        examinationOrderDateTime.setText(new StringBuffer().append(mYear).append("年").append(mMonth + 1).append("月").append(mDay).append("日"));

    }

    //验证手机号是否正确
    public static boolean isMobileNumber(String mobilenumber){
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        // Accepts exactly 11 digits that start with 1 followed by 3 to 9: 13800000000 passes,
        // 12345678901 fails on its second digit, and a 10-digit number fails on length.
        p = Pattern.compile("^[1][3-9][0-9]{9}$"); // 验证手机号
        m = p.matcher(mobilenumber);
        b = m.matches();
        return b;
    }

    //验证预约时间
    public static boolean isDate(String str){
        boolean flag = false;
        Date nowdate = new Date();
        // The parsed date is midnight of the given day and after() is strict, so today is always
        // rejected and tomorrow is the earliest day accepted.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        Date appointment;
        try {
            appointment = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that does not parse, such as an empty field, gives false.
            return flag;
        }
        flag = appointment.after(nowdate);
        return flag;
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed() already finishes by default and the extra finish() repeats it. The
        // slide animation is set here, so the back button, the result handler and the back key all
        // leave with the same transition.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
    }
}
