/*
 * Fills a caller's list with doctor rows, doing all the work inside the constructor on the calling
 * thread. It fetches the doctor array from the server, downloads each doctor's picture, and
 * appends one map per doctor. doInBackground returns null and the other callbacks only call super,
 * so execute() adds nothing.
 */
package com.valbeno.android.valbeno.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.valbeno.android.valbeno.R;
import com.valbeno.android.valbeno.data.Doctor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorListTask extends AsyncTask {
    private List<Map<String,Object>> ListData;
    /**
     * listData is the same list that ListData holds; rows are appended to it, never replaced.
     */
    public DoctorListTask(Context context, List<Map<String,Object>> listData){
        this.ListData = listData;
        String url = context.getString( R.string.base_service_url) + "api/Services/Doctor/List/4";
        try {
            // HTTPUntil.getArray's result must be a Doctor[] for this cast to pass.
            Doctor[] doctor = (Doctor[]) HTTPUntil.getArray(url, null, "GET", Doctor.class);

            for(int i=0;i< doctor.length;i++){
                HashMap<String,Object> datas = new HashMap<String, Object>();
                datas.put("number",doctor[i].getNumber());
                datas.put("doctor_name",doctor[i].getName());
                // Makes one picture download per doctor, at base_service_url plus the doctor's
                // picture path.
                Bitmap bitmap = HTTPUntil.getHttpBitmap(context.getString( R.string.base_service_url)+doctor[i].getPictureURL());
                datas.put("doctor_Pic",bitmap);
                datas.put("doctor_technical",doctor[i].getDoctorTitle());
                datas.put("doctor_skill",doctor[i].getDescription());
                // Each row holds the keys number, doctor_name, doctor_Pic (a Bitmap),
                // doctor_technical and doctor_skill.
                listData.add(datas);
            }
        }
        catch(Exception ex){
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled(Object o) {
        super.onCancelled(o);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return null;
    }
}
