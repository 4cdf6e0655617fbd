/*
 * Binds ImageAlbum entries to grid cells. getView fills in the name and count, shows a cached
 * cover or a placeholder, and starts loadCover unless GalleryActivity reports the grid as
 * scrolling. A cover is the rounded MediaStore thumbnail of the album's id. It is stored in the
 * shared Cache and set only if the cell still carries the same position tag.
 */
package com.privovia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.face.swap.juggler.R;

import java.util.ArrayList;

/**
 * Album grid of GalleryActivity: per album its cover (the media thumbnail of its first image,
 * kept in the cache under that image's id), its name and its image count.
 */
public class AlbumListAdapter extends BaseAdapter {

	Context context;
	Cache mCache;
	ArrayList<ImageAlbum> imgAlbumList;
	int thumbSize;
	/** The cover loaded last; GalleryActivity recycles it when it is destroyed. */
	public Bitmap bitmap;

	public AlbumListAdapter(Context context, ArrayList<String> imageFilePathArrayList, Cache cache,
			Boolean isImgFile, ArrayList<ImageAlbum> albumArrayList) {
		this.context = context;
		this.mCache = cache;
		// thumbSize is a third of the screen width less 5 dp; a 1080 px screen at density 3 gives
		// 360 - 15 = 345 px.
		this.imgAlbumList = albumArrayList;
		// two columns, as in the image grid
		thumbSize = context.getResources().getDisplayMetrics().widthPixels / 3
				- (int) (5 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return imgAlbumList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgAlbumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.image_thumb, parent, false);
			// Setup that does not depend on the album runs only on inflation, and recycled cells
			// keep it.
			v.findViewById(com.tzutalin.dlib.R.id.text).setVisibility(View.VISIBLE);
			v.findViewById(R.id.image_selection_check).setVisibility(View.GONE);
			ImageView image = (ImageView) v.findViewById(R.id.image_thumbil);
			image.getLayoutParams().width = thumbSize;
			image.getLayoutParams().height = thumbSize;
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageAlbum album = imgAlbumList.get(position);
		((TextView) v.findViewById(R.id.album_name)).setText(album.getAlbumName());
		((TextView) v.findViewById(R.id.count)).setText(String.valueOf(album.getNo_of_subFiles()));
		ImageView image = (ImageView) v.findViewById(R.id.image_thumbil);
		// Lets the cover task check that the cell has not been rebound to another album before
		// setting its result.
		image.setTag(position);
		// The key is the album id as a decimal string, the same key loadCover stores under.
		Bitmap cover = mCache.getBitmapFromCache(String.valueOf(album.getId()));
		if (cover != null) {
			image.setImageBitmap(cover);
		} else {
			// The placeholder also replaces any cover left from the cell's previous album.
			image.setImageResource(R.drawable.imgpreview);
			// No load starts while scrolling; the cell keeps its placeholder until getView binds
			// it again.
			if (!GalleryActivity.mIsScrolling)
				loadCover(image, position);
		}
		return v;
	}

	/**
	 * Each call makes a new task, and SERIAL_EXECUTOR runs them one after another in request
	 * order.
	 */
	void loadCover(final ImageView image, final int position) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a third of the size in each dimension, which BitmapFactory may round
				// down to 2, to save memory.
				options.inSampleSize = 3;
				Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
						imgAlbumList.get(position).getId(), MediaStore.Images.Thumbnails.MINI_KIND, options);
				// When no thumbnail can be made, nothing is cached and the placeholder stays.
				if (thumb != null) {
					thumb = ImageGridAdapter.getRoundedCornerBitmap(thumb);
					// Stored from the background thread. Cache skips the put when the key is
					// already present, and scales the bitmap down to fit its box.
					mCache.addBitmapToCache(String.valueOf(imgAlbumList.get(position).getId()), thumb);
				}
				return thumb;
			}

			@Override
			protected void onPostExecute(Bitmap thumb) {
				// the row may show another album by now
				if (thumb != null && Integer.valueOf(position).equals(image.getTag())) {
					// Each cover that reaches its cell overwrites this field.
					bitmap = thumb;
					image.setImageBitmap(thumb);
				}
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
}
