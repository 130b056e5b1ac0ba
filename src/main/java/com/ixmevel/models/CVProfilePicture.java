package com.ixmevel.models;

import com.ixmevel.config.Models;

/**
 * The last-modified mark of the cached profile photo.
 */
public class CVProfilePicture extends Models {

	public String dateModified;
}
