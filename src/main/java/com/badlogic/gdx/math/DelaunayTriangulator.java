package com.badlogic.gdx.math;

import com.milavia.face.swap.juggler.Mask;
import com.milavia.face.swap.juggler.Vertices;

import java.util.ArrayList;

/**
 * The project's own Delaunay triangulator (Bowyer-Watson): triangulates the mask's vertex list,
 * scaled by the mask's width and height, and sets the mask's indices, three per triangle.
 * A point equal to an earlier one is left out of the triangles.
 */
public class DelaunayTriangulator {
    private final ArrayList<Short> indices = new ArrayList<Short>();

    public DelaunayTriangulator(Mask mask) {
        ArrayList<Vertices> list = mask.getVertList();
        int n = list.size();
        float sx = mask.getMaskWidth() > 0 ? mask.getMaskWidth() : 1f;
        float sy = mask.getMaskHeight() > 0 ? mask.getMaskHeight() : 1f;
        // Points plus the three corners of a super triangle at n, n + 1, n + 2.
        double[] x = new double[n + 3], y = new double[n + 3];
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            x[i] = list.get(i).getvX() * sx;
            y[i] = list.get(i).getvY() * sy;
            minX = Math.min(minX, x[i]);
            minY = Math.min(minY, y[i]);
            maxX = Math.max(maxX, x[i]);
            maxY = Math.max(maxY, y[i]);
        }
        if (n >= 3) {
            double d = Math.max(maxX - minX, maxY - minY) * 20 + 1, mx = (minX + maxX) / 2, my = (minY + maxY) / 2;
            x[n] = mx - d;
            y[n] = my - d;
            x[n + 1] = mx + d;
            y[n + 1] = my - d;
            x[n + 2] = mx;
            y[n + 2] = my + d;
            triangulate(x, y, n);
        }
        mask.setIndices(indices);
    }

    private void triangulate(double[] x, double[] y, int n) {
        ArrayList<int[]> tris = new ArrayList<int[]>();
        tris.add(new int[]{n, n + 1, n + 2});
        double eps = 1e-9;
        for (int p = 0; p < n; p++) {
            boolean duplicate = false;
            for (int q = 0; q < p && !duplicate; q++) {
                duplicate = Math.abs(x[p] - x[q]) < eps && Math.abs(y[p] - y[q]) < eps;
            }
            if (duplicate) continue;
            // Triangles whose circumcircle holds the point are removed; the edges they do not
            // share form the hole that is filled with triangles to the point.
            ArrayList<int[]> edges = new ArrayList<int[]>();
            for (int t = tris.size() - 1; t >= 0; t--) {
                int[] tr = tris.get(t);
                if (inCircle(x, y, tr, x[p], y[p])) {
                    tris.remove(t);
                    addEdge(edges, tr[0], tr[1]);
                    addEdge(edges, tr[1], tr[2]);
                    addEdge(edges, tr[2], tr[0]);
                }
            }
            for (int[] e : edges) {
                tris.add(ccw(x, y, new int[]{e[0], e[1], p}));
            }
        }
        for (int[] tr : tris) {
            if (tr[0] < n && tr[1] < n && tr[2] < n) {
                for (int v : tr) indices.add((short) v);
            }
        }
    }

    /** Adds the edge, or removes it when another removed triangle already had it. */
    private static void addEdge(ArrayList<int[]> edges, int a, int b) {
        for (int i = 0; i < edges.size(); i++) {
            int[] e = edges.get(i);
            if ((e[0] == a && e[1] == b) || (e[0] == b && e[1] == a)) {
                edges.remove(i);
                return;
            }
        }
        edges.add(new int[]{a, b});
    }

    private static int[] ccw(double[] x, double[] y, int[] t) {
        double cross = (x[t[1]] - x[t[0]]) * (y[t[2]] - y[t[0]]) - (y[t[1]] - y[t[0]]) * (x[t[2]] - x[t[0]]);
        if (cross < 0) {
            int s = t[1];
            t[1] = t[2];
            t[2] = s;
        }
        return t;
    }

    /** For a counter-clockwise triangle: is (px, py) inside its circumcircle? */
    private static boolean inCircle(double[] x, double[] y, int[] t, double px, double py) {
        double ax = x[t[0]] - px, ay = y[t[0]] - py;
        double bx = x[t[1]] - px, by = y[t[1]] - py;
        double cx = x[t[2]] - px, cy = y[t[2]] - py;
        double det = (ax * ax + ay * ay) * (bx * cy - cx * by)
                - (bx * bx + by * by) * (ax * cy - cx * ay)
                + (cx * cx + cy * cy) * (ax * by - bx * ay);
        return det > 0;
    }
}
