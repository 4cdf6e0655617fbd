package com.jallafen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Local page of the picker: the images of the folder given to CGGallery.setPath, or else the
 * device's albums and then the images of the album tapped. Tapping an image adds it to the picks.
 */
public class GalleryFragment extends Fragment implements AlbumLoader.Callback {

    private static final String ARG_NAME = "name";
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    private GridAdapter adapter;
    private TextView albumTitle, empty;
    private String folder;
    private List<AlbumLoader.Album> albums;
    private AlbumLoader.Album openAlbum;

    public static GalleryFragment newInstance(String name) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picker_gallery_fragment, container, false);
        albumTitle = (TextView) view.findViewById(R.id.picker_album_title);
        empty = (TextView) view.findViewById(R.id.picker_empty);
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.picker_grid);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.picker_columns)));
        adapter = new GridAdapter(getActivity(), new GridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (folder == null && openAlbum == null)
                    showAlbum(albums.get(position));
                else
                    ((JallaFenGalleryActivity) getActivity()).addImage(adapter.items.get(position), false);
            }
        });
        grid.setAdapter(adapter);

        folder = getActivity().getIntent().getStringExtra(CGGallery.EXTRA_PATH);
        if (folder != null) {
            show(listImages(new File(folder)), null);
        } else {
            AlbumLoader loader = AlbumLoader.getInstance(getActivity());
            loader.addCallback(this);
            if (loader.getAlbums() != null)
                onAlbumsLoaded(loader.getAlbums());
            loader.load();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AlbumLoader.getInstance(getActivity()).removeCallback(this);
    }

    /** Image files of the folder, newest first. */
    static ArrayList<String> listImages(File dir) {
        ArrayList<File> files = new ArrayList<>();
        File[] all = dir.listFiles();
        if (all != null) {
            for (File file : all) {
                String name = file.getName();
                String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
                if (file.isFile() && IMAGE_TYPES.contains(ext))
                    files.add(file);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files)
            paths.add(file.getAbsolutePath());
        return paths;
    }

    @Override
    public void onAlbumsLoaded(List<AlbumLoader.Album> result) {
        albums = result;
        if (openAlbum == null && adapter != null)
            showAlbums();
    }

    private void showAlbums() {
        ArrayList<String> covers = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (AlbumLoader.Album album : albums) {
            covers.add(album.images.get(0));
            labels.add(album.name + " (" + album.images.size() + ")");
        }
        albumTitle.setVisibility(View.GONE);
        show(covers, labels);
    }

    private void showAlbum(AlbumLoader.Album album) {
        openAlbum = album;
        albumTitle.setText(album.name);
        albumTitle.setVisibility(View.VISIBLE);
        show(album.images, null);
    }

    private void show(List<String> items, List<String> labels) {
        adapter.setItems(items, labels);
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Back from an album goes to the album list; otherwise it closes the picker. */
    public void onBackPressed() {
        if (openAlbum != null) {
            openAlbum = null;
            showAlbums();
        } else {
            getActivity().finish();
        }
    }

    /** Grid of thumbnails (file paths or web URLs), with an optional label under each. */
    static class GridAdapter extends RecyclerView.Adapter<GridAdapter.Holder> {

        interface OnItemClickListener {
            void onItemClick(int position);
        }

        final ArrayList<String> items = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();
        private final Context context;
        private final OnItemClickListener listener;

        GridAdapter(Context context, OnItemClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        void setItems(List<String> newItems, List<String> newLabels) {
            items.clear();
            items.addAll(newItems);
            labels.clear();
            if (newLabels != null)
                labels.addAll(newLabels);
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.picker_grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            String item = items.get(position);
            int size = context.getResources().getDimensionPixelSize(R.dimen.picker_thumb);
            (item.startsWith("/") ? Picasso.with(context).load(new File(item)) : Picasso.with(context).load(item))
                    .resize(size, size).centerCrop().into(holder.image);
            if (position < labels.size()) {
                holder.label.setText(labels.get(position));
                holder.label.setVisibility(View.VISIBLE);
            } else {
                holder.label.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION)
                        listener.onItemClick(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView label;

            Holder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.picker_thumb);
                label = (TextView) view.findViewById(R.id.picker_label);
            }
        }
    }
}
