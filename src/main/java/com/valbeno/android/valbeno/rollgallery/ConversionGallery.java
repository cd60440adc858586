/*
 * Turns each fling in an image gallery for ShopConversionActivity into a single-item step through
 * onKeyDown, and never lets the selection settle at 0. Two seconds after a fling, a timer clears
 * the activity's timeFlag. Any drag clears timeTask.timeCondition on that activity. Both paths
 * read imageActivity, so it must be set through setImageActivity first.
 */
package com.valbeno.android.valbeno.rollgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.valbeno.android.valbeno.ShopConversionActivity;
import com.valbeno.android.valbeno.rolladapter.ConversionImageAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class ConversionGallery extends Gallery {
	private ShopConversionActivity imageActivity;

	public ConversionGallery(Context context) {
		super(context);
	}

	public ConversionGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConversionGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageActivity(ShopConversionActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	/**
	 * A rightward finger motion becomes DPAD_LEFT and any other motion becomes DPAD_RIGHT.
	 * Velocity is ignored, so each fling moves one item.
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
		// The position is tested after the key move. With three images, a selection of 0 becomes
		// 3.
		if (getSelectedItemPosition() == 0) {
			// keep the selection off the first position
			this.setSelection(ConversionImageAdapter.imgs.length);
		}
		System.out.println("DDD" + getSelectedItemPosition());
		// The delay is fixed at 2000 ms, and each fling schedules its own reset.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imageActivity.timeFlag = false;
				this.cancel();
			}
		}, 2000L);
		// Returning true consumes the gesture, so Gallery does not also scroll by the fling
		// velocity.
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		System.out.println(getSelectedItemPosition());
		return e2.getX() > e1.getX();
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// This runs for every move event of a drag, so a drag clears the flag even when no fling
		// follows.
		this.imageActivity.timeTask.timeCondition = false;
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
