/*
 * Runs a camera screen that draws the live preview through a GLGPUImage renderer with a chosen
 * filter and lays a face mask mesh or a GIF animation, picked from a tabbed horizontal list, over
 * it. onCreate builds the views and the tab list, init creates the renderer and the CameraLoader,
 * and onResume and onPause open and release the camera and rebuild the filter slot held in
 * filterPosition. A photo picked from the gallery goes through detectFace and onLandMarkDetected
 * to generateMask, which cuts out and feathers the face, saves a thumbnail and gives the renderer
 * a mask. onTaskFinished then combines the rendered masks and writes a PNG and a vertex file under
 * f_gallery. Async loaders report back through onItemLoaded, onVerticesLoaded, onGifLoaded and
 * onThumbLoaded, which share itemlist, mask, isGIF and the renderer's public fields.
 */
package com.milavia.face.swap.juggler;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.badlogic.gdx.math.DelaunayTriangulator;
import com.jallafen.CGGallery;
import com.encoder.MediaMuxerWrapper;
import com.encoder.RecordDone;
import com.flurry.android.FlurryAgent;
import com.milavia.face.swap.juggler.filters.FilterHelper;
import com.milavia.face.swap.juggler.filters.GPUImageBeautyFilter;
import com.milavia.face.swap.juggler.filters.InstaFilter;
import com.milavia.face.swap.juggler.filters.LoadThumbAsync;
import com.milavia.face.swap.juggler.filters.ThumbCallback;
import com.milavia.face.swap.juggler.filters.ThumbClass;
import com.milavia.face.swap.juggler.gallery.GalleryBitmapUtils;
import com.milavia.face.swap.juggler.gallery.ImgFace;
import com.milavia.face.swap.juggler.gallery.MImageDetectListener;
import com.milavia.face.swap.juggler.gallery.MRect;
import com.milavia.face.swap.juggler.png2gif.FrameAnimation;
import com.milavia.face.swap.juggler.png2gif.GifAnimation;
import com.milavia.face.swap.juggler.png2gif.GifDrawer;
import com.milavia.face.swap.juggler.png2gif.GifProperties;
import com.milavia.face.swap.juggler.store.ApplyThemeActivity;
import com.milavia.face.swap.juggler.store.GetThemeResourses;
import com.milavia.face.swap.juggler.store.LoadThemeAssetsAsync;
import com.milavia.face.swap.juggler.store.ThemeStoreActivity;
import com.milavia.face.swap.juggler.utils.CameraHelper;
import com.milavia.face.swap.juggler.utils.GPUImageFilterTools;
import com.milavia.face.swap.juggler.video.RateApp;
import com.milavia.face.swap.juggler.video.VideoPlayerActivity;
import com.textureopengl.Mesh;
import com.textureopengl.SimplePlane;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * The activity is itself the listener for the detectors, thumbnail, asset and mesh loaders it
 * starts, for the recorder's completion and for both seek bars, so all their results come back
 * into the shared fields below.
 */
public class LiveCameraActivity extends AppCompatActivity implements MImageDetectListener, ThumbCallback, LoadTaskFinishedCallback, LoadModelCallback, RecordDone, SeekBar.OnSeekBarChangeListener {
    /* Static Variables Declaration */
    public static final String THEME_PACKAGE = "theme_package";
    /**
     * Side in pixels of the square that live landmark coordinates arrive in; onFaceDetected
     * divides by it to turn them into 0-1 values.
     */
    public static final int INPUT_SIZE = 180;
    /**
     * Request code given to the image picker by both gallery entry points and matched again in
     * onActivityResult.
     */
    public static final int ACTION_GALLERY = 101;
    private static final String TAG = "LiveCameraActivity";
    /**
     * Index in itemlist of the selected item, or -1 when none; it is static, so onCreate resets it
     * for every new screen.
     */
    public static int clickedIndex = -1;
    static int favouriteLikeCount;
    public static ImageView img;
    /**
     * Category of the asset last chosen; onVerticesLoaded treats "Animation" as a GIF asset, and
     * onTaskFinished sets it to galleryTab once a mask made from a photo is loaded.
     */
    public static String assetType = "";
    /**
     * Photo picked from the gallery; detectFace fills it, and generateMask and generateThumb crop
     * from it, so it has to be set before any landmark result arrives.
     */
    public static Bitmap gal_bitmap;
    /**
     * Category of the tab on show; onItemLoaded drops loaded items whose category differs, and the
     * page listener, the distort button and the intent modes change it.
     */
    public static String currentType = "Local";
    public static boolean finalStop = false;
    /**
     * Size of the video being recorded, set by startVideo before it is rounded down to multiples
     * of 16.
     */
    public static int width, height;
    public static int MINIMUM_PREVIEW_SIZE;
    public static float alphaX, alphaY, alphaZ;
    /**
     * Set from the theme intent; when true the alpha slider is shown on create and again on every
     * resume.
     */
    public static boolean pupilAnim = false;
    /**
     * Alpha taken from alpha_seek as (progress + 20) / 100, so the starting progress of 25 gives
     * 0.45.
     */
    public static float pupil_alpha = 1.0f;
    public static Bitmap thumbPreviewBitmap;
    /**
     * Title of the first tab and name of the dot-prefixed folder under the app folder where masks
     * made from photos are kept.
     */
    public static String galleryTab = "custom";
    public CameraLoader mCamera;
    ImageView like;
    int screenWidth, screenHeight;
    /* Instance Variables Declaration */
    GLGPUImage mGPUImage;
    public SurfaceView glSurfaceView;
    AnimationSet shrinkIn, scaleOut;
    Gallery gallery;
    CountDownTimer timer;
    Mask mask;
    CheckBox recordBtn, flash_toggle;
    Animation animation;
    Toast toast;
    SeekBar filterSeek, alpha_seek;
    TextView coord, progressValue, font, noElement;
    SharedUtil sharedUtil;
    ArrayList<ThumbClass> thumbClassArrayList = new ArrayList<ThumbClass>();
    GalleryImageAdapter gall_adapter;
    ArrayList<RowItem> itemlist = new ArrayList<RowItem>();
    RelativeLayout container;
    LinearLayout cam_to_video, video_to_cam;
    ViewPagerAdapter viewPagerAdapter;
    ViewPager viewPager;
    ProgressBar progressBar, circularProgress, galProgressBar;
    ProgressDialog progressDialog;
    /**
     * Set by checkCamera only when the device has exactly one camera; CameraLoader.onResume then
     * opens camera 0 and sets the renderer's facing flag to match.
     */
    boolean onlyFrontCam = false, onlyBackCam = false;
    /**
     * Holds only the beauty filter; a new group around this list is built each time the beauty
     * slot is chosen or restored.
     */
    List<GPUImageFilter> filterList;
    GPUImageBeautyFilter mBeaytyFilter;
    int version;
    CacheLoader cacheLoader;
    TimerTask timerTask;
    LinearLayout clickVideo;
    /**
     * Swipe scale of 100 / screen width, so a finger moved across the full width changes the
     * adjustable filter by 100.
     */
    float factor;
    boolean firstTime = true;
    boolean test_mode = true;
    ThumbClass thumbClass;
    GPUImageFilterGroup mFiltersGroup;
    GPUImageFilterGroup distortFilter;
    InstaFilter instaFilter;
    int COUNT = 0;
    int pos = 0;
    LinearLayout flash_cam;
    HorizontalAdapter horizontalAdapter;
    RecyclerView horizontal_recycler_view;
    /**
     * Timer that runs the delayed tasks which bring the store button back after scrolling;
     * onDestroy cancels it.
     */
    Timer mTimer;
    /**
     * Eye bulge filters, null until the distort button builds them; the face callbacks test bulge1
     * before touching either one.
     */
    GPUImageBulgeDistortionFilter bulge1, bulge2;
    PagerSlidingTabStrip tabs;
    LinearLayout click_cam;
    ImageView dislike, like_screen;
    GPUImageFilterTools.FilterList fl;
    Bitmap head_mask;
    CameraHelper mCameraHelper;
    /**
     * Template mesh read from gal_mask.txt by drawCustomMask; drawGalleryMask and
     * createGalleryMask reuse its vertices and size for every mask made from a photo.
     */
    private Mask myMask;
    /**
     * Millisecond-timestamp PNG name of the mask being made; set in generateMask and reused for
     * the thumbnail, the saved PNG, the .txt vertex file and the new list item.
     */
    private String fName;
    /**
     * The thumb folder under f_gallery, set by generateThumb; onTaskFinished reads it, so a mask
     * must have been generated before a custom-mask result comes in.
     */
    private File thumbfile;
    SharedPreferences sharedPreferences;
    private ImageView preview;
    private ImageView storeBtn;
    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    /**
     * Shared list that calcHeadProportions clears and refills on every call.
     */
    ArrayList<Float> headProportionsList = new ArrayList<Float>();
    private boolean fromMain;
    ArrayList<String> tabtitles = new ArrayList<String>();
    /**
     * plane is the mesh the renderer draws the loaded mask on and is filled in onVerticesLoaded;
     * maskPlane is created in drawCustomMask.
     */
    SimplePlane plane, maskPlane;
    /**
     * Bitmaps passed back by onTaskFinished: galleryMask when isFromCustomMask is false,
     * customMask when it is true; createGalleryMask combines the two.
     */
    private Bitmap galleryMask, customMask;
    /**
     * Folder app_folder/.custom on external storage, created on create and again before each save.
     */
    File f_gallery;
    /**
     * True only while a gallery slot of 19 or more is chosen; then horizontal swipes on the
     * preview adjust that filter.
     */
    boolean haveSeekbar = false;
    int constProgress = 40;             //Current progress of the adjustable filter, changed by swiping on the preview
    /**
     * Labels for FilterHelper indexes 0-17; filterClickListener looks them up after shifting the
     * slot past the beauty entry.
     */
    String[] filterName = {
            "Normal",
            "Amaro",
            "Rise",
            "Hudson",
            "XproII",
            "Serria",
            "Lomofi",
            "EarlyBird",
            "Sutro",
            "Toaster",
            "Brannan",
            "Inkwell",
            "Walden",
            "Hefe",
            "Valencia",
            "NasheVille",
            "1977",
            "LordKelvin"
    };
    private boolean isFirstTime1 = true;
    /**
     * Whether the current asset is a GIF animation; the like button, the dislike button and the
     * double tap use the GIF path when true and the mask path otherwise.
     */
    boolean isGIF = false;
    /**
     * Latest RecyclerView scroll state; the store-button tasks read it when they run, not when
     * they are scheduled.
     */
    int currentState = 0;
    private String packgName;
    /**
     * Gallery slot last chosen, kept so that onResume can rebuild the same filter after the camera
     * is opened again.
     */
    int filterPosition = 1;
    /**
     * Upper bound on the preview width picked in getBestSize and on the recorded video width in
     * startVideo.
     */
    final int MAX_WIDTH = 720;
    float aspectRatio = 1.0f;

    /*---------------------------------------------------------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are static and outlive any one activity, so each new screen resets them
        // before anything reads them.
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate " + savedInstanceState);
        clickedIndex = -1;
        currentType = "Local";
        pupilAnim = false;
        setContentView(R.layout.camera_activity);
        mBeaytyFilter = new GPUImageBeautyFilter();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // On a 1080 px wide screen factor is about 0.0926, so a 54 px step of the finger changes
        // the filter progress by 5.
        factor = 100.0f / screenWidth;
        version = Build.VERSION.SDK_INT;
        MINIMUM_PREVIEW_SIZE = screenWidth;
        cacheLoader = ((FaceSwapApplication) getApplicationContext()).getCacheLoader();
        String app_path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_folder);
        // Dot-prefixed folder named after galleryTab inside the app folder; masks made from photos
        // and their thumb folder are written here.
        f_gallery = new File(app_path + "/." + LiveCameraActivity.galleryTab);

        if (!f_gallery.exists()) {
            f_gallery.mkdirs();
        }
        preview = (ImageView) findViewById(R.id.preview);
        progressBar = (ProgressBar) findViewById(R.id.seekprogess);
        progressValue = (TextView) findViewById(R.id.progressbarValue);
        // Placeholder drawn for every filter thumbnail that is not yet in the cache.
        thumbPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.imagepreview);
        LinearLayout switch_cam = (LinearLayout) findViewById(R.id.switch_cam);
        img = (ImageView) findViewById(R.id.sample_img);
        circularProgress = (ProgressBar) findViewById(R.id.circle_progress_bar);
        galProgressBar = (ProgressBar) findViewById(R.id.galprogess);
        font = (TextView) findViewById(R.id.font);
        animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        MyBounceInterpolater interpolator = new MyBounceInterpolater(0.2, 30);
        animation.setInterpolator(interpolator);
        switch_cam.setOnClickListener(clickListener);
        flash_cam = (LinearLayout) findViewById(R.id.flash_cam);
        flash_cam.setOnClickListener(clickListener);
        head_mask = BitmapFactory.decodeResource(getResources(), R.drawable.face_mask, null);
        // Needs the switch button and sets the single-camera flags before CameraLoader.onResume
        // reads them.
        checkCamera(switch_cam);
        video_to_cam = (LinearLayout) findViewById(R.id.video_to_cam);
        cam_to_video = (LinearLayout) findViewById(R.id.cam_to_video);
        clickVideo = (LinearLayout) findViewById(R.id.clickVideo);
        storeBtn = (ImageView) findViewById(R.id.store);
        storeBtn.setOnClickListener(clickListener);
        recordBtn = (CheckBox) findViewById(R.id.record_btn);
        flash_toggle = (CheckBox) findViewById(R.id.flash_toggle);
        filterSeek = (SeekBar) findViewById(R.id.seekBar);
        alpha_seek = (SeekBar) findViewById(R.id.alpha_seek);
        filterSeek.setOnSeekBarChangeListener(this);
        alpha_seek.setOnSeekBarChangeListener(this);
        video_to_cam.setOnClickListener(clickListener);
        like = (ImageView) findViewById(R.id.like);
        like.setOnClickListener(clickListener);
        dislike = (ImageView) findViewById(R.id.dislike);
        dislike.setOnClickListener(clickListener);
        noElement = (TextView) findViewById(R.id.noelement);
        cam_to_video.setOnClickListener(clickListener);
        clickVideo.setOnClickListener(clickListener);
        like_screen = (ImageView) findViewById(R.id.like_screen);
        container = (RelativeLayout) findViewById(R.id.container);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A brightness of 1.0 drives the screen to full brightness while this window is shown.
        lp.screenBrightness = 1.0f;
        getWindow().setAttributes(lp);
        glSurfaceView = new SurfaceView(this);
        // The preview surface is made in code and placed at index 0 so the layout's other views
        // draw over it; onResume and the switch button later put it back at that same index.
        container.addView(glSurfaceView, 0);
        // Only the filter list of the returned object is used, to fill the gallery slots from 19
        // on; the chosen-filter listener does nothing.
        fl = GPUImageFilterTools.showDialog(this, new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
            @Override
            public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        horizontal_recycler_view = (RecyclerView) findViewById(R.id.my_recycler_view);
        horizontalAdapter = new HorizontalAdapter(itemlist, this, screenWidth);
        horizontal_recycler_view.setAdapter(horizontalAdapter);
        horizontal_recycler_view.setOnScrollListener(scrollListener);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The pager adapter and the horizontal adapter share itemlist and tabtitles with the
        // activity, so changes here must be followed by notify calls.
        viewPagerAdapter = new ViewPagerAdapter(this, getSupportFragmentManager(), horizontalAdapter, currentType, itemlist, tabtitles);
        viewPager.setAdapter(viewPagerAdapter);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);// Attach the view pager to the tab strip
        tabs.setViewPager(viewPager);
        tabs.setTextColor(Color.parseColor("#ffeed0"));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Text size converted from 15 dp to pixels with the screen density.
        tabs.setTextSize((int) (15 * metrics.density));

        sharedUtil = new SharedUtil(this);
        // setTabList needs sharedUtil, created just above, to decide whether a Favourite tab is
        // shown.
        setTabList();
        horizontal_recycler_view.setLayoutManager(layoutManager);
        viewPager.setOnPageChangeListener(viewpagerScrollListener);

        new Runnable() {
            @Override
            public void run() {

                // Builds one thumbnail slot per filter; the async thumbnail loader is started only
                // when at least one slot was missing from the cache, and it reports through
                // onThumbLoaded.
                if (setThumbclassListValue()) {
                    Bitmap thumbDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.sample);
                    new LoadThumbAsync(LiveCameraActivity.this, LiveCameraActivity.this, thumbDrawable).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }.run();
        rel_category = (RelativeLayout) findViewById(R.id.rel_category);
        rel_filter = (RelativeLayout) findViewById(R.id.rel_filter);
        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setSpacing(20);
        gallery.setSelection(COUNT);
        // The filter gallery shares thumbClassArrayList, so onThumbLoaded can swap in thumbnails
        // and notify it.
        gall_adapter = new GalleryImageAdapter(this, thumbClassArrayList, fl);
        gallery.setAdapter(gall_adapter);
        gallery.setOnItemClickListener(filterClickListener);
        findViewById(R.id.filter).setOnClickListener(clickListener);
        findViewById(R.id.close).setOnClickListener(clickListener);
        findViewById(R.id.distort).setOnClickListener(clickListener);
        click_cam = (LinearLayout) findViewById(R.id.clickCam);
        findViewById(R.id.clickCam).setOnClickListener(clickListener);
        findViewById(R.id.gal_button).setOnClickListener(clickListener);
        click_cam.setOnClickListener(clickListener);

        final Intent intent = getIntent();
        if (intent != null) {
            // The intent picks one of three modes: the gallery tab alone, the animations of a
            // theme package, or the normal tabbed screen.
            packgName = intent.getStringExtra(THEME_PACKAGE);

            // Gallery mode hides the tab strip and favourites, points theme resources at this
            // app's package and loads only the masks made from photos.
            if (intent.getBooleanExtra("is_action_gallery", false)) {
                tabs.setVisibility(View.GONE);
                currentType = galleryTab;
                findViewById(R.id.favourite).setVisibility(View.GONE);
                packgName = getPackageName();
                GetThemeResourses.setPackageName(packgName, LiveCameraActivity.this);
                currentType = galleryTab;

                horizontalAdapter.setCurrentCategory(currentType);
                new LoadAssetAsync(this, LiveCameraActivity.this, currentType, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (packgName != null) {
                // Theme mode loads assets from the named package through LoadThemeAssetsAsync;
                // pupil themes also show the alpha slider starting at 25.
                tabs.setVisibility(View.GONE);
                pupilAnim = intent.getBooleanExtra(ApplyThemeActivity.IS_PUPIL, false);
                if (pupilAnim) {
                    alpha_seek.setVisibility(View.VISIBLE);
                    alpha_seek.setProgress(25);
                }
                currentType = "Animation";
                findViewById(R.id.favourite).setVisibility(View.GONE);
                GetThemeResourses.setPackageName(packgName, LiveCameraActivity.this);

                new LoadThemeAssetsAsync(LiveCameraActivity.this, LiveCameraActivity.this, packgName, LiveCameraActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                fromMain = intent.getBooleanExtra("FromMain", false);
            } else {
                // Normal mode uses this app's own resources and opens the tab after galleryTab.
                packgName = getPackageName();
                GetThemeResourses.setPackageName(packgName, LiveCameraActivity.this);
                // Index 1 is Favourite when favourites are stored, else the first resource tab.
                viewPager.setCurrentItem(1);
                // Swipe-to-adjust and double-tap-to-like are wired to the preview only in this
                // normal mode.
                glSurfaceView.setOnTouchListener(new View.OnTouchListener() {

                    float x1 = 0, y1 = 0, x2 = 0, y2 = 0;                                 // x1,y1 previous x,y coordinates    x2,y2 next x,y coordinates
                    private GestureDetector gestureDetector = new GestureDetector(LiveCameraActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            Log.d("TEST", "onDoubleTap");
                            // A double tap likes what is on show: a mask path is added only when
                            // it is not yet liked, and like() also stores it per category; a GIF
                            // path goes to sharedUtil alone.
                            if (!isGIF) {
                                if (mask != null && !sharedUtil.islike(mask.getMaskPath())) {
                                    sharedUtil.add(mask.getMaskPath());
                                    like();
                                }
                            } else {
                                if (mGPUImage.mRenderer.gifDrawer.getGifProperties() != null && !sharedUtil.islike(mGPUImage.mRenderer.gifDrawer.getGifProperties().getPath())) {
                                    sharedUtil.add(mGPUImage.mRenderer.gifDrawer.getGifProperties().getPath());
                                    Log.d("TEST", "Path" + mGPUImage.mRenderer.gifDrawer.getGifProperties().getPath());
                                }
                            }

                            // The buttons flip to the liked state, the Favourite list reloads and
                            // the full-screen heart plays, hidden again when the bounce ends.
                            like.setVisibility(View.GONE);
                            dislike.setVisibility(View.VISIBLE);
                            reloadFavourites();
                            dislike.setAnimation(animation);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    like_screen.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            like_screen.setVisibility(View.VISIBLE);
                            like_screen.startAnimation(animation);
                            return super.onDoubleTap(e);
                        }

                    });


                    // Largest vertical distance in pixels from the touch-down point for a move to
                    // count as a horizontal swipe.
                    final int threshold = 40;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The gesture detector sees every event first, so double taps are still
                        // found beside the swipe handling.
                        gestureDetector.onTouchEvent(event);
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                x1 = event.getX();
                                y1 = event.getY();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                // Lifting the finger hides the progress bar and its percent label
                                // shown during the swipe.
                                progressBar.setVisibility(View.GONE);
                                progressValue.setVisibility(View.GONE);
                                break;
                            }
                            case MotionEvent.ACTION_MOVE:
                                x2 = event.getX();
                                y2 = event.getY();
                                if (haveSeekbar) {
                                    // y1 is set only on touch down, so adjustment pauses while the
                                    // finger is 40 px or more above or below where it went down.
                                    if (Math.abs(y2 - y1) < threshold) {
                                        // Each move adds its own x step times factor, truncated to
                                        // int. On a 1080 px screen a 54 px step adds 5, while a 10
                                        // px step adds 0.93, cut to 0.
                                        constProgress = constProgress + (int) ((x2 - x1) * factor);
                                        if (constProgress < 0) constProgress = 0;
                                        if (constProgress > 100) constProgress = 100;
                                        progressBar.setVisibility(View.VISIBLE);
                                        progressBar.setProgress(constProgress);
                                        filterSeek.setProgress(constProgress);
                                        // The value is clamped to 0-100 and then sent to the bar,
                                        // the seek bar and the current adjuster so all three
                                        // agree.
                                        mFilterAdjuster.adjust(constProgress);
                                        progressValue.setText(constProgress + "%");
                                        Log.d("Tag", "Factor " + factor);
                                        progressValue.setVisibility(View.VISIBLE);
                                    }
                                    // x1 follows the finger even when the move was ignored, so
                                    // distance skipped for vertical drift is never applied later.
                                    x1 = x2;
                                }
                                break;
                        }
                        // Returning true keeps this view receiving the rest of the gesture.
                        return true;
                    }


                });
            }
        }
        init();

        // Once the first layout is done the tab strip is scrolled to its start and the listener
        // removes itself, so this runs only once.
        final ViewTreeObserver vt = tabs.getViewTreeObserver();
        vt.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                tabs.scrollTo(0, 0);
                tabs.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /*--------------------------------------------------------------------------------------------------------*/
    void init() {
        // Creates the renderer with its mask plane and binds it to the surface view;
        // drawCustomMask and the camera loader below both use mGPUImage, so it has to exist first.
        plane = new SimplePlane(1f, 1f);
        mGPUImage = new GLGPUImage(this, plane);
        mGPUImage.setGLSurfaceView(glSurfaceView);
        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();
        filterList = new LinkedList<GPUImageFilter>();
        // The beauty filter is the only member of filterList, used whenever the beauty slot is
        // applied.
        filterList.add(mBeaytyFilter);

        // A long toast with the open_mouth layout, shown by onGifLoaded for GIF assets that have
        // an open-mouth animation.
        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(View.inflate(this, R.layout.open_mouth, null));
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder) + "/mask.png";
        File file = new File(path);
        // Sets up the template gallery mask on the renderer before any mask made from a photo can
        // be drawn.
        drawCustomMask();
        mTimer = new Timer();
        // First store-button task; when it runs it shows the button only if the list is idle.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentState == RecyclerView.SCROLL_STATE_IDLE) {
                            storeBtn.clearAnimation();
                            storeBtn.startAnimation(scaleOut);
                        }
                    }
                });
            }
        };
        // loadAnimation builds scaleOut before the task is scheduled 1 ms later, since the task
        // starts that animation.
        loadAnimation();
        mTimer.schedule(timerTask, 1);

    }

    /*--------------------------------------------------------------------------------------------------------*/
    private void loadAnimation() {
        // scaleOut grows the store button from nothing about its centre while fading it in over
        // 300 ms; shrinkIn does the reverse over the same time.
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // AnimationSet animation
        Animation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(300);
        scaleAnim.setInterpolator(linearInterpolator);
        Animation alphaAppear = new AlphaAnimation(0f, 1);
        alphaAppear.setDuration(300);
        scaleOut = new AnimationSet(true);
        scaleOut.addAnimation(scaleAnim);
        scaleOut.addAnimation(alphaAppear);

        //animation shrinkIn
        Animation shrinkAnim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnim.setDuration(300);
        shrinkAnim.setInterpolator(linearInterpolator);
        Animation alphaDisappear = new AlphaAnimation(1f, 0);
        alphaDisappear.setDuration(300);
        shrinkIn = new AnimationSet(true);
        shrinkIn.addAnimation(shrinkAnim);
        shrinkIn.addAnimation(alphaDisappear);

        scaleOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The listeners leave the button visible and fully opaque after scaleOut and GONE
                // after shrinkIn, so its state after an animation does not rest on fill settings.
                storeBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                storeBtn.setAlpha(1f);
                storeBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        shrinkIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                storeBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                storeBtn.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /*--------------------------------------------------------------------------------------------------------*/
    public void drawCustomMask() {
        // Builds the template mesh myMask from the gal_mask drawable and gal_mask.txt and gives it
        // to the renderer as its gallery mask, with the activity as the task callback.
        myMask = new Mask();
        maskPlane = new SimplePlane(1f, 1f);
        // isFromCustomMask is cleared here and set by drawGalleryMask, which onTaskFinished reads
        // back to tell a template result from a made mask.
        mGPUImage.mRenderer.isFromCustomMask = false;

        Bitmap maskBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.gal_mask);
        myMask.setMaskBmp(maskBmp);

        // calculateMask normalises the listed points by the file's dimen size; the two calls after
        // it then replace that size with the bitmap's aspect ratio and a height of 1.
        myMask.setVertList(calculateMask(myMask));
        myMask.setMaskWidth(maskBmp.getWidth() * 1f / maskBmp.getHeight());
        myMask.setMaskHeight(1f);
        // The triangulator is constructed only for its effect on the mask; the object itself is
        // not kept.
        new DelaunayTriangulator(myMask);

        // Vertices are centred on the origin with y flipped: for a 300x400 bitmap the width is
        // 0.75, so normalised (0.5, 0.5) becomes (0, 0, 0) and (0, 0) becomes (-0.375, 0.5, 0).
        myMask.vertices = new float[myMask.getVertList().size() * 3];

        int index = 0;
        for (int z = 0; z < myMask.getVertList().size(); z++) {

            myMask.vertices[index] = myMask.getVertList().get(z).getvX() * myMask.getMaskWidth() * 1f - myMask.getMaskWidth() * 0.5f;
            myMask.vertices[index + 1] = (myMask.getVertList().get(z).getvY() * myMask.getMaskHeight() * 1f - myMask.getMaskHeight() * 0.5f) * -1f;
            myMask.vertices[index + 2] = 0;
            index += 3;
        }
        myMask.setVertices(myMask.vertices);
        GalleryMask galleryMask = new GalleryMask(myMask);
        mGPUImage.setGalleryMask(galleryMask);
        mGPUImage.setLoadTaskCallback(this);

        mGPUImage.mRenderer.isDrawGalleryMask = true;
    }

    @Override
    public void recordingDone() {
        // Called by the recorder when a video is done; opens the player screen.
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        startActivity(intent);
    }

    /*----------------------------------------------------------------------------------------------------*/

    @Override
    protected void onResume() {
        Log.d("MImageRenderer", "onResume");
        super.onResume();
        // The surface view is taken out and put back at index 0 before the camera is opened again.
        container.removeViewAt(0);
        container.addView(glSurfaceView, 0);
        // Reopens the camera, reloads textures and rebuilds the filter for filterPosition.
        mCamera.onResume();
        if (pupilAnim) {
            alpha_seek.setVisibility(View.VISIBLE);
        } else {
            alpha_seek.setVisibility(View.GONE);
        }
        // The record toggle and its progress ring always start cleared, since onPause ended any
        // recording.
        recordBtn.setChecked(false);
        circularProgress.setProgress(0);
    }

    /*----------------------------------------------------------------------------------------------------*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {                                                                          //request code: Activity identifier
                case ACTION_GALLERY:
                    if (data != null) {
                        // The picker returns parallel arrays and only the first image is used:
                        // idValue[0] true means the string is already a URI, false means it is a
                        // file path.
                        String[] imagesPath = data.getStringArrayExtra("data");
                        boolean[] idValue = data.getBooleanArrayExtra("idValue");
                        if (idValue[0]) {
                            uri = Uri.parse(imagesPath[0]);
                        } else {
                            uri = Uri.fromFile(new File(imagesPath[0]));
                        }
                        // Face detection runs on the chosen photo; landmarks come back through
                        // onLandMarkDetected.
                        detectFace(uri);
                    }
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*---------------------------------------------------------------------------------------------------------------------------------------*/
    private void detectFace(Uri uri) {
        // gal_bitmap stays set afterwards for generateMask and generateThumb, which crop from it.
        gal_bitmap = GalleryBitmapUtils.getPhoto(this, uri, screenWidth);
        if (gal_bitmap != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The tracker is taken from the application, which creates it on first use.
                    CGFaceTracker cgFaceTracker = ((FaceSwapApplication) getApplication()).getCgFaceTracker();
                    if (cgFaceTracker == null) {
                        cgFaceTracker = ((FaceSwapApplication) getApplication()).initializeFaceTracker();
                    }
                    // The photo is copied to a mutable ARGB_8888 bitmap and its raw bytes,
                    // rowBytes times height, are passed beside it; a 720x960 photo gives 2880
                    // times 960, or 2,764,800 bytes.
                    Bitmap bmp = gal_bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    int size = bmp.getRowBytes() * bmp.getHeight();
                    ByteBuffer byteBuffer = ByteBuffer.allocate(size);
                    bmp.copyPixelsToBuffer(byteBuffer);
                    byte[] arr = byteBuffer.array();
                    for (int i = 0; i < 4; i++) {
                        // Four calls with mode 1 are followed by one with mode 2, each with the
                        // same bitmap and bytes; the activity passes itself as the context.
                        cgFaceTracker.processFaceFrame(LiveCameraActivity.this,
                                bmp, arr, 1);
                    }
                    cgFaceTracker.processFaceFrame(LiveCameraActivity.this,
                            bmp, arr, 2);

                }
            }).run();
        }

    }

    /*-----------------------------------------------------------------------------------------------------*/
    void checkCamera(LinearLayout switch_cam) {
        // With two or more cameras the switch button shows; with exactly one it hides and the
        // facing of camera 0 sets onlyFrontCam or onlyBackCam; with none nothing changes.
        int noc = Camera.getNumberOfCameras();
        if (noc > 0) {
            if (noc > 1)
                switch_cam.setVisibility(View.VISIBLE);
            else {
                switch_cam.setVisibility(View.GONE);
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(0, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    onlyFrontCam = true;
                    switch_cam.setVisibility(View.GONE);
                }
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    onlyBackCam = true;
                    switch_cam.setVisibility(View.GONE);
                }

            }
        }

    }

    /*--------------------------------------------------------------------------------------------------------------------------------------*/
    @Override
    protected void onPause() {
        // Any recording is stopped before the camera is released.
        releaseMuxer();
        mCamera.onPause();
        super.onPause();
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------------------------------------*/
    public void startVideo() {
        finalStop = false;
        // Surface 1080x1794 gives aspect 0.602; width is capped at 720 and height becomes about
        // 1196, which rounds down to 1184 below.
        aspectRatio = glSurfaceView.getWidth() * 1.0f / glSurfaceView.getHeight();
        width = glSurfaceView.getWidth();
        height = glSurfaceView.getHeight();
        if (width > MAX_WIDTH) {
            width = MAX_WIDTH;
            height = (int) (width / aspectRatio);
        }
        Log.d("Size Video", "width " + (width - width % 16) + "height " + (height - height % 16));
        // Both sides are rounded down to multiples of 16 before the renderer starts encoding.
        mGPUImage.startVideo(width - width % 16, height - height % 16);
    }

    /*------------------------------------------------------------------------------------------------------------------------------------------------------------------*/
    public void stopVideo() {
        // Goes through releaseMuxer, so it does nothing when no recording timer exists.
        releaseMuxer();
    }

    /*---------------------------------------------------------------------------------------------------------------------------------------------------------------------*/
    private boolean hasFlash(Camera.Parameters param) {
        // Reports flash only when FLASH_MODE_ON is listed; a null list, which Camera returns when
        // flash modes are not supported, gives false. A toast appears each time flash is found.
        boolean bRet = false;
        List<String> flashmodes = param.getSupportedFlashModes();
        if (flashmodes != null) {
            for (String str : flashmodes) {
                if (Camera.Parameters.FLASH_MODE_ON.equals(str)) {
                    Toast.makeText(LiveCameraActivity.this, "FLASH_MODE_ON", Toast.LENGTH_LONG).show();
                    bRet = true;
                    break;
                }
            }
        }
        return bRet;
    }

    /*---------------------------------------------------------------------------------------------------------------------------------------------------------------------*/
    public Bitmap rotate(Bitmap b, int degrees) {
        // Returns b unchanged for 0 degrees or null. On success the input is recycled and the
        // rotated copy returned, so callers must use only the return value; on OutOfMemoryError
        // the original comes back.
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(
                        b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        return b;
    }

    /*---------------------------------------------------------------------------------------------------------------------------------------------------------------------*/
    public float rotationForImage(Context context, Uri uri) {
        // content URIs read the MediaStore orientation column of the first row; file URIs read
        // EXIF and convert it through exifOrientationToDegrees. Other schemes, an empty cursor or
        // an EXIF read error give 0.
        if (uri.getScheme().equals("content")) {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
            try {
                if (c.moveToFirst()) {
                    return c.getInt(0);
                }
            } finally {
                c.close();
            }
        } else if (uri.getScheme().equals("file")) {
            try {
                return exifOrientationToDegrees(new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            } catch (IOException e) {
                Log.e("Image", "Error checking exif", e);
            }
        }
        return 0f;
    }

    void releaseMuxer() {

        // timer exists only while a recording started from the video button runs, so a second
        // call, or one with no recording, does nothing.
        if (timer != null) {
            timer.cancel();
            mGPUImage.stopVideo(this);
            timer = null;
        }
    }

    /*---------------------------------------------------------------------------------------------------*/
    @Override
    protected void onDestroy() {
        // The temporary recording file is removed and the store-button timer stopped as the screen
        // is destroyed.
        File file = new File(MediaMuxerWrapper.mOutputPath);
        if (file.exists()) {
            file.delete();
        }
        mTimer.cancel();
        super.onDestroy();
    }

    /*----------------------------------------------------------------------------------------------------------------*/
    private float exifOrientationToDegrees(int exifOrientation) {
        // Only the three pure rotations map to degrees; normal, mirrored and transposed values all
        // give 0.
        float ret = 0;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) ret = 90f;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) ret = 180f;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) ret = 270f;
        return ret;
    }

    /**
     * Owns the open Camera and the id in use; its onResume and onPause pair with the activity's,
     * and switchCamera steps through the ids.
     */
    public class CameraLoader {
        /**
         * Starts at 1; on single-camera devices onResume sets 0, and switchCamera steps it modulo
         * the camera count.
         */
        private int mCurrentCameraId = 1;
        public Camera mCameraInstance;

        public void onResume() {
            // Single-camera devices always open id 0, and the renderer's facing flag is set to
            // match that camera.
            if (onlyFrontCam) {
                mCurrentCameraId = 0;
                mGPUImage.mRenderer.frontCam = true;
            } else if (onlyBackCam) {
                mCurrentCameraId = 0;
                mGPUImage.mRenderer.frontCam = false;
            }
            // Textures are reset before the camera opens and the filter is rebuilt afterwards.
            loadTexture();
            setUpCamera(mCurrentCameraId);
            // Positions below 19 are gallery slots 0-18 (normal, beauty, insta filters); 19 and up
            // index fl.filters. filterPosition starts at 1, so the first resume applies the beauty
            // group. Slots 2-18 are FilterHelper's 1-17; filterPosition keeps the slot.
            if (filterPosition < 19) {
                int position = filterPosition;
                if (position > 1) {
                    position = position - 1;
                }
                switch (filterPosition) {
                    case 1:
                        mFiltersGroup = new GPUImageFilterGroup(filterList);
                        switchFilterTo(mFiltersGroup);
                        break;
                    default:
                        // A slot above 1 is rebuilt only when a filter was set before; slot 1
                        // always rebuilds the beauty group.
                        if (mFilter != null) {
                            instaFilter = FilterHelper.getFilter(LiveCameraActivity.this, position);
                            switchFilterTo(instaFilter);
                        }
                        break;
                }

            } else
                switchFilterTo(GPUImageFilterTools.createFilterForType(LiveCameraActivity.this, fl.filters.get(filterPosition - 19)));
        }

        public void onPause() {
            releaseCamera();
        }

        void loadTexture() {
            // Called after the surface view is put back: GIF animations and frames get their
            // textureID set to -1, otherwise the current mask bitmap is loaded into the plane
            // again.
            if (mGPUImage.mRenderer.gifDrawer != null && mGPUImage.mRenderer.gifDrawer.getGifProperties() != null) {
                ArrayList<GifAnimation> animList = mGPUImage.mRenderer.gifDrawer.getGifProperties().getAnimList();
                for (GifAnimation anim : animList) {
                    anim.textureID = -1;
                }
                ArrayList<FrameAnimation> frameList = mGPUImage.mRenderer.gifDrawer.getGifProperties().getFrameList();
                for (FrameAnimation anim : frameList) {
                    anim.textureID = -1;
                }
            } else {
                if (plane != null && mask != null) {
                    plane.loadBitmap(mask.getMaskBmp());
                }
            }
        }

        /**
         * The open camera is released first; with two cameras the id goes 1, 0, 1. The renderer's
         * image is cleared before the next camera is set up.
         */
        public void switchCamera() {
            releaseCamera();
            int noc = mCameraHelper.getNumberOfCameras();
            if (noc > 0) {
                mCurrentCameraId = (mCurrentCameraId + 1) % noc;
                glSurfaceView.requestLayout();
                mGPUImage.deleteImage();
                setUpCamera(mCurrentCameraId);
            }
        }

        /**
         * A null camera shows a toast and closes the screen. Otherwise flash, focus and preview
         * size are applied before the camera goes to the renderer, with a horizontal flip for the
         * front camera.
         */
        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            if (mCameraInstance == null) {
                Toast.makeText(LiveCameraActivity.this, "Camera already in use.", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Camera.Parameters param = mCameraInstance.getParameters();
                // check if flash hardware available
                boolean isFlash = hasFlash(param);
                if (!isFlash) {
                    flash_cam.setVisibility(View.GONE);
                } else {
                    flash_cam.setVisibility(View.VISIBLE);
                    // Torch mode keeps the light on during preview while the flash checkbox is
                    // ticked.
                    if (flash_toggle.isChecked()) {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    } else {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                }
                List<String> focusModes = param.getSupportedFocusModes();
                // Continuous picture focus is used only when the camera lists it.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                mCameraInstance.setParameters(param);
                int orientation = mCameraHelper.getCameraDisplayOrientation(LiveCameraActivity.this, mCurrentCameraId);
                final CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                // The preview size is bounded by MAX_WIDTH and the screen width, and the renderer
                // is told the size and the camera orientation.
                final Camera.Size bestPreviewSize = getBestSize(MAX_WIDTH, param);
                param.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
                mCameraInstance.setParameters(param);
                mGPUImage.mRenderer.setCamOrientation(cameraInfo.orientation);
                mGPUImage.mRenderer.setPreviewSize(bestPreviewSize);
                mGPUImage.mRenderer.setCamOrientation(cameraInfo.orientation);
                boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
            }
        }

        /**
         * @param maxWidth   maximum width you need for camera preview
         */
        private Camera.Size getBestSize(final int maxWidth, final Camera.Parameters camParas) {

            // max is the smaller of screen width and maxWidth; a 1080 px screen with 720 gives
            // 720. An empty size list returns null.
            int selectedIndex;
            int max = screenWidth > maxWidth ? maxWidth : screenWidth;
            selectedIndex = 0;
            List<Camera.Size> listSize;
            listSize = camParas.getSupportedPreviewSizes();
            for (Camera.Size size : listSize) {
                Log.d("Size", "Width " + size.width + "Height " + size.height);
            }
            Camera.Size selectedSize = null;
            if (listSize.size() > 0) {
                // Lists whose first entry is larger than the second are treated as descending and
                // take the first width of at most max; widths 1920, 1280, 720, 640 give 720.
                if (listSize.size() > 1 && (listSize.get(0).width > listSize.get(1).width || listSize.get(0).height > listSize.get(1).height)) {
                    while (selectedIndex < listSize.size() && listSize.get(selectedIndex).width > max) {
                        selectedIndex++;
                    }
                } else {
                    // Ascending lists take the last width below max: 320, 640, 720, 1280 stop at
                    // 720 and step back to 640, and a list whose first width is already at max
                    // keeps index 0.
                    while (selectedIndex < listSize.size() && listSize.get(selectedIndex).width < max) {
                        selectedIndex++;
                    }
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    }
                }
                Log.d("Size", "Width Selected " + listSize.get(selectedIndex).width + " ScreenWidth " + screenWidth + " Height " + listSize.get(selectedIndex).height + " ScreenHeight " + screenHeight);
                selectedSize = listSize.get(selectedIndex);
            }
            return selectedSize;
        }

        /**
         * Any exception while opening becomes null, which setUpCamera treats as the camera being
         * in use.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        /**
         * Callbacks and the preview texture are detached before release, and the field is cleared
         * so a second call does nothing.
         */
        private void releaseCamera() {
            if (mCameraInstance != null) {
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.setFaceDetectionListener(null);
                try {
                    mCameraInstance.setPreviewTexture(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }
    }

    /*------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------*/
    private void switchFilterTo(GPUImageFilter filter) {
        // Every filter change goes through here: the renderer gets the filter, a new adjuster is
        // built for it, and both the seek bar and the filter start at 40.
        mFilter = filter;
        mGPUImage.setFilter(mFilter);
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        filterSeek.setProgress(40);
        mFilterAdjuster.adjust(40); //Initialising with default filter values
    }

    @Override
    public void onItemLoaded(RowItem item) {
        // Items from a loader started for another tab are dropped, since currentType has moved on.
        if (currentType.equals(item.tempCategory)) {
            itemlist.add(item);
            horizontalAdapter.notifyDataSetChanged();
        }
        // The first item added in a non-Animation tab is loaded as the starting mask, once per
        // activity, and selected as index 0.
        if (firstTime && itemlist.size() == 1 && !currentType.equals("Animation")) {
            new LoadMeshAsync(this, LiveCameraActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
            firstTime = false;
            clickedIndex = 0;
            assetType = "Animal";
        }

    }

    @Override
    public void refreshLayout(RowItem item) {
        // Reports the download result and redraws the list so the item's state shows.
        if (item.isDownloaded) {
            Toast.makeText(this, "Download Complete :)", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Download Failed!!! :(", Toast.LENGTH_LONG).show();
        }
        horizontalAdapter.notifyDataSetChanged();
    }

    @Override
    public void redrawGL() {

    }

    public void refreshRecyclerView() {
        horizontal_recycler_view.invalidate();
    }

    @Override
    public void onFaceDetected(ArrayList<Point> pnt) {
        // The bulges exist once the distort option created them. A radius of 0.07 makes them
        // visible.
        if (bulge1 == null) return;
        bulge1.setRadius(0.07f);
        bulge2.setRadius(0.07f);
        float left_eye_lx, right_eye_lx, dis;
        // Landmarks arrive in an INPUT_SIZE (180) square of the camera frame, turned as a 90 degree
        // camera gives it, and are scaled to 0-1; at least 43 points
        // are needed. With landmark 36 at x 60 and 39 at x 84, dis is 0.067 and the left centre is
        // at x 0.4.
        left_eye_lx = pnt.get(36).x * 1.0f / INPUT_SIZE;
        right_eye_lx = pnt.get(42).x * 1.0f / INPUT_SIZE;
        dis = (pnt.get(39).x * 1.0f / INPUT_SIZE - left_eye_lx) * 0.5f;
        float cxLeft, cxRight, cyLeft;
        cxLeft = left_eye_lx + dis;
        cxRight = right_eye_lx + dis;
        cyLeft = pnt.get(39).y * 1.0f / INPUT_SIZE;
        // Passed as (y, 1 - x): the axes are swapped and x is mirrored, back to the camera frame
        // that the filter's texture coordinates read.
        bulge1.setCenter(new PointF(cyLeft, 1f - cxLeft));
        bulge2.setCenter(new PointF(cyLeft, 1f - cxRight));

    }


    @Override
    public void onFaceRemoved() {
        // A radius of 0 hides both bulges until a face is found again.
        if (bulge1 != null) {
            bulge1.setRadius(0);
            bulge2.setRadius(0);
        }
    }

    /**
     * Builds a Mask from one face of gal_bitmap: a padded crop, 75 normalised vertices, a
     * feathered cut-out bitmap and head proportions, then saves a thumbnail and gives the mask to
     * the renderer.
     */
    Mask generateMask(ImgFace face) {
        // The timestamp name ties the thumbnail, the PNG and the vertex file of this mask
        // together.
        fName = System.currentTimeMillis() + ".png";
        Mask mask = new Mask();
        // The box is padded by 10 px a side; where padding crosses the photo edge the unpadded
        // edge is used, or the photo edge if the box itself crosses it. Left 5 gives 5, left -3
        // gives 0.
        int left = face.getBoundingBox().getLeft() - 10;
        int top = face.getBoundingBox().getTop() - 10;
        int right = face.getBoundingBox().getRight() + 10;
        int bottom = face.getBoundingBox().getBottom() + 10;
        if (left < 0) {
            if (face.getBoundingBox().getLeft() < 0)
                left = 0;
            else
                left = face.getBoundingBox().getLeft();
        }
        if (top < 0) {
            if (face.getBoundingBox().getTop() < 0)
                top = 0;
            else
                top = face.getBoundingBox().getTop();
        }
        if (right > gal_bitmap.getWidth()) {
            if (face.getBoundingBox().getRight() > gal_bitmap.getWidth())
                right = gal_bitmap.getWidth();
            else
                right = face.getBoundingBox().getRight();
        }
        if (bottom > gal_bitmap.getHeight()) {
            if (face.getBoundingBox().getBottom() > gal_bitmap.getHeight())
                bottom = gal_bitmap.getHeight();
            else
                bottom = face.getBoundingBox().getBottom();
        }

        // Crop size in pixels; vertices are divided by it so they fall in 0-1 across the crop.
        mask.setMaskWidth(right - left);
        mask.setMaskHeight(bottom - top);
        mask.setBoundingBox(face.getBoundingBox());

        ArrayList<Point> detectedPoints = face.getLandmarks();
        nudgeDuplicatePoints(detectedPoints);
        ArrayList<Vertices> vertices = new ArrayList<Vertices>();
        Path path = new Path(), mouthPath = new Path(), mouthCornerPath = new Path();
        float mX = 0, mY = 0, nX = 0, nY = 0;
        float dist = 0;
        // dist and midPoint are filled at i == 60 and reused at i == 64, so vertex 60 must be
        // produced first.
        float[] midPoint = null;
        // 68 landmark points (with two mouth points replaced) plus 7 forehead points
        for (int i = 0; i <= 74; i++) {
            Vertices verts = new Vertices();
            // Vertices 0-59 are the landmarks themselves, moved into crop space and divided by the
            // crop size.
            if (i <= 67) {
                if (i < 60) {
                    Point p = detectedPoints.get(i);
                    verts.setvX(((p.x - left) * 1f / mask.getMaskWidth()));
                    verts.setvY(((p.y - top) * 1f / mask.getMaskHeight()));
                    // The mouth-corner path starts at corner landmark 48.
                    if (i == 48) {
                        mouthCornerPath.moveTo(p.x - left, p.y - top);
                        mouthCornerPath.lineTo(p.x - left, p.y - top);
                    }

                } else {
                    switch (i) {
                        // Vertex 60 is a point 2 px from corner 48 toward the midpoint of
                        // landmarks 61 and 64: dist is the corner-to-midpoint length, and
                        // sectionFormula with (dist - 2) : 2 lands 2 px in from the corner.
                        case 60:
                            int x61 = detectedPoints.get(61).x;
                            float midPointX = (detectedPoints.get(64).x + x61) * 0.5f;
                            int y61 = detectedPoints.get(61).y;
                            float midPointY = (detectedPoints.get(64).y + y61) * 0.5f;
                            float dxSquared = (detectedPoints.get(48).x - midPointX) * (detectedPoints.get(48).x - midPointX);
                            float dy = detectedPoints.get(48).y - midPointY;
                            dist = (float) Math.sqrt((detectedPoints.get(48).y - midPointY) * dy + dxSquared);
                            midPoint = new float[]{midPointX, midPointY};
                            float[] point = sectionFormula(dist - 2f, 2, midPoint, 48, detectedPoints);
                            verts.setvX((point[0] - left) / mask.getMaskWidth());
                            verts.setvY((point[1] - top) / mask.getMaskHeight());
                            vertices.add(verts);
                            mouthPath.moveTo(point[0] - left, point[1] - top);
                            mouthPath.lineTo(point[0] - left, point[1] - top);
                            nX = point[0] - left;
                            nY = point[1] - top;
                            // continue skips the shared add below, since this vertex was already
                            // added, and leaves nX, nY as the start of the inner mouth path.
                            continue;
                        case 64:
                            // Vertex 64 is the matching point 2 px in from the other corner, 54,
                            // toward the same midpoint.
                            float[] point2 = sectionFormula(dist - 2f, 2, midPoint, 54, detectedPoints);
                            verts.setvX((point2[0] - left) / mask.getMaskWidth());
                            verts.setvY((point2[1] - top) / mask.getMaskHeight());
                            mouthPath.quadTo(nX, nY, (point2[0] - left + nX) / 2, (point2[1] - top + nY) / 2);
                            nX = point2[0] - left;
                            nY = point2[1] - top;
                            break;
                        default:
                            // The other inner-mouth vertices shift by one or two landmarks: 61-63
                            // take landmarks 60-62 and 65-67 take 63-65; each extends the mouth
                            // path with a curve through the previous point.
                            int val;

                            if (i < 64)
                                val = i - 1;
                            else
                                val = i - 2;
                            Point p2 = detectedPoints.get(val);
                            verts.setvX(((p2.x - left) * 1f / mask.getMaskWidth()));
                            verts.setvY(((p2.y - top) * 1f / mask.getMaskHeight()));
                            mouthPath.quadTo(nX, nY, (p2.x - left + nX) / 2, (p2.y - top + nY) / 2);
                            nX = p2.x - left;
                            nY = p2.y - top;
                            break;
                    }
                }
            } else {
                // Vertices 68-74 are forehead points over landmarks 26, 25, 24, 27, 19, 18 and 17:
                // each sits halfway between its landmark's y and the box top (27 at the top
                // itself), is turned about landmark 28 by the eye-line tilt, and is clamped at 0.
                float x = 0, y = 0;
                switch (i) {
                    case 68:
                        x = rotatedCoordinate(left, top, detectedPoints.get(26).x, (detectedPoints.get(26).y + face.getBoundingBox().getTop()) * 0.5f, true, detectedPoints);
                        y = rotatedCoordinate(left, top, detectedPoints.get(26).x, (detectedPoints.get(26).y + face.getBoundingBox().getTop()) * 0.5f, false, detectedPoints);
                        if (x < 0) {
                            x = 0;
                        }
                        if (y < 0) {
                            y = 0;
                        }
                        verts.setvX(x / mask.getMaskWidth());
                        verts.setvY(y / mask.getMaskHeight());
                        break;
                    case 69:
                        x = rotatedCoordinate(left, top, detectedPoints.get(25).x, (detectedPoints.get(25).y + face.getBoundingBox().getTop()) * 0.5f, true, detectedPoints);
                        y = rotatedCoordinate(left, top, detectedPoints.get(25).x, (detectedPoints.get(25).y + face.getBoundingBox().getTop()) * 0.5f, false, detectedPoints);
                        if (x < 0) {
                            x = 0;
                        }
                        if (y < 0) {
                            y = 0;
                        }
                        verts.setvX(x / mask.getMaskWidth());
                        verts.setvY(y / mask.getMaskHeight());
                        break;
                    case 70:
                        x = rotatedCoordinate(left, top, detectedPoints.get(24).x, (detectedPoints.get(24).y + face.getBoundingBox().getTop()) * 0.5f, true, detectedPoints);
                        y = rotatedCoordinate(left, top, detectedPoints.get(24).x, (detectedPoints.get(24).y + face.getBoundingBox().getTop()) * 0.5f, false, detectedPoints);
                        if (x < 0) {
                            x = 0;
                        }
                        if (y < 0) {
                            y = 0;
                        }
                        verts.setvX(x / mask.getMaskWidth());
                        verts.setvY(y / mask.getMaskHeight());
                        break;
                    case 71:
                        x = rotatedCoordinate(left, top, detectedPoints.get(27).x, face.getBoundingBox().getTop(), true, detectedPoints);
                        y = rotatedCoordinate(left, top, detectedPoints.get(27).x, face.getBoundingBox().getTop(), false, detectedPoints);
                        if (x < 0) {
                            x = 0;
                        }
                        if (y < 0) {
                            y = 0;
                        }
                        verts.setvX(x / mask.getMaskWidth());
                        verts.setvY(y / mask.getMaskHeight());
                        break;
                    case 72:
                        x = rotatedCoordinate(left, top, detectedPoints.get(19).x, (detectedPoints.get(19).y + face.getBoundingBox().getTop()) * 0.5f, true, detectedPoints);
                        y = rotatedCoordinate(left, top, detectedPoints.get(19).x, (detectedPoints.get(19).y + face.getBoundingBox().getTop()) * 0.5f, false, detectedPoints);
                        if (x < 0) {
                            x = 0;
                        }
                        if (y < 0) {
                            y = 0;
                        }
                        verts.setvX(x / mask.getMaskWidth());
                        verts.setvY(y / mask.getMaskHeight());
                        break;
                    case 73:
                        x = rotatedCoordinate(left, top, detectedPoints.get(18).x, (detectedPoints.get(18).y + face.getBoundingBox().getTop()) * 0.5f, true, detectedPoints);
                        y = rotatedCoordinate(left, top, detectedPoints.get(18).x, (detectedPoints.get(18).y + face.getBoundingBox().getTop()) * 0.5f, false, detectedPoints);
                        if (x < 0) {
                            x = 0;
                        }
                        if (y < 0) {
                            y = 0;
                        }
                        verts.setvX(x / mask.getMaskWidth());
                        verts.setvY(y / mask.getMaskHeight());
                        break;
                    case 74:
                        x = rotatedCoordinate(left, top, detectedPoints.get(17).x, (detectedPoints.get(17).y + face.getBoundingBox().getTop()) * 0.5f, true, detectedPoints);
                        y = rotatedCoordinate(left, top, detectedPoints.get(17).x, (detectedPoints.get(17).y + face.getBoundingBox().getTop()) * 0.5f, false, detectedPoints);
                        if (x < 0) {
                            x = 0;
                        }
                        if (y < 0) {
                            y = 0;
                        }
                        verts.setvX(x / mask.getMaskWidth());
                        verts.setvY(y / mask.getMaskHeight());
                        break;
                }
                // Forehead points continue the outline after jaw point 16, from the landmark-26
                // side to the landmark-17 side, so the closed path goes round the whole face.
                path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;


            }
            vertices.add(verts);
            // Jaw landmarks 0-16 start the outline; each quadTo ends halfway to the new point with
            // the previous one as control, which smooths the curve.
            if (i == 0) {
                Point p = detectedPoints.get(i);
                path.moveTo(p.x - left, p.y - top);
                path.lineTo(p.x - left, p.y - top);
                mX = p.x - left;
                mY = p.y - top;
            } else if (i <= 16) {
                Point p = detectedPoints.get(i);
                path.quadTo(mX, mY, (p.x - left + mX) / 2, (p.y - top + mY) / 2);
                mX = p.x - left;
                mY = p.y - top;
            }


        }

        // Width and height are cut again so createBitmap stays inside the photo.
        int width = right - left;
        int height = bottom - top;
        if (left + width > gal_bitmap.getWidth()) {
            width = gal_bitmap.getWidth() - left;
        }
        if (top + height > gal_bitmap.getHeight()) {
            height = gal_bitmap.getHeight() - top;
        }
        // The nose length from landmark 27 to 30 sets the stroke width and blur of the feathered
        // edge.
        float nose_dist = distanceBtwPoints(detectedPoints, 30, 27);
        Bitmap bmp = cropImage(Bitmap.createBitmap(gal_bitmap, left, top, width, height), path, mouthPath, mouthCornerPath, nose_dist);
        mask.setVertList(vertices);
        // After cropping the size becomes aspect ratio by 1, the same form drawCustomMask gives
        // the template.
        mask.setMaskWidth(mask.getMaskWidth() * 1f / mask.getMaskHeight());
        mask.setMaskHeight(1f);
        new DelaunayTriangulator(mask);
        mask.setMaskBmp(bmp);
        // Proportions are read from the forehead vertices 68-74 against their eyebrow and nose-top
        // vertices.
        mask.setHeadProportionList(calcHeadProportions(vertices));

        if (!f_gallery.exists()) {
            f_gallery.mkdirs();
        }

        // The thumbnail is written before the renderer is handed the mask, so onTaskFinished can
        // find thumbfile.
        generateThumb(mask, face, fName);
        drawGalleryMask(mask);
        return mask;
    }

    public void drawGalleryMask(Mask mask) {
        // The new mask keeps its own bitmap but takes myMask's vertices, list and size, so it is
        // drawn through the template mesh; the flags mark it as a custom mask for the renderer.
        new DelaunayTriangulator(mask);
        GalleryMask galleryMask = new GalleryMask(mask);
        galleryMask.mask.vertices = myMask.vertices;
        galleryMask.mask.setVertices(myMask.vertices);
        galleryMask.mask.setVertList(myMask.getVertList());
        galleryMask.mask.setMaskWidth(myMask.getMaskWidth());
        galleryMask.mask.setMaskHeight(myMask.getMaskHeight());
        mGPUImage.mRenderer.isFromCustomMask = true;
        mGPUImage.mRenderer.isDrawGalleryMask = true;
        mGPUImage.setGalleryMask(galleryMask);
        mGPUImage.setLoadTaskCallback(this);

    }

    /**
     * Parses gal_mask.txt: "dimen W*H" sets the mask size, lines starting with a digit are
     * "index-x*y" points divided by that size, "filter NAME" picks a filter type and "blend" turns
     * on Mesh blending. After "dimen 300*400", "0-150*200" gives (0.5, 0.5).
     */
    public ArrayList<Vertices> calculateMask(Mask mask) {

        ArrayList<Vertices> verticesList = new ArrayList<Vertices>();
        InputStream maskStream = null;
        int lineNum = 0;

        try {
            maskStream = getAssets().open("gal_mask.txt");
        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(
                new InputStreamReader(maskStream));
        String line;
        try {
            while ((line = br.readLine()) != null) {
                lineNum++;
                // Blank lines, including those left by the \n\r endings writeVerticesToFile uses,
                // are skipped.
                line = line.trim();
                if (line.length() > 0) {
                    if (Character.isDigit(line.charAt(0))) {
                        Vertices v = new Vertices();
                        // Text from the first '-' on is kept, so the index before it is not read;
                        // the x value lies between the '-' and the '*'.
                        line = line.substring(line.indexOf("-"));
                        String x = line.substring(1,line.indexOf("*"));
                        v.setvX(Float.parseFloat(x) * 1f / mask.getMaskWidth());

                        String y = line.substring(line.indexOf("*")+1,line.length());
                        v.setvY(Float.parseFloat(y) * 1f / mask.getMaskHeight());
                        Log.d(TAG, "  0-1 init " + v.getvX() + "  /  " + v.getvY());
                        verticesList.add(v);
                    } else if (line.startsWith("dimen ")) {
                        StringTokenizer tokens = new StringTokenizer(line, " ");
                        tokens.nextElement();
                        StringTokenizer tokens1 = new StringTokenizer((String) tokens.nextElement(), "*");
                        String x = (String) tokens1.nextElement();
                        if (x != null) {
                            mask.setMaskWidth(Float.parseFloat(x));
                        }
                        String y = (String) tokens1.nextElement();
                        if (y != null) {
                            mask.setMaskHeight(Float.parseFloat(y));
                        }
                    } else if (line.startsWith("filter ")) {
                        StringTokenizer tokens = new StringTokenizer(line, " ");
                        tokens.nextElement();
                        String filter = (String) tokens.nextElement();
                        // The name must match a FilterType constant exactly; onVerticesLoaded then
                        // applies that filter.
                        mask.filterType = GPUImageFilterTools.FilterType.valueOf(filter);
                    } else if (line.startsWith("blend")) {
                        Mesh.doBlending = true;
                    }
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return verticesList;
    }

    /**
     * Places the point on the segment between end and pnt[pos] so that its distances from
     * pnt[pos] and from end are n : m. With pnt[pos] at (0,0), end (10,0), m 8 and n 2, the
     * result is (2,0).
     */
    public float[] sectionFormula(float ratioM, int ratioN, float[] end, int pos, ArrayList<Point> pnt) {
        float x = ((pnt.get(pos).x * ratioM) + (ratioN * end[0])) * 1f / (ratioN + ratioM);
        float y = ((pnt.get(pos).y * ratioM) + (ratioN * end[1])) * 1f / (ratioN + ratioM);
        return new float[]{x, y};
    }

    /**
     * Each ratio is the distance from an eyebrow or nose-top vertex to the forehead vertex above
     * it over the nose length, vertex 27 to 30, in the mask's 0-1 coordinates: seven values, from
     * the 17/74 pair to the 26/68 pair. The returned list is the shared field.
     */
    ArrayList<Float> calcHeadProportions(ArrayList<Vertices> pntArr) {
        headProportionsList.clear();
        float noseLength = LoadMeshAsync.distanceBtwPoints(pntArr.get(27), pntArr.get(30));
        float d1 = LoadMeshAsync.distanceBtwPoints(pntArr.get(17), pntArr.get(74));
        headProportionsList.add(d1 / noseLength);
        d1 = LoadMeshAsync.distanceBtwPoints(pntArr.get(18), pntArr.get(73));
        headProportionsList.add(d1 / noseLength);
        d1 = LoadMeshAsync.distanceBtwPoints(pntArr.get(19), pntArr.get(72));
        headProportionsList.add(d1 / noseLength);
        d1 = LoadMeshAsync.distanceBtwPoints(pntArr.get(27), pntArr.get(71));
        headProportionsList.add(d1 / noseLength);
        d1 = LoadMeshAsync.distanceBtwPoints(pntArr.get(24), pntArr.get(70));
        headProportionsList.add(d1 / noseLength);
        d1 = LoadMeshAsync.distanceBtwPoints(pntArr.get(25), pntArr.get(69));
        headProportionsList.add(d1 / noseLength);
        d1 = LoadMeshAsync.distanceBtwPoints(pntArr.get(26), pntArr.get(68));
        headProportionsList.add(d1 / noseLength);
        return headProportionsList;
    }

    // Rotates (x, y) around landmark 28 by the angle of the line between landmarks 39 and 42
    public float rotatedCoordinate(int left, int top, float x, float y, boolean returnX, ArrayList<Point> p) {
        double newX, newY;
        double angle = Math.atan2(p.get(42).y - p.get(39).y, p.get(42).x - p.get(39).x);
        angle = Math.toDegrees(angle);
        double c = Math.cos(Math.PI * angle / 180.0);
        double s = Math.sin(Math.PI * angle / 180.0);
        if (returnX) {
            newX = p.get(28).x - left + ((x - left) - (p.get(28).x - left)) * c - ((y - top) - (p.get(28).y - top)) * s;
            return (float) newX;
        } else {
            newY = p.get(28).y - top + ((x - left) - (p.get(28).x - left)) * s + ((y - top) - (p.get(28).y - top)) * c;
            return (float) newY;
        }

    }

    public float distanceBtwPoints(ArrayList<Point> pnt, int pos1, int pos2) {
        // Uses integer pixel differences; landmarks 27 at (100, 80) and 30 at (103, 120) give the
        // square root of 1609, about 40.1.
        int dx = pnt.get(pos2).x - pnt.get(pos1).x;
        int dy = pnt.get(pos2).y - pnt.get(pos1).y;
        return (float) Math.sqrt(dy * dy + dx * dx);
    }

    /**
     * Shown when the gallery tab holds a single item; Choose opens the picker on its web search
     * page with the camera option, and the result returns to onActivityResult.
     */
    void showAlertDialog() {
        new AlertDialog.Builder(this)
                .setView(R.layout.gal_mask_dialog)
                .setPositiveButton("Choose", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CGGallery.init(LiveCameraActivity.this)
                                .setTitle("Choose Image")
                                .enableCameraOption(true)
                                .enableWebSearch(true)
                                .setDefaultPage(CGGallery.CGGalleryPage.WEB_SEARCH)
                                .startForResult(ACTION_GALLERY);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    Bitmap cropImage(Bitmap bitmap, Path path, Path mouthPath, Path mouthCornerPath, float dist) {
        // Returns a copy of the crop with only the area inside the face outline kept and its edge
        // softened; with dist 100 the outline stroke is 9.4 px wide and blurred by 4.7.
        Bitmap compositeLayer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap outlineLayer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas outlineCanvas = new Canvas(outlineLayer);
        Canvas compositeCanvas = new Canvas(compositeLayer);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(dist * 0.094f * 0.5f, BlurMaskFilter.Blur.NORMAL);
        BlurMaskFilter blurMaskFilter1 = new BlurMaskFilter(3f, BlurMaskFilter.Blur.NORMAL);

        outlineCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);                                                 // Blurred outline layer
        path.close();
        mouthPath.close();
        mouthCornerPath.close();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        Log.d("GalleryImageFDActivity", "Distance " + dist * 0.094);
        paint.setStrokeWidth(dist * 0.094f);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setMaskFilter(blurMaskFilter);

        // outlineLayer now holds only the blurred stroke along the face outline.
        outlineCanvas.drawPath(path, paint);

        Paint paint3 = new Paint();
        paint3.setColor(Color.RED);
        paint3.setAntiAlias(true);
        paint3.setStyle(Paint.Style.FILL);
        paint3.setStrokeWidth(3.0f);
        paint3.setMaskFilter(new BlurMaskFilter(dist * 0.194f * 0.5f, BlurMaskFilter.Blur.NORMAL));


        Paint paint4 = new Paint();
        paint4.setColor(Color.RED);
        paint4.setStyle(Paint.Style.STROKE);
        paint4.setAntiAlias(true);
        paint4.setStrokeWidth(3.0f);
        compositeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);                                                     // Composite Mask Layer

        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.BLACK);
        // Filling the outline in black gives the alpha shape that SRC_IN then fills with photo
        // pixels.
        compositeCanvas.drawPath(path, fillPaint);

        Paint xferPaint = new Paint();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        try {
            // At this point outlineLayer holds only the blurred outline, so that is all trans.png
            // contains.
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "trans.png"));
            outlineLayer.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        compositeCanvas.drawBitmap(bitmap, 0, 0, xferPaint);//draw bitmap on compositeLayer with XferMode as srcIn
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // SRC_OUT keeps the cut-out face only where the blurred outline left no alpha, which
        // feathers its edge. outlineLayer is the result.
        outlineCanvas.drawBitmap(compositeLayer, 0, 0, xferPaint);//draw compositeLayer on outlineLayer with XferMode as srcOut
        return outlineLayer;
    }

    void generateThumb(Mask m, ImgFace face, String fName) {
        // Clamps the unpadded face box to the photo, centre-crops it to 90x90 and writes it as
        // fName under f_gallery/thumb; both bitmaps are recycled once written.
        int left, top, right, bottom;
        MRect rect = face.getBoundingBox();
        left = rect.getLeft();
        top = rect.getTop();
        right = rect.getRight();
        bottom = rect.getBottom();
        if (left < 0) {
            left = 0;
        }

        if (right > gal_bitmap.getWidth()) {
            right = gal_bitmap.getWidth();
        }

        if (top < 0) {
            top = 0;
        }
        if (bottom > gal_bitmap.getHeight()) {
            bottom = gal_bitmap.getHeight();
        }
        Bitmap thumb = Bitmap.createBitmap(gal_bitmap, left, top, right - left, bottom - top);
        Bitmap resized = ThumbnailUtils.extractThumbnail(thumb, 90, 90);
        thumb.recycle();
        thumbfile = new File(f_gallery.getAbsolutePath() + "/thumb");

        if (!thumbfile.exists()) {
            thumbfile.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(thumbfile, fName));
            resized.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (resized != null) {
                resized.recycle();
            }
        }
        // Moving to tab 1 first makes the move to the gallery tab a page change, so the page
        // listener reloads that list with the new thumbnail.
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(tabtitles.indexOf(galleryTab));
    }

    private void writeVerticesToFile(Mask mask, String fName) {
        // Writes the format calculateMask reads: a dimen line with the galleryMask bitmap size,
        // then "i-x*y" per vertex scaled back to pixels, named like the PNG with .txt. A 400x600
        // bitmap and vertex (0.5, 0.25) give "0-200.0*150.0".
        File file = new File(f_gallery, fName.substring(0, fName.lastIndexOf(".")) + ".txt");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fwriter = new FileWriter(file);
            BufferedWriter writer = new BufferedWriter(fwriter);
            ArrayList<Vertices> arrList = mask.getVertList();
            String s = "dimen " + galleryMask.getWidth() + "*" + galleryMask.getHeight();
            writer.write(s);
            writer.append("\n\r");
            writer.flush();
            for (int i = 0; i < arrList.size(); i++) {
                s = (i + "-" + (arrList.get(i).getvX() * galleryMask.getWidth()) + "*" + (arrList.get(i).getvY() * galleryMask.getHeight()));
                writer.write(s);
                writer.append("\n\r");
                writer.flush();
                Log.d(TAG, "  0-1 final " + arrList.get(i).getvX() + "  /  " + arrList.get(i).getvY());
            }
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void nudgeDuplicatePoints(List<Point> points) {
        // A landmark equal to one already seen is moved one pixel left in place, changing the
        // caller's list; (10,20) twice leaves the second at (9,20).
        Set<Point> uniqueEntries = new HashSet<Point>();
        int count = 0;
        for (Iterator<Point> iter = points.iterator(); iter.hasNext(); ) {
            Point element = iter.next();
            Log.d("GalleryImageFDActivity", "dublicate " + count + " x: " + element.x + " y: " + element.y);
            if (!uniqueEntries.add(element)) {
                count++;
                element.set(element.x - 1, element.y);
            }
        }
        uniqueEntries.clear();
    }

    @Override
    public void onGifLoaded(GifDrawer gifDrawer, GifProperties gifProperties, boolean has_open_mouth_anim) {
        // A null drawer changes nothing; otherwise the renderer draws the GIF, and the like
        // buttons follow whether its path is already stored.
        if (gifDrawer != null) {
            isGIF = true;
            mGPUImage.mRenderer.gifDrawer = gifDrawer;
            mGPUImage.mRenderer.gifDrawer.setGifProperties(gifProperties);
            if (sharedUtil.islike(mGPUImage.mRenderer.gifDrawer.getGifProperties().getPath())) {
                dislike.setVisibility(View.VISIBLE);
                like.setVisibility(View.GONE);
            } else {
                like.setVisibility(View.VISIBLE);
                dislike.setVisibility(View.GONE);
            }
            if (has_open_mouth_anim) {
                showToast();
            }

        }

    }

    private void showToast() {
        toast.show();
    }

    @Override
    public void onVerticesLoaded(Mask loadedMask) {
        // isGIF is true only when a GIF drawer exists and the asset type is "Animation"; the like
        // buttons are set from sharedUtil only for masks.
        mask = loadedMask;
        if (mGPUImage.mRenderer.gifDrawer != null) {
            if (!assetType.equals("Animation")) {
                isGIF = false;
            } else {
                isGIF = true;
            }
        } else {
            isGIF = false;
        }
        if (!isGIF) {
            if (sharedUtil.islike(mask.getMaskPath())) {
                dislike.setVisibility(View.VISIBLE);
                like.setVisibility(View.GONE);
            } else {
                like.setVisibility(View.VISIBLE);
                dislike.setVisibility(View.GONE);
            }
        }
        // The plane takes the mask with the current facing, then its bitmap, and is then added to
        // the renderer.
        plane.setMask(mask, mGPUImage.mRenderer.frontCam);
        plane.loadBitmap(mask.getMaskBmp());
        mGPUImage.addMesh(plane);
        // A mask's "filter NAME" line sets its filter; without one the current filter stays.
        if (mask.filterType != null) {
            switchFilterTo(GPUImageFilterTools.createFilterForType(LiveCameraActivity.this, mask.filterType));
        }
        if (galProgressBar.getVisibility() == View.VISIBLE) {
            galProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // filterSeek drives the current adjuster, which is null until a filter is set; alpha_seek
        // sets pupil_alpha, so progress 80 gives 1.0.
        switch (seekBar.getId()) {
            case R.id.seekBar:
                if (mFilterAdjuster != null) {
                    mFilterAdjuster.adjust(progress);
                }
                break;

            case R.id.alpha_seek:
                pupil_alpha = (progress + 20) * 1.0f / 100;
                Log.d("onProgressChanged", "alpha " + pupil_alpha + "    progress " + progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onLandMarkDetected(ArrayList<ImgFace> imgFacesArray) {
        // With no face the gallery spinner stops and a centred toast says so; otherwise only the
        // first face is turned into a mask.
        if (imgFacesArray.size() == 0) {
            galProgressBar.setVisibility(View.GONE);
            Toast toast = Toast.makeText(LiveCameraActivity.this, "No face found!!!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // Only the first detected face is used
            final ImgFace face = imgFacesArray.get(0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    generateMask(face);
                }
            }).run();
        }
    }

    @Override
    public void onThumbLoaded(Bitmap bitmap, int position) {
        // The key "filter" plus position is the one setThumbclassListValue reads, so later screens
        // take the thumbnail from the cache.
        thumbClassArrayList.get(position).setThumb(bitmap);
        cacheLoader.addBitmapToCache("filter" + position, bitmap);
        gall_adapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskFinished(Bitmap galleryImage, Bitmap maskImage, boolean isFaceMask, boolean isFromCustomMask) {

        // A face-mask result refreshes the list, and with exactly one item the photo picker is
        // offered.
        if (isFaceMask) {
            horizontalAdapter.notifyDataSetChanged();
            if (horizontalAdapter.getItemCount() == 1) {
                showAlertDialog();
            }
        } else {
            // A template result is kept as galleryMask; a made-mask result is combined with it, so
            // a template result must have arrived first.
            if (!isFromCustomMask) {
                galleryMask = galleryImage;
            } else {
                customMask = galleryImage;

                createGalleryMask(customMask, galleryMask);
                if (thumbfile.exists()) {

                    RowItem item = new RowItem(thumbfile.getAbsolutePath(), thumbfile.getName(), fName.substring(0, fName.lastIndexOf(".")), true);
                    item.setSource_path(thumbfile.getParentFile().getParent() + "/" + fName);
                    item.setCoordinates_file(thumbfile.getParentFile().getParent() + "/" + item.name_no_ext + ".txt");
                    item.setFilter("normal");
                    item.fromFile = true;
                    item.isDownloaded = true;
                    item.isShowTick = true;
                    item.category = LiveCameraActivity.assetType;
                    // The made mask becomes selection 1 in the gallery tab and is loaded from
                    // itemlist when that index exists.
                    clickedIndex = 1;
                    assetType = galleryTab;
                    if (clickedIndex != -1 && clickedIndex < itemlist.size()) {
                        itemlist.get(clickedIndex).isShowTick = true;
                        horizontalAdapter.notifyDataSetChanged();
                        new LoadMeshAsync(this, LiveCameraActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, itemlist.get(clickedIndex));
                    }
                }
            }

        }
    }


    void recycleBitmap(Bitmap bmp) {
        if (bmp != null) {
            bmp.recycle();
        }
    }

    public Bitmap createGalleryMask(Bitmap customMask, Bitmap galleryMask) {
        // The composite keeps customMask pixels only where galleryMask has alpha, at galleryMask's
        // size; it is saved as fName in f_gallery and becomes the current mask's bitmap.
        Bitmap composite = Bitmap.createBitmap(galleryMask.getWidth(), galleryMask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas compositeCanvas = new Canvas(composite);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        compositeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        compositeCanvas.drawBitmap(galleryMask, 0, 0, null);
        compositeCanvas.drawBitmap(customMask, 0, 0, paint);

        // The vertices written are myMask's, the template mesh shared by every mask made from a
        // photo.
        writeVerticesToFile(myMask, fName);
        if (!f_gallery.exists()) {
            f_gallery.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(f_gallery, fName));
            composite.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mask != null) {
            mask.setMaskBmp(composite);
        }

        return composite;
    }

    /** Loads the Favourite list again; an open Favourite tab is emptied first so no item shows twice. */
    void reloadFavourites() {
        if (currentType.equals("Favourite")) { itemlist.clear(); horizontalAdapter.notifyDataSetChanged(); }
        new LoadAssetAsync(LiveCameraActivity.this, LiveCameraActivity.this, "Favourite", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------------------
    public void like() {
        // Stores the liked flag in a preferences file named after the mask's category in lower
        // case, keyed by mask name, and adds Favourite at index 1 if missing, the place setTabList
        // gives it. Needs a loaded mask.
        sharedPreferences = getSharedPreferences(mask.getCategory().toLowerCase(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(mask.maskName, true);

        if (!tabtitles.contains("Favourite")) {
            tabtitles.add(1, "Favourite");
            viewPagerAdapter.setTabList(tabtitles);
            viewPagerAdapter.notifyDataSetChanged();
            tabs.notifyDataSetChanged();
        }
        mask.setIslike(true);
        editor.commit();
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    public void dislike() throws IOException {
        // Clears the flag, and drops the Favourite tab when checkfavourite finds no liked asset
        // left.
        sharedPreferences = getSharedPreferences(mask.getCategory().toLowerCase(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(mask.maskName, false);
        mask.setIslike(false);

        if (!checkfavourite()) {
            tabtitles.remove("Favourite");
            viewPagerAdapter.setTabList(tabtitles);
            viewPagerAdapter.notifyDataSetChanged();
            tabs.setViewPager(viewPager);
        }
        editor.commit();
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------------
    public boolean isFavourite(String category, String name, String from) {
        // Reads the flag that like() writes; names never stored give false.
        sharedPreferences = getSharedPreferences(category, MODE_PRIVATE);
        return sharedPreferences.getBoolean(name, false);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------------
    public boolean checkfavourite() {
        // For each tab other than Favourite and Local, the asset folder named after the
        // lower-cased title and a folder on external storage are scanned, checking each file name
        // up to its first dot; true if any one is liked.
        boolean isShowFavourite = false;
        int i;
        String[] list;
        for (String title : tabtitles) {
            if (!title.equals("Favourite") && !title.equals("Local")) {
                try {
                    list = getAssets().list(title.toLowerCase());
                    for (i = 0; i < list.length; i++) {
                        String name = list[i].substring(0, list[i].indexOf("."));
                        if (isFavourite(title.toLowerCase(), name, null)) {
                            isShowFavourite = true;
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder) + "./" + title.toLowerCase() + "/joker";
            File file = new File(path);
            if (file.exists()) {
                File[] files = file.listFiles();
                for (i = 0; i < files.length; i++) {
                    String name = files[i].getName().substring(0, files[i].getName().indexOf("."));
                    if (isFavourite(title.toLowerCase(), name, null)) {
                        isShowFavourite = true;
                        break;
                    }
                }
            }
        }
        return isShowFavourite;
    }

    public void setTabList() {
        // galleryTab is always tab 0, then Favourite while favourites are stored, then the
        // resource titles; setCurrentItem(1) elsewhere opens the first tab after galleryTab.
        tabtitles.add(galleryTab);
        // Order is galleryTab, then Favourite only while sharedUtil holds stored favourites, then
        // the titles from resources.
        if (sharedUtil.checkShared()) tabtitles.add("Favourite");
        String[] string_array = getResources().getStringArray(R.array.tab_titles);
        for (int i = 0; i < string_array.length; i++) {
            tabtitles.add(string_array[i]);
        }
        viewPagerAdapter.setTabList(tabtitles);
        viewPagerAdapter.notifyDataSetChanged();
        // The strip is attached again so it builds tabs for the new titles.
        tabs.setViewPager(viewPager);
        tabs.notifyDataSetChanged();
    }

    /*---------------------------------------------------------------------------------------------------*/
    public void scaleView(View v, float startScale, float endScale) {
        // Scales Y from startScale to endScale over one second with X fixed at 0.5, pivoting at
        // 0.5 px, and does not keep the end state.
        Animation anim = new ScaleAnimation(0.5f, 0.5f, startScale, endScale, Animation.ABSOLUTE, 0.5f, Animation.ABSOLUTE, 0.5f);
        anim.setFillAfter(false);
        anim.setDuration(1000);
        v.startAnimation(anim);
    }

    public void rotation(View v) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        v.startAnimation(anim);
    }

    RelativeLayout rel_filter, rel_category;

    /*-------------------------------------------------------------------------------------------------------*/
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each control is told apart by view id.
            switch (v.getId()) {
                case R.id.switch_cam:
                    // After the switch the facing flag is flipped, the surface view is put back at
                    // index 0 and textures are reloaded for the new camera.
                    mCamera.switchCamera();
                    mGPUImage.mRenderer.frontCam = !mGPUImage.mRenderer.frontCam;
                    container.removeViewAt(0);
                    container.addView(glSurfaceView, 0);
                    mCamera.loadTexture();
                    break;
                case R.id.filter:
                    if (rel_filter.getVisibility() == View.VISIBLE) {
                        rel_filter.setVisibility(View.GONE);
                        rel_category.setVisibility(View.VISIBLE);
                    } else {
                        rel_filter.setVisibility(View.VISIBLE);
                        rel_category.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.distort:
                    currentType = "distort";
                    List<GPUImageFilter> filter = new LinkedList<GPUImageFilter>();
                    int width = 960;
                    int height = 720;
                    float ar = width * 1.0f / height;

                    // Both bulges start with radius 0, so nothing bends until onFaceDetected sets
                    // radius and centres; with 960x720, ar is 1.333 and the start centres' y
                    // values are 1.167 and 0.167.
                    bulge1 = new GPUImageBulgeDistortionFilter(
                            0.0f, 0.5f, new PointF(0.75f, ar * 1.0f + 0.5f - ar * 0.5f));
                    bulge2 = new GPUImageBulgeDistortionFilter(
                            0.0f, -0.5f, new PointF(0.25f, ar * 0.25f + 0.5f - ar * 0.5f));
                    filter.add(bulge1);
                    filter.add(bulge2);
                    GPUImageFilterGroup distortFilter = new GPUImageFilterGroup(filter);
                    switchFilterTo(distortFilter);

                    // The list then loads the "distort" category set just above.
                    new LoadAssetAsync(LiveCameraActivity.this, LiveCameraActivity.this, LiveCameraActivity.currentType, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case R.id.store:
                    Intent intent = new Intent(LiveCameraActivity.this, ThemeStoreActivity.class);
                    startActivity(intent);
                    break;
                case R.id.close:
                    rel_filter.setVisibility(View.GONE);
                    rel_category.setVisibility(View.VISIBLE);
                    break;
                case R.id.clickCam:
                    click_cam.startAnimation(animation);
                    // Only the renderer's saveImg flag is set here; the renderer acts on it.
                    mGPUImage.mRenderer.saveImg = true;
                    break;
                case R.id.clickVideo:
                    // The checkbox is toggled by hand, and its new state picks start or stop.
                    recordBtn.setChecked(!recordBtn.isChecked());
                    if (recordBtn.isChecked()) {
                        Toast.makeText(LiveCameraActivity.this, "Recording Started", Toast.LENGTH_LONG).show();
                        timer = new CountDownTimer(30000, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Progress is elapsed ms divided by 300, so the ring (max 100) fills
                                // over the 30 s. At 15 s in (15000 ms left) it is 50.
                                float prog = ((30000 - millisUntilFinished) * 10.0f / 3000.0f);
                                circularProgress.setProgress((int) prog);
                            }

                            @Override
                            public void onFinish() {
                                circularProgress.setProgress(100);
                                stopVideo();
                            }
                        }.start();
                        // startVideo runs after timer is set, so releaseMuxer can find that timer
                        // to stop the recording.
                        startVideo();
                    } else {
                        Toast.makeText(LiveCameraActivity.this, "Recording Stop", Toast.LENGTH_LONG).show();
                        stopVideo();
                    }
                    break;
                case R.id.cam_to_video:
                    // Video mode is offered only from API 18; older devices get a toast instead.
                    if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        cam_to_video.setVisibility(View.GONE);
                        video_to_cam.setVisibility(View.VISIBLE);
                        clickVideo.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(LiveCameraActivity.this, "Your device is not compatible.", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.video_to_cam:
                    cam_to_video.setVisibility(View.VISIBLE);
                    video_to_cam.setVisibility(View.GONE);
                    clickVideo.setVisibility(View.GONE);
                    break;
                case R.id.gal_button:
                    CGGallery.init(LiveCameraActivity.this)
                            .setTitle("Choose Image")
                            .enableCameraOption(true)
                            .enableWebSearch(true)
                            .setDefaultPage(CGGallery.CGGalleryPage.WEB_SEARCH)
                            .startForResult(ACTION_GALLERY);
                    break;
                case R.id.like:
                    // A GIF path goes to sharedUtil alone; a mask path also goes through like(),
                    // which needs mask to be set.
                    if (isGIF) {
                        if (mGPUImage.mRenderer.gifDrawer.getGifProperties() != null) {
                            sharedUtil.add(mGPUImage.mRenderer.gifDrawer.getGifProperties().getPath());
                        }
                    } else if (mask != null) {
                        sharedUtil.add(mask.getMaskPath());
                        like();
                    }

                    like.setVisibility(View.GONE);
                    dislike.setVisibility(View.VISIBLE);
                    dislike.startAnimation(animation);
                    reloadFavourites();
                    // favouriteLikeCount is static and counts likes across screens; the rate
                    // dialog opens on exactly the second like if the app is not rated and the
                    // dialog was not shown.
                    favouriteLikeCount++;
                    FlurryAgent.logEvent("favourite");
                    if (!RateApp.isRated(LiveCameraActivity.this) && !RateApp.rateDialogShown) {
                        if (favouriteLikeCount == 2) {
                            RateApp.showRateDialog(LiveCameraActivity.this);
                        }
                    }
                    break;
                case R.id.dislike:
                    if (isGIF) {
                        if (mGPUImage.mRenderer.gifDrawer.getGifProperties() != null) {
                            sharedUtil.delete(mGPUImage.mRenderer.gifDrawer.getGifProperties().getPath());
                        }
                    } else {
                        sharedUtil.delete(mask.getMaskPath());
                    }

                    like.setVisibility(View.VISIBLE);
                    dislike.setVisibility(View.GONE);
                    like.startAnimation(animation);
                    reloadFavourites();
                    break;
                case R.id.flash_cam:
                    // The camera is closed and opened again so setUpCamera applies torch or off
                    // for the new checkbox state.
                    flash_toggle.setChecked(!flash_toggle.isChecked());
                    mCamera.onPause();
                    mCamera.onResume();
                    if (flash_toggle.isChecked())
                        Toast.makeText(LiveCameraActivity.this, "Flash On", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(LiveCameraActivity.this, "Flash Off", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener filterClickListener = new AdapterView.OnItemClickListener() {
        String name = null;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // filterPosition keeps the raw slot so onResume can rebuild the same filter later.
            filterPosition = position;
            if (position < 19) {            //19 InstaFilters
                if (position != 1) {
                    // Position 1 is Beautify, so the insta filters after it are shifted by one
                    if (position != 0) {
                        position--;
                    }
                    // Slot 0 gives FilterHelper 0 and slots 2-18 give 1-17; the same index picks
                    // the label in filterName.
                    instaFilter = FilterHelper.getFilter(LiveCameraActivity.this, position);
                    switchFilterTo(instaFilter);
                    name = filterName[position];
                } else {
                    mFiltersGroup = new GPUImageFilterGroup(filterList);
                    switchFilterTo(mFiltersGroup);
                    name = "Beautify";
                }
                // Slots below 19 have no adjustable value here, so the seek bar and the swipe are
                // turned off.
                filterSeek.setVisibility(View.INVISIBLE);
                haveSeekbar = false;
            } else {
                // Slots 19 and up use fl.filters[slot - 19] with the seek bar and the swipe turned
                // on.
                switchFilterTo(GPUImageFilterTools.createFilterForType(LiveCameraActivity.this, fl.filters.get(position - 19)));
                haveSeekbar = true;
                filterSeek.setVisibility(View.VISIBLE);
                name = fl.filters.get(position - 19).toString();
            }
            COUNT = position;
            font.setText(name);
            // The label turns visible after 500 ms and invisible after 1500 ms, so it shows for
            // about a second.
            font.postDelayed(new Runnable() {
                @Override
                public void run() {
                    font.setVisibility(View.INVISIBLE);
                }
            }, 1500);
            font.setText(name);
            font.postDelayed(new Runnable() {
                @Override
                public void run() {
                    font.setVisibility(View.VISIBLE);
                }
            }, 500);

        }
    };

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The delayed task shows the button only if scrolling has not resumed.
            currentState = newState;
            // Dragging shrinks the store button if it is showing; settling changes nothing.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    Log.d("GalleryImageActivity","SCROLL_STATE_DRAGGING");
                    if(storeBtn.getVisibility() == View.VISIBLE) {
                        storeBtn.clearAnimation();
                        storeBtn.startAnimation(shrinkIn);
                    }
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    Log.d("GalleryImageActivity","SCROLL_STATE_IDLE");
                    if(timerTask.scheduledExecutionTime() == 0){
                        timerTask.cancel();
                    }
                    // A new task checks the state 1100 ms later, so the button comes back only
                    // after the list has stayed idle; a drag in between shrinks it and leaves the
                    // task doing nothing.
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentState == RecyclerView.SCROLL_STATE_IDLE) {
                                        storeBtn.clearAnimation();
                                        storeBtn.startAnimation(scaleOut);
                                    }
                                }
                            });
                        }
                    };
                    mTimer.schedule(timerTask,1100);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Log.d("GalleryImageActivity","SCROLL_STATE_SETTLING");
                    break;

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    ViewPager.OnPageChangeListener viewpagerScrollListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The tab strip's own page listener is fed by hand, since this listener replaces it on
            // the pager.
            tabs.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // Switching tabs empties the list and starts a loader for the new category, which
            // onItemLoaded fills back; the gallery tab's loader also gets the activity as its
            // extra callback.
            itemlist.clear();
            currentType = viewPagerAdapter.tabtitles.get(position);
            horizontalAdapter.setCurrentCategory(currentType);
            horizontalAdapter.notifyDataSetChanged();
            // The empty-favourites text shows only on the Favourite tab when no favourites are
            // stored.
            if (currentType.equalsIgnoreCase("Favourite")) {
                if (sharedUtil.checkShared()) {
                    noElement.setVisibility(View.GONE);
                } else {
                    noElement.setVisibility(View.VISIBLE);
                }
            } else {
                noElement.setVisibility(View.GONE);
            }
            if (currentType.equals(galleryTab)) {
                new LoadAssetAsync(LiveCameraActivity.this, LiveCameraActivity.this, currentType, LiveCameraActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new LoadAssetAsync(LiveCameraActivity.this, LiveCameraActivity.this, currentType, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            tabs.pageListener.onPageSelected(position);

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            tabs.pageListener.onPageScrollStateChanged(state);
        }
    };
    View.OnClickListener distortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view's tag picks a preset of radius and scale for the two bulges, which must
            // already exist from the distort button.
            switch ((Integer) v.getTag()) {
                case 0:
                    bulge1.setRadius(0.1f);
                    bulge2.setScale(0.5f);
                    bulge1.setRadius(0.1f);
                    bulge2.setScale(0.5f);
                    break;
                case 1:
                    bulge1.setRadius(0.1f);
                    bulge1.setScale(-0.5f);
                    bulge2.setRadius(0.1f);
                    bulge2.setScale(-0.5f);
                    break;
                case 2:

                    bulge1.setScale(-0.5f);
                    bulge1.setRadius(0.25f);
                    bulge2.setScale(0.0f);
                    break;
            }
        }
    };

    public boolean setThumbclassListValue() {

        boolean doRunLoadThumb = false;

        // One slot per gallery position: 19 fixed slots (normal, beauty and 17 insta filters) plus
        // one per fl filter, so 10 fl filters make 29. Cached thumbnails are used where present;
        // true means at least one was missing.
        for (int i = 0; i < fl.filters.size() + 18 + 1; i++) {
            thumbClass = new ThumbClass();
            Bitmap thumbBitmap = cacheLoader.getBitmapFromCache("filter" + i);
            if (thumbBitmap != null) {
                thumbClass.setThumb(thumbBitmap);
            } else {
                thumbClass.setThumb(thumbPreviewBitmap);
                doRunLoadThumb = true;
            }
            thumbClassArrayList.add(thumbClass);
        }
        return doRunLoadThumb;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling, a screen opened for another theme package, and not from
        // the main screen, opens OptScreenActivity.
        if (!GetThemeResourses.getPackageName(this).equals(getPackageName())) {
            if (!fromMain) {
                Intent intent = new Intent(LiveCameraActivity.this, OptScreenActivity.class);
                startActivity(intent);
            }

        }
    }
}
