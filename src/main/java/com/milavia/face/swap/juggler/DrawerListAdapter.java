/*
 * Builds the navigation drawer's rows, one per label in arrList, and runs an action when a row is
 * tapped. getView inflates each row, sets its icon and label, stores the row position as the
 * view's tag, and attaches the shared touch and click listeners. The touch listener only recolours
 * the pressed row. The click listener reads the tag back to choose among seven actions: gallery,
 * more apps, share, rate, two billing calls and the privacy page. The context passed in must be an
 * OptScreenActivity for the first two actions to work.
 */
package com.milavia.face.swap.juggler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.vending.MPurchase;
import com.android.vending.billing.IInAppBillingService;
import com.jallafen.CGGallery;
import com.milavia.face.swap.juggler.video.ShareShot;

import java.io.File;

public class DrawerListAdapter extends BaseAdapter {
    static final int MoreApps = 1;
    MPurchase mPurchase;
    IInAppBillingService mService;
    GestureDetector gd;
    ViewFlipper viewFlipper;
     int SWIPE_MIN_DISTANCE = 5;
     int SWIPE_MAX_OFF_PATH = 5;
     int SWIPE_THRESHOLD_VELOCITY = 5;
    Context context;
    String[] arrList;
    /**
     * Indexed by row position in getView, so arrList may hold at most seven labels or that lookup
     * throws ArrayIndexOutOfBoundsException.
     */
    public int[] icons = {R.drawable.mywork,R.drawable.apps,R.drawable.share, R.drawable.rate, R.drawable.removeads,R.drawable.restorepurchase,R.drawable.privacy};
    /**
     * Until this is called with an MPurchase whose inAppBilling is non-null, taps on rows 4 and 5
     * do nothing.
     */
    public void setmPurchase(MPurchase mPurchase){
        this.mPurchase = mPurchase;
    }

    /**
     * Returning false leaves the event unconsumed, so the row's click listener still fires; DOWN
     * and MOVE highlight the row, and every other action, such as UP or CANCEL, restores it.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    textClick(v);
                    break;

                default:
                    textUnClick(v);
                    break;
            }
            return false;
        }


        // Looks up children by id, so it relies on the drawer_listitem layout that getView
        // inflates.
        private void textClick(View v) {
            TextView tv = (TextView) v.findViewById(R.id.textView);
            tv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            ImageView img = (ImageView) v.findViewById(R.id.imgView);
            img.setPressed(true);
        }

        private void textUnClick(View v) {
            TextView tv = (TextView) v.findViewById(R.id.textView);
            tv.setTextColor(Color.parseColor("#545454"));
            View img = v.findViewById(R.id.imgView);
            img.setPressed(false);
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the boxed position set by getView, so the case values match row indexes.
            int numItem = (int) v.getTag();
            switch (numItem) {

                case 0:
                    // Points the gallery at the Images folder inside the app folder on external
                    // storage.
                    String externalPath = Environment.getExternalStorageDirectory()
                            + "/" + context.getResources().getString(R.string.app_folder);
                    File imagesFolder = new File(externalPath + "/Images");
                    // This cast requires an Activity context. The result comes back to that
                    // activity under OptScreenActivity.REQUEST_GALLERY.
                    CGGallery.init((Activity) context)
                            .setTitle("My Work")
                            .enableCameraOption(false)
                            .enableWebSearch(false)
                            .setPath(imagesFolder.getAbsolutePath())
                            .startForResult(OptScreenActivity.REQUEST_GALLERY);
                    break;

                case 1:
                    // Throws ClassCastException if the adapter was built with any other kind of
                    // context.
                    OptScreenActivity optScreenActivity = (OptScreenActivity) context;
                    optScreenActivity.showMoreapp();
                    break;
                case 2:
                    ShareShot Shareshot=new ShareShot(context);
                    // Shares the app's store listing address, built from the package name.
                    String url="https://play.google.com/store/apps/details?id="+context.getPackageName();
                    Shareshot.shareToApp(url);
                    break;
                case 3:

                    // The market scheme needs an installed app that handles it; startActivity
                    // throws ActivityNotFoundException when none does.
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(myAppLinkToMarket);
                    break;

                case 4:

                    // Rows 4 and 5 pass the same item and differ only in the final flag, true here
                    // and false below.
                    if (mPurchase != null && mPurchase.inAppBilling != null)
                        mPurchase.inAppBilling.onUpgradeAppButtonClicked(v, MPurchase.PurchaseItems.removead, true);
                    break;

                case 5:

                    if (mPurchase != null && mPurchase.inAppBilling != null)
                        mPurchase.inAppBilling.onUpgradeAppButtonClicked(v, MPurchase.PurchaseItems.removead, false);
                    break;
                case 6:

                    // The privacy address comes from a string resource, so it can change without
                    // code edits.
                    Uri privacypolicyLink = Uri.parse(context.getString(R.string.privacy_policy));
                    Intent privacyIntent = new Intent(Intent.ACTION_VIEW, privacypolicyLink);
                    context.startActivity(privacyIntent);
                    break;
            }
        }
    };

    public DrawerListAdapter(Context context, String[] arr) {
        this.arrList = arr;
        this.context = context;

    }

    @Override
    public int getCount() {
        return arrList.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, which the SuppressLint
        // annotation silences.
        View rowView = inflater.inflate(R.layout.drawer_listitem, parent, false);
        TextView textview = (TextView) rowView.findViewById(R.id.textView);
        ImageView img = (ImageView) rowView.findViewById(R.id.imgView);
        ImageView line = (ImageView) rowView.findViewById(R.id.line);
        // MULTIPLY tints the icon with the slide_drawer_icon colour while keeping the icon's own
        // transparency.
        img.setColorFilter(ContextCompat.getColor(context, R.color.slide_drawer_icon), PorterDuff.Mode.MULTIPLY);
        // The click listener reads this tag to pick the action.
        rowView.setTag(position);
        rowView.setOnClickListener(clickListener);
        rowView.setOnTouchListener(touchListener);
        img.setImageResource(icons[position]);
        // Only the last row's label is wrapped in an underline tag and rendered through
        // Html.fromHtml; with seven labels that is row 6.
        if (position != getCount() - 1) {
            textview.setText(arrList[position]);
        } else {
            String underlineText = "<u>" + arrList[position] + "</u>";
            textview.setText(Html.fromHtml(underlineText));
        }
        // The divider under row 3 is two pixels tall and every other divider one, setting the
        // first four rows apart from the rest.
        if (position != 3)
            line.getLayoutParams().height = 1;
        else
            line.getLayoutParams().height = 2;
        return rowView;
    }


    /**
     * Held for callers only; nothing in this adapter reads mService.
     */
    public IInAppBillingService getmService() {
        return mService;
    }

    public void setmService(IInAppBillingService service) {
        mService = service;
    }

}
