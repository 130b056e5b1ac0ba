package com.ixmevel.helpers;

import android.content.Context;

import java.io.File;

/**
 * The company logos cached on disk, one file per employer id.
 */
public class FileCache {

	/**
	 * Drops the cached logo of an employer that is new or whose logo changed.
	 */
	public static void deleteFileWithEmployerId(Context context, int employerId) {
		new File(new File(context.getCacheDir(), "logos"), employerId + ".png").delete();
	}
}
