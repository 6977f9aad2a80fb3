/*
 * Exposes a list of MenuItem entries; MenuItem implements it to return its child items.
 */
package com.android.radialmenu.menu;

import java.util.List;

public interface MenuProvider {
	public List<MenuItem> getItems();
}
