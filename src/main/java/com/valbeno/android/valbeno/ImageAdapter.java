/*
 * Binds the smart-wear carousel images through RollImageAdapter, records them in the static imgs
 * for GuideGallery's wrap, and forwards dot changes to SmartWearActivity.
 */
package com.valbeno.android.valbeno;

import com.valbeno.android.valbeno.rolladapter.RollImageAdapter;

/**
 * 智能穿戴轮播图
 */
public class ImageAdapter extends RollImageAdapter<SmartWearActivity> {
	// Read by GuideGallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public ImageAdapter(SmartWearActivity owner, int[] imgs) {
		super(owner, imgs);
		ImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		owner.changePointView(cur);
	}
}
