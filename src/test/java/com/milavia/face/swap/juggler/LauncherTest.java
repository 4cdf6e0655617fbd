/*
 * Checks that exactly one activity in the app's package answers the launcher intent, that it
 * resolves to OptScreenActivity, and that the application exposes a cache loader. The test then
 * starts that activity with the launch intent and checks that all four tiles exist. It also checks
 * that the drawer holds one header and seven rows, each labelled with the matching entry of
 * drawerListNames.
 */
package com.milavia.face.swap.juggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensHomeWithTilesAndDrawer() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        ComponentName name = new ComponentName(found.get(0).activityInfo.packageName,
                found.get(0).activityInfo.name);
        // Loads the resolved class by name, so the manifest entry must name a class that really
        // exists.
        Class<?> cls = Class.forName(name.getClassName());
        assertEquals(OptScreenActivity.class, cls);
        assertNotNull(((FaceSwapApplication) RuntimeEnvironment.getApplication()).getCacheLoader());

        OptScreenActivity home = Robolectric.buildActivity(OptScreenActivity.class,
                launch.setComponent(name)).setup().get();
        for (int id : new int[]{R.id.cam, R.id.famous, R.id.auto_swap, R.id.manual_face_swap}) {
            assertNotNull(home.findViewById(id));
        }
        ListView drawer = (ListView) home.findViewById(R.id.drawer);
        ListAdapter rows = drawer.getAdapter();
        assertEquals(1, drawer.getHeaderViewsCount());
        // The count includes the header, 1 + 7 = 8; labels are read at i + 1 to skip the header.
        assertEquals(1 + 7, rows.getCount());
        for (int i = 0; i < 7; i++) {
            TextView label = (TextView) rows.getView(i + 1, null, drawer).findViewById(R.id.textView);
            assertEquals(OptScreenActivity.drawerListNames[i], label.getText().toString());
        }
    }
}
