package com.privovia;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache of thumbnails by key, holding at most size bytes; the least recently used go
 * first. A bitmap larger than width x height is kept scaled down to fit that box.
 */
public class Cache {

	private final LruCache<String, Bitmap> mBitmapCache;
	private final int width, height;

	public Cache(int size, int width, int height) {
		this.width = width;
		this.height = height;
		mBitmapCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public Bitmap getBitmapFromCache(String key) {
		return key == null ? null : mBitmapCache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null || mBitmapCache.get(key) != null)
			return;
		float scale = Math.min(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight());
		if (scale < 1f)
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		mBitmapCache.put(key, bitmap);
	}

	public void clear() {
		mBitmapCache.evictAll();
	}
}
