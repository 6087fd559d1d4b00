/*
 * Single callback with no arguments, signalling that an image was touched.
 */
package com.evvazo.longzhidui.view;

/**
 * @ClassName: OnImageTouchedListener
 *
 */
public interface OnImageTouchedListener {
	void onImageTouched();
}
