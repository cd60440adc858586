/*
 * Gives a Gallery an endless strip of banner images built from an array of drawable resource ids,
 * and keeps an owner activity's indicator dots in step with the gallery's selection. Each subclass
 * fixes the owner type and forwards changePointView to it. The adapter registers itself as the
 * gallery's selection listener the first time the gallery asks for a view. Every index goes
 * through position % n, so all positions map back onto the array.
 */
package com.valbeno.android.valbeno.rolladapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 轮播图适配器: the shared part of every banner adapter. The gallery loops over the images without
 * end (position % n), and each selection of the gallery moves the owner's dots to that image.
 */
public abstract class RollImageAdapter<A extends Activity> extends BaseAdapter
		implements AdapterView.OnItemSelectedListener {
	protected A owner;
	/**
	 * Must be non-empty whenever getView or onItemSelected runs, because position % 0 throws
	 * ArithmeticException; a count of 0 keeps the gallery from asking for views in that case.
	 */
	private int[] images;

	public RollImageAdapter(A owner, int[] images) {
		this.owner = owner;
		this.images = images;
	}

	/**
	 * Moves the owner's dots; cur is the image index, 0..n-1.
	 */
	protected abstract void changePointView(int cur);

	/**
	 * Effectively endless, so the owner's timer can keep stepping forward.
	 */
	public int getCount() {
		// With one or more images there are Integer.MAX_VALUE positions, which is far more than
		// forward stepping will ever reach.
		return images.length == 0 ? 0 : Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// Returns the boxed position, not the resource id; callers that need the image must reduce
		// it modulo the array length themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Gallery reuses laid-out views without asking here again, so the dots follow the
		// gallery's selection instead: listen to it from the first view it asks for.
		if (parent instanceof AdapterView
				&& ((AdapterView<?>) parent).getOnItemSelectedListener() == null) {
			((AdapterView<?>) parent).setOnItemSelectedListener(this);
		}
		// A new ImageView is built on every call and convertView is ignored, so no view state
		// carries over between positions.
		ImageView imageView = new ImageView(owner);
		// Example: with 3 images, position 7 shows images[1], because 7 % 3 = 1.
		imageView.setImageResource(images[position % images.length]);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The same modulo as in getView, so with 3 images a selection at position 7 moves the dots
		// to index 1, matching the image shown.
		changePointView(position % images.length);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
