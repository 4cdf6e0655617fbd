/*
 * Shows a custom rating dialog and records in the calling activity's private preferences whether
 * the user has rated. showRateDialog sets the static rateDialogShown flag and wires three buttons;
 * each logs an analytics event and closes the dialog, and the yes and dislike buttons also call
 * rate(activity, true). isRated reads that flag back and defaults to false.
 */
package com.milavia.face.swap.juggler.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.advert.moreapp.AdvertView;
import com.flurry.android.FlurryAgent;
import com.milavia.face.swap.juggler.R;

public class RateApp {

	/**
	 * Set as soon as showRateDialog runs, even when the dialog is then not shown because the
	 * activity is finishing.
	 */
	public static boolean rateDialogShown = false;

	static public void showRateDialog(final Activity activity) {
		rateDialogShown = true;
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity, R.style.CustomDialog);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.ratelayout, null);

		alertDialogBuilder.setView(dialogView);

		final Dialog alertDialog = alertDialogBuilder.create();

		dialogView.findViewById(R.id.rate_yes).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						com.advert.util.RateApp.showRatePage(activity);
						FlurryAgent.logEvent("rate_now");
						// This button and dislike both store rated=true, so isRated returns true
						// afterwards. The not-now button leaves the stored value as it was.
						RateApp.rate(activity, true);

						if (alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
					}
				});

		dialogView.findViewById(R.id.rate_no).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("rate_notnow");
						if (alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
					}
				});

		dialogView.findViewById(R.id.rate_dislike).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("rate_dislike");
						RateApp.rate(activity, true);
						if (alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
					}
				});

		((AdvertView) dialogView.findViewById(R.id.ratetitlebg))
				.setmAspectRatioWidth(640);
		((AdvertView) dialogView.findViewById(R.id.ratetitlebg))
				.setmAspectRatioHeight(250);
		// Avoids attaching a dialog to an activity that is already finishing.
		if (!activity.isFinishing()) {
			alertDialog.show();
		}
	}

	static public void rate(Activity activity, boolean rated) {
		// Activity.getPreferences keys the file by the activity's class name, so isRated only sees
		// this value when it is called with an activity of the same class.
		SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("rated", rated);
		editor.commit();
	}

	static public boolean isRated(Activity activity) {
		SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
		return sharedPref.getBoolean("rated", false);
	}
}
