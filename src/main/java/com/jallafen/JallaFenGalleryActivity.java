/*
 * Activity that hosts a pager of one or two tabs, a local gallery and a web image search, whose
 * fragments call addImage and removeImage to build a selection. The selection lives in two
 * parallel lists: paths in addimageinfo and camera flags in idValue. When no_of_images is -1, the
 * first addImage returns that one image at once through setResultIntent. Otherwise the done button
 * returns the whole list. The camera button captures into a temporary file whose uri is added on
 * RESULT_OK. The adapter records each fragment's tag so back presses can be forwarded to the
 * visible page.
 */
package com.jallafen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JallaFenGalleryActivity extends AppCompatActivity {
   
    ViewPager viewPager;
    RecyclerView addRecyclerView;
    AddImageAdapter addImageAdapter;
    PagerAdapter pagerAdapter;
    /**
     * Index i of addimageinfo and of idValue describe the same image, so every add and remove
     * touches both lists.
     */
    ArrayList<String> addimageinfo;
    ArrayList<Boolean> idValue;
    /**
     * -1 means no target count: the done button is hidden and each addImage finishes the activity
     * immediately.
     */
    int no_of_images = -1;
    int count = 0;

    ImageButton done;

    RelativeLayout addimageLayout;

    ImageView hide;
    TextView showcount, titleView;
    String titleText;

    private FragmentManager mFragmentManager;
    /**
     * Maps pager position to fragment tag; it is filled in MyPageAdapter.instantiateItem and read
     * by getFragment.
     */
    private Map<Integer, String> mFragmentTags;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jallafen_gallery_activity_view_pager);
        // The process may be killed while the camera app is in front, which clears tempUri.
        if (savedInstanceState != null)
            tempUri = savedInstanceState.getParcelable("tempUri");

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        titleView = (TextView) findViewById(R.id.titlebar);
        boolean showGoogleSearch = getIntent().getBooleanExtra("GoogleSearch", false);
        titleText = getIntent().getStringExtra("title");
        // The default is the LOCAL page's ordinal, and the value is used as both a pager position
        // and a tab index.
        int currentPage = getIntent().getIntExtra("CURRENT_ITEM", CGGallery.CGGalleryPage.LOCAL.ordinal());

        String galleryTitle = getIntent().getStringExtra("galleryTitle");
        if (galleryTitle == null)
            galleryTitle = "Local";

        // Without web search there is one tab and the header and tab bar are hidden; the pager's
        // page count follows the tab count passed on the adapter line.
        if (!showGoogleSearch) {
            tabLayout.addTab(tabLayout.newTab().setText(galleryTitle));
            findViewById(R.id.headerlayout).setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);

        } else {
            tabLayout.addTab(tabLayout.newTab().setText(galleryTitle));
            tabLayout.addTab(tabLayout.newTab().setText("Web Image Search"));

        }

        done = (ImageButton) findViewById(R.id.done);
        done.setOnClickListener(clicklistener);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        showcount = (TextView) findViewById(R.id.showcount);
        hide = (ImageView) findViewById(R.id.hide);

        idValue = new ArrayList<>();

        hide.setOnClickListener(clicklistener);

        no_of_images = getIntent().getIntExtra("no_of_images", -1);

        if (no_of_images == -1)
            done.setVisibility(View.GONE);

        addimageLayout = (RelativeLayout) findViewById(R.id.addimageLayout);

        // Passing the tab count as the page count keeps pages and tabs lined up by position.
        pagerAdapter = new MyPageAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);
        tabLayout.getTabAt(currentPage).select();

        Log.d("JallaFenGalleryActivity", "current page " + currentPage);

        addimageinfo = new ArrayList<>();
        addImageAdapter = new AddImageAdapter(this, addimageinfo);
        addRecyclerView = (RecyclerView) findViewById(R.id.addrecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        addRecyclerView.setLayoutManager(layoutManager);
        addRecyclerView.setAdapter(addImageAdapter);
        ImageView camera = (ImageView) findViewById(R.id.camera);
        camera.setOnClickListener(clicklistener);

        boolean showCamera = getIntent().getBooleanExtra("showCamera", true);

        if (showCamera)
            camera.setVisibility(View.VISIBLE);
        else
            camera.setVisibility(View.GONE);

        findViewById(R.id.back).setOnClickListener(clicklistener);

        // Together with the tab listener below this keeps both in sync: swipes select tabs and tab
        // taps move the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Hides the title, then runs a 6000 ms timer ticking every 1000 ms; a tick with between 3000
     * and 3999 ms left shows the title sliding down from 100 px above, and on finish it slides up
     * by its own height.
     */
    private void showAnim() {
        if (titleText != null) {
            titleView.setText(titleText);
            titleView.setVisibility(View.GONE);
            CountDownTimer time = new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished > 2999 && millisUntilFinished < 4000) {
                        titleView.setVisibility(View.VISIBLE);
                        TranslateAnimation translate = new TranslateAnimation(0, 0, -100, 0);
                        translate.setDuration(600);
                        // fillAfter keeps the view at the animation's end position instead of
                        // snapping back.
                        translate.setFillAfter(true);
                        titleView.startAnimation(translate);
                    }
                }

                @Override
                public void onFinish() {
                    TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -titleView.getHeight());
                    translate.setDuration(500);
                    translate.setFillAfter(true);
                    titleView.startAnimation(translate);
                }
            };
            time.start();
        } else titleView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the title animation replays, for example after returning from
        // the camera.
        showAnim();
    }

    /**
     * Returns null when no fragment has been instantiated at that position yet.
     */
    public Fragment getFragment(int position) {
        String tag = mFragmentTags.get(position);

        return tag == null ? null :
                mFragmentManager.findFragmentByTag(tag);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the visible gallery or search fragment when there is one; only for other
        // pages does the activity's default back handling run.
        Fragment fragment = getFragment(viewPager.getCurrentItem());
        if (fragment instanceof SearchFragment)
            ((SearchFragment) fragment).onBackPressed();
        else if (fragment instanceof GalleryFragment)
            ((GalleryFragment) fragment).onBackPressed();
        else
            super.onBackPressed();
        Log.d("Tag", "fragment" + fragment);
    }

    /**
     * Appends to both lists and shows the strip. With no_of_images 3 the text reads "Please select
     * 2 more Images" after one add and "1 more Image" after two.
     */
    public void addImage(String path, boolean isCamera) {

        Log.d("CheckPath", "addImage Path " + path);

        hide.setVisibility(View.VISIBLE);
        addimageLayout.setVisibility(View.VISIBLE);
        addimageinfo.add(path);
        idValue.add(isCamera);
        count++;
        addImageAdapter.notifyDataSetChanged();
        // In single-pick mode this returns the selection and finishes right after the first image.
        if (no_of_images == -1)
            setResultIntent();
        showcount.setVisibility(View.VISIBLE);
        if (no_of_images != -1) {
            if (no_of_images - addimageinfo.size() > 1)
                showcount.setText("Please select " + (no_of_images - addimageinfo.size()) + " more Images");
            else
                showcount.setText("Please select " + (no_of_images - addimageinfo.size()) + " more Image");
        }
    }


    public void removeImage(int position, String path) {
        // A null path removes by position; otherwise the first entry equal to path is removed, and
        // nothing changes if it is absent.
        if (path == null) {
            addimageinfo.remove(position);
            idValue.remove(position);
        } else {
            int index = addimageinfo.indexOf(path);
            if (index != -1) {
                addimageinfo.remove(index);
                idValue.remove(index);
            }
        }
        if (no_of_images - addimageinfo.size() > 1)
            showcount.setText("Please select " + (no_of_images - addimageinfo.size()) + " more Images");
        else
            showcount.setText("Please select " + (no_of_images - addimageinfo.size()) + " more Image");

        // Once the selection is empty, the strip and its toggle are hidden.
        if (addimageinfo.size() == 0) {
            addimageLayout.setVisibility(View.GONE);
            hide.setVisibility(View.GONE);
        }
        addImageAdapter.notifyDataSetChanged();
    }

    /**
     * Copies both lists in order into the "data" and "idValue" extras, sets RESULT_OK and
     * finishes; an empty selection yields empty arrays.
     */
    public void setResultIntent() {
        String[] resultPath = new String[addimageinfo.size()];
        boolean[] idValueArray = new boolean[addimageinfo.size()];
        for (int i = 0; i < addimageinfo.size(); i++) {
            resultPath[i] = addimageinfo.get(i);
            idValueArray[i] = idValue.get(i);
        }
        Intent intent = new Intent();
        intent.putExtra("idValue", idValueArray);
        intent.putExtra("data", resultPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();

            if (id == R.id.done) {
                setResultIntent();
            } else if (id == R.id.back) {
                onBackPressed();
            } else if (id == R.id.hide) {
                // Shows or hides the selection strip without changing the selection.
                if (addimageLayout.getVisibility() == View.VISIBLE)
                    addimageLayout.setVisibility(View.GONE);
                else
                    addimageLayout.setVisibility(View.VISIBLE);
            } else if (id == R.id.camera) {
                pickImageFromCamera();
            }


        }
    };

    static final int TAKE_PHOTO_REQUEST_FRAG = 10;
    /**
     * Static, and also saved in onSaveInstanceState, so the capture uri is still there when the
     * camera result arrives.
     */
    static Uri tempUri;

    void pickImageFromCamera() {

        Intent takePic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photo;
        try {
            photo = this.createTemporaryFile("picture", ".jpg");
            Log.d("Tag", "Try");

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Tag", "catch:" + e.getMessage());
            return;
        }

        // Only the path is kept: the empty file is deleted and the camera app writes the photo to
        // that location.
        tempUri = Uri.fromFile(photo);
        photo.delete();

        Log.d("Tag", "" + tempUri);
        takePic.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);

        // The resolveActivity check avoids starting an intent that no installed app can handle.
        if (takePic.resolveActivity(getPackageManager()) != null)
            startActivityForResult(takePic, TAKE_PHOTO_REQUEST_FRAG);
        else
            Toast.makeText(this, "Your device doesn't support this action!!!", Toast.LENGTH_LONG).show();
    }

    /**
     * Uses a ".temp" directory under external storage; mkdir creates only that last level, and
     * createTempFile puts generated characters between prefix and suffix, such as "picture" +
     * digits + ".jpg".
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tempUri", tempUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case TAKE_PHOTO_REQUEST_FRAG:
                // A captured photo is added as a camera image (flag true); a cancelled capture is
                // ignored.
                if (resultCode == RESULT_OK) {
                    Log.d("GalleryFragment", "images camera: " + tempUri.toString());
                    addImage(tempUri.toString(), true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Its constructor also sets the activity's fragment manager and resets the tag map that
     * getFragment reads.
     */
    public class MyPageAdapter extends FragmentPagerAdapter {
        int numTab;

        public MyPageAdapter(FragmentManager fm, int numTab) {
            super(fm);
            this.numTab = numTab;
            mFragmentManager = fm;
            mFragmentTags = new HashMap<>();
        }

        @Override
        public int getCount() {
            return numTab;
        }

        @Override
        public Fragment getItem(int position) {

            // Position is taken as a CGGalleryPage ordinal: LOCAL gives a GalleryFragment, and any
            // other page gives a SearchFragment.
            switch (CGGallery.CGGalleryPage.values()[position]) {
                case LOCAL:
                    return GalleryFragment.newInstance("asdasd");

                default:
                    return SearchFragment.newInstance("First Activity");
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class reuses an existing fragment found by its generated tag and calls
            // getItem only when none exists, so the tag is recorded here to cover restored
            // fragments too.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                // record the fragment tag here.
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                mFragmentTags.put(position, tag);
            }
            return obj;
        }
    }

    /**
     * True when the image at this position came from the camera; the index follows addimageinfo.
     */
    public boolean isImageFromCamera(int position) {
        return idValue.get(position);
    }

}
