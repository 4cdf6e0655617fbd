/*
 * Lets the user pick images and returns them to the calling activity. onCreate reads the extras
 * and calls init, which finds the views and builds a thumbnail cache. If a "path" extra is given,
 * only that folder's images go into the grid; otherwise LoadAlbumsTask lists the image albums, and
 * clicking one calls listImageFiles to fill the grid. Every gallery or camera pick changes three
 * things together: map, idValue and the thumbnail strip in parent_linear. Those three must stay in
 * step. When the required count is reached, or Done is pressed with no fixed count, the result
 * intent carries the "data" and "idValue" extras.
 */
package com.privovia;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.face.swap.juggler.R;
import com.milavia.face.swap.juggler.gallery.LoadImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class GalleryActivity extends Activity {
    /**
     * Request code that startActivityForResult uses for the camera and that onActivityResult
     * switches on.
     */
    static final int TAKE_PHOTO_REQUEST_FRAG = 10;
    GridView albumListView, gridView;
    AlbumListAdapter albumListAdapter;
    /**
     * Paths of the images shown in the grid, where a grid position is an index into this list.
     * listImageFiles replaces the whole list each time a folder is loaded.
     */
    ArrayList<String> extractedFilePath = new ArrayList<String>();
    /**
     * Pixel width of the display; init gives the cache a third of it as the thumbnail width and
     * height.
     */
    int screenWidth;
    /**
     * Static so the camera output Uri is still available in onActivityResult after this activity
     * instance is left for the camera app. It is also kept in the saved state, since the process
     * may be killed while the camera app is in front.
     */
    static Uri tempUri;
    /**
     * Thumbnail cache passed to both the grid and album adapters; it is cleared just before the
     * activity finishes with a result.
     */
    Cache mCache;
    ImageGridAdapter imgGridAdapter;
    boolean showCamera;
    ProgressBar album_progress;
    HorizontalScrollView horizontalScrollView;
    LinearLayout parent_linear;
    /**
     * LinkedHashMap keeps insertion order, so the "data" result lists paths in the order they were
     * picked. Keys are gallery file paths or camera Uri strings, and values are strip tags.
     */
    Map<String, Integer> map = new LinkedHashMap<String, Integer>();
    /** Counts every pick made, so that each strip view gets a tag no earlier pick has had. */
    int pickCount = 0;
    /**
     * Set by the scroll listeners: each flag is true only while its view is flinging and is reset
     * on any other scroll state.
     */
    static boolean mIsScrolling = false, mIsGridScrolling = false;
    TextView showcount;
    GestureDetector gestureDetector = null;
    /**
     * Extra keys, plus the "camera" and "gallery" tokens that idValue collects, one per pick.
     */
    public static String CAMERA = "camera";
    public static String GALLERY = "gallery";
    public static String NO_OF_IMAGES = "no_of_images";
    public static String SHOW_CAMERA = "show_camera";
    /**
     * True when a folder path was passed in; onBackPressed then leaves the activity instead of
     * going back to the album list.
     */
    boolean isRecent = false;
    /**
     * idValue starts empty and grows by one "gallery|" or "camera|" per pick. parent_path is the
     * storage root, which listImageFiles compares a folder against.
     */
    String idValue = "", parent_path = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Number of images the caller wants. The value -1 means any number, confirmed with Done.
     */
    int no_of_images;
    LinearLayout done;
    ImageView back;
    /**
     * Display density, used to turn dp into pixels for the strip. At density 2.0, a 50dp thumbnail
     * is 100px and a 60dp cell is 120px.
     */
    float scale;
    /**
     * Decides whether a finished folder load makes the grid visible; see listImageFiles'
     * onPostExecute.
     */
    boolean isFirst = false;
    ProgressBar img_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
        if (savedInstanceState != null)
            tempUri = savedInstanceState.getParcelable("tempUri");

        Intent intent = getIntent();
        // The default is 1. With that value the first pick reaches the count, and
        // finishIfCountReached ends the activity at once.
        no_of_images = intent.getIntExtra(NO_OF_IMAGES, 1);
        showCamera = intent.getBooleanExtra(SHOW_CAMERA, true);

        // Must come before the path branch below, because that branch uses img_progress, gridView
        // and the other views init looks up.
        init();

        showcount = (TextView) findViewById(R.id.showcount);
        done = ((LinearLayout) findViewById(R.id.done));
        done.setOnClickListener(clickListener);

        // Done is made visible only for -1. With a fixed count, each pick checks the count and
        // finishes without Done.
        if (no_of_images == -1)
            done.setVisibility(View.VISIBLE);
        scale = this.getResources().getDisplayMetrics().density;

        final ImageView camera = (ImageView) findViewById(R.id.camera);
        // With showCamera false the camera button is hidden, so pickImageFromCamera cannot be
        // reached.
        if (showCamera) {
            camera.setOnClickListener(clickListener);
        } else {
            camera.setVisibility(View.GONE);
        }
        String title = intent.getStringExtra("title");

        if (title != null) {
            TextView textView = (TextView) findViewById(com.tzutalin.dlib.R.id.title);
            textView.setText(title);
        }

        // A "path" extra switches to folder mode: the album list is never loaded, and back leaves
        // the activity.
        String loacl_path = getIntent().getStringExtra("path");
        if (loacl_path != null) {
            isRecent = true;
            isFirst = true;
            File file = new File(loacl_path);
            Log.d("Tag", "local_Path" + file.getPath());
            if (file.exists()) {
                // An empty or unreadable folder, or a file, shows the empty view and never starts
                // loading.
                String[] files = file.list();
                if (files == null || files.length == 0) {
                    findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    img_progress.setVisibility(View.GONE);
                } else {
                    listImageFiles(file.getPath());
                }
            } else {
                img_progress.setVisibility(View.GONE);
                findViewById(R.id.empty).setVisibility(View.VISIBLE);
                Log.e("GalleryActivity", "File Not Found path: " + loacl_path);
            }
            // In folder mode the grid is shown at once, even while its images are still loading or
            // the empty view is up.
            gridView.setVisibility(View.VISIBLE);
            albumListView.setVisibility(View.GONE);
            album_progress.setVisibility(View.GONE);
        } else {
            // Without a path, the album list loads first. LoadAlbumsTask then starts loading its
            // first album into the grid.
            new LoadAlbumsTask().execute("");
        }
    }

    void init() {
        albumListView = ((GridView) findViewById(R.id.listView));
        gridView = ((GridView) findViewById(R.id.grid));
        album_progress = (ProgressBar) findViewById(R.id.album_progress);
        img_progress = (ProgressBar) findViewById(R.id.img_progress);
        // Read once; the grid and the strip sizes do not follow later width changes.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        parent_linear = (LinearLayout) findViewById(R.id.parent_linear);
        horizontalScrollView = ((HorizontalScrollView) findViewById(R.id.hsv));

        findViewById(R.id.done).setOnClickListener(clickListener);
        findViewById(R.id.back).setOnClickListener(clickListener);
        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 8;

        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The cache size is in bytes. For a memory class of 64, it is 1024*1024*64/8 = 8388608
        // bytes. On a 1080px-wide screen the thumbnails are 360 by 360.
        mCache = new Cache(cacheSize, screenWidth / 3,
                screenWidth / 3);
    }

    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.done:
                    // Accepts exactly no_of_images picks, or any number when it is -1, including
                    // none, which gives an empty "data".
                    if (map.size() == no_of_images || no_of_images == -1) {
                        Set<String> keys = map.keySet();
                        Iterator<String> i = keys.iterator();
                        // The map keys are joined in pick order, each followed by "|". Two picks
                        // give "/a/1.jpg|/a/2.jpg|", with a trailing bar.
                        String selectImages = "";
                        while (i.hasNext()) {
                            String key = i.next();
                            selectImages += (key + "|");
                        }
                        Log.d("GalleryActivity", "images: 2" + selectImages);
                        Intent intent = new Intent();
                        intent.putExtra("idValue", idValue);
                        intent.putExtra("data", selectImages);
                        setResult(RESULT_OK, intent);
                        mCache.clear();
                        finish();
                    } else {
                        // A fixed count that is not yet met keeps the activity open and only shows
                        // a toast.
                        Toast.makeText(
                                GalleryActivity.this,
                                "Please select " + no_of_images + " images.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.camera:
                    pickImageFromCamera();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called after every pick when a fixed count is set. It returns the same result as Done once
     * map holds exactly no_of_images keys. Otherwise it shows how many picks are left: for a count
     * of 3 with one pick it shows "Please select 2 more Images", and with two picks it shows "1
     * more Image".
     */
    public void finishIfCountReached() {
        if (map.size() == no_of_images || no_of_images == -1) {
            Set<String> keys = map.keySet();
            Iterator<String> i = keys.iterator();
            String selectImages = "";
            while (i.hasNext()) {
                String key = i.next();
                selectImages += (key + "|");
            }
            Log.d("GalleryActivity", "images load: " + selectImages);
            Intent intent = new Intent();
            intent.putExtra("idValue", idValue);
            intent.putExtra("data", selectImages);
            setResult(RESULT_OK, intent);
            mCache.clear();
            Log.d("Tag", "loadImage");
            finish();
        } else {
            showcount.setVisibility(View.VISIBLE);
            if (no_of_images - map.size() > 1) {
                showcount
                        .setText("Please select " + (no_of_images - map.size())
                                + " more Images");
            } else {
                showcount.setText("Please select " + (no_of_images - map.size())
                        + " more Image");
            }
        }
    }

    /**
     * Fills the grid with the images under one folder. The MediaStore query runs in onPreExecute,
     * doInBackground walks the cursor into filePaths and imgAlbumList, and onPostExecute installs
     * a new adapter and the click handlers. Every call starts a new task, and the last one to
     * finish owns the grid.
     */
    void listImageFiles(final String path) {

        AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {

            // Opened in onPreExecute, read in doInBackground and closed in onPostExecute; each
            // task instance has its own.
            Cursor cc;
            ArrayList<ImageAlbum> imgAlbumList = new ArrayList<ImageAlbum>();
            // Becomes extractedFilePath when the task finishes. It grows in step with
            // imgAlbumList, so the same index refers to the same image in both.
            ArrayList<String> filePaths = new ArrayList<String>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                img_progress.setVisibility(View.VISIBLE);
                Log.d("Tag", "PreExecute");
                // The old adapter is told about the change right after extractedFilePath is
                // cleared below, so it does not draw stale positions.
                imgAlbumList.clear();
                if (imgGridAdapter != null)
                    imgGridAdapter.notifyDataSetChanged();
                // extractedFilePath is shared with the grid adapter and the item-click handler,
                // and grid positions index into it. It is cleared before each reload, and
                // onPostExecute replaces it with the paths this task read.
                extractedFilePath.clear();
                // The query runs on the UI thread here. doInBackground only walks the cursor, and
                // onPostExecute closes it. The projection names the columns in the order
                // doInBackground reads them: id, path, size, album name, date, and the path again
                // for the folder. LIKE "%path/%" also matches files in subfolders of path; "\"
                // escapes a "%" or "_" in the folder path, which LIKE would take as wildcards.
                String[] projection = new String[]{MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.SIZE,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.DATE_TAKEN,
                        MediaStore.Images.ImageColumns.DATA};
                cc = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        "_data like ? escape '\\' ", new String[]{"%" + path.replace("\\", "\\\\")
                                .replace("%", "\\%").replace("_", "\\_") + "/%"},
                        "date_added DESC");
            }

            @Override
            protected Void doInBackground(String... params) {

                // LIKE matches every file below the folder. At the storage root that would be
                // every image on storage, so the root alone is filtered down to its direct
                // children.
                boolean isSdcard = false;
                Log.d("Path", path + " Parent Path " + parent_path);
                // An exact string match, so a root path written with a trailing slash would not
                // count as the root.
                if (path.equals(parent_path))
                    isSdcard = true;
                if (cc != null) {
                    try {
                        cc.moveToFirst();
                        Uri[] uris = new Uri[cc.getCount()];
                        String[] strUrls = new String[cc.getCount()];
                        String[] ss = new String[cc.getCount()];
                        ArrayList<Long> ids = new ArrayList<Long>();

                        // Column indexes follow the projection: 0 id, 1 path, 2 size, 3 album
                        // name, 4 date taken, 5 path again.
                        for (int i = 0; i < cc.getCount(); i++) {
                            cc.moveToPosition(i);
                            File imageFile = new File(cc.getString(1));
                            Log.d("Path", path + " File Path "
                                    + imageFile.getParent());
                            if (isSdcard) {
                                // on the storage root, only files directly inside it belong to the album
                                if (path.equals(imageFile.getParent())) {

                                    // params[0] is the path given to execute. When it is non-null,
                                    // the file path joins the list the grid shows.
                                    if (params[0] != null) {
                                        strUrls[i] = cc.getString(1);
                                        filePaths.add(strUrls[i]);
                                    }
                                    // The folder stored with each entry is the parent of the file;
                                    // the image count is left at 0 here.
                                    File file = new File(cc.getString(5));
                                    imgAlbumList.add(new ImageAlbum(cc
                                            .getLong(0), cc.getLong(2), cc
                                            .getString(3), cc.getString(4),
                                            file.getParent(), 0));
                                }
                            } else {
                                if (params[0] != null) {
                                    strUrls[i] = cc.getString(1);
                                    filePaths.add(strUrls[i]);
                                }
                                File file = new File(cc.getString(5));
                                imgAlbumList.add(new ImageAlbum(cc.getLong(0),
                                        cc.getLong(2), cc.getString(3), cc
                                        .getString(4), file.getParent(), 0));
                            }
                        }
                    } catch (Exception e) {
                        Log.d("Tag", "do in background" + e.getMessage());
                    }
                    Log.d("Tag", "do in Background");
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                img_progress.setVisibility(View.GONE);
                Log.d("Tag", "onPostExecute");
                // Replaces the shared list, so positions in the item-click handler now refer to
                // this folder's images.
                extractedFilePath = filePaths;
                imgGridAdapter = new ImageGridAdapter(GalleryActivity.this,
                        extractedFilePath, mCache, false, imgAlbumList);
                gridView.setAdapter(imgGridAdapter);
                // isFirst is set true by the path extra and by an album click, and false by the
                // album loader. A first album loaded in advance therefore fills the grid without
                // showing it.
                if (isFirst) {
                    Log.d("Tag", "isFirst " + isFirst);
                    gridView.setVisibility(View.VISIBLE);
                }
                // The cursor is closed only here, after doInBackground has finished reading it.
                if (cc != null)
                    cc.close();
                gridView.setOnScrollListener(new OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView parent,
                                                     int scrollState) {

                        // The adapter is refreshed on every scroll state change, so cells can
                        // react to the fling flag in both directions.
                        if (scrollState == SCROLL_STATE_FLING) {
                            mIsGridScrolling = true;
                            imgGridAdapter.notifyDataSetChanged();
                        } else {
                            mIsGridScrolling = false;
                            imgGridAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                    }

                });

                gridView.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int position, long id) {

                        final CheckBox ch = (CheckBox) view
                                .findViewById(R.id.image_selection_check);
                        // A visible check box means this cell is already picked, so a tap removes
                        // the pick.
                        if (ch.getVisibility() == View.VISIBLE) {
                            // Guards against a position beyond the current list, for example after
                            // the list was swapped during a reload.
                            if (position >= extractedFilePath.size())
                                return;
                            ch.setVisibility(View.INVISIBLE);
                            imgGridAdapter.setState(position, false);

                            // The strip tag is read, and removeIdValue runs, before map.remove,
                            // because both need the key still in the map.
                            Integer stripTag = map.get(extractedFilePath.get(position));
                            removeIdValue(extractedFilePath.get(position));
                            map.remove(extractedFilePath.get(position));
                            // Strip tags are unique per pick, so at most one child matches the
                            // tag.
                            for (int i = 0; i < parent_linear.getChildCount(); i++) {

                                if (parent_linear.getChildAt(i).getTag()
                                        .equals(stripTag)) {
                                    parent_linear.removeViewAt(i);
                                    Log.d("GalleryActivity", "stripTag "
                                            + stripTag + "   i " + i);
                                }
                            }
                            if (parent_linear.getChildCount() < 1)
                                horizontalScrollView.setVisibility(View.GONE);
                            else
                                horizontalScrollView
                                        .setVisibility(View.VISIBLE);
                        } else {
                            // With a fixed count, a tap on a new image is refused once the count
                            // is reached.
                            if (no_of_images != -1
                                    && map.size() >= no_of_images) {
                                Toast.makeText(
                                        GalleryActivity.this,
                                        "Selected images should not be greater then "
                                                + no_of_images,
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (position >= extractedFilePath.size())
                                return;
                            ch.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            // The value stored is this pick's strip tag, taken from pickCount, so a
                            // tag is never reused after a deselection. Deselection later finds the
                            // strip child by this tag, not by its current index.
                            map.put(extractedFilePath.get(position), pickCount++);
                            // Each strip cell is a RelativeLayout holding the thumbnail and a
                            // cross button on top.
                            RelativeLayout rel = new RelativeLayout(
                                    GalleryActivity.this);
                            ImageView imgView = ((ImageView) view
                                    .findViewById(R.id.image_thumbil));

                            ImageView img = new ImageView(GalleryActivity.this);
                            // Reuses the bitmap already shown in the grid cell instead of decoding
                            // the image again.
                            Bitmap bitmap = ((BitmapDrawable) imgView
                                    .getDrawable()).getBitmap();
                            LayoutParams params = new LayoutParams(
                                    (int) (50 * scale), (int) (50 * scale));

                            img.setImageBitmap(bitmap);
                            img.setLayoutParams(params);
                            img.setScaleType(ScaleType.CENTER_CROP);
                            ImageView cross = new ImageView(GalleryActivity.this);
                            cross.setImageResource(com.advert.fbcustomnative.R.drawable.cross);
                            // The cross carries the path as its tag, so removeSelection can find
                            // the map key.
                            cross.setTag(extractedFilePath.get(position));
                            cross.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    removeSelection(v.getTag().toString(),
                                            imgGridAdapter);
                                }
                            });
                            rel.addView(img);
                            rel.addView(cross);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    (int) (60 * scale), (int) (60 * scale));
                            layoutParams.setMargins(10, 10, 0, 5);
                            rel.setLayoutParams(layoutParams);
                            layoutParams.setMargins(10, 10, 0, 0);
                            img.setLayoutParams(layoutParams);
                            // After the put, map.size() - 1 is the last strip index. The strip
                            // child gets the tag recorded in the map for this path so removal can
                            // find it.
                            parent_linear.addView(rel, map.size() - 1);
                            parent_linear.getChildAt(map.size() - 1).setTag(
                                    map.get(extractedFilePath.get(position)));
                            Log.d("GalleryActivity",
                                    "linear pos  " + (map.size() - 1));
                            parent_linear.requestLayout();
                            parent_linear.invalidate();
                            // Scrolls the strip to its end so the newest pick is visible.
                            horizontalScrollView
                                    .fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                            imgGridAdapter.setState(position, true);
                            // One "gallery|" or "camera|" entry is appended per pick, removed again
                            // with the pick, and returned as "idValue" beside "data".
                            idValue = idValue + GALLERY + "|";
                            // With -1 the activity stays open until Done is pressed.
                            if (no_of_images != -1) {
                                finishIfCountReached();
                            }
                        }

                    }
                });
            }

        };

        task.execute(path);

    }

    /**
     * Drops the "gallery|" or "camera|" entry of a pick that is being removed. idValue holds one
     * entry per pick in the order of map's keys, so the key's place in map gives the entry.
     */
    void removeIdValue(String key) {
        // The index is -1 when the key is not in map, and then every entry is kept. Example: with
        // idValue "gallery|camera|gallery|" and the second key removed, the result is
        // "gallery|gallery|". split drops the trailing empty string.
        int index = new ArrayList<String>(map.keySet()).indexOf(key);
        String[] ids = idValue.split("\\|");
        idValue = "";
        for (int i = 0; i < ids.length; i++) {
            if (i != index)
                idValue += ids[i] + "|";
        }
    }

    /**
     * Undoes a gallery pick from its strip cross. It drops the map key, the idValue entry and the
     * strip cell, and it hides the strip and the count text once the strip is empty. An unknown
     * path changes nothing.
     */
    void removeSelection(String path, ImageGridAdapter imgGridAdapter) {
        if (map.containsKey(path)) {
            Integer stripTag = map.get(path);
            removeIdValue(path);
            map.remove(path);
            for (int i = 0; i < parent_linear.getChildCount(); i++) {

                if (parent_linear.getChildAt(i).getTag().equals(stripTag)) {
                    parent_linear.removeViewAt(i);
                    Log.d("GalleryActivity", "stripTag " + stripTag + "   i "
                            + i);
                }
            }
            if (parent_linear.getChildCount() < 1) {
                showcount.setVisibility(View.GONE);
                horizontalScrollView.setVisibility(View.GONE);
            } else
                horizontalScrollView.setVisibility(View.VISIBLE);
            // Redraws the grid so the cell of the removed path can update its check box.
            imgGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as removeSelection but for camera picks, which are keyed by the capture Uri string.
     * They have no grid cell, so the adapter is not refreshed.
     */
    void removeCameraSelection(String path) {
        if (map.containsKey(path)) {
            Integer stripTag = map.get(path);
            removeIdValue(path);
            map.remove(path);
            for (int i = 0; i < parent_linear.getChildCount(); i++) {

                if (parent_linear.getChildAt(i).getTag().equals(stripTag)) {
                    parent_linear.removeViewAt(i);
                    Log.d("GalleryActivity", "stripTag " + stripTag + "   i "
                            + i);
                }
            }
            if (parent_linear.getChildCount() < 1) {
                showcount.setVisibility(View.GONE);
                horizontalScrollView.setVisibility(View.GONE);
            } else
                horizontalScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the album list, one entry per MediaStore bucket, with the folder path and the number
     * of image files in it. It also starts loading the first album's images into the grid, which
     * stays hidden. Clicking an album loads that folder instead.
     */
    class LoadAlbumsTask extends AsyncTask<String, String, Void> {
        Cursor cc;
        ArrayList<ImageAlbum> imgAlbumList = new ArrayList<ImageAlbum>();

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            img_progress.setVisibility(View.VISIBLE);
            album_progress.setVisibility(View.VISIBLE);

            albumListView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            String[] projection = new String[]{MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.DATA};

            // The selection string carries a GROUP BY clause instead of a filter. The order puts
            // the bucket with the most recent photo first.
            final String BUCKET_GROUP_BY = "1) GROUP BY 2,(2";
            final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

            // Return buckets
            cc = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
        }

        @Override
        protected Void doInBackground(String... params) {
            if (cc != null) {
                try {

                    cc.moveToFirst();
                    Uri[] uris = new Uri[cc.getCount()];
                    String[] ss = new String[cc.getCount()];
                    String[] ss1 = new String[cc.getCount()];
                    ArrayList<Long> ids = new ArrayList<Long>();

                    for (int i = 0; i < cc.getCount(); i++) {
                        cc.moveToPosition(i);
                        // Column 2 is the bucket id; a bucket already seen is skipped, so each
                        // album appears once.
                        if (!ids.contains(cc.getLong(2))) {
                            File file = new File(cc.getString(5));
                            int img_count = 0;
                            // Counts image files in the folder on disk, not MediaStore rows. An
                            // unreadable folder gives null and a count of 0.
                            String[] fileList = file.getParentFile().list();
                            if (fileList != null)
                                for (int j = 0; j < fileList.length; j++) {
                                    if (FileCategory.isImage(fileList[j])) {
                                        img_count++;
                                    }
                                }
                            // Arguments: image id, bucket id, album name, date taken, folder path
                            // and image count.
                            imgAlbumList.add(new ImageAlbum(cc.getLong(0), cc
                                    .getLong(2), cc.getString(3), cc
                                    .getString(4), file.getParent(), img_count));
                            // The first album's images start loading at once, before the album
                            // list is shown. The load is started on the UI thread, from
                            // onProgressUpdate.
                            if (i == 0) {
                                publishProgress(imgAlbumList.get(0).getPath());
                            }
                            isFirst = false;
                            Log.d("Tag", "isFirst " + isFirst);
                            ids.add(cc.getLong(2));
                        }
                    }
                } catch (Exception e) {
                    // Albums collected before the exception are still shown.
                    Log.e("GalleryActivity", "album list: " + e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread, so listImageFiles can query and touch the views there.
            listImageFiles(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {

            album_progress.setVisibility(View.GONE);
            albumListView.setVisibility(View.VISIBLE);
            albumListAdapter = new AlbumListAdapter(GalleryActivity.this, null,
                    mCache, false, imgAlbumList);
            albumListView.setAdapter(albumListAdapter);
            if (cc != null)
                cc.close();

            albumListView.setOnScrollListener(new OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {

                    // The album adapter is refreshed only when a fling ends, not when one starts.
                    if (scrollState == SCROLL_STATE_FLING) {
                        mIsScrolling = true;
                    } else {
                        mIsScrolling = false;
                        albumListAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }

            });

            albumListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    listImageFiles(imgAlbumList.get(position).getPath());
                    albumListView.setVisibility(View.GONE);
                    // Set after listImageFiles starts but before that task's onPostExecute runs on
                    // the UI thread, so the grid becomes visible when loading finishes.
                    isFirst = true;
                }
            });
            super.onPostExecute(result);
        }
    }

    @Override
    public void onBackPressed() {
        // After an album is opened, back returns to the album list. In folder mode, or from the
        // album list, back leaves the activity.
        if (gridView.getVisibility() == View.VISIBLE && !isRecent) {
            gridView.setVisibility(View.GONE);
            albumListView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Creates a unique empty file only to obtain a fresh path, then deletes it so the camera app
     * writes the photo there. The Uri is kept in tempUri for onActivityResult. If the file cannot
     * be created, the camera is not started.
     */
    void pickImageFromCamera() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photo;
        try {
            photo = this.createTemporaryFile("picture", ".jpg");
            Log.d("Tag", "Try");

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Tag", "catch:" + e.getMessage());
            return;
        }

        tempUri = Uri.fromFile(photo);
        photo.delete();

        Log.d("Tag", "" + tempUri);
        i.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(i, TAKE_PHOTO_REQUEST_FRAG);
    }

    /**
     * Makes the file in a hidden ".temp" folder under the storage root. File.createTempFile adds a
     * unique part between the prefix and suffix, and it throws if the folder is not usable.
     */
    private File createTemporaryFile(String part, String ext) throws Exception {
        File tempDir = Environment.getExternalStorageDirectory();
        tempDir = new File(tempDir.getAbsolutePath() + "/.temp/");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        return File.createTempFile(part, ext, tempDir);
    }

    @Override
    protected void onDestroy() {
        // Recycles the album adapter's bitmap and clears the field, so it is not used afterwards.
        if (albumListAdapter != null && albumListAdapter.bitmap != null) {
            albumListAdapter.bitmap.recycle();
            albumListAdapter.bitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putParcelable("tempUri", tempUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_FRAG:
                horizontalScrollView.setVisibility(View.VISIBLE);
                // A cancelled capture adds nothing but still shows the strip.
                if (resultCode == RESULT_OK) {
                    parent_linear.setVisibility(View.VISIBLE);
                    Log.d("GalleryActivity", "images camera: "
                            + tempUri.toString());
                    // A camera pick is keyed by the Uri string and adds a "camera|" entry, so
                    // idValue matches map's order just as for gallery picks.
                    idValue = idValue + CAMERA + "|";
                    map.put(tempUri.toString(), pickCount++);
                    RelativeLayout rel = new RelativeLayout(GalleryActivity.this);

                    ImageView img = new ImageView(GalleryActivity.this);
                    // The strip thumbnail is decoded from the capture Uri at about the 50dp strip
                    // size, since there is no grid cell to reuse.
                    Bitmap bitmap = LoadImage.decodeSampledBitmapFromResource(
                            GalleryActivity.this, tempUri, (int) (50 * scale),
                            (int) (50 * scale));
                    LayoutParams params = new LayoutParams(
                            (int) (50 * scale), (int) (50 * scale));
                    img.setImageBitmap(bitmap);
                    img.setLayoutParams(params);
                    img.setScaleType(ScaleType.CENTER_CROP);
                    ImageView cross = new ImageView(GalleryActivity.this);
                    cross.setImageResource(com.advert.fbcustomnative.R.drawable.cross);
                    cross.setTag(tempUri.toString());
                    cross.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            removeCameraSelection(v.getTag().toString());
                        }
                    });
                    rel.addView(img);
                    rel.addView(cross);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            (int) (60 * scale), (int) (60 * scale));
                    layoutParams.setMargins(10, 10, 0, 5);
                    rel.setLayoutParams(layoutParams);
                    layoutParams.setMargins(10, 10, 0, 0);
                    img.setLayoutParams(layoutParams);
                    // As for gallery picks, the cell goes at the last strip index and is tagged
                    // with this pick's map value.
                    parent_linear.addView(rel, map.size() - 1);
                    parent_linear.getChildAt(map.size() - 1).setTag(
                            map.get(tempUri.toString()));
                    Log.d("GalleryActivity", "linear pos  " + (map.size() - 1));
                    parent_linear.requestLayout();
                    parent_linear.invalidate();
                    horizontalScrollView
                            .fullScroll(HorizontalScrollView.FOCUS_RIGHT);

                    // A camera pick counts toward the fixed count and can end the activity just
                    // like a gallery pick.
                    if (no_of_images != -1) {
                        finishIfCountReached();
                    }
                }
                break;
        }
    }
}
