/*
 * Makes an image gallery for LabourExhibitionActivity advance one item per fling and notify that
 * activity of touches. onFling maps the drag direction to a D-pad key for onKeyDown, moves a
 * selection of 0 to LabourImageAdapter.imgs.length, and starts a timer that clears timeFlag two
 * seconds later. onScroll clears timeTask.timeCondition whenever the user drags. The two handlers
 * share only the imageActivity reference.
 */
package com.valbeno.android.valbeno.rollgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.valbeno.android.valbeno.LabourExhibitionActivity;
import com.valbeno.android.valbeno.rolladapter.LabourImageAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class LabourGallery extends Gallery {
	private LabourExhibitionActivity imageActivity;

	public LabourGallery(Context context) {
		super(context);
	}

	public LabourGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LabourGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageActivity(LabourExhibitionActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	/**
	 * The key depends only on the sign of the x change; velocity is not used. For example, x=40 to
	 * x=200 gives DPAD_LEFT.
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
		// Gallery's key handling does the one-item move, and no KeyEvent is supplied.
		onKeyDown(kEvent, null);
		if (getSelectedItemPosition() == 0) {
			// keep the selection off the first position
			this.setSelection(LabourImageAdapter.imgs.length);
		}
		System.out.println("DDD" + getSelectedItemPosition());
		// A fresh Timer per fling runs the reset task on its own thread after 2000 ms.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imageActivity.timeFlag = false;
				this.cancel();
			}
		}, 2000L);
		// Returning true consumes the fling, so the base class adds no momentum scroll.
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		System.out.println(getSelectedItemPosition());
		// Equal x values, as in a vertical fling, return false and lead to a right step.
		return e2.getX() > e1.getX();
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// imageActivity must already be set through setImageActivity.
		this.imageActivity.timeTask.timeCondition = false;
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
