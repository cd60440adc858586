/*
 * Plain mutable holder for an int height and width pair.
 */
package com.valbeno.android.valbeno.data;

public class Dimension {
	public int mHeight;
    public int mWidth;
}
