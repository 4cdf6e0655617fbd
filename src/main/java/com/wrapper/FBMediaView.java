package com.wrapper;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.ads.MediaView;

/**
 * Media view of a native ad that keeps the cover image's aspect ratio: its height follows its
 * width once both ratio sides are set (1200:628 at 600 px wide gives 314 px).
 */
public class FBMediaView extends MediaView {
    private int mAspectRatioWidth;
    private int mAspectRatioHeight;

    public FBMediaView(Context context) {
        super(context);
    }

    public FBMediaView(Context context, AttributeSet attrs) {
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatioWidth > 0 && mAspectRatioHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = width * mAspectRatioHeight / mAspectRatioWidth;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
