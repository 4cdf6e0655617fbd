// Stand-in for the cross-promotion module (com.advert.icongroup): one slot of the icon group (icon and name).
package com.advert.icongroup;

import android.view.View;
import android.widget.TextView;

public class IconViewGroup {
    final IconView iconView;
    final TextView nameView;

    public IconViewGroup(IconView iconView, TextView nameView) {
        this.iconView = iconView;
        this.nameView = nameView;
    }

    /** Shows the app in this slot, or hides the slot when there is none (null). */
    void bind(IconGroup.AdInfo info) {
        int visibility = info == null ? View.GONE : View.VISIBLE;
        iconView.setVisibility(visibility);
        nameView.setVisibility(visibility);
        if (info != null) {
            iconView.setAdInfo(info);
            nameView.setText(info.name);
        }
    }
}
