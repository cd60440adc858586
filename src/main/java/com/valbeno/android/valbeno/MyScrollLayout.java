/*
 * Shows its children as full-size pages in one horizontal row. onTouchEvent drags the view's
 * scroll offset, then on release picks a page and calls snapToScreen, which starts the Scroller
 * that computeScroll steps each frame. mCurScreen holds the current page: snapToScreen sets it and
 * onLayout re-aligns to it.
 */
package com.valbeno.android.valbeno;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 引导页的横向翻页容器: each child is a full-size page, laid out side by side. A drag moves the
 * pages; on release a fast fling or a drag past half a page snaps to the next/previous page, and
 * the listener hears the page it settles on.
 */
public class MyScrollLayout extends ViewGroup {
	private static final int SNAP_VELOCITY = 600;//翻页速度阈值(像素/秒)

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private float mLastMotionX;
	private OnViewChangeListener mOnViewChangeListener;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children are measured to exactly this view's size, so onLayout can place page i at i
		// widths.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Re-aligning while a snap is running would cut the animation short, so this happens only
		// when the Scroller is idle.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mLastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// 拖动, 不超出第一页和最后一页
				int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
				// A leftward drag raises scrollX, and the clamp keeps it on the pages: with three
				// 1080-px pages the range is 0 to 2160.
				int scrollX = Math.max(0, Math.min(maxX, getScrollX() + (int) (mLastMotionX - x)));
				scrollTo(scrollX, 0);
				mLastMotionX = x;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				// Positive velocity is a rightward fling, so it goes to the previous page. Both
				// checks count from mCurScreen, the last page snapped to.
				if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
					snapToScreen(mCurScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
					snapToScreen(mCurScreen + 1);
				} else {
					// Otherwise the nearest page wins: width 1080 and scrollX 1700 give
					// (1700+540)/1080 = 2. The max(1, …) avoids dividing by zero before layout.
					snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
				}
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				break;
		}
		return true;
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// Duration is twice the distance in ms, so 540 px takes 1080 ms. The listener hears the
		// target page as the animation starts, even when the page is unchanged.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		mCurScreen = whichScreen;
		invalidate();
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}
}
