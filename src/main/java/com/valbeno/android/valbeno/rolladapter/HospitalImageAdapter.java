/*
 * Ties the shared looping banner adapter to HospitalActivity, so that each selected image moves
 * that screen's dots.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.HospitalActivity;

/**
 * 体检中心轮播图
 */
public class HospitalImageAdapter extends RollImageAdapter<HospitalActivity> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public HospitalImageAdapter(HospitalActivity owner, int[] imgs) {
		super(owner, imgs);
		HospitalImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		// owner is already typed as HospitalActivity through the generic parameter, so no cast is
		// needed.
		owner.changePointView(cur);
	}
}
