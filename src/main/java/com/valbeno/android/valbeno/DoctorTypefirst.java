/*
 * Presents a grid of doctors from one list endpoint, with a loading dialog during the download.
 * onCreate first sets up the window, starts a 10 ms timer and shows the dialog. When the timer
 * ends, prepareData builds one map per doctor with a downloaded picture, sets dataLoaded to 1 and
 * calls onCreate again, which now only wires the GridView. A tap opens MedicalIntroduceActivity
 * with the chosen doctor's number, name and appointment flag.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class DoctorTypefirst extends Activity {

    private List<Map<String, Object>> listData;
    /**
     * Set to 1 by prepareData so that the second onCreate call builds the grid instead of
     * repeating setup.
     */
    private int dataLoaded=0;
    private CustomDialog customDialog;
    /**
     * A 10 ms countdown used only to run prepareData after onCreate has finished and the dialog is
     * visible.
     */
    private CountDownTimer countDownTimer=new CountDownTimer(10,1){
        @Override
        public void onTick(long millisUntilFinished){}

        @Override
        public void onFinish(){
            prepareData();
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if(dataLoaded==0) {//数据加载完后再调用本方法只为显示列表，不再初始化Activity
            super.onCreate(savedInstanceState);
        }
        customDialog=new CustomDialog(this,"正在加载");
        if(dataLoaded==0) {
            // Must run before setContentView, so it belongs to the first pass only.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_doctor_first);
            StatusBarUtils.setWindowStatusBarColor(this,R.color.top_back);
            listData=new ArrayList<>();
            countDownTimer.start();
            customDialog.show();
        }else{
            countDownTimer.cancel();
            // Keys map to view ids by position; "number" and "IsAppointment" are not displayed and
            // serve the click handler.
            SimpleAdapter adapter = new SimpleAdapter(this, listData, R.layout.item_medical_demo, new String[]{"doctor_name", "doctor_technical", "doctor_departmentname", "doctor_Pic"}, new int[]{R.id.doctor_name, R.id.doctor_technical, R.id.doctor_departmentname, R.id.doctor_Pic});
            GridView gv = (GridView) findViewById(R.id.gv_doctor);
            gv.setAdapter(adapter);
            // True means this binder set a Bitmap on an ImageView; false leaves text fields to
            // SimpleAdapter's default handling.
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    boolean result = false;
                    if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                        ImageView iv = (ImageView) view;
                        Bitmap bitmap = (Bitmap) data;
                        iv.setImageBitmap(bitmap);
                        result = true;
                    }
                    return result;
                }
            });
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    System.out.println("当前选择的医师所属序列下标为:" + position);
                    Intent intent = new Intent(DoctorTypefirst.this, MedicalIntroduceActivity.class);
                    Bundle bundle = new Bundle();
                    // The clicked position is used as the listData index; toString needs each
                    // value to be non-null.
                    bundle.putString("doctor_number", listData.get(position).get("number").toString());
                    bundle.putString("doctor_name", listData.get(position).get("doctor_name").toString());
                    bundle.putString("IsAppointment", listData.get(position).get("IsAppointment").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);

                }
            });
        }
    }
    private void prepareData(){
        dataLoaded=1;
        //准备数据
        String functionURL = "http://api.clinic.example/api/Services/Doctor/List/14";
        try
        {

            Doctor[] doctors = (Doctor[])HTTPUntil.getArray(functionURL,null,"GET",Doctor.class);
            // An empty response skips the loop and shows an empty grid.
            for (int i=0;i<doctors.length;i++){
                HashMap<String, Object> datas = new HashMap<String, Object>();
                datas.put("number", doctors[i].getNumber());
                datas.put("doctor_name", doctors[i].getName());
                datas.put("IsAppointment", doctors[i].getIsAppointment());
                Bitmap bitmap = HTTPUntil.getHttpBitmap("http://api.clinic.example" + doctors[i].getPictureURL());
                datas.put("doctor_Pic", bitmap);
                datas.put("doctor_technical", doctors[i].getDoctorTitle());
                datas.put("doctor_departmentname", doctors[i].getDepartmentName());
                listData.add(datas);
            }
            // Must happen before onCreate, which assigns a new dialog and would orphan the one on
            // screen.
            customDialog.dismiss();
            onCreate(null);
        }
        catch (java.lang.Exception error)
        {
            // Any fetch or decode exception leaves the screen and reports the failure with a
            // toast.
            onBackPressed();
            Toast.makeText(getBaseContext(), "获取失败", Toast.LENGTH_SHORT).show();

        }
    }
}
