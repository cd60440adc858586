/*
 * Collects a star rating and a text comment about an appointment object and posts them to a
 * comment endpoint chosen by type. onCreate reads the app version and the intent extras, then
 * wires the rating bar, the character counter and the submit button. The rating listener keeps the
 * latest value in bar1, which the submit worker thread reads. The worker builds the URL from the
 * type extra and the user's name and sends a POST through HTTPUntil. It reports the outcome to a
 * main-thread Handler as what 0 (success) or 1 (failure), and that Handler then navigates on or
 * backs out.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

public class AppointmentStar extends Activity {

    /**
     * Recreated on each submit click; the worker thread started by that click posts its result
     * here.
     */
    private Handler handler;
    private Thread thread;
    private User user;
    private  EditText contentNotice;
    private  String version;
    private  TextView contentNum;
    private  int barNum1 =0,barNum2=0,barNum3=0;
    private TextView mRatingText;
    /**
     * bar1 is written by the rating listener on the main thread and read once at the start of the
     * submit thread; it stays 0 until the user moves the bar.
     */
    private float bar1, bar2, bar3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.star_demo);
        StatusBarUtils.setWindowStatusBarColor(this , R.color.top_back);
        //版本号
        SharedPreferences spf = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Read with key "Version" and an empty default, and sent unchanged in the submit body.
        version = spf.getString("Version", "");
        //返回
        LinearLayout back = (LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });

        // The Application object doubles as the session holder, supplying the username for the URL
        // and body, and the access token.
        user = (User)getApplication();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras, because a null getExtras result would throw
        // here. The type extra picks the endpoint later.
        final String type = bundle.getString("type");

        final String ApppintmentObjectName = bundle.getString("ApppintmentObjectName"); //评论对象的名字
        final String ApppintmentObjectNumber = bundle.getString("ApppintmentObjectNumber"); //评论对象的编号
        RatingBar ratingbar1 = (RatingBar) findViewById(R.id.room_ratingbar);
        ratingbar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                barNum1 = ratingBar.getNumStars();
                // Only rating is used for the submission, in the bar's own star steps, e.g. 3.5
                // for three and a half stars.
                bar1 = rating;
            }
        });

        contentNotice = (EditText) this.findViewById(R.id.contentNotice);
        contentNum = (TextView)findViewById(R.id.contentNum);
        // Keeps the remaining-character counter in step with the comment field on every edit.
        contentNotice.addTextChangedListener(new TextWatcher());


        Button button = (Button)findViewById(R.id.appointment_submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created inside the click handler on the main thread, so handleMessage runs on
                // the main looper and may show toasts and start activities.
                handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what){
                            case 0:
                                Toast.makeText(getBaseContext(), "评论成功！", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AppointmentStar.this, AppointmentActivity.class);
                                startActivity(intent);
                                // On success the user lands on AppointmentActivity and this screen
                                // is closed, so going back does not return to the filled form.
                                finish();

                                break;
                            case 1:
                                Toast.makeText(getBaseContext(), "提交异常，请重新尝试！", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                                break;
                        }
                    }
                };
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Snapshot of the rating when the worker starts; later bar changes do not
                        // affect this request.
                        float rating = bar1;

                        try {
                            String path="";
                            // A null type throws inside the try and ends in message 1. The known
                            // types differ only in the service segment of the path, and the
                            // username is URL-encoded with the platform default charset.
                            if(type.equals("LabourMarket")){
                                path = getResources().getString(R.string.base_service_url)+"api/Comment/LabourMarket/Create/"+ URLEncoder.encode(user.getUsername())+"/LabourMarket";
                                System.out.println(path);
                            }else if(type.equals("PensionCenter")){
                                path = getResources().getString(R.string.base_service_url)+"api/Comment/PensionCenter/Create/"+URLEncoder.encode(user.getUsername())+"/PensionCenter";
                                System.out.println(path);
                            }else if (type.equals("Housekeeping")){
                                path = getResources().getString(R.string.base_service_url)+"api/Comment/Housekeeping/Create/"+URLEncoder.encode(user.getUsername())+"/Housekeeping";
                                System.out.println(path);
                            }else if (type.equals("Doctor")){
                                path = getResources().getString(R.string.base_service_url)+"api/Comment/Doctor/Create/"+URLEncoder.encode(user.getUsername())+"/Doctor";
                                System.out.println(path);
                            }

                            Map<String, Object> map = new HashMap<>();
                            map.put("CommentObjectName",ApppintmentObjectName);
                            map.put("CommentObjectNumber",ApppintmentObjectNumber);
                            // The server value is twice the star count, e.g. 3.5 stars gives 7.0.
                            map.put("CommentValue",2*rating);
                            map.put("ReturnName",ApppintmentObjectName);
                            map.put("UserNubmer",user.getUsername());
                            map.put("CommentContent", contentNotice.getText());
                            map.put("Captcha",1212);
                            map.put("Client","Android");
                            map.put("AccessToken",user.getAccessToken());
                            map.put("Date", Respository.getDate());
                            map.put("Version",version);
                            map.put("Signation","YOUR_SIGNATION");

                            // Blocks this worker thread until the POST returns. Any exception, a
                            // null result or a missing Status key reaches the catch below and is
                            // reported as failure.
                            JSONObject result = ((JSONObject) HTTPUntil.getObject(path, map, "POST", null));
                            System.out.println("result:"+result);
                            if (result.getBoolean("Status")){
                                handler.sendEmptyMessage(0);}
                            else{
                                handler.sendEmptyMessage(1);}
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
                thread.start();
            }
        });
    }

    class TextWatcher implements android.text.TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            contentNum = (TextView) findViewById(R.id.contentNum);

            int num = editable.length();

            // Counts down from 255 as the comment grows, e.g. 10 typed characters show 245/255;
            // the figure is not clamped, so text longer than 255 shows a negative count.
            num = 255 - num;
            contentNum.setText(num+"/255");

        }
    }
}
