/*
 * Holds the settings that LTabLineView reads while drawing. An option is made by passing a filled
 * Builder to the public constructor, which copies the Builder's values. The two arrays are shared
 * by reference, so later changes to them show up in the option.
 */
package com.evvazo.longzhidui.view;

/**
 * LTabLineView 的设置：各标签所占权重、各标签文字的字数与字号（决定下划线长度）、线的颜色、是否圆头
 */
public class LTabLineViewOption {

	private int[] tabWeight;
	private boolean roundHead;
	private int lineColor;
	private int[] tabTextLength;
	private int textSize;

	public LTabLineViewOption(Builder builder) {
		tabWeight = builder.tabWeight;
		roundHead = builder.roundHead;
		lineColor = builder.lineColor;
		tabTextLength = builder.tabTextLength;
		textSize = builder.textSize;
	}

	public int[] getTabWeight() {
		return tabWeight;
	}

	public boolean isRoundHead() {
		return roundHead;
	}

	public int getLineColor() {
		return lineColor;
	}

	public int[] getTabTextLength() {
		return tabTextLength;
	}

	public int getTextSize() {
		return textSize;
	}

	public static class Builder {
		/**
		 * The default is a single tab of weight 1. With no text lengths and a text size of 0, the
		 * line spans the full tab width.
		 */
		private int[] tabWeight = new int[] { 1 };
		private boolean roundHead;
		private int lineColor = 0xffff3333;
		private int[] tabTextLength;
		private int textSize;

		public Builder setTabWeight(int[] tabWeight) {
			this.tabWeight = tabWeight;
			return this;
		}

		public Builder setRoundHead(boolean roundHead) {
			this.roundHead = roundHead;
			return this;
		}

		public Builder setLineColor(int lineColor) {
			this.lineColor = lineColor;
			return this;
		}

		public Builder setTabTextLength(int[] tabTextLength) {
			this.tabTextLength = tabTextLength;
			return this;
		}

		public Builder setTextSize(int textSize) {
			this.textSize = textSize;
			return this;
		}
	}
}
