/*
 * Shows all doctors in a grid, loading their data and photos off the main thread. onCreate is
 * entered twice. First, with loadState 0, it sets up the screen, shows a loading dialog and starts
 * a short timer. Then, with loadState 1 and called from the Handler after loading, it builds the
 * adapter. The timer's onFinish calls prepareData, which flips loadState and starts a worker that
 * fetches the list, downloads each picture as a Bitmap and fills listData.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.CustomDialog;
import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.Doctor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorAllActivity extends Activity {
    private List<Map<String,Object>> listData;
    private Handler handler;
    private Thread photoThread;
    private CustomDialog customDialog;
    /**
     * 0 before loading starts and 1 once prepareData has run; it selects which branch of onCreate
     * executes.
     */
    private  int loadState = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if(loadState==0){
            super.onCreate(savedInstanceState);//数据加载完后再调用本方法只为显示列表，不再初始化Activity
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_doctor_all);
            StatusBarUtils.setWindowStatusBarColor(this , R.color.top_back);
            customDialog = new CustomDialog(this , "正在加载");
            listData = new ArrayList<>();
            countDownTimer.start();
            customDialog.show();
        } else if(loadState==1){
            customDialog.dismiss();
            countDownTimer.cancel();

            // Keys map to views by position. Name, title and department go to text views, and
            // doctor_Pic goes to the image view through the binder below.
            SimpleAdapter simpleAdapter = new SimpleAdapter(this,listData,R.layout.item_medical_demo
                    ,new String[]{"doctor_name","doctor_technical","doctor_departmentname","doctor_Pic"},
                    new int[] {R.id.doctor_name,R.id.doctor_technical,R.id.doctor_departmentname,R.id.doctor_Pic});
            GridView gridView = (GridView)findViewById(R.id.gv_doctor);
            gridView.setAdapter(simpleAdapter);
            simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    // Returns true only for a Bitmap on an ImageView; for other views, false lets
                    // SimpleAdapter apply its default text binding.
                    boolean decorated=false;
                    if((view instanceof ImageView) &&(data instanceof Bitmap)){
                        ImageView imageView =(ImageView)view;
                        Bitmap navBitMap = (Bitmap)data;
                        imageView.setImageBitmap(navBitMap);
                        decorated=true;
                    }
                    return decorated;
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    //      点击事件
                    System.out.println("当前选择的医师所属序列下标为:"+i);

                    Intent intent = new Intent(DoctorAllActivity.this,MedicalIntroduceActivity.class);
                    Bundle bundle = new Bundle();
                    // Position i indexes listData in load order, the same order the grid shows.
                    // Each value is turned to text with toString, so a null entry would throw.
                    bundle.putString("doctor_number",listData.get(i).get("number").toString());
                    bundle.putString("doctor_name",listData.get(i).get("doctor_name").toString());
                    bundle.putString("IsAppointment",listData.get(i).get("IsAppointment").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                }
            });
        }
    }
    /**
     * Fires onFinish about 10 ms after start on the main thread, so the loading dialog is already
     * showing when prepareData begins.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10,1) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            prepareData();
        }
    };
    private void prepareData(){
//        开始准备数据
        loadState =1;
        // Created on the main thread inside the timer callback, so message 0 re-enters onCreate on
        // the UI thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        System.out.println(listData);
                        onCreate(null);
                        break;
                }
            }
        };
        photoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String path = "http://api.healthservice.example/api/Services/Doctor/List";
                try {
                    // Runs on the worker thread. A network or parse error jumps to the catch and
                    // skips message 0, leaving the grid unbuilt.
                    Doctor[] doctors = (Doctor[]) HTTPUntil.getArray(path,null,"GET",Doctor.class);
                    for (int i=0;i< doctors.length;i++){
                        HashMap<String,Object> datas = new HashMap<String, Object>();
                        datas.put("number",doctors[i].getNumber());
                        datas.put("doctor_name",doctors[i].getName());
                        datas.put("IsAppointment",doctors[i].getIsAppointment());
                        //医生头像
                        Bitmap bitmap = HTTPUntil.getHttpBitmap("http://api.healthservice.example"+doctors[i].getPictureURL());
                        datas.put("doctor_Pic",bitmap);
                        //医生职称
                        datas.put("doctor_technical",doctors[i].getDoctorTitle());
                        //所属科室
                        datas.put("doctor_departmentname",doctors[i].getDepartmentName());
                        listData.add(datas);
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = listData;
                    // Sent only after every doctor is added, so the adapter built in the second
                    // onCreate pass sees the finished list.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Toast needs the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customDialog.dismiss();
                            Toast.makeText(getBaseContext(), "获取失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        photoThread.start();
        customDialog.dismiss();
    }
}
