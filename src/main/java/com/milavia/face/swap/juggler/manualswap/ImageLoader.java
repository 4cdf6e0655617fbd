package com.milavia.face.swap.juggler.manualswap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.milavia.face.swap.juggler.gallery.LoadImage;

/**
 * Decodes an image from a content or file Uri, subsampled by a power of two while both sides stay
 * at least the requested size, then scaled to exactly reqWidth x reqHeight.
 */
public class ImageLoader {

	public static Bitmap decodeSampledBitmapFromResource(Context context, Uri uri, int reqWidth, int reqHeight) {
		if (reqWidth <= 0 || reqHeight <= 0)
			return null;
		Bitmap bitmap = LoadImage.decodeSampledBitmapFromResource(context, uri, reqWidth, reqHeight);
		if (bitmap != null && (bitmap.getWidth() != reqWidth || bitmap.getHeight() != reqHeight)) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
			if (scaled != bitmap)
				bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}
}
