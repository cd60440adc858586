/*
 * Collects a housekeeping appointment form and posts it to the service as a signed request.
 * onCreate restores the user from the Application object and the userinfo preferences, fills the
 * form from the launching intent's extras and the user profile, and wires the date field to a date
 * picker. The picker's listener stores the chosen day in date and writes it back into the field as
 * text. On submit, the fields are checked in order; then a worker thread builds the request map
 * and reports the outcome through a Handler created on the main thread, which closes the screen
 * and shows a toast. The request sends the picker's date field, not the field's text.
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
import android.widget.ImageView;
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

public class HouseKeepingOrder extends Activity{

    /**
     * The Application instance cast to User, so username, token and profile values set on it are
     * shared with any other screen using the same object.
     */
    private User user;
    private EditText houseKeepingOrderDateTime;
    private EditText houseKeepingOrderHouse;
    private Thread thread;
    private Handler handler;
    private String version;
    /**
     * Day last chosen in the picker, parsed to midnight in the default time zone; the worker sends
     * it as epoch seconds.
     */
    private Date date;


    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_housekeeping_order);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.top_back);
        //登录判断
        user = (User) getApplication();
        // Username and Version are read from the userinfo preferences each time the screen is
        // created, and default to empty strings when absent.
        SharedPreferences pre = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        user.setUsername(pre.getString("login_name",""));
        version = pre.getString("Version","");
        if(user.getAccessToken() == ""){
            user.setAccessToken(pre.getString("AccessToken",""));
        }
        if(user.getUsername() == null || user.getUsername().equals("")){
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
            finish();
        }
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through the override below, which already plays the
                // slide-out transition.
                HouseKeepingOrder.this.onBackPressed();
                HouseKeepingOrder.this.finish();
                HouseKeepingOrder.this.overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
            }
        });
        //初始化
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The caller must supply extras with houseKeepingNumber and houseKeepingName. The name
        // prefills the house field, and both values are sent as the appointment object.
        final String houseKeepingNumber = bundle.getString("houseKeepingNumber");
        final String houseKeepingName = bundle.getString("houseKeepingName");
        houseKeepingOrderHouse = (EditText)findViewById(R.id.houseKeepingOrderHouse);
        houseKeepingOrderHouse.setText(houseKeepingName);
        houseKeepingOrderDateTime = (EditText)findViewById(R.id.houseKeepingOrderDateTime);
        houseKeepingOrderDateTime.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // showDialog routes through onCreateDialog with this id, which builds the date
                // picker.
                HouseKeepingOrder.this.showDialog(DATE_DIALOG);
            }
        });
        Button button = (Button)findViewById(R.id.houseKeepingOrderSubmit);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent in = new Intent(HouseKeepingOrder.this,HouseKeepingOrderHandle.class);
                startActivity(in);
                finish();
            }
        });
        final EditText houseKeepingOrderName = (EditText)findViewById(R.id.houseKeepingOrderName);
        houseKeepingOrderName.setText(user.getRealName());
        final EditText houseKeepingOrderPhone = (EditText)findViewById(R.id.houseKeepingOrderPhone);
        houseKeepingOrderPhone.setText(user.getMobileNo());
        final EditText houseKeepingOrderSuggest = (EditText)findViewById(R.id.houseKeepingOrderSuggest);
        Button submit = (Button)findViewById(R.id.houseKeepingOrderSubmit);
        submit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Checks run in this order and stop at the first failure with a toast: name
                // present, phone present, phone pattern, date in the future, then request text.
                // The name is not trimmed, so a name made only of spaces passes, while the request
                // text needs at least one non-space character.
                if(houseKeepingOrderName.getText().toString().equals("")){
                    Toast.makeText(getBaseContext(),"请输入联系人",Toast.LENGTH_SHORT).show();
                }else if(houseKeepingOrderPhone.getText().toString().equals("")){
                    Toast.makeText(getBaseContext(),"请输入手机号",Toast.LENGTH_SHORT).show();
                }else if(!isMobileNumber(houseKeepingOrderPhone.getText().toString())){
                    Toast.makeText(getBaseContext(),"手机号格式错误",Toast.LENGTH_SHORT).show();
                }else if(!isDate(houseKeepingOrderDateTime.getText().toString())){
                    Toast.makeText(getBaseContext(),"预约日期有误！",Toast.LENGTH_SHORT).show();
                }else if(houseKeepingOrderSuggest.getText().toString().trim().equals("")){
                    Toast.makeText(getBaseContext(),"请描述您对服务的需求！",Toast.LENGTH_SHORT).show();
                }else{
                    // Built inside the click on the main thread, so handleMessage runs there. Code
                    // 0 means the server reported success, 2 means Status was false, and 1 means
                    // any exception in the worker. Each case leaves the screen before showing its
                    // toast.
                    handler = new Handler(){
                        public void handleMessage(Message message){
                            super.handleMessage(message);
                            switch(message.what){
                                case 0:
                                    HouseKeepingOrder.this.onBackPressed();
                                    // The toast uses the base context, so it still appears after
                                    // onBackPressed has finished the activity.
                                    Toast.makeText(getBaseContext(),"预约成功！",Toast.LENGTH_LONG).show();
                                    break;
                                case 1:
                                    HouseKeepingOrder.this.onBackPressed();
                                    Toast.makeText(getBaseContext(),"服务器出错，请重试！",Toast.LENGTH_SHORT).show();
                                    break;
                                case 2:
                                    HouseKeepingOrder.this.onBackPressed();
                                    Toast.makeText(getBaseContext(),"预约失败,请稍后再试！",Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    };
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //提交表单
                            String name = houseKeepingOrderName.getText().toString();
                            String phone = houseKeepingOrderPhone.getText().toString();
                            String suggest = houseKeepingOrderSuggest.getText().toString();
                            // The username is URL-encoded into the path and also sent in the body
                            // as MemberNumber.
                            String path = getResources().getString(R.string.base_service_url) + "api/Appointment/Housekeeping/Create/" + URLEncoder.encode(user.getUsername());
                            Map<String, Object> map=new HashMap<String, Object>();
                            map.put("MemberNumber",user.getUsername());
                            map.put("Message",suggest);
                            map.put("ApppintmentObjectNumber",houseKeepingNumber);
                            map.put("ApppintmentObjectName",houseKeepingName);
                            // Converts milliseconds to whole seconds; for example, 1500000000000
                            // ms becomes 1500000000. This throws if no day was picked, and the
                            // catch below then reports code 1.
                            map.put("AppointmentDateTime",date.getTime()/1000);
                            map.put("Name",name);
                            map.put("Gender",20);
                            map.put("MobileNo",phone);
                            map.put("PhoneNo",phone);
                            map.put("Age",20);
                            map.put("Captcha",10);
                            map.put("Client","Android");
                            map.put("AccessToken",user.getAccessToken());
                            map.put("Date",Respository.getDate());
                            map.put("Version",version);
                            // param is filled before Encryption and Signation are added, so the
                            // signature covers only the form and session values.
                            String[] param = new String[map.size()];
                            int i = 0;
                            for (Map.Entry<String, Object> item :map.entrySet()) {
                                param[i] = item.getValue().toString();
                                i++;
                            }
                            // A fresh Encryption value is made for each request and passed to
                            // getSignature with the values.
                            String encryptedKey = Respository.getRandomString(16,2,(int)(Respository.getDate()));
                            String signature = Respository.getSignature(param,encryptedKey);
                            map.put("Encryption", encryptedKey);
                            map.put("Signation", signature);
                            try {
                                // Any failure here, including a missing Status key or a
                                // non-JSONObject result, falls to the catch and reports code 1.
                                JSONObject jsonObject = (JSONObject)HTTPUntil.getObject(path,map,"POST",null);
                                if (jsonObject.getBoolean("Status")){
                                    HouseKeepingOrder.this.handler.sendEmptyMessage(0);
                                }else{
                                    HouseKeepingOrder.this.handler.sendEmptyMessage(2);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                                HouseKeepingOrder.this.handler.sendEmptyMessage(1);
                            }
                        }
                    });
                    thread.start();
                }
            }
        });
        // Seeds the picker with today's date, so the first time it opens it shows today.
        Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
    }
    private DatePickerDialog.OnDateSetListener mdateListener=new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker view,int year,int monthOfYear,int dayOfMonth){
            // monthOfYear is zero-based, hence the +1; for example, monthOfYear 0 gives "1".
            // SimpleDateFormat accepts these unpadded numbers when parsing "yyyy/MM/dd".
            String sdate = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            try{
                date = dateFormat.parse(sdate);
            }catch(Exception e){

            }
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // Writes the day in the 年/月/日 form that isDate parses on submit.
            display();
        }
    };
    @Override
    protected Dialog onCreateDialog(int id){
        switch(id){
            case DATE_DIALOG:
                return new DatePickerDialog(this,mdateListener,mYear,mMonth,mDay);
        }
        return null;
    }
    final int DATE_DIALOG = 1;
    int mYear;
    int mMonth;
    int mDay;
    public void display(){
        // Months are shown one-based and unpadded; for example, mMonth 2 shows as 3月. isDate's
        // "MM" still parses this.
        houseKeepingOrderDateTime.setText(new StringBuffer().append(mYear).append("年").append(mMonth + 1).append("月").append(mDay).append("日"));
    }
    /**
     * Eleven digits: a 1, then a digit from 3 to 9, then nine more. For example, 13812345678 passes
     * and 12812345678 fails.
     */
    public static boolean isMobileNumber(String mobilenumber){
        Pattern pattern = Pattern.compile("^[1][3-9][0-9]{9}$");
        Matcher matcher = pattern.matcher(mobilenumber);
        return  matcher.matches();
    }
    /**
     * True only when the text parses as yyyy年MM月dd日 and that day's midnight is after the current
     * time. Picking today therefore fails, because today's midnight has passed, so the earliest
     * accepted day is tomorrow. Text that does not parse gives false.
     */
    public static boolean isDate(String dateText){
        boolean flag =false;
        Date nowdate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
        Date date = null;
        try{
            date = sdf.parse(dateText);
        }catch(ParseException e){
            e.printStackTrace();
            return false;
        }
        flag = date.after(nowdate);
        return flag;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
    }
}
