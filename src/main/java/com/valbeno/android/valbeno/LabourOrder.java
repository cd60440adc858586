/*
 * Collects a labour appointment request and posts it to the server. onCreate fills the staff name
 * from the launching intent's extras and the contact name and phone from the application-wide
 * User, wires a date picker, and validates the form when submit is pressed. The chosen day is kept
 * both as the Date field and as text in the date box. A worker thread builds a parameter map,
 * signs its values, posts it, and reports back through a Handler on the main thread, which closes
 * the screen on success. The request reads the Date field, which only the picker sets; while it is
 * null the resulting exception is caught and reported as a server error.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/*劳务预约*/
public class LabourOrder extends Activity {
    /**
     * The id that showDialog below passes to onCreateDialog for the date picker.
     */
    final int DATE_DIALOG = 1;
    /**
     * Number dialed by the phone-call popup's confirm button, sent as a tel: URI.
     */
    private String call = "0000-00000";
    private Handler handler;
    private Thread thread;
    private User user;
    private EditText labourOrderDateTime;
    private EditText labourOrderStaff;
    private String version;
    /**
     * Day chosen in the picker, parsed at local midnight; null until the picker's listener first
     * runs, and sent to the server as epoch seconds.
     */
    private Date date;

    /**
     * Picker selection; the month is zero-based like Calendar.MONTH. Seeded with today at the end
     * of onCreate and overwritten on each pick.
     */
    int mYear;
    int mMonth;
    int mDay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_labour_order);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);
        SharedPreferences spre = getSharedPreferences("userinfo", MODE_PRIVATE);
        // The stored version string is sent as the Version field of every appointment request.
        version = spre.getString("Version", "");
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
            }
        });
        // The Application object doubles as the shared User session, so values set here are seen
        // by the other activities.
        user = (User) getApplication();
        SharedPreferences pre = getSharedPreferences("userinfo", MODE_PRIVATE);
        user.setUsername(pre.getString("login_name", ""));
        if(user.getAccessToken()==""){
            user.setAccessToken(pre.getString("AccessToken", ""));
        }
        if (user.getUsername() == null || user.getUsername().equals("")) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras() returns null when the activity is started without extras, so callers must
        // supply both the Number and labourName keys. Number is posted as ApppintmentObjectNumber
        // and labourName as ApppintmentObjectName.
        final String number = bundle.getString("Number");
        final String labourName = bundle.getString("labourName");
        labourOrderStaff = (EditText) findViewById(R.id.labourOrderStaff);
        labourOrderStaff.setText(labourName);

        labourOrderDateTime = (EditText) findViewById(R.id.labourOrderDateTime);
        // Tapping the date box opens DATE_DIALOG through showDialog, which calls onCreateDialog
        // below.
        labourOrderDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG);
            }
        });

        Button button = (Button) findViewById(R.id.labourOrderSubmit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LabourOrder.this, LabourOrderHandle.class);
                startActivity(intent);
            }
        });

        final EditText labourOrderName = (EditText) findViewById(R.id.labourOrderName);
        labourOrderName.setText(user.getRealName());
        final EditText labourOrderPhone = (EditText) findViewById(R.id.labourOrderPhone);
        labourOrderPhone.setText(user.getMobileNo());
        final EditText labourOrderSuggest = (EditText) findViewById(R.id.labourOrderSuggest);
        Button submit = (Button) findViewById(R.id.labourOrderSubmit);
        // This looks up the same labourOrderSubmit id as the button above, and setOnClickListener
        // replaces any earlier listener, so this validating handler is the one that runs.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and the first failing one shows its toast and stops, so only
                // one message appears per press.
                if(labourOrderName.getText().toString().equals("")){
                    Toast.makeText(LabourOrder.this.getBaseContext(),"请输入联系人",Toast.LENGTH_SHORT).show();
                }else if(labourOrderPhone.getText().toString().equals("")){
                    Toast.makeText(LabourOrder.this.getBaseContext(),"请输入手机号",Toast.LENGTH_SHORT).show();
                }else if(isMobileNumber(labourOrderPhone.getText().toString()) == false){
                    Toast.makeText(LabourOrder.this.getBaseContext(),"手机号格式错误",Toast.LENGTH_SHORT).show();
                }else if(isDate(labourOrderDateTime.getText().toString())==false){
                    Toast.makeText(LabourOrder.this.getBaseContext(),"预约日期有误！",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(labourOrderSuggest.getText().toString())){
                    Toast.makeText(LabourOrder.this.getBaseContext(),"请填写留言信息！",Toast.LENGTH_SHORT).show();
                } else {
                    // The click listener runs on the main thread, so this Handler is bound to it
                    // and handleMessage can show toasts and close the screen. Message 0 means
                    // success and message 1 means failure.
                    handler = new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what){
                                case 0:
                                    Toast.makeText(LabourOrder.this.getBaseContext(),"预约成功！",Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                    finish();
                                    overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
                                    break;
                                case 1:
                                    Toast.makeText(LabourOrder.this.getBaseContext(),"服务器响应异常，请重试！",Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    };
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String name = labourOrderName.getText().toString();
                                String phone = labourOrderPhone.getText().toString();
                                String staff = labourOrderStaff.getText().toString();
                                String suggest = labourOrderSuggest.getText().toString();
                                // The user name is URL-encoded and appended as the last path
                                // segment.
                                String path = getResources().getString(R.string.base_service_url) + "api/Appointment/LabourMarket/Create/" + URLEncoder.encode(user.getUsername());
                                System.out.println(path);
                                Map<String, Object> map = new HashMap<>();
                                map.put("MemberNumber", user.getUsername());
                                map.put("Message", suggest);
                                map.put("ApppintmentObjectNumber",number);
                                map.put("ApppintmentObjectName", labourName);
                                // Date.getTime() is in milliseconds; dividing by 1000 sends epoch
                                // seconds. For example, 86,400,000 ms becomes 86,400.
                                map.put("AppointmentDateTime",date.getTime()/1000);
                                map.put("Name", name);
                                map.put("Gender", 20);
                                map.put("MobileNo", phone);
                                map.put("PhoneNo", phone);
                                map.put("Age", 20);
                                map.put("Captcha", 10);
                                map.put("Client", "Android");
                                map.put("AccessToken", user.getAccessToken());
                                map.put("Date", Respository.getDate());
                                map.put("Version", version);
                                // The values are gathered in the map's iteration order before
                                // Encryption and Signation are added, so the signature covers only
                                // the fields above.
                                String[] param = new String[map.size()];
                                int i = 0;
                                for (Map.Entry<String, Object> entry : map.entrySet()) {
                                    param[i] = entry.getValue().toString();
                                    i++;
                                }
                                String hash = Respository.getRandomString(16, 2, (int) Respository.getDate());
                                String signature = Respository.getSignature(param, hash);
                                // The random string and the signature are added after signing, so
                                // neither feeds into the signature.
                                map.put("Encryption", hash);
                                map.put("Signation", signature);
                                JSONObject jsonObject = (JSONObject) HTTPUntil.getObject(path, map, "POST", null);
                                System.out.println(jsonObject.toString());
                                // Only a true Status gives message 0. A false Status gives message
                                // 1, and so does any exception from the request or from a missing
                                // Status key.
                                if(jsonObject.getBoolean("Status")){
                                    handler.sendEmptyMessage(0);
                                }else {
                                    handler.sendEmptyMessage(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
                    thread.start();
                }
            }
        });

        // These fields are read by onCreateDialog, so the first opened picker starts on today's
        // date.
        Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
    }
    /*弹出层*/
    private void openPopupPhoneCallWindow(String str) {
        // Inflates the custom prompt. Yes dials call and leaves this screen; No dismisses the
        // prompt and backs out.
        LayoutInflater layoutInflater = LayoutInflater.from(LabourOrder.this);
        View promptsView = layoutInflater.inflate(R.layout.acitivity_phonecall_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LabourOrder.this);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        TextView description = (TextView) promptsView.findViewById(R.id.message);
        description.setText(str);
        Button yes = (Button) promptsView.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + call));
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
                alertDialog.dismiss();
            }
        });
        Button no = (Button) promptsView.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                onBackPressed();
            }
        });
        // The transparent window background leaves only the inflated layout visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setAttributes(lp);
    }
    /*时间组件*/
    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than DATE_DIALOG return null. Activity keeps a managed dialog after its first
        // creation, so mYear, mMonth and mDay seed only that first instance.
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
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker datePick, int year, int month, int day) {
            // The picker's month is zero-based. For example, month 0 is written as 1, giving
            // "year/1/day" for January.
            String dateString = year + "/" + (month + 1) + "/" + day;
            try {
                // A parse failure is swallowed and leaves date at its previous value, which is
                // null before the first successful pick.
                date = new SimpleDateFormat("yyyy/MM/dd").parse(dateString);
            }catch (Exception e){
            }
            mYear = year;
            mMonth = month;
            mDay = day;
            display();
        }
    };
    public void display() {
        // Writes year年month月day日 with the month converted back to one-based. This is the pattern
        // isDate parses, so a picked day passes through the text box intact.
        labourOrderDateTime.setText(new StringBuffer().append(mYear).append("年").append(mMonth + 1).append("月").append(mDay).append("日"));
    }
    /**
     * 验证手机格式
     */
    public static boolean isMobileNumber(String mobilenumber) {
        // The number must be exactly 11 digits, with 1 first and 3 to 9 second. For example,
        // 13812345678 matches, while 12812345678 and a 10-digit number do not.
        return Pattern.compile("^[1][3-9][0-9]{9}$").matcher(mobilenumber).matches();
    }
    /**
     * The parsed day is at local midnight. Picking today gives a time before now and is rejected,
     * so the earliest day accepted is tomorrow. Unparseable text returns false.
     */
    public static boolean isDate(String str) {
        Date nowdate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",
                Locale.CHINA);
        Date resultdate;
        try {
            resultdate = sdf.parse(str);
        }catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        if(resultdate.after(nowdate)){
            return true;
        }
        return false;
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the override adds the slide-out animation
        // pair used on every exit from this screen.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
    }
}
