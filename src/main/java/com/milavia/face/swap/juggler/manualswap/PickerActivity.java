package com.milavia.face.swap.juggler.manualswap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jallafen.CGGallery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screenless go-between for ImagePickerScreen: the "action" extra "camera" takes a photo with the
 * camera app, "gallery" picks one with CGGallery. The photo is decoded with its longer side at
 * most the screen width and left in the static photo field; the result is RESULT_OK, or
 * RESULT_CANCELED when no image came back.
 */
public class PickerActivity extends Activity {

	static final int REQUEST_CAMERA = 1;
	static final int REQUEST_GALLERY = 2;

	/** Handed to ImagePickerScreen, which takes it and clears it. */
	public static Bitmap photo;

	Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// recreated while the camera or gallery was in front: its result is still to come
			cameraUri = savedInstanceState.getParcelable("cameraUri");
			return;
		}
		photo = null;
		if ("camera".equals(getIntent().getStringExtra("action"))) {
			try {
				File tempDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
				if (!tempDir.exists())
					tempDir.mkdirs();
				File file = File.createTempFile("picture", ".jpg", tempDir);
				cameraUri = Uri.fromFile(file);
				// only the name is kept; the camera app writes the file
				file.delete();
			} catch (IOException e) {
				Log.e("PickerActivity", "no room for the camera photo", e);
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			CGGallery.init(this).setTitle("Choose Image").enableCameraOption(false)
					.enableWebSearch(false).startForResult(REQUEST_GALLERY);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraUri", cameraUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				uri = cameraUri;
			} else if (data != null) {
				// CGGallery's result: "data" holds the picks, "idValue" tells a Uri string (true)
				// from a file path (false)
				String[] paths = data.getStringArrayExtra("data");
				boolean[] isUri = data.getBooleanArrayExtra("idValue");
				if (paths != null && paths.length > 0)
					uri = isUri != null && isUri[0] ? Uri.parse(paths[0]) : Uri.fromFile(new File(paths[0]));
			}
		}
		if (uri == null) {
			setResult(RESULT_CANCELED);
		} else {
			photo = getPhoto(uri);
			setResult(RESULT_OK);
		}
		finish();
	}

	/** Scales so the longer side is at most the screen width, as ImagePickerScreen.getPhoto does. */
	Bitmap getPhoto(Uri uri) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			Log.e("PickerActivity", "cannot read " + uri, e);
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		int longer = Math.max(options.outWidth, options.outHeight);
		float scale = longer > width ? width * 1f / longer : 1f;
		return ImageLoader.decodeSampledBitmapFromResource(this, uri,
				(int) (options.outWidth * scale), (int) (options.outHeight * scale));
	}
}
