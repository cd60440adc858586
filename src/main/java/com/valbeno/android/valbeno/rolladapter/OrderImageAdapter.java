/*
 * Ties the shared looping banner adapter to OrderActivity, so that each selected image moves that
 * screen's dots.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.OrderActivity;

/**
 * 订单轮播图
 */
public class OrderImageAdapter extends RollImageAdapter<OrderActivity> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public OrderImageAdapter(OrderActivity owner, int[] imgs) {
		super(owner, imgs);
		// OrderGallery.onFling reads this array's length to jump from position 0 to position n.
		OrderImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		owner.changePointView(cur);
	}
}
