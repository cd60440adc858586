package com.valbeno.android.valbeno;

/**
 * 我的订单／兑换记录：OrderActivity's screen, under the name the shop and the personal tab start.
 */
public class ShopConversionActivity extends OrderActivity {
}
