/*
 * Builds and launches Android share intents for one file, several files or a promotional text, and
 * checks for or opens a fixed set of social apps. The generic shareToApp variants ask the package
 * manager for activities that accept a send intent of the chosen MIME type. They make one targeted
 * copy per match and start a chooser for result with request code SHARE. The EnumSocial variant
 * and openFBFanPage call isAppAvailable first and then target a single package. The for-result
 * launches cast the constructor's context to Activity; a non-Activity context makes that cast
 * throw, and the catch logs it.
 */
package com.milavia.face.swap.juggler.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.milavia.face.swap.juggler.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareShot {

	/**
	 * Request code that the chooser-based shareToApp methods pass to startActivityForResult, so
	 * onActivityResult can recognise the return from sharing.
	 */
	public static int SHARE = 301;
	public static int SHARE_IMAGES = 1;
	public static int SHARE_VIDEOS = 2;
	Context context;
	/**
	 * Store link built from this app's package name; getMessage appends it to every shared text.
	 */
	String appLink;

	public ShareShot(Context context) {
		this.context = context;
		this.appLink = "https://play.google.com/store/apps/details?id="
				+ context.getPackageName();
	}

	public static enum EnumSocial {
		FACEBOOK, GOOGLE_PLUS, WHATS_APP, INSTAGRAM
	}

	/**
	 * Maps the enum to a package name. An uninstalled package makes getApplicationInfo throw
	 * NameNotFoundException, which falls through to return false.
	 */
	public boolean isAppAvailable(EnumSocial socialApp) {
		// Take app name as parameter and return boolean response
		String pkgName = null;
		try {
			switch (socialApp) {
			case FACEBOOK:
				pkgName = "com.facebook.katana";
				break;
			case INSTAGRAM:
				pkgName = "com.instagram.android";
				break;
			case GOOGLE_PLUS:
				pkgName = "com.google.android.apps.plus";
				break;
			case WHATS_APP:
				pkgName = "com.whatsapp";
				break;
			}

			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(pkgName, 0);
			if (info != null) {
				return true;
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	@SuppressLint("DefaultLocale")
	public void shareToApp(File filePath, int type) {
		// Create new Intent of SEND (Optionally: pass it the Action you want
		// CHOOSER to perform)

		try {
			// One intent is added per resolved activity, not per package, so a package with two
			// matching activities appears twice.
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(android.content.Intent.ACTION_SEND);

			if (type == SHARE_IMAGES) {
				share.setType("image/*");
			} else {
				share.setType("video/*");
			}

			List<ResolveInfo> resInfo = context.getPackageManager()
					.queryIntentActivities(share, 0);

			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(
							android.content.Intent.ACTION_SEND);

					if (type == SHARE_IMAGES) {
						targetedShare.setType("image/*");
					} else {
						targetedShare.setType("video/*");
					}

					targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePath));
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);

				}

				// The first targeted intent becomes the chooser's main entry and the rest go into
				// EXTRA_INITIAL_INTENTS. With three matches, one is the main intent and two are
				// extra. With no match the surrounding if skips this, and no chooser appears.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
				((Activity) context).startActivityForResult(chooserIntent,SHARE);

			}

		} catch (Exception e) {
			Log.v("VM", "Exception while sending image on" + context.getString(R.string.app_name) + " " + e.getMessage());
			e.printStackTrace();
		}

	}

	String getMessage() {
		return context.getString(R.string.message) + " " + context.getString(R.string.app_name) + "\n" + appLink;
	}

	/**
	 * Sends the getMessage() text with the app title as subject, using the same chooser
	 * construction as the single-file variant.
	 */
	public void shareToApp(String message) {
		message = getMessage();
		try {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");

			List<ResolveInfo> resInfo = context.getPackageManager()
					.queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(
							android.content.Intent.ACTION_SEND);
					targetedShare.setType("text/plain");
					targetedShare.putExtra(Intent.EXTRA_SUBJECT,
							context.getString(R.string.title));
					targetedShare.putExtra(Intent.EXTRA_TEXT, message);
					targetedShare.setPackage(info.activityInfo.packageName);

					targetedShareIntents.add(targetedShare);
				}
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
				((Activity) context).startActivityForResult(chooserIntent,SHARE);
			}
		} catch (Exception e) {
			
			Log.v("VM", "Exception while sending image on" + context.getString(R.string.app_name) + " " + e.getMessage());
			e.printStackTrace();
		}

	}

	public void shareToApp(ArrayList<File> filesToSend, int type) {
		try {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			if (type == SHARE_IMAGES) {
				share.setType("image/*");
			} else {
				share.setType("video/*");
			}

			List<ResolveInfo> resInfo = context.getPackageManager()
					.queryIntentActivities(share, 0);

			// Here the chooser is built even when no activity matches. remove(0) on the empty list
			// then throws IndexOutOfBoundsException, and the catch logs it.
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
					if (type == SHARE_IMAGES)
						intent.setType("image/*");
					else
						intent.setType("video/*");
					// Each targeted intent gets its own Uri list built from every file in
					// filesToSend.
					ArrayList<Uri> files = new ArrayList<Uri>();
					for (File file : filesToSend) {
						Uri uri = Uri.fromFile(file);
						files.add(uri);
					}
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
					intent.setPackage(info.activityInfo.packageName);

					targetedShareIntents.add(intent);
				}
			}

			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
			((Activity) context).startActivityForResult(chooserIntent,SHARE);

		} catch (Exception e) {
			Log.v("VM", "Exception while sending image on" + context.getString(R.string.app_name) + " " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * setPackage limits the chooser to that one app. This variant launches with startActivity
	 * rather than for result, and shows a toast when the app is not installed.
	 */
	public void shareToApp(File filePath, EnumSocial socialApp) {

		if (isAppAvailable(socialApp)) {
			try {
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				switch (socialApp) {
				case FACEBOOK:
					sharingIntent.setPackage("com.facebook.katana");
					break;
				case INSTAGRAM:
					sharingIntent.setPackage("com.instagram.android");
					break;
				case GOOGLE_PLUS:
					sharingIntent.setPackage("com.google.android.apps.plus");
					break;
				case WHATS_APP:
					sharingIntent.setPackage("com.whatsapp");
					break;
				}
				if (filePath != null) {
					sharingIntent.setType("image/*");
					sharingIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(filePath));
				} else
					// if you are only sharing text
					sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
						context.getString(R.string.title));
				String message = getMessage();
				sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
				context.startActivity(Intent.createChooser(sharingIntent,
						filePath != null ? "Share" : "Share Text"));

			} catch (Exception e) {

				e.printStackTrace();
			}

		} else {
			Toast.makeText(context, "App not available", Toast.LENGTH_LONG).show();
		}
	}

	public boolean openFBFanPage(String fbPageID) {
		if (isAppAvailable(EnumSocial.FACEBOOK)) {
			try {
				Intent ifb = new Intent(Intent.ACTION_VIEW);
				String uri = "fb://page/" + fbPageID;
				Uri.parse(uri);
				ifb.setData(Uri.parse(uri));
				context.startActivity(ifb);
				return true;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		return false;
	}
}
