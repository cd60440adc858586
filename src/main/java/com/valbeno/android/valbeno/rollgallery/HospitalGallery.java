/*
 * Drives an image gallery for HospitalActivity so that each fling advances exactly one item
 * instead of coasting. The horizontal direction of the fling becomes a D-pad key for onKeyDown. A
 * resulting position of 0 is moved to HospitalImageAdapter.imgs.length, and a two-second timer
 * clears the activity's timeFlag. Dragging clears timeTask.timeCondition. imageActivity has to be
 * set before any touch reaches these handlers.
 */
package com.valbeno.android.valbeno.rollgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.valbeno.android.valbeno.HospitalActivity;
import com.valbeno.android.valbeno.rolladapter.HospitalImageAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class HospitalGallery extends Gallery {
	private HospitalActivity imageActivity;

	public HospitalGallery(Context context) {
		super(context);
	}

	public HospitalGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HospitalGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageActivity(HospitalActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	/**
	 * If e2 is to the right of e1, the key is DPAD_LEFT. For example, 120 to 400 moves to the
	 * previous item. Velocity plays no part in the choice.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int kEvent;
		if (isScrollingLeft(e1, e2)) {
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			System.out.println("AAAA" + getSelectedItemPosition());
		} else {
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			System.out.println("BBB" + getSelectedItemPosition());
		}
		onKeyDown(kEvent, null);
		// Runs after the key move. If the adapter held 4 images, a selection of 0 would be
		// replaced by 4.
		if (getSelectedItemPosition() == 0) {
			// keep the selection off the first position
			this.setSelection(HospitalImageAdapter.imgs.length);
		}
		System.out.println("DDD" + getSelectedItemPosition());
		// A separate Timer per fling means repeated flings each schedule their own 2000 ms reset.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imageActivity.timeFlag = false;
				this.cancel();
			}
		}, 2000L);
		// Returning true stops the base Gallery from animating the fling itself.
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		System.out.println(getSelectedItemPosition());
		return e2.getX() > e1.getX();
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Called on each drag movement, before Gallery scrolls by the distance.
		this.imageActivity.timeTask.timeCondition = false;
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

}
