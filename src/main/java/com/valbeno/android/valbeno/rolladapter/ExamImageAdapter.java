/*
 * Ties the shared looping banner adapter to ExaminationActivity, so that each selected image moves
 * that screen's dots.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.ExaminationActivity;

/**
 * 体检查询轮播图
 */
public class ExamImageAdapter extends RollImageAdapter<ExaminationActivity> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public ExamImageAdapter(ExaminationActivity owner, int[] imgs) {
		super(owner, imgs);
		ExamImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		// owner is already typed as ExaminationActivity through the generic parameter, so no cast
		// is needed.
		owner.changePointView(cur);
	}
}
