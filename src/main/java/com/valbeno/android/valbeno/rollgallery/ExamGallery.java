/*
 * Steps an image gallery for ExaminationActivity one item per fling and keeps the activity's
 * timing flags informed of touches. onFling chooses a D-pad key from the horizontal drag, lets
 * Gallery's key handling move the selection, and pushes a position of 0 to
 * ExamImageAdapter.imgs.length. Two seconds later it clears timeFlag. onScroll clears
 * timeTask.timeCondition before delegating.
 */
package com.valbeno.android.valbeno.rollgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.valbeno.android.valbeno.ExaminationActivity;
import com.valbeno.android.valbeno.rolladapter.ExamImageAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class ExamGallery extends Gallery {
	private ExaminationActivity imageActivity;

	public ExamGallery(Context context) {
		super(context);
	}

	public ExamGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExamGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageActivity(ExaminationActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	/**
	 * Starting at x=50 and ending at x=20 gives isScrollingLeft false, so the key is DPAD_RIGHT.
	 * The method always returns true, which suppresses Gallery's own fling.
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
		// Sends the key with a null event, so only the key code decides the move.
		onKeyDown(kEvent, null);
		if (getSelectedItemPosition() == 0) {
			// keep the selection off the first position
			this.setSelection(ExamImageAdapter.imgs.length);
		}
		System.out.println("DDD" + getSelectedItemPosition());
		// Every fling starts a fresh Timer, and after 2000 ms its task clears timeFlag from that
		// Timer's thread.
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
		// Equal start and end x, as in a vertical swipe, gives false.
		return e2.getX() > e1.getX();
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Runs on every drag step; imageActivity must already be set.
		this.imageActivity.timeTask.timeCondition = false;
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
