package com.textureopengl;

import android.graphics.Point;

import com.badlogic.gdx.math.DelaunayTriangulator;
import com.milavia.face.swap.juggler.Mask;
import com.milavia.face.swap.juggler.Vertices;

import java.util.ArrayList;

/**
 * A plane mesh: a width x height quad until a mask is set, then the mask's triangle mesh
 * (texture coordinates = the mask's normalised vertices) that placeOnFace lays on the tracked
 * face: mask vertex i on landmark i (0-67), vertices 68-74 on the forehead, above the brow and
 * nose-bridge landmarks by the mask's head proportions times the nose length.
 */
public class SimplePlane extends Mesh {
    /** Brow / nose-bridge landmark under each forehead vertex 68..74 (calcHeadProportions order reversed). */
    private static final int[] FOREHEAD_BASE = {26, 25, 24, 27, 19, 18, 17};
    /** Index into the head proportion list for each forehead vertex 68..74. */
    private static final int[] FOREHEAD_PROPORTION = {6, 5, 4, 3, 2, 1, 0};
    public static final int LANDMARKS = 68;

    /** Mirrors the placement, as the front camera's preview is shown mirrored. */
    public boolean frontCam;
    private Mask mask;
    private float[] headProportions;

    public SimplePlane(float width, float height) {
        setVertices(new float[]{-width / 2, -height / 2, 0, width / 2, -height / 2, 0, -width / 2, height / 2, 0, width / 2, height / 2, 0});
        setIndices(new short[]{0, 1, 2, 1, 3, 2});
        setTextureCoordinates(new float[]{0, 1, 1, 1, 0, 0, 1, 0});
    }

    public synchronized void setMask(Mask mask, boolean frontCam) {
        this.mask = mask;
        this.frontCam = frontCam;
        if (mask.getIndices() == null) {
            new DelaunayTriangulator(mask);
        }
        ArrayList<Vertices> list = mask.getVertList();
        float[] tex = new float[list.size() * 2];
        float[] vert = new float[list.size() * 3];
        for (int i = 0; i < list.size(); i++) {
            tex[i * 2] = list.get(i).getvX();
            tex[i * 2 + 1] = list.get(i).getvY();
            // Until a face is found the mask lies in its own shape, centred.
            vert[i * 3] = list.get(i).getvX() * 2 - 1;
            vert[i * 3 + 1] = 1 - list.get(i).getvY() * 2;
        }
        short[] idx = new short[mask.getIndices().size()];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = mask.getIndices().get(i);
        }
        setTextureCoordinates(tex);
        setVertices(vert);
        setIndices(idx);
        // LoadMeshAsync and generateMask give each face mask its seven forehead proportions.
        headProportions = new float[FOREHEAD_BASE.length];
        ArrayList<Float> props = mask.getHeadProportionList();
        for (int i = 0; props != null && i < props.size() && i < headProportions.length; i++) {
            headProportions[i] = props.get(i);
        }
    }

    public synchronized Mask getMask() {
        return mask;
    }

    /**
     * Maps landmarks of an upright frameW x frameH frame to pixels of a viewW x viewH view that
     * shows the frame centre-cropped (and mirrored when mirror), as x, y pairs.
     */
    public static float[] toView(ArrayList<Point> pts, int frameW, int frameH, int viewW, int viewH, boolean mirror) {
        float scale = Math.max(viewW * 1f / frameW, viewH * 1f / frameH);
        float[] out = new float[pts.size() * 2];
        for (int i = 0; i < pts.size(); i++) {
            float x = (pts.get(i).x - frameW * 0.5f) * scale + viewW * 0.5f;
            out[i * 2] = mirror ? viewW - x : x;
            out[i * 2 + 1] = (pts.get(i).y - frameH * 0.5f) * scale + viewH * 0.5f;
        }
        return out;
    }

    /** Lays the mask's vertices (in GL clip space) on the face's 68 landmarks and its forehead. */
    public synchronized void placeOnFace(ArrayList<Point> landmarks, int frameW, int frameH, int viewW, int viewH) {
        if (mask == null || landmarks.size() < LANDMARKS) return;
        float[] p = toView(landmarks, frameW, frameH, viewW, viewH, frontCam);
        int n = mask.getVertList().size();
        float[] vert = new float[n * 3];
        // Nose vector from tip (30) to bridge (27): "up" on the face, one nose length long.
        float upX = p[27 * 2] - p[30 * 2], upY = p[27 * 2 + 1] - p[30 * 2 + 1];
        for (int i = 0; i < n && i < LANDMARKS + FOREHEAD_BASE.length; i++) {
            float x, y;
            if (i < LANDMARKS) {
                x = p[i * 2];
                y = p[i * 2 + 1];
            } else {
                int base = FOREHEAD_BASE[i - LANDMARKS];
                float prop = headProportions[FOREHEAD_PROPORTION[i - LANDMARKS]];
                x = p[base * 2] + upX * prop;
                y = p[base * 2 + 1] + upY * prop;
            }
            vert[i * 3] = x * 2f / viewW - 1f;
            vert[i * 3 + 1] = 1f - y * 2f / viewH;
        }
        setVertices(vert);
    }
}
