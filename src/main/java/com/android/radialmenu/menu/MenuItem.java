/*
 * A labelled menu entry with an optional subtitle, an icon resource and a press callback. Calling
 * press logs the label and then calls the listener if one is set.
 */
package com.android.radialmenu.menu;

import android.util.Log;

import java.util.List;

public class MenuItem implements MenuProvider {
	/**
	 * Kept when the constructor receives a null label.
	 */
	private String label = "Empty";
	private String subtitle = null;
	/**
	 * Stays 0 until setIconResource is called; 0 is never a valid Android resource id.
	 */
	private int iconResource = 0;
	private List<MenuItem> children = null;

	private OnPressListener listener = null;

	public MenuItem(String label, String subtitle) {
		if (label != null) {
			this.label = label;
		}
		this.subtitle = subtitle;
	}

	public void setIconResource(int iconResource) {
		this.iconResource = iconResource;
	}

	public void setOnPressListener(OnPressListener listener) {
		this.listener = listener;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getIconResource() {
		return iconResource;
	}

	@Override
	public List<MenuItem> getItems() {
		return children;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void press() {
		Log.i(getClass().getName(), label + " menu pressed.");
		// The listener is optional; without one, press only writes the log line.
		if (listener != null)
			listener.onPress();
	}

	public interface OnPressListener {
		public void onPress();
	}
}
