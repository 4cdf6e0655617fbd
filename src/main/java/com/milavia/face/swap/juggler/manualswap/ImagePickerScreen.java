/*
 * The starting screen. It loads an icon-group advert, fades in the guide image and the camera and
 * gallery buttons, and opens HelpScreen from the help button. Either button starts PickerActivity
 * with an "action" extra and waits for a result. PickerActivity leaves the picked bitmap in its
 * static photo field, and onActivityResult moves it into fetchedImage before starting
 * FaceCropActivity. Banner, interstitial and icon ads come from AdWrapper, and the AdMob banner is
 * loaded only when the Facebook banner fails. getPhoto decodes an image from a URI, shrunk so that
 * its longer side fits the screen width.
 */
package com.milavia.face.swap.juggler.manualswap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.advert.icongroup.IconGroup;
import com.advert.icongroup.IconGroupManager;
import com.advert.icongroup.IconView;
import com.advert.icongroup.IconViewGroup;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImagePickerScreen extends AdWrapper {

	/**
	 * Request codes for PickerActivity; onActivityResult treats every code the same way.
	 */
	public static final int FETCH_FROM_GALLERY = 1;
	public static final int FETCH_FROM_CAMERA = 2;
	public static final int FETCH_FROM_SOCIAL = 3;

	RelativeLayout mainrel;

	int width, height;
	Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		
		
		// iconGroup advert
		IconGroup ic = IconGroup.getInstance(this);
		final IconGroupManager igm = new IconGroupManager();
		final ViewGroup vg = (ViewGroup) findViewById(com.advert.fbcustomnative.R.id.advert_icongroup);
		// Each child of the advert container must be a ViewGroup that holds an icon view and a
		// name text view, and each child becomes one IconViewGroup slot in the manager.
		for(int i=0;i<vg.getChildCount();i++)
		{
			Log.d("advert", "IconGroup Child "+i);
			ViewGroup temp = (ViewGroup) vg.getChildAt(i);
			igm.addIconGroup(new IconViewGroup((IconView)temp.findViewById(com.advert.fbcustomnative.R.id.icongroup_iconview),(TextView)temp.findViewById(com.advert.fbcustomnative.R.id.icongroup_name)));
		}
		// Stays hidden until onLoaded has filled the slots, so empty slots are never shown.
		vg.setVisibility(View.GONE);
		ic.setListener(new IconGroup.AdListener() {
			
			@Override
			public void onLoaded() {
				Log.d("advert", "icongrooup onLoaded");
				igm.loadAdInfo(IconGroup.getAdInfoList());
				igm.inflate();
				vg.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onError() {
				
			}
		});
		ic.load();
		
	
		mainrel = (RelativeLayout) findViewById(R.id.main_layout_rel);

		// Alpha rises from 0.4 to 1.0 over 3000 ms and slows toward the end; the guide image and
		// both buttons share this one set.
		Animation fadeIn = new AlphaAnimation(0.4F, 1.0F);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(3000);

		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);

		ImageView guidlineImage = (ImageView) findViewById(R.id.guidline_image);

		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Screen size in pixels; getPhoto uses width as the limit for the longer side.
		height = metrics.heightPixels;
		width = metrics.widthPixels;

		ImageButton camera = (ImageButton) findViewById(R.id.camera);
		camera.setOnClickListener(clickListener);

		ImageButton gallery = (ImageButton) findViewById(R.id.gallery);
		gallery.setOnClickListener(clickListener);

		guidlineImage.setAnimation(animation);
		camera.setAnimation(animation);
		gallery.setAnimation(animation);

		ImageButton help = (ImageButton) findViewById(R.id.help_button);
		help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ImagePickerScreen.this,HelpScreen.class));
			}
		});
		
		// When the flag inherited from AdWrapper is set, a loaded interstitial is shown and a new
		// one is requested. The flag is cleared whether or not an ad was shown.
		if(fbInterstitialFailed)
		{
			if(interstitial!=null && interstitial.isLoaded())
			{
				interstitial.show();
				loadAdmobInterstitial();
			}
			fbInterstitialFailed=false;
		}
		
		
		fbAdView=loadFBBannerAd((ViewGroup) findViewById(R.id.work_linear));
		fbAdView.setAdListener(new AdListener() {
			
			@Override
			public void onError(Ad arg0, AdError arg1) {
				
				loadAdmobBanner(R.id.adViewbanner);
			}
			
			@Override
			public void onAdLoaded(Ad arg0) {
				
				
			}
			
			@Override
			public void onAdClicked(Ad arg0) {
				
				
			}
		});
		
		loadIconad(R.id.iconad);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Clicks from views other than the camera and gallery buttons are ignored.
			switch (id) {
			case R.id.camera:
				pickImageFromCamera();
				break;
			case R.id.gallery:
				pickImageFromGallery();
				break;
			default:
			}
		}
	};

	void pickImageFromCamera() {

		Intent cameraIntent = new Intent(this, PickerActivity.class);
		cameraIntent.putExtra("action", "camera");
		startActivityForResult(cameraIntent, FETCH_FROM_CAMERA);

	}

	void pickImageFromGallery() {
		Intent galleryIntent = new Intent(this, PickerActivity.class);
		galleryIntent.putExtra("action", "gallery");
		startActivityForResult(galleryIntent, FETCH_FROM_GALLERY);
	}

	private File createTemporaryFile(String part, String ext) throws Exception {
		File tempDir = Environment.getExternalStorageDirectory();
		tempDir = new File(tempDir.getAbsolutePath() + "/.temp/");
		if (!tempDir.exists()) {
			tempDir.mkdir();
		}
		// The name is part plus a generated middle plus ext. If the ".temp" folder could not be
		// made, createTempFile throws.
		return File.createTempFile(part, ext, tempDir);
	}

	/**
	 * Static, holding the last picked bitmap from the moment onActivityResult sets it until
	 * FaceCropActivity starts.
	 */
	public static Bitmap fetchedImage = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so camera and gallery results take the same path.
		if(resultCode==RESULT_OK)
		{
			if(PickerActivity.photo!=null)
			{
				fetchedImage = PickerActivity.photo;
				// Cleared after it is taken, so a later result cannot pick up the same bitmap
				// again.
				PickerActivity.photo = null;
				startActivity(new Intent(ImagePickerScreen.this, FaceCropActivity.class));
			}
			else
				Toast.makeText(this, "Problem in getting image", Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(this, "Image not Received,try again", Toast.LENGTH_LONG).show();
	}

	Bitmap getPhoto(Uri selectedImage) {

		Log.i("faceswap", "selected image uri is " + selectedImage);
		InputStream fis = null;
		try {
			fis = getContentResolver().openInputStream(selectedImage);

		} catch (FileNotFoundException e2) {

			e2.printStackTrace();
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the size. The stream is then closed, and ImageLoader reopens
		// the image from the URI for the real decode.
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
		// The longer side is capped at the screen width. For example, with width 1080 a 3000x4000
		// image gives a scale of 1080/4000 = 0.27 and a target of 810x1080. A 600x400 image keeps
		// a scale of 1.
		if (originalWidth < originalHeight) {
			if (originalHeight > ((float) width * 1.0f)) {
				scale = width * 1.0f / (originalHeight * 1.0f);
				Log.d("test", " if width " + width + " imageHeight "
						+ originalHeight + " scale " + scale);
			}
		} else {
			if (originalWidth > ((float) width * 1.0f)) {
				scale = width * 1.0f / (originalWidth * 1.0f);
				Log.d("test", " else width " + width + " imageWidth "
						+ (int) (originalWidth * scale) + " scale " + scale);
			}
		}

		return ImageLoader.decodeSampledBitmapFromResource(this,
				selectedImage, (int) (originalWidth * scale),
				(int) (originalHeight * scale));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// fetchedImage is not recycled here: it may be the finished image on its way to the
		// result screen, which frees it.
		System.gc();
	}

}
