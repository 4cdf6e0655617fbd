package com.jallafen;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/** Strip of the images picked so far; each has a remove button. */
public class AddImageAdapter extends RecyclerView.Adapter<AddImageAdapter.Holder> {

    private final JallaFenGalleryActivity activity;
    private final ArrayList<String> images;

    public AddImageAdapter(JallaFenGalleryActivity activity, ArrayList<String> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.picker_add_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        String path = images.get(position);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.picker_strip_thumb);
        // Camera picks are URI strings, the others file paths.
        (activity.isImageFromCamera(position) ? Picasso.with(activity).load(Uri.parse(path))
                : Picasso.with(activity).load(new File(path)))
                .resize(size, size).centerCrop().into(holder.image);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION)
                    activity.removeImage(pos, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image, remove;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.picker_add_thumb);
            remove = (ImageView) view.findViewById(R.id.picker_remove);
        }
    }
}
