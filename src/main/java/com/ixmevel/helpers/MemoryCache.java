package com.ixmevel.helpers;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Company logos kept in memory by URL, the 20 last used.
 */
public class MemoryCache extends LruCache<String, Bitmap> {

	public MemoryCache() {
		super(20);
	}
}
