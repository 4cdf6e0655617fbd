// Stand-in for the cross-promotion module (com.advert.moreapp): an image kept at a set aspect ratio that also serves the full-screen "more apps" ad, which never loads.
package com.advert.moreapp;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class AdvertView extends ImageView {
    private int mAspectRatioWidth;
    private int mAspectRatioHeight;
    private boolean adLoaded;

    public AdvertView(Context context) {
        super(context);
    }

    public AdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmAspectRatioWidth(int width) {
        mAspectRatioWidth = width;
        requestLayout();
    }

    public void setmAspectRatioHeight(int height) {
        mAspectRatioHeight = height;
        requestLayout();
    }

    /** The height follows the width once both ratio sides are set: 640:250 at 320 px wide gives 125 px. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAspectRatioWidth > 0 && mAspectRatioHeight > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width * mAspectRatioHeight / mAspectRatioWidth);
        }
    }

    /** Asks for the "more apps" ad; none is served, so it stays not loaded. */
    public void load() {
        adLoaded = false;
        Log.d("advert", "more apps: no ad is served");
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /** Shows a loaded ad full screen, once. */
    public void show() {
        if (!adLoaded) return;
        adLoaded = false;
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(this);
        dialog.show();
    }
}
