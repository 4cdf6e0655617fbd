/*
 * Loads a picked image at screen size by reading the same uri three times. The first read gets the
 * pixel size, the second the EXIF orientation, and the third the subsampled decode. The decode is
 * then turned upright and scaled to the wanted width by a single matrix in one createBitmap call.
 */
package com.milavia.face.swap.juggler.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes picked photos for the screens.
 */
public class GalleryBitmapUtils {

    /**
     * Decodes the image at uri so its width is at most width (a 3000x4000 photo and 1080 give
     * 1080x1440), turned upright by its EXIF orientation. Null when it cannot be read.
     */
    public static Bitmap getPhoto(Context context, Uri uri, int width) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Reads only the header, filling outWidth and outHeight without decoding pixels.
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            // Each decode consumes its stream, so every pass opens the uri again.
            in.close();
            // A non-image or an unreadable header ends in null here.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

            int degrees = 0;
            in = context.getContentResolver().openInputStream(uri);
            // Only the three pure rotations are handled; mirrored orientations are treated as 0
            // degrees.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
            in.close();
            // Width as shown, after the rotation.
            int shownWidth = degrees % 180 == 0 ? bounds.outWidth : bounds.outHeight;

            // Power-of-two subsampling first, keeping at least the wanted width, then exact scaling.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles while half the width still reaches the target. For 3000 wide and 1080 it
            // stops at 2, since 3000/4 = 750 is below 1080, and decodes 1500x2000.
            while (shownWidth / (options.inSampleSize * 2) >= width) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (decoded == null) return null;

            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // After a 90-degree turn, a 2000x1500 decode shows 1500 wide.
            int decodedShownWidth = degrees % 180 == 0 ? decoded.getWidth() : decoded.getHeight();
            if (decodedShownWidth > width) {
                // 1080 / 1500 = 0.72, so 1500x2000 becomes 1080x1440. Images already narrower are
                // never scaled up.
                float scale = width / (float) decodedShownWidth;
                matrix.postScale(scale, scale);
            }
            // Already upright and narrow enough: no copy is made.
            if (matrix.isIdentity()) return decoded;
            Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            // createBitmap can return the same object, so the source is freed only when it is a
            // separate bitmap.
            if (result != decoded) decoded.recycle();
            return result;
        } catch (IOException e) {
            Log.w("GalleryBitmapUtils", "cannot read " + uri, e);
            // Failures to open, read or parse the EXIF data also end in null.
            return null;
        }
    }
}
