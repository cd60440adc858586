/*
 * Creates a family-member record on a remote service, or loads, updates or deletes an existing one
 * when the screen is started with extras. onCreate picks the mode from the extras Bundle. With
 * one, a background thread fetches the member named by "member_Number" and fills the form, the add
 * button posts an update and the cancel button posts a delete. Without one, add posts a create and
 * cancel just leaves. Each network call runs on a new Thread that stores its outcome in instance
 * fields and then posts an integer code to a Handler made on the UI thread, which shows a toast,
 * may set a result code and closes the screen.
 */
package com.valbeno.android.valbeno;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.IDCardUtil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.Family;
import com.valbeno.android.valbeno.data.User;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberActivity extends AppCompatActivity {

    private Button add;
    private Button cancel;
    /**
     * The handler and thread pairs are split by request: r for create, l for delete, m for update,
     * and the unprefixed pair for loading details. Each handler is built with the no-argument
     * constructor on the UI thread, inside onCreate or a click, so its handleMessage runs there
     * and may touch views.
     */
    private Handler rHandler;
    private Handler lHandler;
    private Thread rThread;
    private Thread lThread;
    private Handler mHandler;
    private Thread mThread;
    private Handler handler;
    private Thread thread;
    private  EditText UserFamilyDateTime;
    /**
     * Birth date that is sent as BirthdayLong. It starts as the moment onCreate ran, takes the
     * loaded birthday in edit mode, and takes any date picked in the dialog.
     */
    private Date date;
    private String name;
    private String id;
    private String time;
    private String phone;
    private String nickName;
    private String age;
    /**
     * Loaded birthday in milliseconds since the epoch, set by the details thread and copied into
     * date by handler message 0.
     */
    private long datetime;
    /**
     * True only when the loaded member's GenderType is 30; it is used only to check the woman
     * button.
     */
    private boolean sex = false;
    /**
     * Code sent as GenderType: 20 when the man button is checked, otherwise 30. It is recomputed
     * on every add click before validation.
     */
    private int Gender;
    /**
     * Server Message text. A worker thread writes it just before posting its code, so the handler
     * that reads it sees the text for that same request.
     */
    private String message;
    private User user;

    /**
     * Date last picked in the dialog, with mMonth zero-based as DatePicker reports it. All three
     * start at 0 and seed the dialog when it is first created.
     */
    int mYear;
    int mMonth;
    int mDay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_member);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        // The Application object is cast to User, so the app must run with User as its application
        // class or this line throws. It supplies the username sent with every request.
        user = (User) getApplication();
        date = new Date();
        // These locals are final so the anonymous listeners and runnables below can read them.
        final EditText member_name   = (EditText) findViewById(R.id.addmember_name);
        final EditText member_id     = (EditText) findViewById(R.id.addmember_ID);
        final RadioButton  man  =(RadioButton)findViewById(R.id.AMsex_man);
        final RadioButton  woman=(RadioButton)findViewById(R.id.AMsex_woman);
        final EditText member_age    = (EditText) findViewById(R.id.addmember_age);
        final EditText member_phone  = (EditText) findViewById(R.id.addmember_phone);
        final EditText member_rev    = (EditText) findViewById(R.id.addmember_relative);
        UserFamilyDateTime=(EditText)this.findViewById(R.id.UserFamilyDateTime);
        UserFamilyDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog goes through onCreateDialog, which builds a dialog only for id 1; the
                // activity keeps that dialog and reuses it on later clicks.
                showDialog(1);
            }
        });
        add = (Button) findViewById(R.id.addmember_done);
        cancel = (Button) findViewById(R.id.addmember_cancel);
        Intent intent =getIntent();
        final Bundle bundle = intent.getExtras();
        // Any extras Bundle switches to edit mode, and every request in this branch reads the
        // "member_Number" extra from it.
        if (bundle!=null){
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Code 0 copies the values left by the details thread into the form and
                    // relabels add and cancel as modify and delete. Code 2 only shows a toast and
                    // leaves the form empty.
                    switch (msg.what){
                        case 0:
                            member_name.setText(name);
                            member_id.setText(id);
                            // date takes the loaded birthday, so an update sent without picking a
                            // new date sends the same birthday back.
                            date.setTime(datetime);
                            UserFamilyDateTime.setText(time);
                            member_phone.setText(phone);
                            member_rev.setText(nickName);
                            member_age.setText(age);
                            woman.setChecked(sex);
                            add.setText("修改");
                            cancel.setText("删除");
                            break;
                        case 2:
                            Toast.makeText(getBaseContext(),"获取亲属信息失败",Toast.LENGTH_SHORT).show();
                    }
                }
            };
            thread =new Thread(new Runnable() {
                @Override
                public void run() {
                    // The member number is URL-encoded into the path, so characters such as spaces
                    // or slashes cannot break the route.
                    String memberDetailpath = getResources().getString(R.string.base_service_url) + "api/Services/Farmily/Details/" + URLEncoder.encode(bundle.getString("member_Number"));
                    try {
                        Family member = (Family) HTTPUntil.getObject(memberDetailpath,null,"GET",Family.class);
                        name = member.getRealName();
                        id = member.getIDCardNumber();
                        String str = member.getBirthday();
                        // Keeps only the part before "T". "1990-05-01T00:00:00" becomes
                        // "1990-05-01", which yields datetime in milliseconds and the display text
                        // "1990年05月01日". A birthday with no "T" makes indexOf return -1, substring
                        // throws, and the catch posts code 2.
                        str = str.substring(0,str.indexOf("T"));
                        SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat displayFormat=new SimpleDateFormat("yyyy年MM月dd日");
                        datetime = (formatter.parse(str)).getTime();
                        str = displayFormat.format(formatter.parse(str)) ;
                        time = str;
                        phone = member.getMobileNo();
                        nickName=member.getNickName();
                        age=member.getAge()+"";
                        // GenderType 30 maps to the woman button, matching the 30 that add sends
                        // when man is unchecked.
                        if(member .getGenderType()==30){
                            sex = true;
                        }
                        // Posted only after every field is assigned, so the handler never reads a
                        // partly filled set of values.
                        handler.sendEmptyMessage(0);
                    }catch (ClassCastException cce){
                        cce.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }

                }
            });
            thread.start();

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gender code is set before validation, so it reflects the radio buttons
                    // at the moment of the click.
                    Gender = 0;
                   if( man.isChecked())
                   {
                      Gender=20;
                   }
                    else
                   {
                      Gender=30;
                   }
                    // isRight runs all three checks even after one fails, so several toasts can
                    // appear. No request is sent unless all three pass.
                    if (isRight(member_name,member_id,member_phone)) {
                        mHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what) {
                                    case 0:
                                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                                        // Result 3 tells the caller an update succeeded. Delete
                                        // uses 4 and create uses 5, and the other codes close the
                                        // screen without setting a result.
                                        setResult(3);
                                        onBackPressed();
                                        break;
                                    case 1:
                                        Toast.makeText(getBaseContext(), "服务器繁忙，请重试！", Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                        break;
                                    case 2:
                                        Toast.makeText(getBaseContext(), "录入的手机号已存在，请更换！", Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                        break;
                                    case 3:
                                        // 服务器拒绝：只提示其消息，不设结果码
                                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                        break;
                                }
                            }
                        };
                        mThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String memberpath = getResources().getString(R.string.base_service_url) + "api/Services/Farmily/Update/" + URLEncoder.encode(bundle.getString("member_Number"));
                                Map<String, Object> map = new HashMap<>();
                                // Number is the member being edited, while Username is the
                                // signed-in account.
                                map.put("Number", bundle.getString("member_Number"));
                                map.put("Username", user.getUsername());
                                map.put("NickName", member_rev.getText().toString().trim());
                                map.put("RealName", member_name.getText().toString().trim());
                                System.out.println("age+++++++++"+member_age.getText().toString().trim()+"----------------"+age);
                                map.put("Age", member_age.getText().toString().trim());
                                map.put("GenderType", Gender);
                                // BirthdayLong is in whole seconds: 1000000000500 ms is sent as
                                // 1000000000, because integer division drops the remainder.
                                map.put("BirthdayLong", date.getTime() / 1000);
                                map.put("MobileNo", member_phone.getText().toString().trim());
                                map.put("IDCardType", 10);
                                map.put("IDCardNumber",member_id.getText().toString().trim());
                                map.put("Captcha",0);
                                // Sized to the eleven keys put above.
                                String[] param = new String[map.size()];
                                int i = 0;
                                // The values are gathered before Encryption and Signation are put,
                                // so those two are never part of what gets signed. Their order is
                                // whatever HashMap iteration gives for these keys, and
                                // getSignature receives them in that order.
                                for (Map.Entry<String, Object> entry : map.entrySet()) {
                                    param[i] = entry.getValue().toString();
                                    i++;
                                }
                                // The same hash string is sent as Encryption and passed to
                                // getSignature, so the two must come from the same call.
                                String hash = Respository.getRandomString(16, 2, (int) Respository.getDate());
                                String signature = Respository.getSignature(param, hash);
                                map.put("Encryption", hash);
                                map.put("Signation", signature);
                                try {
                                    JSONObject jsonObject = (JSONObject) HTTPUntil.getObject(memberpath, map, "POST", null);
                                    // Status picks the code. Both branches store Message first,
                                    // because code 0 and code 3 both toast it.
                                    if (jsonObject.getBoolean("Status")) {
                                        message = jsonObject.getString("Message");
                                        mHandler.sendEmptyMessage(0);
                                    } else {
                                        message = jsonObject.getString("Message");
                                        mHandler.sendEmptyMessage(3);
                                    }
                                } catch (JSONException jc) {
                                    jc.printStackTrace();
                                    mHandler.sendEmptyMessage(2);
                                } catch (ClassCastException cce) {
                                    cce.printStackTrace();
                                    mHandler.sendEmptyMessage(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(1);
                                }
                            }
                        });
                        mThread.start();
                    }
                }
            });
            // Delete request for the loaded member. Each click builds a new handler and thread.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lHandler = new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // There is no case 2, because the delete thread posts only 0, 3 or 1.
                            switch (msg.what){
                                case 0:
                                    Toast.makeText(getBaseContext(),message,Toast.LENGTH_SHORT).show();
                                    setResult(4);
                                    onBackPressed();
                                    break;
                                case 1:
                                    Toast.makeText(getBaseContext(),"服务器繁忙",Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                    break;
                                case 3:
                                    Toast.makeText(getBaseContext(),message,Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                            }
                        }
                    };
                    lThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String path = getResources().getString(R.string.base_service_url) + "api/Services/Farmily/Delete/" + URLEncoder.encode(bundle.getString("member_Number"));
                                String hash = Respository.getRandomString(16, 2, (int) Respository.getDate());
                                // The delete signature covers only the member number, unlike
                                // create and update, which sign all form values.
                                String signature = Respository.getStringSign(bundle.getString("member_Number"), hash);
                                Map<String, Object> map = new HashMap<>();
                                map.put("Username", user.getUsername());
                                map.put("Number", bundle.getString("member_Number"));
                                map.put("Captcha",1010);
                                map.put("Signation",signature);
                                map.put("Encryption", hash);
                                JSONObject result = (JSONObject) HTTPUntil.getObject(path, map, "POST", null);
                                System.out.println(result);
                                message = result.getString("Message");
                                // Message is stored before the code is posted, so both 0 and 3 can
                                // toast it.
                                lHandler.sendEmptyMessage(result.getBoolean("Status") ? 0 : 3);
                            }catch (Exception e){
                                e.printStackTrace();
                                lHandler.sendEmptyMessage(1);
                            }
                        }
                    });
                    lThread.start();
                }
            });
        }
        else {
            // Create mode: the new member is filed under the signed-in username.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Gender = 0;
                    if( man.isChecked())
                    {
                        Gender=20;
                    }
                    else
                    {
                        Gender=30;
                    }
                    if (isRight(member_name,member_id,member_phone)) {
                        rHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what) {
                                    case 0:
                                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                                        setResult(5);
                                        onBackPressed();
                                        break;
                                    case 1:
                                        Toast.makeText(getBaseContext(), "服务器繁忙，请重试！", Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                        break;
                                    case 2:
                                        Toast.makeText(getBaseContext(), "录入的手机号已存在，请更换！", Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                        break;
                                    case 3:
                                        // 服务器拒绝：只提示其消息，不设结果码
                                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                        break;
                                }
                            }
                        };
                        rThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Both the path and the Number key use the username, not a member
                                // number.
                                String addMemberpath = getResources().getString(R.string.base_service_url) + "api/Services/Farmily/Create/" + URLEncoder.encode(user.getUsername());
                                System.out.println("addMemberpath" + addMemberpath);
                                Map<String, Object> map = new HashMap<>();
                                map.put("Number", user.getUsername());
                                map.put("Username", user.getUsername());
                                map.put("NickName", member_rev.getText().toString().trim());
                                map.put("RealName", member_name.getText().toString().trim());
                                map.put("Age", member_age.getText().toString().trim());
                                map.put("GenderType", Gender);
                                map.put("BirthdayLong", date.getTime() / 1000);
                                map.put("MobileNo", member_phone.getText().toString().trim());
                                map.put("IDCardType", 10);
                                map.put("IDCardNumber",member_id.getText().toString().trim());
                                map.put("Captcha",0);
                                String[] param = new String[map.size()];
                                int i = 0;
                                // Collects eleven values. The username appears twice because both
                                // Number and Username hold it.
                                for (Map.Entry<String, Object> entry : map.entrySet()) {
                                    param[i] = entry.getValue().toString();
                                    i++;
                                }
                                String hash = Respository.getRandomString(16, 2, (int) Respository.getDate());
                                String signature = Respository.getSignature(param, hash);
                                map.put("Encryption", hash);
                                map.put("Signation", signature);
                                try {
                                    JSONObject jsonObject = (JSONObject) HTTPUntil.getObject(addMemberpath, map, "POST", null);
                                    System.out.println("jsonobjectLL" + jsonObject);
                                    if (jsonObject.getBoolean("Status")) {
                                        message = jsonObject.getString("Message");
                                        rHandler.sendEmptyMessage(0);
                                    } else {
                                        message = jsonObject.getString("Message");
                                        // A refused create shows the server's text and closes
                                        // without setting a result code.
                                        rHandler.sendEmptyMessage(3);
                                    }
                                } catch (JSONException jc) {
                                    jc.printStackTrace();
                                    rHandler.sendEmptyMessage(2);
                                } catch (ClassCastException cce) {
                                    cce.printStackTrace();
                                    rHandler.sendEmptyMessage(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    rHandler.sendEmptyMessage(1);
                                }
                            }
                        });
                        rThread.start();
                    }
                }
            });
            // In create mode cancel sends no request and sets no result.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();
                    overridePendingTransition( R.anim.set_left_in, R.anim.set_right_out);
                }
            });
        }

        // The back bar leaves in both modes with the same slide animation as the hardware back
        // key.
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
                overridePendingTransition( R.anim.set_left_in, R.anim.set_right_out);
            }
        });
    }
    /**
     * Called for showDialog(1) and seeded from mYear, mMonth and mDay. Any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
              switch (id) {
                  case 1:
                      dialog = new DatePickerDialog(this,
                              mdateListener, mYear, mMonth, mDay);
                      break;
              }
              return dialog;
          }
    /**
     * Rebuilds date from the picked values and stores them so display and the next dialog use
     * them.
     */
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear is zero-based. Picking May 1, 1990 gives 1990, 4, 1, which becomes
            // "1990/5/1" and parses as local midnight that day.
            String dateString = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
            try {
                // If parsing throws, the exception is ignored and date keeps its previous value,
                // while the fields and the text below still update.
                date = new SimpleDateFormat("yyyy/MM/dd").parse(dateString);
            }catch (Exception e){
            }
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            display();

        }
    };
    public void display() {
        // The month is shifted back to one-based and nothing is zero-padded, so May 1, 1990 shows
        // as "1990年5月1日".
        UserFamilyDateTime.setText(new StringBuffer().append(mYear).append("年").append(mMonth + 1)
                .append("月").append(mDay).append("日"));
    }
    /**
     * Returns true only when the name, ID and phone checks all pass, and shows a toast for each
     * one that fails.
     */
    private Boolean isRight(EditText member_name,EditText member_id,EditText member_phone) {
    boolean nameflg = false;
    boolean idflg = false;
    boolean phoneflg = false;
    // The name must have at least two characters after trimming; "  A " fails.
    if(member_name.getText().toString().trim().length() >= 2)
{
    nameflg = true;
}else{
    Toast.makeText(getBaseContext(), "用户名格式错误", Toast.LENGTH_SHORT).show();
}
    // Uppercasing makes a trailing lowercase x read as X before validation. The text is not
    // trimmed.
    String userid = member_id.getText().toString().toUpperCase();
    List<String> isIDCard = IDCardUtil.validateIDNum(userid);
    // A one-element list counts as failure, and that element is shown as the message. Any other
    // size passes.
    if(isIDCard.size() == 1){
        Toast.makeText(getBaseContext(), isIDCard.get(0), Toast.LENGTH_SHORT).show();
    }else{
        idflg = true;
    }
    // Eleven digits: a 1, then a digit from 3 to 9, then nine more. "13800000000" matches. matches()
    // needs the whole text to fit, and the text is not trimmed, so a space fails.
    String p = "1[3-9]\\d{9}";
    Pattern pattern = Pattern.compile(p);
    Matcher m = pattern.matcher(member_phone.getText());
    if (!m.matches())
{
    Toast.makeText(getBaseContext(), "手机号码格式错误", Toast.LENGTH_SHORT).show();
}else{
    phoneflg = true;
}
    // All three flags must be true.
    return (nameflg && idflg && phoneflg)?true:false;
}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition( R.anim.set_left_in, R.anim.set_right_out);
    }
}
