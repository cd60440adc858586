/*
 * Makes the news-list banner move one image per fling by replaying a DPAD key, and moves the
 * selection off position 0 so the endless adapter always has a position to its left. A drag sets
 * the owner's timeTask.timeCondition to false, and two seconds after a fling a Timer thread clears
 * the owner's timeFlag. setImageActivity must be given the owning NewsActivity before the first
 * touch, because both paths dereference it.
 */
package com.valbeno.android.valbeno.rollgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.valbeno.android.valbeno.NewsActivity;
import com.valbeno.android.valbeno.rolladapter.NewsListImageAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class NewsListGallery extends Gallery {
	/**
	 * Only the owner's timeFlag and timeTask.timeCondition are written from this class.
	 */
	private NewsActivity imageActivity;

	public NewsListGallery(Context context) {
		super(context);
	}

	public NewsListGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsListGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageActivity(NewsActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	/**
	 * One DPAD step per fling, whatever its speed. Returning true stops Gallery's momentum scroll.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int kEvent;
		// The step is chosen from the touch X positions alone; fling speed does not matter.
		if (isScrollingLeft(e1, e2)) {
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			System.out.println("AAAA" + getSelectedItemPosition());
		} else {
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			System.out.println("BBB" + getSelectedItemPosition());
		}
		// The event is null, so only key codes that ignore it may be sent.
		onKeyDown(kEvent, null);
		// With n images, position 0 becomes position n.
		if (getSelectedItemPosition() == 0) {
			// keep the selection off the first position
			this.setSelection(NewsListImageAdapter.imgs.length);
		}
		System.out.println("DDD" + getSelectedItemPosition());
		Timer timer = new Timer();
		// timeFlag is cleared 2000 ms later from the Timer's thread, not the UI thread; each fling
		// starts a new Timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The owner is read when the task fires, two seconds after the fling, so it must
				// still be set by then.
				imageActivity.timeFlag = false;
				this.cancel();
			}
		}, 2000L);
		return true;
	}

	/**
	 * Example: down at x=250 and up at x=80 gives false, so onFling sends DPAD_RIGHT.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		System.out.println(getSelectedItemPosition());
		// A finger moving right selects the previous item; equal X selects the next.
		return e2.getX() > e1.getX();
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// imageActivity must be set before any drag.
		this.imageActivity.timeTask.timeCondition = false;
		// Scrolling itself is left to Gallery; only the auto-scroll pause is added.
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
