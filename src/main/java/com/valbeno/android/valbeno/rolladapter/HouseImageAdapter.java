/*
 * Ties the shared looping banner adapter to HouseKeepingActivity, so that each selected image
 * moves that screen's dots.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.HouseKeepingActivity;

/**
 * 家政服务轮播图
 */
public class HouseImageAdapter extends RollImageAdapter<HouseKeepingActivity> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public HouseImageAdapter(HouseKeepingActivity owner, int[] imgs) {
		super(owner, imgs);
		HouseImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		// owner is already typed as HouseKeepingActivity through the generic parameter, so no cast
		// is needed.
		owner.changePointView(cur);
	}
}
