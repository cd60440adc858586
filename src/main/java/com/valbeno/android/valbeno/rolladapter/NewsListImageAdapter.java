/*
 * Ties the shared looping banner adapter to NewsActivity, so that each selected image moves the
 * news list's dots.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.NewsActivity;

/**
 * 新闻列表轮播图
 */
public class NewsListImageAdapter extends RollImageAdapter<NewsActivity> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public NewsListImageAdapter(NewsActivity owner, int[] imgs) {
		super(owner, imgs);
		// NewsListGallery.onFling reads this array's length to jump from position 0 to position n.
		NewsListImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		owner.changePointView(cur);
	}
}
