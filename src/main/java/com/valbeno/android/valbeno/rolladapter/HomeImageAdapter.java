/*
 * Ties the shared looping banner adapter to MainActivity, so that each selected image moves the
 * home screen's dots.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.MainActivity;

/**
 * 首页轮播图
 */
public class HomeImageAdapter extends RollImageAdapter<MainActivity> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public HomeImageAdapter(MainActivity owner, int[] imgs) {
		super(owner, imgs);
		// HomeGallery.onFling reads this array's length to jump from position 0 to position n.
		HomeImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		owner.changePointView(cur);
	}
}
