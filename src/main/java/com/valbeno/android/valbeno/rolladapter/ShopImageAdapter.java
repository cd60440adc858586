/*
 * Ties the shared looping banner adapter to ShopActivity, so that each selected image moves that
 * screen's dots.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.ShopActivity;

/**
 * 积分商城轮播图
 */
public class ShopImageAdapter extends RollImageAdapter<ShopActivity> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public ShopImageAdapter(ShopActivity owner, int[] imgs) {
		super(owner, imgs);
		// ShopGallery.onFling reads this array's length to jump from position 0 to position n.
		ShopImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		owner.changePointView(cur);
	}
}
