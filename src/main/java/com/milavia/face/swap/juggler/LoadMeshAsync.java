package com.milavia.face.swap.juggler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.badlogic.gdx.math.DelaunayTriangulator;
import com.milavia.face.swap.juggler.utils.GPUImageFilterTools;
import com.textureopengl.Mesh;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Builds the Mask of a RowItem: its bitmap, its coordinates file (the format calculateMask
 * reads), the triangulation and the head proportions, and hands it to onVerticesLoaded.
 */
public class LoadMeshAsync extends AsyncTask<RowItem, Void, Mask> {
    private static final String TAG = "LoadMeshAsync";
    /** Brow and nose landmarks paired with the forehead points above them. */
    private static final int[][] HEAD_PAIRS = {{17, 74}, {18, 73}, {19, 72}, {27, 71}, {24, 70}, {25, 69}, {26, 68}};
    private final Context context;
    private final LoadModelCallback callback;

    public LoadMeshAsync(Context context, LoadModelCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected Mask doInBackground(RowItem... items) {
        RowItem item = items[0];
        // The gallery tab's add tile has no mask behind it.
        if (item.getCoordinates_file() == null || item.getSource_path() == null) {
            return null;
        }
        boolean fromFile = Boolean.TRUE.equals(item.fromFile);
        Mask mask = new Mask();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(open(item.getCoordinates_file(), fromFile)));
            try {
                mask.setVertList(readCoordinates(reader, mask));
            } finally {
                reader.close();
            }
            InputStream in = open(item.getSource_path(), fromFile);
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            if (bmp == null) {
                Log.e(TAG, "No mask image " + item.getSource_path());
                return null;
            }
            // As for the template: the width is the aspect ratio and the height 1.
            mask.setMaskWidth(bmp.getWidth() * 1f / bmp.getHeight());
            mask.setMaskHeight(1f);
            new DelaunayTriangulator(mask);
            mask.setMaskBmp(bmp);
            if (mask.getVertList().size() >= 75) {
                ArrayList<Float> proportions = new ArrayList<Float>();
                float nose = distanceBtwPoints(mask.getVertList().get(27), mask.getVertList().get(30));
                for (int[] pair : HEAD_PAIRS) {
                    proportions.add(distanceBtwPoints(mask.getVertList().get(pair[0]), mask.getVertList().get(pair[1])) / nose);
                }
                mask.setHeadProportionList(proportions);
            }
            mask.setCategory(item.category);
            mask.setMaskPath(item.getSource_path());
            mask.setMaskName(item.name_no_ext);
            return mask;
        } catch (IOException e) {
            Log.e(TAG, "Mask not loaded: " + item.getSource_path(), e);
            return null;
        }
    }

    private InputStream open(String path, boolean fromFile) throws IOException {
        return fromFile ? new FileInputStream(path) : context.getAssets().open(path);
    }

    @Override
    protected void onPostExecute(Mask mask) {
        if (mask != null) {
            callback.onVerticesLoaded(mask);
        }
    }

    /**
     * Reads a coordinates file: "dimen W*H" sets the mask size, "i-x*y" adds the vertex
     * (x / W, y / H), "filter NAME" sets the mask's filter type, "blend" turns on mesh blending.
     */
    public static ArrayList<Vertices> readCoordinates(BufferedReader br, Mask mask) throws IOException {
        ArrayList<Vertices> list = new ArrayList<Vertices>();
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            if (Character.isDigit(line.charAt(0))) {
                String xy = line.substring(line.indexOf('-') + 1);
                int star = xy.indexOf('*');
                list.add(new Vertices(Float.parseFloat(xy.substring(0, star)) / mask.getMaskWidth(),
                        Float.parseFloat(xy.substring(star + 1)) / mask.getMaskHeight()));
            } else if (line.startsWith("dimen ")) {
                String[] wh = line.substring(6).trim().split("\\*");
                mask.setMaskWidth(Float.parseFloat(wh[0]));
                mask.setMaskHeight(Float.parseFloat(wh[1]));
            } else if (line.startsWith("filter ")) {
                mask.filterType = GPUImageFilterTools.FilterType.valueOf(line.substring(7).trim());
            } else if (line.startsWith("blend")) {
                Mesh.doBlending = true;
            }
        }
        return list;
    }

    public static float distanceBtwPoints(Vertices a, Vertices b) {
        float dx = b.getvX() - a.getvX();
        float dy = b.getvY() - a.getvY();
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
