// Stand-in for the cross-promotion module (com.advert.icongroup): the icon of one promoted app; a tap opens its market page.
package com.advert.icongroup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class IconView extends ImageView {

    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdInfo(final IconGroup.AdInfo info) {
        setContentDescription(info.name);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + info.packageName)));
            }
        });
    }
}
