/*
 * Steps an image gallery for MedicalContent exactly one item per fling and reports touches to that
 * object's timing fields. onFling derives a D-pad key from the drag direction for onKeyDown, lifts
 * a selection of 0 to MedicalImageAdapter.imgs.length, and schedules timeFlag to be cleared after
 * two seconds. onScroll clears timeTask.timeCondition as the user drags. setImageActivity has to
 * be called first, since both handlers dereference imageActivity directly.
 */
package com.valbeno.android.valbeno.rollgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.valbeno.android.valbeno.MedicalContent;
import com.valbeno.android.valbeno.rolladapter.MedicalImageAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class MedicalGallery extends Gallery {
	private MedicalContent imageActivity;

	public MedicalGallery(Context context) {
		super(context);
	}

	public MedicalGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MedicalGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setImageActivity(MedicalContent imageActivity){
		this.imageActivity = imageActivity;
	}
	/**
	 * From x=200 to x=210 is still a rightward move and gives DPAD_LEFT. Any small or slow fling
	 * counts, since velocity is ignored.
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
		// The key code alone drives the move, because no KeyEvent is passed.
		onKeyDown(kEvent, null);
		if( getSelectedItemPosition() == 0)
		{
			// keep the selection off the first position
			this.setSelection(MedicalImageAdapter.imgs.length);
		}
		System.out.println("DDD"+ getSelectedItemPosition());
		// Each fling schedules its own 2000 ms reset of timeFlag on a new Timer thread.
		Timer timer=new Timer();
		timer.schedule(new TimerTask() { 
			public void run() { 
				imageActivity.timeFlag = false;
				this.cancel();
			}}, 2000L);
		// Returning true keeps the base Gallery from flinging as well.
		return true;
	}
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
				System.out.println(getSelectedItemPosition());
				return e2.getX() > e1.getX();
	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Called for each drag step, so imageActivity must already be set through setImageActivity
        // or this line fails.
        this.imageActivity.timeTask.timeCondition=false;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }   
}
