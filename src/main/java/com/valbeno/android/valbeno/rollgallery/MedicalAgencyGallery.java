/*
 * Makes an image gallery for MedicalAgencyActivity step one item per fling and keeps that
 * activity's timing fields in step with touches. onFling turns the drag direction into a D-pad key
 * for onKeyDown, and moves a selection of 0 to HospitalImageAdapter.imgs.length. Two seconds later
 * it clears the activity's timeFlag. onScroll clears timeTask.timeCondition on each drag step.
 * imageActivity must be set before any gesture.
 */
package com.valbeno.android.valbeno.rollgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.valbeno.android.valbeno.MedicalAgencyActivity;
import com.valbeno.android.valbeno.rolladapter.HospitalImageAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class MedicalAgencyGallery extends Gallery {
	private MedicalAgencyActivity imageActivity;

	public MedicalAgencyGallery(Context context) {
		super(context);
	}

	public MedicalAgencyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MedicalAgencyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setImageActivity(MedicalAgencyActivity imageActivity){
		this.imageActivity = imageActivity;
	}
	/**
	 * A rightward move such as x=60 to x=260 selects DPAD_LEFT, and anything else selects
	 * DPAD_RIGHT. The speed of the fling is not considered.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int kEvent;
		if (isScrollingLeft(e1, e2)) {
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			    System.out.println("AAAA"+ getSelectedItemPosition());
		} else	 {
			   kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			    System.out.println("BBB"+ getSelectedItemPosition());
		}
		onKeyDown(kEvent, null);
		// The jump target is the length of HospitalImageAdapter's imgs array. If it held 7 images,
		// 0 would become 7.
		if( getSelectedItemPosition() == 0)
		{
			// keep the selection off the first position
			this.setSelection(HospitalImageAdapter.imgs.length);
		}
		System.out.println("DDD"+ getSelectedItemPosition());
		// Each fling has its own Timer, whose task clears timeFlag after 2000 ms on a background
		// thread.
		Timer timer=new Timer();
		timer.schedule(new TimerTask() { 
			public void run() { 
				imageActivity.timeFlag = false;
				this.cancel();
			}}, 2000L);
		// Returning true stops Gallery from running its own fling scroll.
		return true;
	}
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
				System.out.println(getSelectedItemPosition());
				// An unchanged x gives false, so a vertical fling is treated as a right step.
				return e2.getX() > e1.getX();
	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // imageActivity must be set first.
        this.imageActivity.timeTask.timeCondition=false;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }   
    
}
