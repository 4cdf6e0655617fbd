/*
 * Home screen that sends the user to the live camera, the automatic gallery swap or the manual
 * face editor. It also shows a navigation drawer and up to three downloadable theme tiles, and
 * handles the remove-ads purchase. onCreate prepares the layout and purchase state before the
 * parent onCreate, which needs both to set up ads. A background theme loader then calls
 * onThemeLoaded once per theme; after the third theme a second native ad slot is inserted, which
 * the parent's ad listener can fill. Picked images come back through a static bitmap checked in
 * onResume or through onActivityResult, and both paths pass the bitmap to VideoPlayerActivity
 * through its static savedBmp field.
 */
package com.milavia.face.swap.juggler;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.MPurchase;
import com.android.vending.PurchaseCallback;
import com.milavia.face.swap.juggler.manualswap.ImagePickerScreen;
import com.milavia.face.swap.juggler.gallery.GalleryBitmapUtils;
import com.milavia.face.swap.juggler.gallery.GalleryImageFDActivity;
import com.milavia.face.swap.juggler.store.FGImageView;
import com.milavia.face.swap.juggler.store.GetThemeResourses;
import com.milavia.face.swap.juggler.store.LoadThemeAsync;
import com.milavia.face.swap.juggler.store.LoadThemeCallback;
import com.milavia.face.swap.juggler.store.MLinearLayout;
import com.milavia.face.swap.juggler.store.ThemeAdapter;
import com.milavia.face.swap.juggler.store.ThemeCategory;
import com.milavia.face.swap.juggler.store.ThemeStoreActivity;
import com.milavia.face.swap.juggler.video.VideoPlayerActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class OptScreenActivity extends OptScreenActivityWrapper implements PurchaseCallback,LoadThemeCallback{

	/**
	 * Labels for the drawer rows, handed to DrawerListAdapter in this order.
	 */
	static String drawerListNames[] = { "My Work", "More Apps","Share","Rate",
	"Remove Ads ","Restore Purchase", "Privacy Policy"};

	private LinearLayout linear_parent;
	/**
	 * Number of themes reported so far by onThemeLoaded; it decides which themes get a tile and
	 * when the extra ad slot is added.
	 */
	private int count =0;
	private MPurchase mPurchase;
	String path;
	public ListView listview;
	FGImageView live,manual,auto,removeAds,famous;
	int screenWidth, screenHeight,height,width;
	Random random;
	private DrawerListAdapter drawerListAdapter;
	/**
	 * Package names of themes already on the device, read once in onCreate and used to pick the
	 * tick or download badge on each tile.
	 */
	ArrayList<String> installed_themes;
	public static final String IS_ACTION_GALLERY = "is_action_gallery";

	static final int REQUEST_GALLERY = 1001;

	public DrawerLayout drawerLayout;

	protected void onCreate(Bundle savedInstanceState) {
		// The layout and removeAd must be set before super.onCreate, because the parent looks up
		// R.id.adContainer and skips all ad loading when removeAd is true.
		setContentView(R.layout.option_screen_layout);

		mPurchase = new MPurchase(this,this);
		removeAd = mPurchase.getProVersion(MPurchase.PurchaseItems.removead.name());


		super.onCreate(savedInstanceState);

		// Location of a mask image inside the app folder on external storage.
		path= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+this.getResources().getString(R.string.app_folder)+"/mask.png";


		installed_themes = ThemeStoreActivity.getInstalledThemeList(OptScreenActivity.this);
		// Runs on the shared thread pool, so theme loading doesn't queue behind other AsyncTasks
		// on the serial executor; results arrive through onThemeLoaded.
		new LoadThemeAsync(this,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		listview = (ListView) findViewById(R.id.drawer);

		FGImageView imgView = new FGImageView(this);
		imgView.setBackgroundResource(R.drawable.image);
		linear_parent = (LinearLayout) findViewById(R.id.linear_top);

		// The image header takes position 0 of the list, so the adapter's rows are shifted down by
		// one position.
		listview.addHeaderView(imgView);

		if(removeAd) findViewById(R.id.removeadtop).setVisibility(View.GONE);



		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		findViewById(R.id.menu).setOnClickListener(clickListener);

		drawerListAdapter = new DrawerListAdapter(OptScreenActivity.this,
				drawerListNames);
		drawerListAdapter.setmPurchase(mPurchase);

		listview.setAdapter(drawerListAdapter);


		// Screen size in pixels; screenWidth is later passed to GalleryBitmapUtils.getPhoto when
		// decoding a gallery result.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		random = new Random();

		live = (FGImageView) findViewById(R.id.cam);
		famous= (FGImageView) findViewById(R.id.famous);

		
		live.setOnClickListener(clickListener);

		famous.setOnClickListener(clickListener);

		manual = (FGImageView) findViewById(R.id.manual_face_swap);
		manual.setOnClickListener(clickListener);

		auto = (FGImageView) findViewById(R.id.auto_swap);
		auto.setOnClickListener(clickListener);


		findViewById(R.id.removeadtop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				purchaseRemoveAd(v);

			}
		});



		String app_path = Environment.getExternalStorageDirectory()+"/"+this.getResources().getString(R.string.app_folder);
		// mkdirs creates the whole thumbnail path, including missing parents, and just returns
		// false when it already exists, so it can run on every launch.
		File f_gallery = new File(app_path+"/.gallery/thumb");
		f_gallery.mkdirs();

	}

	/**
	 * Does nothing while billing isn't set up, so a tap before mPurchase.inAppBilling exists is
	 * ignored.
	 */
	public void purchaseRemoveAd(View v){
		if(mPurchase!=null && mPurchase.inAppBilling!=null)
		{
			mPurchase.inAppBilling.onUpgradeAppButtonClicked(v,MPurchase.PurchaseItems.removead,true);
		}
	}

	@Override
	protected void onResume() 
	{
		// A non-null bitmap left by ImagePickerScreen is handed to VideoPlayerActivity through its
		// static savedBmp field and opened as an unsaved image (isImage true, isSaved false).
		if(ImagePickerScreen.fetchedImage!=null)
		{
			VideoPlayerActivity.savedBmp = ImagePickerScreen.fetchedImage;
			Intent intent=new Intent(OptScreenActivity.this, VideoPlayerActivity.class);
			intent.putExtra("isImage", true);
			intent.putExtra("isSaved", false);
			startActivity(intent);
		}
		super.onResume();
	}

	/**
	 * Used to handle click Listener
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both camera entries first require at least one camera. famous also sets
			// IS_ACTION_GALLERY so LiveCameraActivity can tell the two entries apart, while cam
			// starts it with no extras.
			switch (v.getId()) {

				case R.id.menu:
					drawerLayout.openDrawer(listview);
				break;

				case R.id.famous:
					if (checkDeviceSupported())
						startLiveCamera();
				else
					Toast.makeText(OptScreenActivity.this, "Your device is not compatible with this app.", Toast.LENGTH_LONG).show();
					break;

				case R.id.cam:
				if (checkDeviceSupported())
					startActivity(new Intent(OptScreenActivity.this,
							LiveCameraActivity.class));
				else
					Toast.makeText(OptScreenActivity.this, "Your device is not compatible with this app.", Toast.LENGTH_LONG).show();

				break;

			case R.id.auto_swap:

				startActivity (new Intent(OptScreenActivity.this, GalleryImageFDActivity.class));

				break;

			case R.id.manual_face_swap:
				Intent faceEditorIntent= new Intent(OptScreenActivity.this, ImagePickerScreen.class);
				startActivity(faceEditorIntent);
				break;

			default:
				break;
			}


		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply to REQUEST_GALLERY is handled; cancelled results and other
		// request codes fall through and do nothing.
		switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {

					case REQUEST_GALLERY:
						if (data != null) {
							String[] imagesPath = data.getStringArrayExtra("data");
							boolean[] idValue = data.getBooleanArrayExtra("idValue");
							Uri uri=null;
							// idValue[0] tells how the first path is written: true means it is
							// already a URI string and is parsed, false means it is a file path
							// wrapped with Uri.fromFile. Only the first selected image is used.
							if(idValue[0])
								uri = Uri.parse(imagesPath[0]);
							else
								uri = Uri.fromFile(new File(imagesPath[0]));


							// Unlike the onResume path, this marks the image as saved and forwards
							// its original path.
							VideoPlayerActivity.savedBmp = GalleryBitmapUtils.getPhoto(this,uri,screenWidth);
							Intent intent=new Intent(OptScreenActivity.this, VideoPlayerActivity.class);
							intent.putExtra("isImage", true);
							intent.putExtra("isSaved", true);
							intent.putExtra("path",imagesPath[0]);
							startActivity(intent);
						}

						break;

				}
				break;
		}
	}


	private boolean checkDeviceSupported() {
		// A device with zero cameras counts as unsupported, and both camera buttons then show a
		// toast instead.
		int numCams = Camera.getNumberOfCameras();
		return numCams > 0;
	}

	private void startLiveCamera() {
		Intent intent = new Intent(OptScreenActivity.this, LiveCameraActivity.class);
		intent.putExtra(OptScreenActivity.IS_ACTION_GALLERY, true);
		startActivity(intent);
	}


	@Override
	public void updateUI(MPurchase.PurchaseItems item) {
		// Only the remove-ads item is handled: the flag is set, both native ad slots are emptied
		// (either may still be null) and the top remove-ads button is hidden.
		switch (item)
		{
			case removead:
				removeAd = true;
				if(nativeAdContainer != null) {
					nativeAdContainer.removeAllViews();
				}

				if(nativeAdContainer2 != null) nativeAdContainer2.removeAllViews();
				findViewById(R.id.removeadtop).setVisibility(View.GONE);
			break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	View.OnClickListener themeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the ThemeCategory attached in onThemeLoaded. An installed theme is opened
			// in the main app's activity with the set-theme action, in a new task that clears
			// activities above it; otherwise the theme's store page is opened through a market
			// URI.
			final ThemeCategory category = (ThemeCategory) v.getTag();

			if (GetThemeResourses.isPackageInstalled(category.getPackageName(), OptScreenActivity.this)) {
				ComponentName componentName = new ComponentName(ThemeAdapter.MAIN_APP_PACKAGE_NAME, ThemeAdapter.FACESWAP_APPSODE_ACTIVITY);
				Intent launchIntent = new Intent();
				launchIntent.setComponent(componentName);
				launchIntent.setAction(ThemeAdapter.FS_ACTION_SET_THEME);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.putExtra(ThemeAdapter.APPSODE_FS_PACKAGE_NAME, category.getPackageName());
				launchIntent.putExtra("FromMain", true);
				startActivity(launchIntent);
			} else {
				Uri uri = Uri.parse("market://details?id=" + category.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

		}
	};

	@Override
	public void onThemeLoaded(ThemeCategory category) {
		// Example: the first three calls (count 1 to 3) each inflate a tile, while the fourth and
		// later calls only raise the count.
		count = count + 1;
		if(count<=3) {
			View view = getLayoutInflater().inflate(R.layout.opt_theme_icon, null);
			MLinearLayout imgView = (MLinearLayout) view.findViewById(R.id.imgView);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			Picasso.with(this).load(category.getSource_url()).placeholder(R.drawable.theme_thumb).into(imgView);

			imgView.setTag(category);
			imgView.setOnClickListener(themeClickListener);
			if (installed_themes.contains(category.getPackageName()))
				icon.setImageResource(R.drawable.tick_theme);
			else
				icon.setImageResource(R.drawable.download_theme);

			linear_parent.addView(view);
		}


		// Reached once, right after the third tile, so the second ad slot sits below the tiles; it
		// reuses the layout params of the existing ad container.
		if(count==3)
		{
			nativeAdContainer2 = new RelativeLayout(this);

			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			linear_parent.addView(nativeAdContainer2,findViewById(R.id.adContainer).getLayoutParams());

			// If ads loaded before this point, the slot is filled now; otherwise the parent's
			// onAdsLoaded fills it later, because it finds the slot present and empty.
			if(adsManager != null && adsManager.isLoaded()) {
				View v = getFBNativeView(adsManager.nextNativeAd(),R.layout.fb_natvead_small);
				nativeAdContainer2.addView(v);
			}

		}

	}

	@Override
	public void onThemeLoadFinish() {

	}
}
