/*
 * Declares one callback that receives the position of a newly shown page.
 */
package com.valbeno.android.valbeno;

// 页面改变时候发出的通知
public interface OnViewChangeListener {
     void OnViewChange(int position);
}
