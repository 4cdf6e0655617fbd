/*
 * A list adapter that shows one square image row for each path in filePaths, handing each path and
 * its row's image view to Cache's loadFaceBitmap. Rows are added by changing the list that
 * getfilePaths returns, since getCount reads that same list. The constructor makes the adapter the
 * list's scroll listener, so isScrolling follows the list's scroll state.
 */
package com.milavia.face.swap.juggler.manualswap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

class FaceAdapter extends BaseAdapter implements AbsListView.OnScrollListener{

	int width;
	int height;
	Context context;
	List<String> filePaths;
	/**
	 * True from any non-idle scroll state until the list reports SCROLL_STATE_IDLE.
	 */
	boolean isScrolling;
	
	
	
	public FaceAdapter(Context context, int width, int height, ListView list){
		filePaths=new ArrayList<String>();
		this.context = context;
		this.width=width;
		this.height=height;
		list.setOnScrollListener(this);
	}
	
	/**
	 * Returns the live list rather than a copy, so the caller must call notifyDataSetChanged after
	 * changing it.
	 */
	List<String> getfilePaths()
	{
		return filePaths;
	}
	
	@Override
	public int getCount() {
		return filePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v= null;
		if (v==null)
		{
			// The context must be an Activity, or this cast throws.
			v = ((Activity)context).getLayoutInflater().inflate(R.layout.item, parent,false);
		}
		ImageView currentPhoto = (ImageView) v.findViewById(R.id.current_image);
		currentPhoto.setPadding(0, 8, 0, 8);
		// Cache.getInstance takes height before width here.
		Cache.getInstance(context,height, width).loadFaceBitmap(filePaths.get(position),currentPhoto,context,this);
		// The side is 18% of the adapter's height, for example 1920 * 0.18 = 345.6, cast down to
		// 345 px.
		currentPhoto.getLayoutParams().width = (int) ((float) height * .18f);
		currentPhoto.getLayoutParams().height = (int) ((float) height * .18f);
		return v;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE)
		{   
			Log.i("tick","not scroll");
			isScrolling=false;
		}else{
			isScrolling=true;
			Log.i("tick","scroll");
			// Asks the list to rebind its visible rows as soon as scrolling starts.
			notifyDataSetChanged();
		}
		
	}
}
