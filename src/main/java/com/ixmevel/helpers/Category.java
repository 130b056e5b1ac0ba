/*
 * Holds one title string for a category entry.
 */
package com.ixmevel.helpers;

public class Category {

	String mTitle;

	public Category( String title) {
		mTitle = title;
	}


}
