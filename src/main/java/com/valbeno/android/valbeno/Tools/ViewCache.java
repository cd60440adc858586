/*
 * Wraps one inflated row view and finds its name, technical, department and picture child views
 * lazily. Each getter calls findViewById on baseView on first use and then returns the stored
 * reference, so later calls skip the lookup. If an id is not found the field stays null and the
 * lookup runs again on every call.
 */
package com.valbeno.android.valbeno.Tools;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbeno.android.valbeno.R;

public class ViewCache {
    private View baseView;
    private TextView Name;
    private TextView Technical;
    private TextView Departmentname;
    private ImageView imageView;

    public ViewCache(View baseView) {
        this.baseView = baseView;
    }

    public TextView getName(){
        if(Name == null){
            Name = (TextView)baseView.findViewById(R.id.doctor_name);
        }
        return Name;
    }
    public TextView getTechnical(){
        if(Technical == null){
            Technical = (TextView)baseView.findViewById(R.id.doctor_technical);
        }
        return Technical;
    }
    public TextView getDepartmentname(){
        if(Departmentname== null){
            Departmentname = (TextView)baseView.findViewById(R.id.doctor_departmentname);
        }
        return Departmentname;
    }
    public ImageView getImageView(){
        if(imageView == null){
            imageView = (ImageView)baseView.findViewById(R.id.doctor_Pic);
        }
        return imageView;
    }
}
