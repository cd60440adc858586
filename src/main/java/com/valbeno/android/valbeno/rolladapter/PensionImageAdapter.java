/*
 * Ties the shared looping banner adapter to PensionActivity, so that each selected image moves
 * that screen's dots.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.PensionActivity;

/**
 * 养老托老轮播图
 */
public class PensionImageAdapter extends RollImageAdapter<PensionActivity> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public PensionImageAdapter(PensionActivity owner, int[] imgs) {
		super(owner, imgs);
		// PensionGallery.onFling reads this array's length to jump from position 0 to position n.
		PensionImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		owner.changePointView(cur);
	}
}
