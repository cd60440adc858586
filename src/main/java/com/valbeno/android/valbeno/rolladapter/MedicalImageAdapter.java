/*
 * Ties the shared looping banner adapter to MedicalContent, so that each selected image moves that
 * screen's dots.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.MedicalContent;

/**
 * 医疗服务轮播图
 */
public class MedicalImageAdapter extends RollImageAdapter<MedicalContent> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public MedicalImageAdapter(MedicalContent owner, int[] imgs) {
		super(owner, imgs);
		MedicalImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		// owner is already typed as MedicalContent through the generic parameter, so no cast is
		// needed.
		owner.changePointView(cur);
	}
}
