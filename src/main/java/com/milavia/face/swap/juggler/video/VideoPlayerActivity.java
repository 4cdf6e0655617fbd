/*
 * Shows a finished result, either a still picture held in the static savedBmp or a video at
 * MediaMuxerWrapper.mOutputPath. It stores a copy in the app folder on external storage and lets
 * the user share, delete or zoom it, or buy ad removal. onCreate reads the isImage and isSaved
 * extras and sets path, localPath and filename. onResume saves once through saveimage and shows
 * the path, and sharing and deleting both act on localPath + filename. The picked image in
 * ImagePickerScreen.fetchedImage is recycled on back and on destroy, and onDestroy deletes the
 * temporary video output.
 */
package com.milavia.face.swap.juggler.video;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.vending.MPurchase;
import com.android.vending.PurchaseCallback;
import com.encoder.MediaMuxerWrapper;
import com.milavia.face.swap.juggler.manualswap.ImagePickerScreen;
import com.milavia.face.swap.juggler.R;
import com.milavia.face.swap.juggler.gallery.GalleryBitmapUtils;
import com.wrapper.PromoActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

public class VideoPlayerActivity extends VideoPlayerActivityParent implements PurchaseCallback {

	VideoView videoView;
	MediaController controller;

	/**
	 * Reused for every share; each shareimage call overwrites the same extras before starting it.
	 */
	Intent shareIntent;
	/**
	 * Store page link built from the package name and appended to the share text.
	 */
	String appLink;
	/**
	 * Either "Image" or "Video"; it is read only by the delete confirmation text.
	 */
	String item;
	LinearLayout shareContainer;

	ShareShot shareshot;
	LinearLayout whatsapp;
	LinearLayout facebook;
	LinearLayout instagram;
	LinearLayout deletefinal;
	LinearLayout more;
	ImageView back;
	/**
	 * Display path. In unsaved modes it is a folder relative to external storage that starts with
	 * "/"; in saved mode it is the absolute file path from the intent.
	 */
	String path;

	String filePath;
	Uri fileUri;

	ImageView finalimagev;

	File cfile;
	/**
	 * Absolute folder, or in saved mode the full file path, that filename is appended to for
	 * saving, sharing and deleting.
	 */
	String localPath;

	MediaController mediaController;
	private boolean aBoolean;
	/**
	 * Timestamped name for a new save, or empty in saved mode so that localPath alone names the
	 * file.
	 */
	String filename;
	MediaPlayer player;
	SurfaceView videoSurface;

	boolean isImage = false;
	LinearLayout home;
	Bitmap bitmap;
	MPurchase mPurchase;
	private LinearLayout remove_ads;
	ImageView imageView;
	FrameLayout frameLayout;
	ImageView zoom_in, zoom_out;
	private Animator mCurrentAnimator;
	/**
	 * Picture shown, saved and zoomed in image mode. Being static it outlives this activity, and
	 * this class assigns it only in saved mode.
	 */
	public static Bitmap savedBmp;

	/**
	 * Share targets. isAppAvailable and setPackage map the first three to package names, and
	 * ACTION_MORE opens a chooser instead.
	 */
	public final int ACTION_WHATSAPP = 1;
	public final int ACTION_INSTAGRAM = 2;
	public final int ACTION_FACEBOOK = 3;
	public final int ACTION_SAVE = 4;
	public final int ACTION_MORE = 5;
	/**
	 * Last share target picked; it stays -1 until a share button is pressed.
	 */
	int action_selected = -1;
	int action_activity = -1;
	AlertDialog alertDialog;

	/**
	 * Static, so it counts onCreate calls across the whole process rather than per screen.
	 */
	static int count;
	LinearLayout finalimage;
	/**
	 * True once the file on disk matches what is shown. It is set from the isSaved extra or by a
	 * successful saveimage.
	 */
	boolean saved = false;

	@SuppressLint("NewApi")
	protected void onCreate(final Bundle savedInstanceState) {
		count++;
		setContentView(R.layout.activity_video_player);
		super.onCreate(savedInstanceState);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		Log.d("VideoPlayerActivity", "onCreate");
		appLink = "http://play.google.com/store/apps/details?id="
				+ getPackageName();
		videoView = (VideoView) findViewById(R.id.videoView);
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		shareIntent = new Intent();
		Intent intent = getIntent();
		shareContainer = (LinearLayout) findViewById(R.id.shareContainer);

		isImage = intent.getBooleanExtra("isImage", false);
		saved = intent.getBooleanExtra("isSaved", false);
		Log.d("Tag", "isImage " + isImage);
		imageView = (ImageView) findViewById(R.id.finalimagev);
		remove_ads = (LinearLayout) findViewById(R.id.remove_ads);

		remove_ads.setOnClickListener(clicklistener);
		imageView.setOnClickListener(clicklistener);
		frameLayout = (FrameLayout) findViewById(R.id.videocontianer);
		zoom_in = (ImageView) findViewById(R.id.zoom_button_in);
		zoom_out = (ImageView) findViewById(R.id.zoom_button_out);
		// Only the second creation in the process can show the rate prompt, and only if the app is
		// not rated and the prompt has not been shown yet.
		if (!RateApp.isRated(this) && !RateApp.rateDialogShown && count == 2) {
			RateApp.showRateDialog(VideoPlayerActivity.this);
		}
		mPurchase = new MPurchase(this, this);
		if (isImage) {
			imageView.setVisibility(View.VISIBLE);
			zoom_in.setVisibility(View.VISIBLE);
			frameLayout.setVisibility(View.GONE);
			if (saved) {
				// An existing file is reopened: it is decoded scaled to the screen width, and
				// filename is left empty. So for localPath "/sdcard/Pics/a.jpeg", localPath +
				// filename is that same file.
				path = getIntent().getStringExtra("path");
				Uri uri = Uri.fromFile(new File(path));
				savedBmp=GalleryBitmapUtils.getPhoto(VideoPlayerActivity.this, uri, screenWidth);
				localPath = path;
				filename = "";
			} else {
				// path is the shown form relative to external storage, and localPath is the
				// absolute folder written to. Both end with "/" so filename can be appended.
				path = "/" + getResources().getString(R.string.app_folder)
						+ "/Images/";
				localPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/"
						+ getResources().getString(R.string.app_folder)
						+ "/Images/";
				// A millisecond timestamp gives each new save its own name.
				filename = System.currentTimeMillis() + ".jpeg";
			}
			imageView.setImageBitmap(savedBmp);
			bitmap = savedBmp;
			item = "Image";

		} else {
			frameLayout.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			filename = System.currentTimeMillis() + ".mp4";
			item = "Video";
			localPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ getResources().getString(R.string.app_folder)
					+ "/Videos/";
			path = "/" + getResources().getString(R.string.app_folder)
					+ "/Videos/";

		}

		whatsapp = (LinearLayout) findViewById(R.id.whatsapp);
		whatsapp.setOnClickListener(clicklistener);
		facebook = (LinearLayout) findViewById(R.id.facebook);
		facebook.setOnClickListener(clicklistener);
		instagram = (LinearLayout) findViewById(R.id.instagram);
		instagram.setOnClickListener(clicklistener);
		deletefinal = (LinearLayout) findViewById(R.id.delete);
		deletefinal.setOnClickListener(clicklistener);
		more = (LinearLayout) findViewById(R.id.moreptions);
		more.setOnClickListener(clicklistener);

		// Missing apps are only dimmed. Their buttons still respond, and a tap then shows a
		// not-installed toast.
		if (!isAppAvailable(ACTION_FACEBOOK)) {
			facebook.setAlpha((float) 0.4);
		}
		if (!isAppAvailable(ACTION_INSTAGRAM)) {
			instagram.setAlpha((float) 0.4);
		}
		if (!isAppAvailable(ACTION_WHATSAPP)) {
			whatsapp.setAlpha((float) 0.4);
		}

		shareshot = new ShareShot(this);

		findViewById(R.id.back).setOnClickListener(clicklistener);

		if (!isImage) {
			// The video always plays from the temporary muxer output, which onDestroy deletes, not
			// from the saved copy.
			filePath = MediaMuxerWrapper.mOutputPath;
			File file = new File(filePath);
			fileUri = Uri.fromFile(file);
			Log.d("Tag", "Uri " + fileUri);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(fileUri);
			videoView.requestFocus();
			videoView.start();
		}

	}

	/**
	 * The toast and the exit happen even when the file did not exist. A file that exists but
	 * cannot be deleted is reported and the screen stays open. The media scan makes the gallery
	 * drop the deleted entry.
	 */
	public void deleteFileFromPath(String path) {
		File file = new File(path);
		if (file.exists()) {
			if (!file.delete()) {
				Toast.makeText(this, "File could not be deleted.", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			callBroadCast(file);
		}
		Toast.makeText(this, "File successfully deleted.", Toast.LENGTH_SHORT)
				.show();
		// onBackPressed runs first so the picked bitmap is recycled before the screen closes.
		onBackPressed();
		finish();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Ok calls the inherited Context.deleteFile with path, not deleteFileFromPath, so neither
	 * toast nor exit follows. The dialog is kept in alertDialog so both buttons can dismiss it.
	 */
	public void showDefaultDialogBox(final String path) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage("All selected video's will b permanetly removed from the phone.\n"
						+ "Do you really want to delete_swap ?");
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						deleteFile(path);
						alertDialog.dismiss();
					}
				});
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						alertDialog.dismiss();
					}
				});

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * Copies the whole of src in one transferTo call. FileOutputStream truncates dst if it already
	 * exists. Both streams are closed also when the copy fails.
	 */
	public void copy(File src, File dst) throws IOException {
		FileInputStream inStream = new FileInputStream(src);
		FileOutputStream outStream = new FileOutputStream(dst);
		FileChannel inChannel = inStream.getChannel();
		FileChannel outChannel = outStream.getChannel();
		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			inStream.close();
			outStream.close();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false reports every touch that reaches the activity itself as unhandled.
		return false;
	}

	protected void onResume() {

		TextView textView = (TextView) findViewById(R.id.pathtext);

		// saveimage sets saved to true only on success. After a successful save, later resumes
		// skip saving. path is not changed here, so every resume shows path + filename.
		if (!saved) {
			saveimage(true);
			textView.setText("Saved Path:" + "/" + path + filename);
		} else {
			// Trims path + filename to start at its first "Face". For example, path
			// "/storage/0/FaceX/Images/a.jpeg" with an empty filename shows "Saved
			// Path:/FaceX/Images/a.jpeg".
			int i = path.indexOf("Face");
			String newPath = (path + filename).substring(i);
			textView.setText("Saved Path:" + "/" + newPath);
		}
		super.onResume();
	}

	/**
	 * Filled by getExternalMounts and never reset, so repeated calls keep appending to them.
	 */
	String externalpath = new String();
	String internalpath = new String();

	public String getExternalMounts() {

		final Runtime runtime = Runtime.getRuntime();
		try {
			// Runs the shell mount command and reads its listing line by line. Any exception is
			// printed, and whatever externalpath holds so far is returned.
			final Process proc = runtime.exec("mount");
			final InputStream is = proc.getInputStream();
			final InputStreamReader isr = new InputStreamReader(is);
			final BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				// Lines containing "secure" or "asec" are skipped before the file system checks.
				if (line.contains("secure"))
					continue;
				if (line.contains("asec"))
					continue;

				if (line.contains("fat")) {
					final String[] pars = line.split(" ");
					if (pars != null && pars.length > 1) {
						externalpath = externalpath.concat("*" + pars[1] + "n");

					}
				} else if (line.contains("fuse")) {
					final String[] pars = line.split(" ");
					if (pars != null && pars.length > 1) {
						internalpath = internalpath.concat(pars[1] + "n");
					}
				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}

		return externalpath;

	}

	/**
	 * From KitKat, getExternalFilesDirs lists the primary volume first. If primary storage is
	 * itself removable, a present first entry counts as the card; otherwise a non-null second
	 * entry is needed. Older versions instead check that SECONDARY_STORAGE contains
	 * "/storage/ext".
	 */
	public boolean sdCardAvailable() {
		boolean isSDPresent = false;
		final boolean removable = Environment.isExternalStorageRemovable();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final File s[] = getExternalFilesDirs(null);
			if (removable) {
				isSDPresent = s.length > 0 && s[0] != null;
			} else {
				isSDPresent = s.length > 1 && s[1] != null;
			}
		} else {
			final String f = System.getenv("SECONDARY_STORAGE");
			if (f != null && f.contains("/storage/ext")) {
				isSDPresent = true;
			}
		}
		return isSDPresent;
	}

	/**
	 * Makes the media store see a change to file. From API 14 only that path is scanned and the
	 * result logged; older versions broadcast ACTION_MEDIA_MOUNTED for the whole external storage
	 * root.
	 */
	public void callBroadCast(File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Log.e("-->",
					" >= 14");
			MediaScannerConnection
					.scanFile(
							this,
							new String[] { file.getAbsolutePath() },
							null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path,
										Uri uri) {
									Log.e("ExternalStorage", "Scanned " + path
											+ ":");
									Log.e("ExternalStorage", "-> uri=" + uri);
								}
							});
		} else {
			Log.e("-->",
					" < 14");
			final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://"
							+ Environment.getExternalStorageDirectory()));
			sendBroadcast(intent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * One listener serves every button, chosen by view id. Share buttons record the target with
	 * setsel first, because isAppAvailable and shareimage read action_selected.
	 */
	View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.remove_ads:
				// The purchase flow starts only when MPurchase has created inAppBilling; otherwise
				// the tap does nothing.
				if (mPurchase.inAppBilling != null)
					mPurchase.inAppBilling.onUpgradeAppButtonClicked(v,
							MPurchase.PurchaseItems.removead, true);
				break;
			case R.id.moreptions:
				setsel(ACTION_MORE);
				shareimage();

				break;

			case R.id.delete:
				new AlertDialog.Builder(VideoPlayerActivity.this,
						R.style.MyAlertDialogStyle)
						.setTitle("Alert")
						.setMessage("Do you to delete this " + item + " ?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Deletes the same file that saveimage wrote and shareimage sends.
								deleteFileFromPath(localPath + filename);

							}
						})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).show();

				break;
			case R.id.finalimagev:
				// The zoom icons swap here and swap back when the expanded image is tapped.
				zoom_in.setVisibility(View.GONE);
				zoom_out.setVisibility(View.VISIBLE);
				zoomImageFromThumb(imageView, savedBmp);
				break;
			case R.id.whatsapp:
				setsel(ACTION_WHATSAPP);
				boolean cnd = isAppAvailable(action_selected);
				if (cnd) {
					shareimage();
				} else {
					Toast.makeText(VideoPlayerActivity.this,
							"WhatsApp has not been Installed", Toast.LENGTH_LONG)
							.show();
				}

				break;
			case R.id.instagram:

				setsel(ACTION_INSTAGRAM);

				boolean insta = isAppAvailable(action_selected);
				if (insta) {
					shareimage();
				} else {
					Toast.makeText(VideoPlayerActivity.this,
							"INSTAGRAM has not been Installed", Toast.LENGTH_LONG)
							.show();
				}

				break;
			case R.id.facebook:
				setsel(ACTION_FACEBOOK);

				boolean fb = isAppAvailable(action_selected);
				if (fb) {
					shareimage();
				} else {
					Toast.makeText(VideoPlayerActivity.this,
							"Facebook has not been Installed", Toast.LENGTH_LONG)
							.show();
				}

				break;

			}
		}

	};

	private void setsel(int i) {
		action_selected = i;
	}

	/**
	 * Builds the send intent around the saved file at localPath + filename, with the store link in
	 * the text. A direct target is pinned with setPackage and the activity then finishes, while
	 * ACTION_MORE opens a system chooser and the screen stays open.
	 */
	private void shareimage() {
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title));
		String message = getString(R.string.message) + " "
				+ getString(R.string.app_name) + "\n" + appLink;
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(localPath + filename)));
		shareIntent.setType(isImage ? "image/*" : "video/*");
		if (action_selected != ACTION_MORE) {
			setPackage();
		}
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (action_selected == ACTION_MORE) {
			startActivity(Intent.createChooser(shareIntent, "send"));
		} else {
			startActivity(shareIntent);
			finish();
		}

	}

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
	 * yields false. The Facebook case falls through into ACTION_SAVE's break, which leaves pkgName
	 * as set.
	 */
	public boolean isAppAvailable(int i) {

		boolean app_installed = false;
		try {
			String pkgName = null;
			switch (i) {
			case ACTION_WHATSAPP:
				pkgName = "com.whatsapp";
				break;
			case ACTION_INSTAGRAM:
				pkgName = "com.instagram.android";
				break;
			case ACTION_FACEBOOK:
				pkgName = "com.facebook.katana";
			case ACTION_SAVE:
				break;
			}
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					pkgName, 0);
			if (info != null)
				app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Writes the shown item into localPath, creating the folder first, but only while external
	 * storage is mounted. Otherwise nothing happens and saved stays false, so the next onResume
	 * tries again. Images are written as JPEG at quality 100 and sent to the media scanner, and
	 * videos are copied from the muxer output.
	 */
	public void saveimage(Boolean f) {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File f1 = new File(localPath);

			boolean doesExist = f1.exists();
			if (!doesExist) {
				f1.mkdirs();
			}
			if (isImage) {
				try {
					File file = new File(localPath + filename);
					Log.d("VideoPlayerActivity",
							"image path: " + file.getAbsolutePath());
					FileOutputStream out = new FileOutputStream(localPath
							+ filename);
					try {
						// compress reports a failed write (for example a full storage) by returning
						// false; it counts as a failed save.
						if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
							throw new IOException("JPEG not written");

						out.flush();
					} finally {
						// Closing in finally releases the stream also when compress fails or
						// throws.
						out.close();
					}
					scanNewImageAdded();
					// Reached only after the file is written and the scan requested; a caught
					// failure is printed and leaves saved false.
					saved = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				File newfile = new File(localPath + filename);

				try {
					copy(new File(MediaMuxerWrapper.mOutputPath), newfile);
					saved = true;
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * The connection is built in a field initializer and connected in the instance initializer
	 * that follows. Java runs them in textual order, so con is set before connect. Once connected
	 * the new JPEG is scanned, and on completion the connection closes and a toast confirms.
	 */
	private void scanNewImageAdded() {
		new MediaScannerConnection.MediaScannerConnectionClient() {
			private MediaScannerConnection con = new MediaScannerConnection(
					getApplicationContext(), this);
			{
				con.connect();
			}

			@Override
			public void onMediaScannerConnected() {
				con.scanFile(localPath + filename, "image/jpeg");
			}

			@Override
			public void onScanCompleted(String path, Uri uri) {
				con.disconnect();
				Toast.makeText(VideoPlayerActivity.this, "Image saved to Gallery",
						Toast.LENGTH_SHORT).show();
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Both onDestroy and onBackPressed recycle the shared picked bitmap and null the field, so
		// whichever runs second skips it.
		if (ImagePickerScreen.fetchedImage != null) {
			ImagePickerScreen.fetchedImage.recycle();
			ImagePickerScreen.fetchedImage = null;
		}
		// The temporary muxer output is removed here, so a saved video remains only as the copy
		// made by saveimage.
		File file = new File(MediaMuxerWrapper.mOutputPath);
		if (file.exists()) {
			file.delete();
		}
		super.onDestroy();

	}

	private void setPackage() {
		// Pins the intent to the chosen app; any other action leaves the package unset.
		switch (action_selected) {
		case ACTION_WHATSAPP:
			shareIntent.setPackage("com.whatsapp");

			break;

		case ACTION_INSTAGRAM:
			shareIntent.setPackage("com.instagram.android");

			break;

		case ACTION_FACEBOOK:
			shareIntent.setPackage("com.facebook.katana");

			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (ImagePickerScreen.fetchedImage != null) {
			ImagePickerScreen.fetchedImage.recycle();
			ImagePickerScreen.fetchedImage = null;
		}
		super.onBackPressed();

		Log.d("Tag", "Video,onBackPressed");
	}

	/**
	 * Expands bitmap from thumbView's on-screen box to fill container_show. Both boxes are shifted
	 * by the container's global offset, so they share one coordinate frame.
	 */
	private void zoomImageFromThumb(final View thumbView, Bitmap bitmap) {
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}

		final ImageView expandedImageView = (ImageView) findViewById(R.id.expanded_image);
		expandedImageView.setImageBitmap(bitmap);
		final Rect startBounds = new Rect();
		final Rect finalBounds = new Rect();
		final Point globalOffset = new Point();
		thumbView.getGlobalVisibleRect(startBounds);
		findViewById(R.id.container_show).getGlobalVisibleRect(finalBounds,
				globalOffset);
		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);

		float startScale;
		// The start box is widened or heightened to the final box's aspect ratio so one uniform
		// scale fits. For a 200x100 thumb and a 400x400 target, 1 > 2 is false, so startScale =
		// 200/400 = 0.5 and startHeight = 200. deltaHeight is then 50, which turns the box into
		// 200x200.
		if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds
				.width() / startBounds.height()) {

			startScale = (float) startBounds.height() / finalBounds.height();
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2;
			startBounds.left -= deltaWidth;
			startBounds.right += deltaWidth;
		} else {

			startScale = (float) startBounds.width() / finalBounds.width();
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2;
			startBounds.top -= deltaHeight;
			startBounds.bottom += deltaHeight;
		}

		// The thumbnail is hidden so only the growing copy is seen; it reappears when the zoom-out
		// ends or is cancelled.
		thumbView.setAlpha(0f);
		expandedImageView.setVisibility(View.VISIBLE);

		// A top-left pivot makes scaling grow from the animated left and top, so the copy's corner
		// moves from startBounds to finalBounds.
		expandedImageView.setPivotX(0f);
		expandedImageView.setPivotY(0f);

		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(expandedImageView, View.X,
				startBounds.left, finalBounds.left))
				.with(ObjectAnimator.ofFloat(expandedImageView, View.Y,
						startBounds.top, finalBounds.top))
				.with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X,
						startScale, 1f))
				.with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y,
						startScale, 1f));
		set.setDuration(500);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {

				mCurrentAnimator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

				mCurrentAnimator = null;
			}
		});
		set.start();
		// Stored so a later zoom or tap can cancel this set before another one animates the same
		// properties.
		mCurrentAnimator = set;

		// Copied into a final local for the inner listener, which animates back to startBounds and
		// startScale.
		final float startScaleFinal = startScale;
		expandedImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mCurrentAnimator != null) {
					mCurrentAnimator.cancel();
				}
				zoom_in.setVisibility(View.VISIBLE);
				zoom_out.setVisibility(View.GONE);

				AnimatorSet set = new AnimatorSet();
				set.play(
						ObjectAnimator.ofFloat(expandedImageView, View.X,
								startBounds.left))
						.with(ObjectAnimator.ofFloat(expandedImageView,
								View.Y, startBounds.top))
						.with(ObjectAnimator.ofFloat(expandedImageView,
								View.SCALE_X, startScaleFinal))
						.with(ObjectAnimator.ofFloat(expandedImageView,
								View.SCALE_Y, startScaleFinal));
				set.setDuration(500);
				set.setInterpolator(new DecelerateInterpolator());
				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						thumbView.setAlpha(1f);

						expandedImageView.setVisibility(View.GONE);

						mCurrentAnimator = null;
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						thumbView.setAlpha(1f);

						expandedImageView.setVisibility(View.GONE);

						mCurrentAnimator = null;
					}
				});
				set.start();
				mCurrentAnimator = set;
			}
		});
	}

	@Override
	public void updateUI(MPurchase.PurchaseItems item) {
		switch (item) {
		case removead:
			if (remove_ads != null) {
				remove_ads.setVisibility(View.GONE);
			}
			Log.d("OptScreenActivity", "Remove all ads");
			findViewById(R.id.adContainer).setVisibility(View.GONE);
			findViewById(R.id.advert_icongroup).setVisibility(View.GONE);
			PromoActivity.removeAd = true;

			break;

		default:
			break;
		}

	}

}
