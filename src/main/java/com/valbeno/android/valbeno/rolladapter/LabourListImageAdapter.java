/*
 * Ties the shared looping banner adapter to LabourListDemo, so that each selected image moves that
 * screen's dots.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.LabourListDemo;

/**
 * 劳务人员轮播图
 */
public class LabourListImageAdapter extends RollImageAdapter<LabourListDemo> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public LabourListImageAdapter(LabourListDemo owner, int[] imgs) {
		super(owner, imgs);
		LabourListImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		// owner is already typed as LabourListDemo through the generic parameter, so no cast is
		// needed.
		owner.changePointView(cur);
	}
}
