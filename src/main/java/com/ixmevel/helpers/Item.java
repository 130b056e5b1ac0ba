/*
 * Pairs a title with an icon resource id for a list entry.
 */
package com.ixmevel.helpers;

public class Item {
	public String mTitle;
	int mIconRes;

	public Item(String title, int iconRes) {
		mTitle = title;
		mIconRes = iconRes;
	}
}
