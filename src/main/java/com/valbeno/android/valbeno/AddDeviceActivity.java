/*
 * Links a device number to the signed-in user by posting it to the server. onCreate reads the
 * stored session values, wires a back control and a submit button, and the submit listener checks
 * the typed number before any network work. The request runs on a background thread, which reports
 * its outcome as message code 0, 1 or 2 to a Handler made on the UI thread. The Handler shows a
 * toast and then leaves the screen.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.Respository;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddDeviceActivity extends Activity {

    /**
     * Session values are read once in onCreate, each defaulting to an empty string when its key is
     * absent, and are sent with every submit request.
     */
    private String signature,version,username,accessToken;
    private EditText deviceId;
    /**
     * A new Handler and Thread are built on each valid submit, so tapping submit twice starts two
     * requests and replaces these references.
     */
    private Handler handler;
    private Thread thread;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_device);
        StatusBarUtils.setWindowStatusBarColor(AddDeviceActivity.this,R.color.top_back);

        // Several keys in this preferences file differ from the map keys they fill; the
        // "signation" value is sent as "Signature", for example.
        SharedPreferences spf = getSharedPreferences("userinfo", MODE_PRIVATE);
        signature = spf.getString("signation", "");
        version = spf.getString("version", "");
        username = spf.getString("login_name", "");
        accessToken = spf.getString("AccessToken","");

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddDeviceActivity.this.onBackPressed();
                overridePendingTransition(R.anim.set_left_in,
                        R.anim.set_right_out);
            }
        });

        deviceId = (EditText) findViewById(R.id.deviceID);
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation ends at the first failed check, and no request starts unless both
                // pass: empty text shows one toast, and a length outside 6 to 20 shows another.
                // For example, "12345" (5 characters) or any 21-character entry fails the length
                // check.
                if (TextUtils.isEmpty(deviceId.getText())){
                    Toast.makeText(getBaseContext(), "设备号不能为空！", Toast.LENGTH_SHORT).show();
                } else if (deviceId.length()<6 || deviceId.length() >20){
                    Toast.makeText(getBaseContext(), "请确保设备号在6-20位！", Toast.LENGTH_SHORT).show();
                }else {
                    // Created inside the click listener on the UI thread, so handleMessage runs
                    // there and may show toasts and finish the activity. Codes 0, 1 and 2 each
                    // show a different toast and then go back; any other code is ignored.
                    handler = new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what){
                                case 0:
                                    Toast.makeText(getBaseContext(), "关联设备成功！", Toast.LENGTH_SHORT).show();
                                    AddDeviceActivity.this.onBackPressed();
                                    overridePendingTransition(R.anim.set_left_in,
                                            R.anim.set_right_out);
                                    break;
                                case 1:
                                    Toast.makeText(getBaseContext(), "服务器响应异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                                    AddDeviceActivity.this.onBackPressed();
                                    overridePendingTransition(R.anim.set_left_in,
                                            R.anim.set_right_out);
                                    break;
                                case 2:
                                    Toast.makeText(getBaseContext(), "添加设备不存在，请检索设备号！", Toast.LENGTH_SHORT).show();
                                    AddDeviceActivity.this.onBackPressed();
                                    overridePendingTransition(R.anim.set_left_in,
                                            R.anim.set_right_out);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    // Network work stays off the UI thread; its only link back is the Handler
                    // messages.
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // The endpoint is the base URL from resources plus a fixed path,
                                // so the resource value must end with a slash.
                                String path = getResources().getString(R.string.base_service_url)+ "api/Services/SmartWear/Submit";
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("MemberName",username);
                                map.put("Number",deviceId.getText());
                                map.put("Signation",signature);
                                map.put("Client","Android");
                                map.put("AccessToken",accessToken);
                                // The request date comes from the current call, so each submit
                                // sends a fresh value.
                                map.put("Date", Respository.getDate());
                                map.put("Version",version);
                                // The reply is cast to JSONObject; a failed cast, a null result or
                                // a missing Status key throws and is reported as code 1.
                                JSONObject result = (JSONObject) HTTPUntil.getLocationObject(path, map, "POST",null);
                                System.out.println("result:"+result);
                                // A Status of 0 means success; any other number is treated as an
                                // unknown device (code 2).
                                if (result.getInt("Status")==0){
                                    handler.sendEmptyMessage(0);
                                } else {
                                    handler.sendEmptyMessage(2);
                                }
                            } catch (Exception e){
                                // Any exception while building, sending or reading the request
                                // ends here and is reported as code 1.
                                e.printStackTrace();
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
                    thread.start();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() follows the default back handling, so this screen always closes, and the slide
        // animation is then applied.
        finish();
        overridePendingTransition(R.anim.set_left_in,
                R.anim.set_right_out);
    }
}
