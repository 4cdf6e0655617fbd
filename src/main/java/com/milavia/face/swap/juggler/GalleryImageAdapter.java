/*
 * Feeds a filter chooser with one cell per ThumbClass preview, showing its bitmap and a filter
 * name. The first 19 cells take their names from the fixed filterName array. Later cells take
 * theirs from fl.filters at index minus 19. So thumbClassArrayList is expected to list the
 * built-in filters first, in the same order.
 */
package com.milavia.face.swap.juggler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.face.swap.juggler.filters.ThumbClass;
import com.milavia.face.swap.juggler.utils.GPUImageFilterTools;

import java.util.ArrayList;

public class GalleryImageAdapter extends BaseAdapter {
     /**
      * Exactly 19 entries, matching the index > 18 cutoff in getView.
      */
     String[] filterName = {"Normal", "Beautify", "Amaro", "Rise", "Hudson","XproII", "Serria",
            "Lomofi", "EarlyBird", "Sutro", "Toaster", "Brannan", "Inkwell", "Walden",
            "Hefe", "Valencia", "NasheVille", "1977", "LordKelvin"};
    private Context mContext;
    LayoutInflater inflater;
    ArrayList<ThumbClass> thumbClassArrayList;
    GPUImageFilterTools.FilterList fl;
    public GalleryImageAdapter(Context c,ArrayList<ThumbClass> thumbClassArray, GPUImageFilterTools.FilterList fl) {
        mContext = c;
        thumbClassArrayList=thumbClassArray;
          inflater=LayoutInflater.from(mContext);
        this.fl=fl;

    }

    public int getCount() {
        return thumbClassArrayList.size();
    }

    /**
     * The item is the position itself, boxed as an Integer.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A new view is inflated only when there is no convertView to recycle; either way it is bound
     * to index.
     */
    public View getView(int index, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.filter_thumb_layout, null);
        }
            ImageView thumbView  = (ImageView) v.findViewById(R.id.thumb_image);
            // With a null thumb, the image and both widths keep whatever a recycled view last
            // held.
            if(thumbClassArrayList.get(index).thumb!=null) {
                thumbView.setImageBitmap(thumbClassArrayList.get(index).thumb);
                // Image and label are both sized to the bitmap's width, so each cell matches its
                // thumbnail.
                thumbView.getLayoutParams().width=thumbClassArrayList.get(index).thumb.getWidth();
            }
            TextView filtername = (TextView) v.findViewById(R.id.filter_name);
            if(thumbClassArrayList.get(index).thumb!=null) {
                filtername.getLayoutParams().width=thumbClassArrayList.get(index).thumb.getWidth();
            }
            if(index > 18) {
                // For example, index 21 takes fl.filters.get(2), named by its toString.
                filtername.setText(fl.filters.get(index - 19).toString());
            }else{
                filtername.setText(filterName[index]);
            }




        return v;
    }
}
