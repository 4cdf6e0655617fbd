/*
 * Darkens the view while it is pressed. drawableStateChanged runs on each state change: it tints
 * the image, and the background when there is one, or clears both tints, then redraws.
 */
package com.milavia.face.swap.juggler.store;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView (home buttons, drawer header) that darkens its image and background while pressed.
 */
public class FGImageView extends ImageView {

    /**
     * Black at alpha 80 of 255, so SRC_ATOP lays a veil of about 31% only over drawn pixels and
     * leaves transparent ones clear.
     */
    private static final int PRESSED_TINT = Color.argb(80, 0, 0, 0);

    public FGImageView(Context context) {
        super(context);
    }

    public FGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FGImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
            // The background gets its own filter, and is skipped when the view has none.
            if (getBackground() != null) getBackground().setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
            if (getBackground() != null) getBackground().clearColorFilter();
        }
        // Redraws so the new tint shows at once.
        invalidate();
    }
}
