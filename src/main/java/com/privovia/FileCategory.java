/*
 * Decides whether a file name is an image by comparing its last extension, ignoring case, with a
 * fixed list.
 */
package com.privovia;

import java.util.Locale;

/** Tells image files by their extension. */
public class FileCategory {

	static final String[] IMAGE_EXTENSIONS = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };

	public static boolean isImage(String name) {
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			return false;
		// Only the text after the last dot counts, so photo.tar.PNG matches and a name ending in a
		// dot does not.
		String ext = name.substring(dot + 1).toLowerCase(Locale.US);
		for (String image : IMAGE_EXTENSIONS) {
			if (image.equals(ext))
				return true;
		}
		return false;
	}
}
