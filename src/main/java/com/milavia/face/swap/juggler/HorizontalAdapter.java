/*
 * Shows one category's masks as a horizontal strip of square tiles and turns a tap into a mask
 * load. Each bind decodes its thumbnail on the main thread, from a file, the app's assets or the
 * theme package's assets. An item with a null path is drawn as the add tile. A tap makes the
 * tapped item the only ticked one and records its position and the category from
 * setCurrentCategory in LiveCameraActivity's static fields. It then starts the loading task with
 * the context as its callbacks.
 */
package com.milavia.face.swap.juggler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milavia.face.swap.juggler.store.GetThemeResourses;
import com.milavia.face.swap.juggler.store.LoadThemeAssetsAsync;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The strip of the current category's masks. A tap loads that mask with LoadMeshAsync (an animated
 * theme item with LoadThemeAssetsAsync) and marks
 * it with the tick; the gallery tab's add tile opens the choose-image dialog.
 */
public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder> {
    private final ArrayList<RowItem> items;
    private final Context context;
    private final int itemSize;
    /**
     * Empty until setCurrentCategory is called; each tap copies it into
     * LiveCameraActivity.assetType.
     */
    private String currentCategory = "";

    public HorizontalAdapter(ArrayList<RowItem> items, Context context, int screenWidth) {
        this.items = items;
        this.context = context;
        // Five and a half thumbnails across the screen, so the strip shows it scrolls.
        this.itemSize = (int) (screenWidth / 5.5f);
    }

    public void setCurrentCategory(String category) {
        currentCategory = category;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_mask_item, parent, false);
        // Both sides take itemSize, giving square tiles; on a 1080 px wide screen 1080 / 5.5 =
        // 196.36, cast to 196 px.
        v.getLayoutParams().width = itemSize;
        v.getLayoutParams().height = itemSize;
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RowItem item = items.get(position);
        // A thumbnail that fails to decode gives null, which leaves the tile empty instead of
        // failing the bind.
        holder.thumb.setImageBitmap(item.path == null
                ? BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_add) : loadThumb(item));
        holder.tick.setVisibility(item.isShowTick ? View.VISIBLE : View.GONE);
    }

    private Bitmap loadThumb(RowItem item) {
        // fromFile is a Boolean object, and comparing through Boolean.TRUE treats null as false
        // instead of throwing on unboxing.
        if (Boolean.TRUE.equals(item.fromFile)) {
            return BitmapFactory.decodeFile(item.path);
        }
        try {
            // Animated theme thumbnails come from the theme's package.
            InputStream in = (LoadThemeAssetsAsync.CATEGORY.equals(item.category)
                    ? GetThemeResourses.getAssets(context) : context.getAssets()).open(item.path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    void onItemClick(int position) {
        // getAdapterPosition gives -1 (NO_POSITION) while the holder is being rebound or removed,
        // so a tap at such a moment is ignored.
        if (position < 0 || position >= items.size()) {
            return;
        }
        RowItem item = items.get(position);
        // The add tile opens the choose-image dialog and changes no tick or selection.
        if (item.path == null) {
            if (context instanceof LiveCameraActivity) {
                ((LiveCameraActivity) context).showAlertDialog();
            }
            return;
        }
        // Only one item is selected at a time: every tick is cleared before the tapped one is set,
        // and notifyDataSetChanged redraws all tiles so the old tick disappears.
        for (RowItem other : items) {
            other.isShowTick = false;
        }
        item.isShowTick = true;
        LiveCameraActivity.clickedIndex = position;
        LiveCameraActivity.assetType = currentCategory;
        notifyDataSetChanged();
        if (LoadThemeAssetsAsync.CATEGORY.equals(item.category)) {
            // The context must implement LoadTaskFinishedCallback and LoadModelCallback, or these
            // casts throw ClassCastException.
            new LoadThemeAssetsAsync(context, (LoadTaskFinishedCallback) context, GetThemeResourses.getPackageName(context),
                    (LoadModelCallback) context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
        } else {
            new LoadMeshAsync(context, (LoadModelCallback) context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb, tick;

        ViewHolder(View v) {
            super(v);
            thumb = (ImageView) v.findViewById(R.id.camera_item_thumb);
            tick = (ImageView) v.findViewById(R.id.camera_item_tick);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so it follows items that moved since the
                    // bind.
                    onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
