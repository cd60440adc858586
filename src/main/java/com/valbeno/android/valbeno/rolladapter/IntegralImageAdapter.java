/*
 * Ties the shared looping banner adapter to IntegralActivity, so that each selected image moves
 * that screen's dots.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.IntegralActivity;

/**
 * 我的积分轮播图
 */
public class IntegralImageAdapter extends RollImageAdapter<IntegralActivity> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public IntegralImageAdapter(IntegralActivity owner, int[] imgs) {
		super(owner, imgs);
		IntegralImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		// owner is already typed as IntegralActivity through the generic parameter, so no cast is
		// needed.
		owner.changePointView(cur);
	}
}
