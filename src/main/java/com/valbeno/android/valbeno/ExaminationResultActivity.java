/*
 * Shows one patient's examination details, fetched by the patient code passed in the starting
 * intent. onCreate binds the views and starts a background thread that requests the record, copies
 * selected JSON fields into a map and appends it to listData. The thread then sends a code to a
 * Handler created on the UI thread: 0 fills the text views from the first map, 1 and 2 show a
 * toast and leave. listData is shared between the worker thread and the UI thread, and
 * onBackPressed empties it.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExaminationResultActivity extends Activity {

    /**
     * Read once from the intent extras in onCreate and appended to the request path, so the worker
     * thread sees the value set before it starts.
     */
    private String PatientCode;
    /**
     * Filled by the worker thread and read by the Handler; only the entry at index 0 is ever
     * displayed.
     */
    private List<Map<String, String>> listData = new ArrayList<>();

    private TextView examUserName;
    private TextView examUserSex;
    private TextView examUserDate;
    private TextView examUserPhone;
    private TextView examUserResult;
    private TextView examUserQuestion;
    private TextView examUserSuggestion;

    /**
     * Message codes: 0 means a record was parsed, 1 means no record, 2 means any other failure.
     */
    private Handler handler;
    private Thread thread;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.demo_examination_result_content);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed already clears listData, finishes and sets the exit animation; the
                // following lines repeat those steps.
                onBackPressed();
                listData.clear();
                finish();
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });
        Intent intent = getIntent();
        // getExtras() must be non-null here, so the caller has to put "PatientCode" into the
        // intent.
        PatientCode = intent.getExtras().getString("PatientCode");

        examUserDate = (TextView) findViewById(R.id.examUserDate);
        examUserName = (TextView) findViewById(R.id.examUserName);
        examUserSex = (TextView) findViewById(R.id.examUserSex);
        examUserPhone = (TextView) findViewById(R.id.examUserPhone);
        examUserResult = (TextView) findViewById(R.id.examUserResult);
        examUserQuestion = (TextView) findViewById(R.id.examUserQuestion);
        examUserSuggestion = (TextView) findViewById(R.id.examUserSuggestion);

        // Built inside onCreate with no Looper argument, so it attaches to the main thread's
        // looper and its callbacks may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Reached only after the worker has added a map, so index 0 exists.
                        examUserName.setText(listData.get(0).get("PatientName"));
                        examUserSex.setText(listData.get(0).get("Sex"));
                        examUserDate.setText(listData.get(0).get("DailyNumberDate"));
                        examUserPhone.setText(listData.get(0).get("Phone"));
                        examUserResult.setText(listData.get(0).get("Conclusion"));
                        examUserQuestion.setText(listData.get(0).get("ConclusionSummary"));
                        examUserSuggestion.setText(listData.get(0).get("Suggestion"));
                        break;
                    case 1:
                        // Closes the screen before the toast is shown; the toast uses the base
                        // context so it can still appear.
                        onBackPressed();
                        Toast.makeText(getBaseContext(), "暂无体检结果", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        onBackPressed();
                        Toast.makeText(getBaseContext(), "服务器响应异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the UI thread; the response is cast to JSONObject, and a different
                    // type lands in the ClassCastException branch.
                    JSONObject result = (JSONObject) HTTPUntil.getObject(getResources().getString(R.string.base_service_url) + "api/Services/Examination/Details/" + PatientCode, null, "GET", null);
                    if (result != null) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("PatientName", result.getString("PatientName"));
                        map.put("Sex", result.getString("Sex"));
                        String DailyNumberDate = result.get("DailyNumberDate").toString();
                        // keep the date part up to two characters after the last slash
                        map.put("DailyNumberDate",DailyNumberDate.substring(0,DailyNumberDate.lastIndexOf("/")+3));
                        map.put("Phone", result.getString("Phone"));
                        map.put("Conclusion", result.getString("Conclusion"));
                        map.put("ConclusionSummary", result.getString("ConclusionSummary"));
                        map.put("Suggestion", result.getString("Suggestion"));
                        listData.add(map);
                        // The map is added before the message is sent, so the Handler finds it
                        // when it runs.
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });
        thread.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        listData.clear();
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }
}
