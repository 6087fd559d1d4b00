/*
 * Turns a string into a QR code bitmap. A Builder collects the colors, the quiet-zone margin and
 * the requested size, and build copies them into an Encoder that exposes no setters. encode hands
 * the content and hints to ZXing's QRCodeWriter, then paints each cell of the returned BitMatrix
 * as one pixel.
 */
package com.evvazo.longzhidui.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 把文字画成二维码图片：颜色、边距（模块数）与输出尺寸由 Builder 给出
 */
public class Encoder {

	private int mBackgroundColor;
	private int mCodeColor;
	private int mPadding;
	private int mWidth;
	private int mHeight;

	private Encoder(Builder builder) {
		mBackgroundColor = builder.backgroundColor;
		mCodeColor = builder.codeColor;
		mPadding = builder.padding;
		mWidth = builder.width;
		mHeight = builder.height;
	}

	/**
	 * @return 二维码图片，编码失败时为 null
	 */
	public Bitmap encode(String content) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// UTF-8 lets non-ASCII text be encoded. MARGIN is counted in modules, not pixels, so the
		// default of 4 leaves a four-module border in the background color.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, mPadding);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, mWidth, mHeight, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		// The bitmap takes its size from the matrix, not from mWidth and mHeight, so it always
		// matches whatever size the writer returned.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Pixels are stored row-major: pixel (x, y) sits at y * width + x, so a 300 by 300
			// matrix fills 90000 entries.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? mCodeColor : mBackgroundColor;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public static class Builder {
		/**
		 * The defaults give black modules on opaque white, a margin of 4 and a 300 by 300 request.
		 * Colors are ARGB ints.
		 */
		private int backgroundColor = 0xffffffff;
		private int codeColor = 0xff000000;
		private int padding = 4;
		private int width = 300;
		private int height = 300;

		public Builder setBackgroundColor(int color) {
			backgroundColor = color;
			return this;
		}

		public Builder setCodeColor(int color) {
			codeColor = color;
			return this;
		}

		public Builder setOutputBitmapPadding(int padding) {
			this.padding = padding;
			return this;
		}

		public Builder setOutputBitmapWidth(int width) {
			this.width = width;
			return this;
		}

		public Builder setOutputBitmapHeight(int height) {
			this.height = height;
			return this;
		}

		public Encoder build() {
			return new Encoder(this);
		}
	}
}
