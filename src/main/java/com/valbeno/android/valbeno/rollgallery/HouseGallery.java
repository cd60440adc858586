/*
 * Makes an image gallery for HouseKeepingActivity step one item per fling and tells that activity
 * about user touches. onFling turns the horizontal drag direction into a D-pad key for onKeyDown,
 * and keeps the selection off 0 by jumping to HouseImageAdapter.imgs.length. It then schedules
 * timeFlag to be cleared after two seconds. onScroll clears timeTask.timeCondition on each drag
 * step. setImageActivity must run before the first gesture.
 */
package com.valbeno.android.valbeno.rollgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.valbeno.android.valbeno.HouseKeepingActivity;
import com.valbeno.android.valbeno.rolladapter.HouseImageAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class HouseGallery extends Gallery {
	private HouseKeepingActivity imageActivity;

	public HouseGallery(Context context) {
		super(context);
	}

	public HouseGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HouseGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setImageActivity(HouseKeepingActivity imageActivity){
		this.imageActivity = imageActivity;
	}
	/**
	 * Velocity is ignored, so a fling from x=10 to x=250 becomes one DPAD_LEFT step no matter how
	 * fast it was.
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
		// Passes null for the event, so Gallery acts on the key code alone.
		onKeyDown(kEvent, null);
		if( getSelectedItemPosition() == 0)
		{
			// keep the selection off the first position
			this.setSelection(HouseImageAdapter.imgs.length);
		}
		System.out.println("DDD"+ getSelectedItemPosition());
		// A new Timer is created on every fling, and its task clears timeFlag 2000 ms later on a
		// background thread.
		Timer timer=new Timer();
		timer.schedule(new TimerTask() { 
			public void run() { 
				imageActivity.timeFlag = false;
				this.cancel();
			}}, 2000L);
		// Consuming the fling keeps Gallery from adding its own momentum scroll.
		return true;
	}
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
				System.out.println(getSelectedItemPosition());
				// Returns false when both x values are equal, which makes a purely vertical fling
				// step right.
				return e2.getX() > e1.getX();
	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // imageActivity must be set first.
        this.imageActivity.timeTask.timeCondition=false;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }   
    
}
