// Stand-in for the cross-promotion module (com.advert.icongroup): puts the loaded promoted apps into the icon slots.
package com.advert.icongroup;

import java.util.ArrayList;
import java.util.List;

public class IconGroupManager {
    private final List<IconViewGroup> groups = new ArrayList<IconViewGroup>();
    private final List<IconGroup.AdInfo> adInfos = new ArrayList<IconGroup.AdInfo>();

    public void addIconGroup(IconViewGroup group) {
        groups.add(group);
    }

    public void loadAdInfo(List<IconGroup.AdInfo> list) {
        adInfos.clear();
        adInfos.addAll(list);
    }

    /** Slot i shows app i; slots beyond the list are hidden. */
    public void inflate() {
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).bind(i < adInfos.size() ? adInfos.get(i) : null);
        }
    }
}
