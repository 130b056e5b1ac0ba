/*
 * Handles files for uploads and caches: recursive deletion of the two Appconfig folders, extension
 * checks, and bounded image decoding. imageToStringFixRotating builds on that decoding to produce
 * an upright Base64 JPEG, and copyImage builds on it to write a resized copy. fileToString encodes
 * any file's raw bytes as Base64.
 */
package com.ixmevel.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.ixmevel.config.Appconfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File and image helpers for uploads and the private caches.
 */
public class FileUtils {

	/**
	 * Removes the cached profile photo and the file manager's cached images.
	 */
	public static void deletePrivateFiles() {
		deleteRecursive(new File(Appconfig.CV_PATH));
		deleteRecursive(new File(Appconfig.FILE_MANAGER_PATH));
	}

	private static void deleteRecursive(File fileOrDirectory) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children go first because File.delete fails on a non-empty folder.
		File[] children = fileOrDirectory.listFiles();
		if (children != null) {
			for (File child : children) deleteRecursive(child);
		}
		fileOrDirectory.delete();
	}

	public static boolean isFileJpgOrPng(String path) {
		if (path == null) return false;
		// The extension is lowercased first, so "PHOTO.JPG" passes.
		String extension = getFileExtension(path).toLowerCase();
		return extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png");
	}

	public static String getFileExtension(String path) {
		// The last dot wins, so "a.tar.gz" gives "gz", and a path with no dot gives "".
		int dot = path.lastIndexOf('.');
		return dot < 0 ? "" : path.substring(dot + 1);
	}

	/**
	 * Decodes the image scaled down to fit maxHeight x maxWidth.
	 */
	public static Bitmap getBitmap(String path, int maxHeight, int maxWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample size doubles while halving again would still reach a bound. For a 4000x3000
		// image in 800x800: 1 becomes 2, 2 becomes 4, then 4000/8=500 and 3000/8=375 stop the
		// loop, and the decode gives 1000x750.
		while (options.outHeight / (sampleSize * 2) >= maxHeight || options.outWidth / (sampleSize * 2) >= maxWidth) {
			sampleSize *= 2;
		}
		// Fresh options clear inJustDecodeBounds so the second decode returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) return null;
		// For the 1000x750 example the scale is min(1, 0.8, 1.07)=0.8, giving 800x600. Scale is
		// never above 1, so a small image is not enlarged.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			// Math.max(1, ...) keeps each side at least one pixel.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	/**
	 * Base64 of the image as a JPEG that fits the bounds, turned upright as its EXIF data says.
	 */
	public static String imageToStringFixRotating(String path, int maxWidth, int maxHeight) {
		Bitmap bitmap = getBitmap(path, maxHeight, maxWidth);
		if (bitmap == null) return "";
		int degrees = 0;
		try {
			// A missing orientation tag reads as normal. Values other than the three rotations,
			// such as mirrored ones, leave degrees at 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// NO_WRAP yields one Base64 line with no line breaks.
		return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
	}

	/**
	 * Writes a copy of the image, scaled to fit maxSide, creating the destination's folder.
	 */
	public static void copyImage(String srcPath, String dstPath, int maxSide) {
		Bitmap bitmap = getBitmap(srcPath, maxSide, maxSide);
		if (bitmap == null) return;
		File dst = new File(dstPath);
		// dstPath must name a parent folder, and mkdirs creates it and any missing ancestors.
		dst.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(dst);
			// A .png destination is written as PNG, where the quality value has no effect; any
			// other extension is written as JPEG at quality 90.
			bitmap.compress(getFileExtension(dstPath).equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Base64 of the file's bytes, or "" when it can't be read.
	 */
	public static String fileToString(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the file, and only the n bytes filled on each pass are
			// written.
			for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
			in.close();
			return android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
