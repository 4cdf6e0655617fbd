package com.milavia.face.swap.juggler;

import android.graphics.Bitmap;

/**
 * Answers of the loaders: items listed for a mask tab, a finished download, a finished gallery
 * mask render.
 */
public interface LoadTaskFinishedCallback {
    /** One more item of the category in item.tempCategory. */
    void onItemLoaded(RowItem item);

    /** A download of the item ended; item.isDownloaded tells how. */
    void refreshLayout(RowItem item);

    /** The GL surface should draw again. */
    void redrawGL();

    /** The renderer drew a gallery mask off screen (galleryImage) from the template or a face. */
    void onTaskFinished(Bitmap galleryImage, Bitmap maskImage, boolean isFaceMask, boolean isFromCustomMask);
}
