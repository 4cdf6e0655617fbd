/*
 * Fills a grid with one square thumbnail per entry in the album list, reusing row views through a
 * ViewHolder stored as the view's tag. Each cell first shows a placeholder, then takes its bitmap
 * from the shared Cache, keyed by thumb id. On a cache miss, and only while the grid is not
 * scrolling, a serial background task loads a MediaStore mini thumbnail, rounds its corners,
 * caches it and sets it on the cell. Whether a cell's check box shows depends on both a
 * per-position boolean array and GalleryActivity's map; setState updates the array.
 */
package com.privovia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.face.swap.juggler.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ImageGridAdapter extends BaseAdapter {
	List<HashMap<String, String>> mOriginalNames;
	Context context;
	ArrayList<String> imageFilePathArrayList;
	 Drawable drawable;
	ArrayList<HashMap<String, String>> songsListData;
	LinearLayout text;
	Boolean isImgFile;
	ArrayList<ImageAlbum> imgAlbumList;
	 /**
	  * Sample size for the adapter-level decode options; a value of 2 decodes at half the width
	  * and height.
	  */
	 int IMAGE_RESOLUTION = 2;
	Bitmap bitmap = null;
	float scale = 1f;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public ImageGridAdapter(Context context, ArrayList<String> imageFilePathArrayList, Cache cache, Boolean isImgFile, ArrayList<ImageAlbum> albumArrayList) {

		this.imageFilePathArrayList = imageFilePathArrayList;
		this.imgAlbumList = albumArrayList;
		this.isImgFile = isImgFile;
		this.context = context;
		// If density reads as zero it becomes 1, so the dp offsets in getView count as plain
		// pixels.
		scale = context.getResources().getDisplayMetrics().density;
		if (scale == 0) {
			scale = 1f;
		}

		// The array is sized from the path list, but getView indexes it with positions from the
		// album list, so the path list must have at least getCount() entries.
		state = new boolean[imageFilePathArrayList.size()];
		for (int i = 0; i < state.length; i++) {
			// The context must be a GalleryActivity, or this cast throws ClassCastException.
			boolean isChecked = ((GalleryActivity) context).map.containsKey(imageFilePathArrayList.get(i));
			if (isChecked) {
				state[i] = true;
			} else {
				state[i] = false;
			}
		}

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		// this method is deprecated in honeycomb and above
		screenWidth = display.getWidth();
		this.mCache = cache;
		options = new BitmapFactory.Options();
		options.inSampleSize = IMAGE_RESOLUTION;
	}

	boolean[] state;
	WindowManager windowManager;
	// windowManager is used to get the screen width
	Display display;
	int screenWidth;
	int columnIndex;
	BitmapFactory.Options options;
	private Cache mCache;

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid
		// unneccessary calls
		// to findViewById() on each row

		View v = convertView;
		ViewHolder holder;
		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.image_thumb, null);
			text = (LinearLayout) v.findViewById(com.tzutalin.dlib.R.id.text);
			text.setVisibility(View.GONE);
			holder = new ViewHolder();
			holder.thumbImage = (ImageView) v.findViewById(R.id.image_thumbil);
			holder.albumName = (TextView) v.findViewById(R.id.album_name);
			holder.count = (TextView) v.findViewById(R.id.count);

			// Number of columns used to size the thumbnails
			int columnCount = 2;
			// Worked example with screenWidth 1080 and density 3: 1080 * 2 / 3 = 720, halved to
			// 360, minus 5 * 3 = 15, gives a 345 by 345 cell.
			ViewGroup.LayoutParams layoutParams = holder.thumbImage.getLayoutParams();
			int width = this.screenWidth;
			int height = this.screenWidth;
			width = width * columnCount / 3;
			width /= 2;
			if (columnCount == 3) {
				height = width  - (int) (70 * scale);
				width = width  - (int) (70 * scale);
			} else {
				height = width  - (int) (5 * scale);
				width = width  - (int) (5 * scale);
			}
			Log.d("ImageGridAdapter", "h/w: " + height + "/" + width);
			layoutParams.height = height;
			layoutParams.width = width;

			holder.thumbImage.setLayoutParams(layoutParams);
			holder.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		// ViewHolder beingused for smoother scrolling
		// so that the views are not loaded on each scroll.
		holder.thumbImage.setTag(position);
		// A recycled view would still hold its old bitmap, so the placeholder is set before the
		// real thumbnail arrives.
		holder.thumbImage.setImageResource(R.drawable.imgpreview);
		int thumbId = (int) imgAlbumList.get(position).getThumbId();

		 
			// Thumbnails are cached by image id, which no other image shares.
			final Bitmap bitmap = mCache.getBitmapFromCache(String.valueOf(thumbId));
			if (bitmap != null) {
				holder.thumbImage.setImageBitmap(bitmap);
				holder.thumbImage.setBackgroundColor(Color.parseColor("#e1e1e1"));
			} else if (!GalleryActivity.mIsGridScrolling) {
				loadThumbnail(holder.albumName, holder.thumbImage, thumbId, position);
			}
			
			imgAlbumList.get(position).getNo_of_subFiles();
			holder.count.setText("");
		

		
		CheckBox checkbox = (CheckBox) v.findViewById(R.id.image_selection_check);

		// The check box takes the thumbnail's own layout params, so it covers the same square.
		checkbox.setLayoutParams(holder.thumbImage.getLayoutParams());

		// The box shows only when the local state and the activity's map agree that this path is
		// selected.
		if (state[position] && ((GalleryActivity) context).map.containsKey(imageFilePathArrayList.get(position))) {
			checkbox.setVisibility(View.VISIBLE);
		} else {
			checkbox.setVisibility(View.GONE);

		}
		holder.albumName.setVisibility(View.GONE);
		return v;
	}

	/**
	 * The task is given the position and returns it, so onPostExecute can tell whether imgView
	 * still belongs to that cell.
	 */
	void loadThumbnail(final TextView album_name, final ImageView imgView, final int thumbId, int position) {

		class LoadThumbnailTask extends AsyncTask<Integer, Void, Integer> {
			BitmapDrawable bitmapDrawable;
			// bitmap loaded by this task only, so another task cannot replace it
			Bitmap thumbnail;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Integer... parms) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 3;
				// A null result skips rounding and caching, and the tag check below may then set a
				// null bitmap, which clears the placeholder.
				thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), thumbId, MediaStore.Images.Thumbnails.MINI_KIND, options);
				if (thumbnail != null) {
					thumbnail = getRoundedCornerBitmap(thumbnail);
					mCache.addBitmapToCache(String.valueOf(thumbId), thumbnail);
				}
				bitmap = thumbnail;
				bitmapDrawable = new BitmapDrawable(thumbnail);

				return parms[0];
			}

			@Override
			protected void onPostExecute(Integer i) {
				ImageView setImg = imgView;
				// The tag is the Integer set in getView, and equals compares it by value with the
				// returned position, so a view recycled to another position drops the stale
				// result.
				if (setImg.getTag().equals(i)) {
					setImg.setImageBitmap(thumbnail);
					setImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				super.onPostExecute(i);

			}
		}
		LoadThumbnailTask loadImage = new LoadThumbnailTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// SERIAL_EXECUTOR runs thumbnail loads one at a time, in the order they were
			// requested.
			loadImage.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, position);

		} else {
			loadImage.execute(position);
		}

	}

	public static class ViewHolder {
		public ImageView thumbImage;
		public TextView albumName;
		public TextView count;
		public ImageView folder_image;

	}

	@Override
	public int getCount() {
		return imgAlbumList.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the boxed position, not the album at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 

	/**
	 * Draws an opaque round rect with a 2 px corner radius on a transparent ARGB_8888 bitmap of
	 * the same size. It then draws the source with SRC_IN, which keeps source pixels only where
	 * the rect was painted, so the corners come out transparent. The returned bitmap is a new one,
	 * and the input is left as it is.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 2;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * The position must be within the state array. The grid shows the change only when getView
	 * next runs for that position.
	 */
	public void setState(int position, boolean isChecked) {
		state[position] = isChecked;
	}

	
}
