/*
 * Books an appointment with one doctor. onCreate fills the form from the logged-in user, held by
 * the Application object, and from the doctor extras. On submit, the listener checks the fields,
 * parses the chosen day into the date field and posts a signed form to the service on a worker
 * thread. The worker reports back through a Handler made on the main thread: 0 means success, 1 a
 * false Status and 2 any exception, and each outcome shows a toast and leaves the screen. The day
 * comes from a date picker that starts on today and writes its choice into the date field as text.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MedicalOrder extends Activity {
    /**
     * This is recreated on every valid submit, on the main thread, so its messages are handled
     * there and the toasts can be shown.
     */
    private Handler handler;
    private User user;
    private Thread thread;
    private String doctorName;
    private String doctor_number;
    private EditText medicalOrderDoctor;
    private EditText medicalOrderDateTime;
    /**
     * Both the picker callback and the submit listener write this field; the submit path
     * overwrites it from the field text before the worker thread reads it.
     */
    private Date date;
    private String version;

    /**
     * The id passed to showDialog and matched in onCreateDialog.
     */
    final int DATE_DIALOG = 1;
    /**
     * Picker state: the month is zero-based as in Calendar, so display adds one. All three start
     * as today, set at the end of onCreate.
     */
    int mYear;
    int mMonth;
    int mDay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_medical_order);

        //设置状态栏
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });
        // The Application instance doubles as the shared User holder, so values set here are seen
        // by other screens.
        user = (User) getApplication();

        //先检测是否已经登陆
        SharedPreferences preferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
        // The stored login name always replaces whatever username the User held; an absent entry
        // gives an empty string.
        user.setUsername(preferences.getString("login_name", ""));
        version = preferences.getString("Version", "");
        // The stored token is loaded only when the current token is exactly the empty string; a
        // null token is left as is.
        if ("".equals(user.getAccessToken())) {
            user.setAccessToken(preferences.getString("AccessToken", ""));
        }
        // finish() does not end onCreate, so the rest of the setup below still runs before this
        // screen closes and the login screen takes over.
        if (user.getUsername() == null || user.getUsername().equals("")) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        doctorName = bundle.getString("DoctorName");
        doctor_number = bundle.getString("DoctorNumber");
        medicalOrderDoctor = (EditText) findViewById(R.id.medicalOrderDoctor);
        medicalOrderDoctor.setText(doctorName);


        medicalOrderDateTime = (EditText) findViewById(R.id.medicalOrderDateTime);
        medicalOrderDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog builds the picker through onCreateDialog on first use and reuses that
                // same dialog on later taps.
                showDialog(DATE_DIALOG);
            }
        });


        Button button = (Button) findViewById(R.id.medicalOrderSubmit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MedicalOrder.this, PensionOrderHandle.class);
                startActivity(intent);
            }
        });

        // Prefilled from the User; the user can still edit both contact fields before submitting.
        final EditText medicalOrderName = (EditText) findViewById(R.id.medicalOrderName);
        medicalOrderName.setText(user.getRealName());

        final EditText medicalOrderPhone = (EditText) findViewById(R.id.medicalOrderPhone);
        medicalOrderPhone.setText(user.getMobileNo());

        final EditText medicalOrderSuggest = (EditText) findViewById(R.id.medicalOrderSuggest);

        Button submit = (Button) findViewById(R.id.medicalOrderSubmit);
        // The checks run in order and stop at the first failure, each with its own toast: empty
        // name, empty phone, phone format, a date that does not parse or is not after now, and
        // blank symptom text after trimming.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (medicalOrderName.getText().toString().equals(""))
                    Toast.makeText(getBaseContext(), "请输入联系人", Toast.LENGTH_SHORT).show();
                else if (medicalOrderPhone.getText().toString().equals(""))
                    Toast.makeText(getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                else if (!isMobileNumber(medicalOrderPhone.getText().toString()))
                    Toast.makeText(getBaseContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
                else if (!isDate(medicalOrderDateTime.getText().toString()))
                    Toast.makeText(getBaseContext(), "预约日期有误！", Toast.LENGTH_SHORT).show();
                else if (medicalOrderSuggest.getText().toString().trim().equals(""))
                    Toast.makeText(getBaseContext(), "请进行症状描述！", Toast.LENGTH_SHORT).show();
                else {
                    // 手动输入的日期与选择器写入的日期一样按显示格式读取（isDate已确认可解析）
                    try {
                        // Parsing gives local midnight of the chosen day, so day D becomes 00:00
                        // on D. If parsing fails, the exception is ignored and date keeps its
                        // earlier value.
                        date = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).parse(medicalOrderDateTime.getText().toString());
                    } catch (ParseException e) {
                    }
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Every outcome, success included, ends with onBackPressed, which
                            // closes the form.
                            switch (msg.what) {
                                case 0:
                                    //预约成功，跳转
                                    Toast.makeText(getBaseContext(), "预约成功！", Toast.LENGTH_LONG).show();
                                    onBackPressed();
                                    break;
                                case 1:
                                    Toast.makeText(getBaseContext(), "预约失败,请确认是否已经预约！", Toast.LENGTH_LONG).show();
                                    onBackPressed();
                                    break;
                                case 2:
                                    Toast.makeText(getBaseContext(), "服务器出错，请重试！", Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                    break;
                            }
                        }
                    };
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The field text is read inside the worker thread, at the moment it
                            // runs, not at the moment of the tap.
                            String name = medicalOrderName.getText().toString();
                            String phone = medicalOrderPhone.getText().toString();
                            String suggest = medicalOrderSuggest.getText().toString();
                            // The username is URL-encoded with URLEncoder's platform default
                            // charset and appended to the create path.
                            String path = getResources().getString(R.string.base_service_url) + "api/Appointment/Doctor/Create/" + URLEncoder.encode(user.getUsername());
                            Map<String, Object> datas = new HashMap<String, Object>();
                            datas.put("MemberNumber", user.getUsername());
                            datas.put("Message", suggest);
                            datas.put("ApppintmentObjectNumber", doctor_number);
                            datas.put("ApppintmentObjectName", doctorName);
                            // The date is sent in whole seconds, e.g. 1,700,000,000,000 ms / 1000
                            // = 1,700,000,000. Before this runs, the field's day was parsed to
                            // local midnight on submit.
                            datas.put("AppointmentDateTime", date.getTime() / 1000);
                            datas.put("Name", name);
                            // Gender, Age and Captcha are fixed numbers here and are not taken
                            // from the form.
                            datas.put("Gender", 20);
                            datas.put("MobileNo", phone);
                            datas.put("PhoneNo", phone);
                            datas.put("Age", 20);
                            datas.put("Captcha", 10);
                            datas.put("Client", "Android");
                            datas.put("AccessToken", user.getAccessToken());
                            datas.put("Date", Respository.getDate());
                            datas.put("Version", version);

                            // The values are collected in the HashMap's iteration order, which the
                            // signature input then follows. Encryption and Signation are added
                            // only after this, so they are not among the signed values.
                            String[] paramString = new String[datas.size()];
                            int i = 0;
                            for (Map.Entry<String, Object> entry : datas.entrySet()) {
                                paramString[i++] = entry.getValue().toString();
                            }
                            //生成16位随机字符串
                            String seed = Respository.getRandomString(16, 2, (int) Respository.getDate());
                            //生成签名
                            String signature = Respository.getSignature(paramString, seed);
                            datas.put("Encryption", seed);
                            datas.put("Signation", signature);
                            try {
                                // If the call throws, returns null, or the reply has no boolean
                                // Status, the catch below sends code 2.
                                JSONObject jsonObject = (JSONObject) HTTPUntil.getObject(path, datas, "POST", null);
                                if (jsonObject.getBoolean("Status") == true)
                                    handler.sendEmptyMessage(0);
                                else
                                    handler.sendEmptyMessage(1);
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
        final Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than DATE_DIALOG returns null, so showDialog shows nothing for it.
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG:
                // The picker opens on mYear, mMonth and mDay as they were when this dialog was
                // first built.
                dialog = new DatePickerDialog(this,mdateListener,mYear,mMonth,mDay);
                break;
        }
        return dialog;
    }

    //日期控件
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String str = "";
            // The picker's month is zero-based, so one is added: month index 2 and day 5 give
            // ".../3/5".
            str = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
            try {
                // This uses the default locale. A failed parse is ignored, and either way the
                // submit path parses the field text again.
                date = new SimpleDateFormat("yyyy/MM/dd").parse(str);
            } catch (Exception ex) {

            }
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // Writes the chosen day into the field in the format that isDate and the submit parse
            // expect.
            display();
        }
    };

    public void display() {
        // Month and day are not zero-padded, so month index 2 and day 5 give "3月5日". The MM and dd
        // patterns still parse these single digits.
        medicalOrderDateTime.setText(new StringBuffer().append(mYear).append("年").
                append(mMonth + 1).append("月").append(mDay).append("日"));
    }

    //验证手机号码
    public static boolean isMobileNumber(String mobilenumber) {
        // Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. A
        // second digit of 2, or a total of 10 digits, fails.
        Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$"); // 验证手机号
        Matcher m = p.matcher(mobilenumber);
        return m.matches();
    }

    //时间有效性验证
    public static boolean isDate(String str) {
        // The field holds only a day, so it parses to that day's midnight. Today's date is
        // therefore already before now and fails, while tomorrow's passes.
        Date nowdate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        try {
            Date date = sdf.parse(str);
            if (date.after(nowdate))
                return true;
            else
                return false;
        } catch (ParseException e) {
            // Text that does not match, such as an empty field, is logged and treated as invalid.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Every close path of this screen ends here, and the right-out slide is applied after
        // finish().
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
