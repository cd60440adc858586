/*
 * Ties the shared looping banner adapter to an OrderActivity, the same owner type that
 * OrderImageAdapter uses, and forwards each selected index.
 */
package com.valbeno.android.valbeno.rolladapter;

import com.valbeno.android.valbeno.OrderActivity;

/**
 * 兑换记录轮播图 (owner ShopConversionActivity, an OrderActivity)
 */
public class ConversionImageAdapter extends RollImageAdapter<OrderActivity> {
	// Read by the gallery to wrap; the last construction sets it.
	public static int[] imgs = new int[0];

	public ConversionImageAdapter(OrderActivity owner, int[] imgs) {
		super(owner, imgs);
		ConversionImageAdapter.imgs = imgs;
	}

	@Override
	protected void changePointView(int cur) {
		// owner is typed as OrderActivity through the generic parameter, so its changePointView is
		// called without a cast.
		owner.changePointView(cur);
	}
}
