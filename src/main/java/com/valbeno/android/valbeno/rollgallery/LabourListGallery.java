/*
 * Makes an image gallery for LabourListDemo move one item per fling and reports touches to that
 * demo's timing fields. onFling chooses a D-pad key from the horizontal drag and hands it to
 * onKeyDown, then shifts a selection of 0 to the adapter's length. It also schedules timeFlag to
 * be cleared after two seconds. onScroll clears timeTask.timeCondition while dragging.
 * setImageActivity must come before the first touch, since neither handler checks imageActivity
 * for null.
 */
package com.valbeno.android.valbeno.rollgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.valbeno.android.valbeno.LabourListDemo;
import com.valbeno.android.valbeno.rolladapter.LabourListImageAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class LabourListGallery extends Gallery {
	private LabourListDemo imageActivity;

	public LabourListGallery(Context context) {
		super(context);
	}

	public LabourListGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LabourListGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageActivity(LabourListDemo imageActivity) {
		this.imageActivity = imageActivity;
	}

	/**
	 * Finger motion from x=90 to x=30 makes isScrollingLeft false and selects DPAD_RIGHT. Velocity
	 * is ignored, so each fling is exactly one step.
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
		// Moves the selection through Gallery's key handling, with a null event.
		onKeyDown(kEvent, null);
		// Uses LabourListImageAdapter's length: with 5 images, 0 jumps to position 5.
		if (getSelectedItemPosition() == 0) {
			// keep the selection off the first position
			this.setSelection(LabourListImageAdapter.imgs.length);
		}
		System.out.println("DDD" + getSelectedItemPosition());
		// Every fling creates its own Timer, and each Timer clears timeFlag 2000 ms later off the
		// UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imageActivity.timeFlag = false;
				this.cancel();
			}
		}, 2000L);
		// The fling is always consumed, so Gallery does not scroll by velocity afterwards.
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		System.out.println(getSelectedItemPosition());
		return e2.getX() > e1.getX();
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Runs on every drag move, including the drag that comes before a fling.
		this.imageActivity.timeTask.timeCondition = false;
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

}
