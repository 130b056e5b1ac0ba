package com.ixmevel.helpers;

/**
 * Decodes the Base64 image and file data that the server sends.
 */
public class Base64 {

	public static byte[] decode(byte[] input) {
		return android.util.Base64.decode(input, android.util.Base64.DEFAULT);
	}
}
