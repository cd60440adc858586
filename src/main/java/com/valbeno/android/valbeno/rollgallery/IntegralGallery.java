/*
 * Steps an image gallery for IntegralActivity one item per fling instead of letting it coast. The
 * drag direction becomes a D-pad key that onKeyDown applies, and a position of 0 is replaced by
 * IntegralImageAdapter.imgs.length. After a fling, timeFlag on the activity is cleared two seconds
 * later. After a drag, timeTask.timeCondition is cleared at once. Both paths need imageActivity
 * set through setImageActivity.
 */
package com.valbeno.android.valbeno.rollgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.valbeno.android.valbeno.IntegralActivity;
import com.valbeno.android.valbeno.rolladapter.IntegralImageAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class IntegralGallery extends Gallery
{
	private IntegralActivity		imageActivity;

	public IntegralGallery(Context context)
	{
		super(context);
	}

	public IntegralGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public IntegralGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setImageActivity(IntegralActivity imageActivity)
	{
		this.imageActivity = imageActivity;
	}

	/**
	 * A move from x=300 to x=80 means isScrollingLeft is false, so the key is DPAD_RIGHT. The
	 * handler returns true, so Gallery's fling animation is skipped.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		int kEvent;
		if (isScrollingLeft(e1, e2))
		{
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			System.out.println("AAAA" + getSelectedItemPosition());
		}
		else
		{
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			System.out.println("BBB" + getSelectedItemPosition());
		}
		onKeyDown(kEvent, null);
		// Checked after onKeyDown has moved the selection. With 6 images, 0 becomes 6.
		if (getSelectedItemPosition() == 0)
		{
			// keep the selection off the first position
			this.setSelection(IntegralImageAdapter.imgs.length);
		}
		System.out.println("DDD" + getSelectedItemPosition());
		// Every fling gets its own Timer and its own 2000 ms reset of timeFlag.
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				imageActivity.timeFlag = false;
				this.cancel();
			}
		}, 2000L);
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2)
	{
		System.out.println(getSelectedItemPosition());
		// True only for a strictly larger end x.
		return e2.getX() > e1.getX();
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Runs on every drag step, before Gallery scrolls the content.
		this.imageActivity.timeTask.timeCondition = false;
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

}
