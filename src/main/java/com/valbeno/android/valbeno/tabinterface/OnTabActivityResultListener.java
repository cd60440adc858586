/*
 * Declares the single callback through which a screen inside a tab receives the result its host
 * passes on.
 */
package com.valbeno.android.valbeno.tabinterface;

import android.content.Intent;

/**
 * 标签页里的界面用它接收onActivityResult：宿主TabActivity在自己的onActivityResult里转给当前标签页。
 */
public interface OnTabActivityResultListener {
    void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
