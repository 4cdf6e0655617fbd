// Stand-in for dlib-android's face-landmark detector (com.tzutalin.dlib.FaceDet): boxes of connected skin-toned pixels, each given a 68-point face template.
package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * The real detector runs dlib's HOG face detector and shape predictor. This one looks at a grid
 * of at most about 160 cells on the longer side, marks the skin-toned cells, joins touching ones
 * into regions and takes each region that covers at least 1/400 of the grid as a face. The
 * landmarks are the 68-point layout of dlib (jaw 0-16, brows 17-26, nose 27-35, eyes 36-47,
 * mouth 48-67) fitted into the region's box. No skin region gives an empty list.
 */
public class FaceDet {
    private static final int GRID = 160;

    public List<VisionDetRet> detect(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int step = Math.max(1, Math.max(w, h) / GRID);
        int gw = (w + step - 1) / step, gh = (h + step - 1) / step;
        boolean[] skin = new boolean[gw * gh];
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                skin[gy * gw + gx] = isSkin(px[Math.min(h - 1, gy * step + step / 2) * w + Math.min(w - 1, gx * step + step / 2)]);
            }
        }
        List<VisionDetRet> faces = new ArrayList<VisionDetRet>();
        List<Integer> areas = new ArrayList<Integer>();
        int[] stack = new int[gw * gh];
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start]) continue;
            // Flood fill of one 4-connected region, clearing its cells as they are counted.
            int n = 0, top = 0, minX = gw, minY = gh, maxX = -1, maxY = -1;
            stack[top++] = start;
            skin[start] = false;
            while (top > 0) {
                int c = stack[--top];
                int cx = c % gw, cy = c / gw;
                n++;
                minX = Math.min(minX, cx);
                maxX = Math.max(maxX, cx);
                minY = Math.min(minY, cy);
                maxY = Math.max(maxY, cy);
                if (cx > 0 && skin[c - 1]) { skin[c - 1] = false; stack[top++] = c - 1; }
                if (cx < gw - 1 && skin[c + 1]) { skin[c + 1] = false; stack[top++] = c + 1; }
                if (cy > 0 && skin[c - gw]) { skin[c - gw] = false; stack[top++] = c - gw; }
                if (cy < gh - 1 && skin[c + gw]) { skin[c + gw] = false; stack[top++] = c + gw; }
            }
            if (n * 400 < gw * gh) continue;
            int left = minX * step, t = minY * step;
            int right = Math.min(w, (maxX + 1) * step), bottom = Math.min(h, (maxY + 1) * step);
            VisionDetRet ret = new VisionDetRet(left, t, right, bottom, template(left, t, right - left, bottom - t));
            // Keeps the list sorted by region size, largest first.
            int at = 0;
            while (at < areas.size() && areas.get(at) >= n) at++;
            areas.add(at, n);
            faces.add(at, ret);
        }
        return faces;
    }

    /** Skin rule for daylight photos (Kovac, Peer, Solina 2003). */
    static boolean isSkin(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }

    /** The 68 points, given in 0-1 box units, placed in the box at (x, y) of size w x h. */
    static ArrayList<Point> template(int x, int y, int w, int h) {
        ArrayList<float[]> u = new ArrayList<float[]>();
        ring(u, 0.5f, 0.5f, 0.47f, -0.47f, 180, -11.25f, 17);  // jaw, ear to ear over the chin
        ring(u, 0.27f, 0.40f, 0.12f, 0.05f, 180, -45, 5);      // brows
        ring(u, 0.73f, 0.40f, 0.12f, 0.05f, 180, -45, 5);
        for (int i = 0; i < 4; i++) u.add(new float[]{0.5f, 0.42f + 0.06f * i}); // nose bridge
        ring(u, 0.5f, 0.60f, 0.08f, -0.04f, 180, -45, 5);      // nostrils
        ring(u, 0.32f, 0.47f, 0.07f, 0.03f, 180, -60, 6);      // eyes
        ring(u, 0.68f, 0.47f, 0.07f, 0.03f, 180, -60, 6);
        ring(u, 0.5f, 0.78f, 0.15f, 0.06f, 180, -30, 12);      // outer lips
        ring(u, 0.5f, 0.78f, 0.10f, 0.025f, 180, -45, 8);      // inner lips
        ArrayList<Point> points = new ArrayList<Point>();
        for (float[] p : u) {
            points.add(new Point(x + Math.round(p[0] * w), y + Math.round(p[1] * h)));
        }
        return points;
    }

    /** n points on an ellipse from angle a0 in steps of da degrees, y pointing down. */
    private static void ring(List<float[]> out, float cx, float cy, float rx, float ry, float a0, float da, int n) {
        for (int i = 0; i < n; i++) {
            double a = Math.toRadians(a0 + da * i);
            out.add(new float[]{(float) (cx + rx * Math.cos(a)), (float) (cy - ry * Math.sin(a))});
        }
    }
}
