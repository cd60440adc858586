/*
 * Turns each fling in an image gallery for AppointmentActivity into a single-item step and passes
 * touch activity back to that activity. onFling maps the drag direction to a D-pad key, moves the
 * selection off position 0, and clears the activity's timeFlag two seconds later. onScroll clears
 * timeTask.timeCondition on every drag step. setImageActivity must be called before any touch,
 * because both handlers dereference imageActivity.
 */
package com.valbeno.android.valbeno.rollgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.valbeno.android.valbeno.AppointmentActivity;
import com.valbeno.android.valbeno.rolladapter.AppointImageAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class AppointGallery extends Gallery {
	private AppointmentActivity imageActivity;

	public AppointGallery(Context context) {
		super(context);
	}

	public AppointGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppointGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageActivity(AppointmentActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	/**
	 * Returning true consumes the fling, so Gallery's own momentum scroll never runs. For example,
	 * a finger moving from x=100 to x=300 selects KEYCODE_DPAD_LEFT.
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
		// Moves the selection one item through Gallery's key handling, passing no KeyEvent object.
		onKeyDown(kEvent, null);
		if (getSelectedItemPosition() == 0) {
			// keep the selection off the first position
			this.setSelection(AppointImageAdapter.imgs.length);
		}
		System.out.println("DDD" + getSelectedItemPosition());
		// Each fling creates a new Timer, and its task runs on that Timer's thread rather than the
		// UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imageActivity.timeFlag = false;
				this.cancel();
			}
		}, 2000L);
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		System.out.println(getSelectedItemPosition());
		// Returns true only when the end x is greater than the start x, so equal x values count as
		// a right step.
		return e2.getX() > e1.getX();
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		this.imageActivity.timeTask.timeCondition = false;
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

}
