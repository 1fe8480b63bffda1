/*
 * Pairs a fixed index with a bitmap that stays null until assigned.
 */
package com.velrivel.mahamrityunjay;

import android.graphics.Bitmap;

class BitmapHolder {
	BitmapHolder(int index) {
		this.index = index;
	}

	public Bitmap bitmap;
	public int index;
}
