/*
 * A ViewPager adapter with one FragmentPhoto page per file in listFiles, shown in reverse order so
 * that page 0 is the last file in the array. Each page passes its file path, its image view, the
 * adapter and the pager to Cache's loadBitmap. setFiles replaces the array and refreshes the
 * pages. A page made by getItem gets the adapter and pager directly, while one the system rebuilds
 * finds them through its container.
 */
package com.milavia.face.swap.juggler.manualswap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PagerFragmentAdapter extends FragmentStatePagerAdapter {

	
	int width;
	int height;
	Context context;
	File[] listFiles;
	ViewPager pager;
	
	
	public PagerFragmentAdapter(Context context, FragmentManager fm, File[] listFiles,int width, int height,ViewPager pager) {
		super(fm);
		this.context = context;
		this.listFiles=listFiles;
		this.width=width;
		this.height=height;
		this.pager=pager;
	}

	void setFiles(File[] files)
	{
		this.listFiles = files;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// listFiles must not be null, or this throws.
		return listFiles.length;
	}
	
	@Override
	public Fragment getItem(int position) {
		Log.d("pager", "getItem "+position);
		return new FragmentPhoto(position,this,pager);
	}

	public static class FragmentPhoto extends Fragment{
		
		int num;
		ViewPager pager;
		PagerFragmentAdapter adapter;
		// The system re-creates a saved page with this constructor; onCreateView then takes the
		// pager and its adapter from the container and num from the arguments.
		public FragmentPhoto() {
		}
		public FragmentPhoto(int pos,PagerFragmentAdapter adapter,ViewPager pager) {
			this.adapter=adapter;
			this.num=pos;
			this.pager=pager;
			Bundle args = new Bundle();
			args.putInt("num", pos);
			setArguments(args);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {	
			// adapter is null only for a fragment built through the empty constructor. Its
			// container is then the ViewPager, whose adapter holds the files, and num comes back
			// from the arguments.
			if (adapter == null) {
				pager = (ViewPager) container;
				adapter = (PagerFragmentAdapter) pager.getAdapter();
				num = getArguments().getInt("num");
			}
			View v = inflater.inflate(R.layout.item, container, false);
			ImageView currentPhoto = (ImageView) v.findViewById(R.id.current_image);
			// The index length-1-num reverses the order; with 5 files, page 0 shows index 4 and
			// page 4 shows index 0.
			Cache.getInstance(adapter.context, adapter.height, adapter.width).loadBitmap(adapter.listFiles[adapter.listFiles.length-1-num].getAbsolutePath(), currentPhoto,getActivity(),adapter,pager);
			return v;
		}
		
		/**
		 * Decodes the image using the same size-then-scale steps as ImagePickerScreen.getPhoto,
		 * but measured against the adapter's width, so adapter must already be set. For example,
		 * with width 720 a 1000x500 image scales by 0.72 to 720x360.
		 */
		Bitmap getPhoto(Uri selectedImage) {
			InputStream fis = null;
			try {
				fis = adapter.context.getContentResolver().openInputStream(selectedImage);

			} catch (FileNotFoundException e2) {

				e2.printStackTrace();
				return null;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(fis, null, options);
			int originalWidth = options.outWidth;
			int originalHeight = options.outHeight;
			try {
				fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			float scale = 1.0f;
			if (originalWidth < originalHeight) {
				if (originalHeight > ((float) adapter.width * 1.0f)) {
					scale = adapter.width * 1.0f / (originalHeight * 1.0f);
					Log.d("test", " if width " + adapter.width + " imageHeight "
							+ originalHeight + " scale " + scale);
				}
			} else {
				if (originalWidth > ((float) adapter.width * 1.0f)) {
					scale = adapter.width * 1.0f / (originalWidth * 1.0f);
					Log.d("test", " else width " + adapter.width + " imageWidth "
							+ (int) (originalWidth * scale) + " scale " + scale);
				}
			}

			Bitmap phoBitmap = ImageLoader.decodeSampledBitmapFromResource(adapter.context,
					selectedImage, (int) (originalWidth * scale),
					(int) (originalHeight * scale));
			Log.d("test", " bitmap  " + phoBitmap);
			Log.d("test", " return width " + phoBitmap.getWidth() + " height "
					+ phoBitmap.getHeight() + phoBitmap);

			return phoBitmap;
		}
	}
}
