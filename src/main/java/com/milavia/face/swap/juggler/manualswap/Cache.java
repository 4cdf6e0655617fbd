/*
 * Keeps one process-wide LRU cache of decoded bitmaps, keyed by file path. loadBitmap and
 * loadFaceBitmap show a cached bitmap at once. On a miss they start an AsyncTask that decodes the
 * file off the UI thread. The task stores the result with addBitmapToCache and, in onPostExecute,
 * sets it on the ImageView and refreshes the adapter. Keys whose loads have started but not
 * finished are held in mCurrentTasks. getInstance must be used to get the shared instance that
 * holds the width used for scaling.
 */
package com.milavia.face.swap.juggler.manualswap;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.milavia.face.swap.juggler.R;

import java.io.File;
import java.util.ArrayList;

public class Cache{
    private LruCache<String, Bitmap> mBitmapCache;
    private ArrayList<String> mCurrentTasks;

    InternalMemory internal;
    Context context;
    
    int width, height;
    static Cache cache;
    
   /**
    * Only the first call builds the cache; later calls return the same instance and ignore their
    * arguments. Note the parameter order: height before width here, but width before height in the
    * constructor.
    */
   public static Cache getInstance(Context context,int height1,int width1){
    	if(cache==null)
    	{
    		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    		final int memoryClass = activityManager.getMemoryClass();
    		// Budget in bytes, to match sizeOf. For example, a memory class of 64 MB gives
    		// 1024*1024*64/8 = 8,388,608 bytes, one eighth of the app's heap.
    		final int cacheSize = 1024 * 1024 * memoryClass / 8;
    		RetainCache retainCache = RetainCache.getOrCreateRetainableCache();
    		cache = retainCache.mRetainedCache;
            cache = new Cache(cacheSize, context,width1,height1);
            retainCache.mRetainedCache = cache;

    	}
    	return cache;
    }
    public Cache(int cacheSize,Context context,int width1,int height1) {
    	whitePaint.setColor(Color.WHITE);
    	 // The stroke is 12 divided by density, so it gets thinner on denser screens: density 2
    	 // gives 6, and density 3 gives 4.
    	 float pixels = 12 / context.getResources().getDisplayMetrics().density;
    	whitePaint.setStrokeWidth(pixels);
    	whitePaint.setStyle(Paint.Style.STROKE);

    	// Stores the application context rather than the caller's, so the static instance does not
    	// hold on to an activity.
    	this.context=context.getApplicationContext();
    	width=width1;
    	height=height1;
    	
        mBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            protected int sizeOf(String key, Bitmap b) {
                // Charges four bytes per pixel against the budget. A 500x400 bitmap costs 800,000
                // of the cacheSize.
                return b.getHeight() * b.getWidth() *4;
            }
        };
        mCurrentTasks = new ArrayList<String>();
        rotateAnim=AnimationUtils.loadAnimation(context, R.anim.rotateanim);
        internal=new InternalMemory(this.context);
    }

    /**
     * Keeps the first bitmap stored under a key; a second load of the same path does not replace
     * it.
     */
    private void addBitmapToCache(String key, Bitmap bitmap) {
        if (getBitmapFromCache(key) == null) {
            mBitmapCache.put(key, bitmap);
        	
        }
       }

    private Bitmap getBitmapFromCache(String key) {
    	Log.d("temp", "key "+key);
    	// A null key returns a freshly decoded launcher icon that is never cached. A null path
    	// therefore shows that icon and never starts a loader task.
    	if(key==null)
    	return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        return mBitmapCache.get(key);
    }
    Animation rotateAnim;
    /**
     * Replaces this.context on every call. On a hit it shows the bitmap with 2px padding. On a
     * miss it shows the loading drawable, spinning with the shared rotateAnim, until
     * BitmapLoaderTask returns.
     */
    public void loadBitmap(String imageKey, ImageView imageView,Context context,PagerFragmentAdapter adapter,ViewPager pager) {
    	this.context=context.getApplicationContext();
        Bitmap bitmap = getBitmapFromCache(imageKey);
        if (bitmap != null) {
        	Log.i("cache", "bitmap foud "+bitmap);
        	imageView.setPadding(2, 2, 2, 2);
        	imageView.setImageBitmap(bitmap);
        	pager.invalidate();
        	adapter.notifyDataSetChanged();
        	
        }
        else
        {
        	Log.i("cache", "bitmap not foud ,loading it");
        	// The view's existing LayoutParams are changed in place to wrap content, so the small
        	// spinner is not stretched. Nothing here requests a new layout.
        	LayoutParams params=imageView.getLayoutParams();
			params.width=LayoutParams.WRAP_CONTENT;
			params.height=LayoutParams.WRAP_CONTENT;
        	imageView.setImageResource(R.drawable.loading);
        	imageView.startAnimation(rotateAnim);
        	BitmapLoaderTask task = new BitmapLoaderTask(imageKey, adapter, imageView,pager);
             task.execute();
        	
        }
    }

    /**
     * face_default is set first, so a miss shows the placeholder until the task replaces it, and a
     * failed load leaves it there.
     */
    public void loadFaceBitmap(String imageKey, ImageView imageView,Context context,FaceAdapter adapter) {
    	imageView.setImageResource(R.drawable.face_default);
    	this.context=context.getApplicationContext();
    	Log.i("isscrool", "isscrolling");
        Bitmap bitmap = getBitmapFromCache(imageKey);
        if (bitmap != null) {
        	Log.i("cache", "bitmap foud "+bitmap);
        	imageView.setImageBitmap(bitmap);
        	adapter.notifyDataSetChanged();
        }
        else
        {
        	Log.i("cache", "bitmap not foud ,loading it");
        	FaceBitmapLoaderTask task = new FaceBitmapLoaderTask(imageKey, adapter, imageView);
             task.execute();
        	
        }
      }

  
	 /**
	  * Reads the face file with internal.loadImageFromStorage, at full size with no scaling or
	  * frame. For example, the path /a/b/c.png becomes the directory "/a/b/" with a trailing
	  * separator and the name "c.png".
	  */
	 private class FaceBitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {
	    	 private ImageView imageView;
	         private String mImageKey;
	         private FaceAdapter adapter;

	         public FaceBitmapLoaderTask(String imageKey, FaceAdapter adapter,
	                 ImageView imageView) {
	             super();
	             this.adapter = adapter;
	             this.imageView = imageView;
	             this.mImageKey = imageKey;

	         }

	        
		@Override
	        protected void onPreExecute() {
	            // Runs on the UI thread before doInBackground; the key is removed again in
	            // onPostExecute. The list allows duplicates, so two loads of one key add it twice.
	            mCurrentTasks.add(mImageKey);
	        }

	        @Override
	        protected Bitmap doInBackground(Void... params) {
	        	Bitmap b=null;
	        	try{
	        	Log.i("cache","searching for path "+mImageKey);
	        	File file=new File(mImageKey);
				b=internal.loadImageFromStorage(file.getParent()+File.separator,file.getName());
	        	Log.i("cache", "bitmap foud in loading "+b);
	        	
	        	
	        	if (b != null) {
	                addBitmapToCache(mImageKey, b);
	        	}
	        	
	        }
	         catch(Exception e){
		            if(e!=null)
		            e.printStackTrace();
		            b=null;
	        }

	            return b;

	        }

	        @Override
	        protected void onPostExecute(Bitmap param) {
	            mCurrentTasks.remove(mImageKey);
	        	// On null neither the image nor the adapter is touched.
	        	if(param!=null)
	            imageView.setImageBitmap(param);
	        	if(param!=null)
	            adapter.notifyDataSetChanged();
	        }

	    }
	
    private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private String mImageKey;
        private PagerFragmentAdapter adapter;
        private ViewPager pager;

        public BitmapLoaderTask(String imageKey, PagerFragmentAdapter adapter,
                ImageView imageView,ViewPager pager) {
            super();
            this.adapter = adapter;
            this.imageView = imageView;
            this.mImageKey = imageKey;
            this.pager=pager;

        }

       
		@Override
        protected void onPreExecute() {
            mCurrentTasks.add(mImageKey);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
        	Bitmap b=null;
        	try{
        	Log.i("cache","searching for path "+mImageKey);
			// Targets 90% of the width given to getInstance; a width of 1080 asks getPhoto for
			// 972.
			b=getPhoto(mImageKey,(int)(width*0.9f));
        	Log.i("cache", "bitmap foud in loading "+b);
        	if (b != null) {
                addBitmapToCache(mImageKey, b);
        	}
        	
        }
         catch(Exception e){
	            if(e!=null)
	            e.printStackTrace();
	            b=null;
        }

            return b;

        }

        @Override
        protected void onPostExecute(Bitmap param) {
            mCurrentTasks.remove(mImageKey);
            Log.i("cache","on post param val is "+param);
        	// When loading fails, the spinning loading image stays, because the animation is
        	// cleared only on success.
        	if (param != null) {
        		imageView.clearAnimation();
            	imageView.setImageBitmap(param);
               	pager.invalidate();
            	adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Empties the cache only. Tasks still running will add their bitmaps when they finish.
     */
    public void clear() {
        mBitmapCache.evictAll();
    }


    /**
     * Decodes the whole file at full size. If either side is at least size, it scales by
     * size/width when the width reaches size, otherwise by size/height. It then trims 20/density
     * from each side and draws a white stroked frame. Example: 2000x1500, size 972, density 2
     * gives sf 0.486 and a 962x719 result. A 1000x3000 image scales by width and stays 2906 tall.
     * Images smaller than size on both sides come back unscaled and unframed.
     */
    Bitmap getPhoto(String selectedImage, int size) {
    	float density=context.getResources().getDisplayMetrics().density;
    	int rqWidth=size;
        Bitmap phoBitmap = null;
		File file = new File(selectedImage);
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        try {
        	
          phoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bfo);
          if (phoBitmap != null) {
        	  
        	  int width=phoBitmap.getWidth();
        	  int height=phoBitmap.getHeight();
              if (width >= rqWidth || height >= rqWidth) {
              	float sf;
              	if (width >= rqWidth) {sf = rqWidth * 1.f/ (float)width * 1.f;} 
              	else {
              		sf = rqWidth * 1.f / (float)height * 1.f;}
              	// Falls back to no scaling if the factor would give a non-positive side.
              	if(width*sf<=0f) sf=1.f;
              	if(height*sf<=0f) sf=1.f;
              	
              	// scale down and draw a white frame around the photo
              	phoBitmap=Bitmap.createScaledBitmap(phoBitmap, (int)(width*sf-20/density), (int)(height*sf-20/density), false);
              	Canvas canvas=new Canvas(phoBitmap);
              	canvas.drawRect(0, 0, phoBitmap.getWidth(), phoBitmap.getHeight(), whitePaint);
              }
        	  Log.i("cache","found photo "+phoBitmap);
          }
          else
          {
        	  phoBitmap=null;
        	  Log.i("cache","found photo null");
          }
        } catch (Exception e) {
        	
        	if (e != null) {
    
                e.printStackTrace();
            }
        	  Log.i("cache","found photo null 2");
        	phoBitmap=null;
        }
        return phoBitmap;
    }
    

	 
	    /**
	     * Declared last, but field initializers run before the constructor body, so whitePaint
	     * exists when the constructor sets its colour and stroke.
	     */
	    Paint whitePaint=new Paint();
}
