package com.ixmevel.helpers;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Company logo loader of the list adapters. The adapters load each logo with Picasso, which keeps
 * its own caches, so a loader holds nothing of its own.
 */
public class ImageLoader {

	public ImageLoader(Context context, Bitmap placeholder) {
	}
}
