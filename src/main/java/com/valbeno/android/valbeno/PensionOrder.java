/*
 * Collects a pension center appointment (contact name, phone, a future date and an optional
 * message) for the center named in the launching intent, and posts it to the server. onCreate
 * restores the login name, token and version from the userinfo preferences, fills the form from
 * the User application object and wires the listeners. Tapping the date field opens a
 * DatePickerDialog through onCreateDialog. mdateListener stores the picked day as the date field
 * and as mYear/mMonth/mDay, and writes the text that isDate later checks. Submitting validates the
 * form on the UI thread, then a worker thread builds and signs the request and reports back
 * through a Handler.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PensionOrder extends Activity {

    /**
     * Number and display name of the pension center, taken from the launching intent's extras and
     * sent as the appointment object.
     */
    private String pensionNumber;
    private String pensionName;
    /**
     * Client version read from the userinfo preferences and sent in the request's Version field.
     */
    private String version;

    private User user;

    /**
     * Year, 0-based month and day used by the date picker: today after onCreate, then the last
     * picked day.
     */
    int mYear, mMonth, mDay;

    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    final int DATE_DIALOG = 1;

    /**
     * Midnight of the picked day in the default time zone; it stays null until a day is picked and
     * is read only at submit, after isDate has accepted the field.
     */
    private Date date;

    private TextView pensionOrderPension;
    private EditText pensionOrderDateTime;

    /**
     * Both are replaced on every accepted submit; the Handler is built on the UI thread, so its
     * messages are handled there.
     */
    private Handler handler;
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pension_order);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        // The Application object is cast to User, so the app's application class must be User; it
        // carries login data between activities.
        user = (User) getApplication();
        SharedPreferences pre = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        version = pre.getString("Version", "");
        // The login name is always taken from preferences, overwriting whatever the User object
        // held.
        user.setUsername(pre.getString("login_name", ""));
        // The token is restored only when the in-memory one is the empty string; a null token is
        // not replaced, since "".equals(null) is false.
        if ("".equals(user.getAccessToken())) {
            user.setAccessToken(pre.getString("AccessToken", ""));
        }
        if (user.getUsername() == null || user.getUsername().equals("")) {
            //保存用户名信息为空，则选择重新登陆
            final Intent intent = new Intent(this, LoginActivity.class);
            // finish() only schedules closing, so the rest of onCreate still runs after
            // LoginActivity is started.
            startActivity(intent);
            finish();
        }

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras() returns null when the intent has no extras, so callers must pass
        // pensionNumber and pensionName.
        pensionNumber = bundle.getString("pensionNumber");
        pensionName = bundle.getString("pensionName");

        pensionOrderPension = (TextView) findViewById(R.id.pensionOrderPension);
        pensionOrderPension.setText(pensionName);

        pensionOrderDateTime = (EditText) findViewById(R.id.pensionOrderDateTime);
        pensionOrderDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog builds the dialog through onCreateDialog only the first time and
                // reuses that instance on later calls.
                showDialog(DATE_DIALOG);
            }
        });

        Button button = (Button) findViewById(R.id.pensionOrderSubmit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PensionOrder.this, PensionOrderHandle.class);
                startActivity(intent);
            }
        });

        final EditText pensionOrderName = (EditText) findViewById(R.id.pensionOrderName);
        // Name and phone start from the User object's profile and can be edited before submitting.
        pensionOrderName.setText(user.getRealName());

        final EditText pensionOrderPhone = (EditText) findViewById(R.id.pensionOrderPhone);
        pensionOrderPhone.setText(user.getMobileNo());

        final EditText pensionOrderSuggest = (EditText) findViewById(R.id.pensionOrderSuggest);

        Button submit = (Button) findViewById(R.id.pensionOrderSubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, showing one toast: empty
                // name, empty phone, phone format, then the date.
                if (pensionOrderName.getText().toString().equals("")) {
                    Toast.makeText(getBaseContext(), "请输入联系人", Toast.LENGTH_SHORT).show();
                } else if (pensionOrderPhone.getText().toString().equals("")) {
                    Toast.makeText(getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!isMobileNumber(pensionOrderPhone.getText().toString())) {
                    Toast.makeText(getBaseContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
                } else if (!isDate(pensionOrderDateTime.getText().toString())) {
                    Toast.makeText(getBaseContext(), "预约日期有误！", Toast.LENGTH_SHORT).show();
                } else {
                    // Message 0 means the server accepted the request, 1 that it answered with a
                    // false Status, 2 any exception in the worker; on success onBackPressed closes
                    // this screen.
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 0:
                                    //预约成功
                                    Toast.makeText(getBaseContext(), "预约成功！", Toast.LENGTH_LONG).show();
                                    onBackPressed();
                                    break;
                                case 1:
                                    //预约失败
                                    Toast.makeText(getBaseContext(), "预约失败！", Toast.LENGTH_LONG).show();
                                    break;
                                case 2:
                                    Toast.makeText(getBaseContext(), "服务器响应异常，请重试！", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    };

                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The form fields are read inside the worker thread at the moment
                                // it runs.
                                String name = pensionOrderName.getText().toString();
                                String phone = pensionOrderPhone.getText().toString();
                                String suggest = pensionOrderSuggest.getText().toString();
                                // The single-argument URLEncoder.encode uses the platform default
                                // charset.
                                String path = getResources().getString(R.string.base_service_url) + "api/Appointment/PensionCenter/Create/" + URLEncoder.encode(user.getUsername());
                                Map map = new HashMap<String, Object>();

                                /**
                                 *  组合到后台的数据
                                 *  MemberNumber                            会员编号
                                 *  Message                                 留言
                                 *  ApppintmentObjectNumber                 预约对象编号
                                 *  ApppintmentObjectName                   预约对象名称
                                 *  AppointmentDateTime                     到达时间
                                 *  Name                                    预约人
                                 *  Gender                                  性别
                                 *  MobileNo                                手机号
                                 *  PhoneNo                                 联系方式
                                 *  Age                                     预约人年龄
                                 *  Captcha                                 验证码
                                 *  Client                                  客户端平台
                                 *  AccessToken                             授权码
                                 *  Date                                    时间戳
                                 *  Version                                 版本号
                                 *  Signation                               签名
                                 */
                                map.put("MemberNumber", user.getUsername());
                                map.put("Message", suggest);
                                map.put("ApppintmentObjectNumber", pensionNumber);
                                map.put("ApppintmentObjectName", pensionName);
                                // Seconds since the epoch: a date at 1,000,000,000,000 ms is sent
                                // as 1,000,000,000.
                                map.put("AppointmentDateTime", date.getTime() / 1000L);
                                map.put("Name", name);
                                // Gender, Age and Captcha are sent as fixed values, not read from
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
                                // The signed values are taken in HashMap iteration order, not
                                // insertion order, and cover only the entries above; Encryption
                                // and Signation are added after the signature is computed, so
                                // neither is part of it.
                                String[] param = new String[map.size()];
                                int j = 0;
                                for (Object obj : map.entrySet()) {
                                    Map.Entry entry = (Map.Entry) obj;
                                    param[j] = entry.getValue().toString();
                                    j++;
                                }
                                String encryptedKey = Respository.getRandomString(16, 2, (int) Respository.getDate());
                                String signature = Respository.getSignature(param, encryptedKey);
                                map.put("Encryption", encryptedKey);
                                map.put("Signation", signature);
                                // A null response or a missing Status key throws, and the catch
                                // turns that into message 2.
                                JSONObject jsonObject = (JSONObject) HTTPUntil.getObject(path, map, "POST", null);
                                System.out.println(jsonObject);
                                if (jsonObject.getBoolean("Status")) {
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


        //获取系统时间
        final Calendar ca = Calendar.getInstance();
        // This runs before any listener can fire, so the first picker opens on today's date.
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);

    }

    /*显示日期选择对话框*/
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG:
                // Any other id returns null.
                return new DatePickerDialog(this, mdateListener, mYear, mMonth, mDay);
        }
        return null;
    }

    /*设置日期 利用StringBuffer追加*/
    public void display() {
        // The month is written 1-based and unpadded, so month index 2 with day 5 ends in 3月5日;
        // both of isDate's patterns handle that form.
        pensionOrderDateTime.setText(new StringBuffer().append(mYear).append("年").append(mMonth + 1).append("月").append(mDay).append("日"));
    }

    /*日期监听事件*/
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is 0-based, so index 2 becomes 3 in the string; SimpleDateFormat ignores
            // the MM and dd widths when parsing numbers, so unpadded values parse.
            String stringDate = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            try {
                // A parse failure is swallowed and date keeps its previous value, while the field
                // text is still updated below.
                date = simpleDateFormat.parse(stringDate);

            } catch (Exception ex) {

            }

            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            display();
        }
    };

    /**
     * 判断号码是否是手机号：
     */
    public static boolean isMobileNumber(String mobilenumber) {
        // Eleven digits in all: a 1, then a digit from 3 to 9, then nine more digits.
        String phoneRegex = "^[1][3-9][0-9]{9}$";
        return Pattern.compile(phoneRegex).matcher(mobilenumber).matches();
    }

    /**
     * 判断输入日期是否合法
     */
    public static boolean isDate(String str) {
        Date nowdate = new Date();
        // df formats today unpadded to match display(); sdf parses the field and accepts unpadded
        // numbers as well.
        DateFormat df = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
        DateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        String now = df.format(nowdate);
        Date date;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that does not parse, including an empty field, is rejected.
            return false;
        }
        // A date parsed from the text is at midnight, so today is never after now. Today passes
        // only through the equals check against now, which is today's date written as display()
        // writes it.
        if (str.equals(now) || date.after(nowdate)) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The slide animation set here replaces the default exit transition.
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }


}
