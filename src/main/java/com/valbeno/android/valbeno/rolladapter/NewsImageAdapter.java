/*
 * Ties the shared looping banner adapter to NewsExhibitionActivity, so that each selected image
 * moves that screen's dots.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.NewsExhibitionActivity;

/**
 * 政策法规轮播图
 */
public class NewsImageAdapter extends RollImageAdapter<NewsExhibitionActivity> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public NewsImageAdapter(NewsExhibitionActivity owner, int[] imgs) {
		super(owner, imgs);
		NewsImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		// owner is typed as NewsExhibitionActivity through the generic parameter, so no cast is
		// needed.
		owner.changePointView(cur);
	}
}
