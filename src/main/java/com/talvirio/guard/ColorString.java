/*
 * Collects text/color pairs and build turns them into a SpannableString with one
 * ForegroundColorSpan per pair. Spans are added in the order setColor was called.
 */
package com.talvirio.guard;

import java.util.ArrayList;
import java.util.List;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 给字符串中的部分文字着色: 每个ColorStringItem的文字在串中第一次出现处用它的颜色。
 */
public class ColorString {

	public static class ColorStringItem {
		String text;
		int color;

		public ColorStringItem(String text, int color) {
			this.text = text;
			this.color = color;
		}
	}

	private String mString;
	private List<ColorStringItem> mItems = new ArrayList<ColorStringItem>();

	public ColorString(String string) {
		mString = string;
	}

	public void setColor(ColorStringItem item) {
		mItems.add(item);
	}

	public CharSequence build() {
		SpannableString ss = new SpannableString(mString);
		for (ColorStringItem item : mItems) {
			// Only the first occurrence is colored, e.g. in "5 of 15" the item "5" covers index 0
			// to 1; a text absent from the string throws IllegalArgumentException.
			int start = mString.indexOf(item.text);
			if (start < 0)
				throw new IllegalArgumentException(item.text + " not in " + mString);
			ss.setSpan(new ForegroundColorSpan(item.color), start, start + item.text.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
