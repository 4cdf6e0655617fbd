/*
 * Lets Picasso load an image into a layout's background. The layout is passed to into() as a
 * Target, and Picasso calls onPrepareLoad and then onBitmapLoaded or onBitmapFailed on the UI
 * thread.
 */
package com.milavia.face.swap.juggler.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A LinearLayout that Picasso can load into: the placeholder, then the loaded image, become its
 * background.
 */
public class MLinearLayout extends LinearLayout implements Target {

    public MLinearLayout(Context context) {
        super(context);
    }

    public MLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Wraps the bitmap with this view's resources, so it is scaled for the screen density.
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // A request without an error drawable leaves the current background in place.
        if (errorDrawable != null) setBackground(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // A null placeholder keeps the previous background, which may be an earlier image.
        if (placeHolderDrawable != null) setBackground(placeHolderDrawable);
    }
}
