package com.jallafen;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 * Builder that opens the image picker (JallaFenGalleryActivity). The picked images come back to
 * the calling activity's onActivityResult under the given request code, as "data" (String[]) and
 * "idValue" (boolean[], true where the entry is a camera URI string rather than a file path).
 */
public class CGGallery {

    /** Pages of the picker, in tab order. */
    public enum CGGalleryPage {
        LOCAL, WEB_SEARCH
    }

    /** Folder shown by the local page; without it the page shows the device's albums. */
    public static final String EXTRA_PATH = "path";

    private Activity activity;
    private String title;
    private boolean showCamera = true;
    private boolean webSearch = false;
    private String path;
    private CGGalleryPage defaultPage = CGGalleryPage.LOCAL;

    private CGGallery(Activity activity) {
        this.activity = activity;
    }

    public static CGGallery init(Activity activity) {
        return new CGGallery(activity);
    }

    public CGGallery setTitle(String title) {
        this.title = title;
        return this;
    }

    public CGGallery enableCameraOption(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public CGGallery enableWebSearch(boolean webSearch) {
        this.webSearch = webSearch;
        return this;
    }

    public CGGallery setPath(String path) {
        this.path = path;
        return this;
    }

    public CGGallery setDefaultPage(CGGalleryPage page) {
        this.defaultPage = page;
        return this;
    }

    public void startForResult(int requestCode) {
        Intent intent = new Intent(activity, JallaFenGalleryActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("GoogleSearch", webSearch);
        // Without web search the picker has the local tab only.
        intent.putExtra("CURRENT_ITEM", webSearch ? defaultPage.ordinal() : CGGalleryPage.LOCAL.ordinal());
        if (path != null) {
            intent.putExtra("galleryTitle", new File(path).getName());
            intent.putExtra(EXTRA_PATH, path);
        }
        intent.putExtra("showCamera", showCamera);
        // One image: the picker returns as soon as it is picked.
        intent.putExtra("no_of_images", -1);
        activity.startActivityForResult(intent, requestCode);
    }
}
