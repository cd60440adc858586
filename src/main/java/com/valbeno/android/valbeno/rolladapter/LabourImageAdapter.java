/*
 * Ties the shared looping banner adapter to LabourExhibitionActivity, so that each selected image
 * moves that screen's dots.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.LabourExhibitionActivity;

/**
 * 劳务市场轮播图
 */
public class LabourImageAdapter extends RollImageAdapter<LabourExhibitionActivity> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public LabourImageAdapter(LabourExhibitionActivity owner, int[] imgs) {
		super(owner, imgs);
		LabourImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		// owner is typed as LabourExhibitionActivity through the generic parameter, so no cast is
		// needed.
		owner.changePointView(cur);
	}
}
