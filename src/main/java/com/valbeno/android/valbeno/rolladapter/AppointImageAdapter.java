/*
 * Ties the shared looping banner adapter to AppointmentActivity, so that each selected image moves
 * that screen's dots.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.AppointmentActivity;

/**
 * 用户预约轮播图
 */
public class AppointImageAdapter extends RollImageAdapter<AppointmentActivity> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public AppointImageAdapter(AppointmentActivity owner, int[] imgs) {
		super(owner, imgs);
		AppointImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		// owner is already typed as AppointmentActivity through the generic parameter, so no cast
		// is needed.
		owner.changePointView(cur);
	}
}
