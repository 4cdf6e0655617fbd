/*
 * Tests for mask data: text is parsed by LoadMeshAsync.readCoordinates into a Mask,
 * DelaunayTriangulator fills the mask's index list, and checkTriangulation checks those indices
 * with the area, hull and cross helpers below. One more test checks the seek-to-value mapping of
 * FilterAdjuster.range. Each test builds its own masks.
 */
package com.milavia.face.swap.juggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.DelaunayTriangulator;
import com.milavia.face.swap.juggler.utils.GPUImageFilterTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The rules masks rest on: the coordinates format, triangulation, the seek mapping. */
@RunWith(RobolectricTestRunner.class)
public class MaskRulesTest {

    private static Mask parse(String text, Mask mask) throws Exception {
        // The same mask goes to the reader, so dimen and filter lines in the text change that
        // mask.
        mask.setVertList(LoadMeshAsync.readCoordinates(new BufferedReader(new StringReader(text)), mask));
        return mask;
    }

    private static double area(ArrayList<Vertices> v, int a, int b, int c) {
        // Half the cross product of b - a and c - a: positive when a, b, c turn counter-clockwise,
        // zero when they are collinear; the casts keep the products in double.
        return ((v.get(b).getvX() - v.get(a).getvX()) * (double) (v.get(c).getvY() - v.get(a).getvY())
                - (v.get(b).getvY() - v.get(a).getvY()) * (double) (v.get(c).getvX() - v.get(a).getvX())) / 2;
    }

    /** Area of the convex hull (monotone chain). */
    private static double hullArea(ArrayList<Vertices> list) {
        Vertices[] p = list.toArray(new Vertices[0]);
        Arrays.sort(p, (a, b) -> a.getvX() != b.getvX() ? Float.compare(a.getvX(), b.getvX()) : Float.compare(a.getvY(), b.getvY()));
        ArrayList<Vertices> h = new ArrayList<Vertices>();
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 builds the lower hull left to right and pass 1 the upper hull right to left;
            // start keeps the pops from reaching points of the earlier pass, and popping on cross
            // <= 0 keeps collinear and repeated points off the hull.
            int start = h.size();
            for (int i = 0; i < p.length; i++) {
                Vertices q = p[pass == 0 ? i : p.length - 1 - i];
                while (h.size() >= start + 2 && cross(h.get(h.size() - 2), h.get(h.size() - 1), q) <= 0) h.remove(h.size() - 1);
                h.add(q);
            }
            // A pass's last point begins the next pass, so it is dropped. For the square (0,0),
            // (10,0), (10,10), (0,10) the passes leave exactly those four, the shoelace sum below
            // is 200 and the area 100.
            h.remove(h.size() - 1);
        }
        double s = 0;
        for (int i = 0; i < h.size(); i++) {
            Vertices a = h.get(i), b = h.get((i + 1) % h.size());
            s += a.getvX() * (double) b.getvY() - b.getvX() * (double) a.getvY();
        }
        return Math.abs(s) / 2;
    }

    private static double cross(Vertices o, Vertices a, Vertices b) {
        return (a.getvX() - o.getvX()) * (double) (b.getvY() - o.getvY()) - (a.getvY() - o.getvY()) * (double) (b.getvX() - o.getvX());
    }

    /** Checks the indices tile the hull with proper triangles; returns the vertices used. */
    private static Set<Integer> checkTriangulation(Mask mask) {
        ArrayList<Short> idx = mask.getIndices();
        assertEquals(0, idx.size() % 3);
        Set<Integer> used = new HashSet<Integer>();
        double sum = 0;
        for (int t = 0; t < idx.size(); t += 3) {
            double a = area(mask.getVertList(), idx.get(t), idx.get(t + 1), idx.get(t + 2));
            // Requiring positive area rejects collinear and clockwise triangles alike.
            assertTrue("degenerate or flipped triangle " + t / 3, a > 1e-9);
            sum += a;
            used.add((int) idx.get(t));
            used.add((int) idx.get(t + 1));
            used.add((int) idx.get(t + 2));
        }
        // A missing triangle leaves the sum short of the hull area; an extra one pushes it over.
        assertEquals(hullArea(mask.getVertList()), sum, 1e-4);
        return used;
    }

    @Test
    public void galMaskParsesTo75VerticesAndTriangulatesEveryOne() throws Exception {
        Mask mask = new Mask();
        mask.setVertList(LoadMeshAsync.readCoordinates(new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("gal_mask.txt"))), mask));
        // The asset must give 75 vertices, a dimen of 200 by 250, and every coordinate strictly
        // between 0 and 1.
        assertEquals(75, mask.getVertList().size());
        assertEquals(200f, mask.getMaskWidth(), 0f);
        assertEquals(250f, mask.getMaskHeight(), 0f);
        for (Vertices v : mask.getVertList()) {
            assertTrue(v.getvX() > 0 && v.getvX() < 1 && v.getvY() > 0 && v.getvY() < 1);
        }
        mask.setMaskWidth(0.8f);
        mask.setMaskHeight(1f);
        new DelaunayTriangulator(mask);
        // 75 used vertices means none is left out; with at least 3 hull points the bound below is
        // 2 * 75 - 2 - 3 = 145 triangles.
        assertEquals(75, checkTriangulation(mask).size());
        // Euler: a triangulation of n points with h on the hull has 2n - 2 - h triangles.
        assertTrue(mask.getIndices().size() / 3 <= 2 * 75 - 5);
    }

    @Test
    public void coordinatesAreScaledByTheDimenLineBeforeThem() throws Exception {
        // The blank and CR-only lines are skipped; with dimen 200 by 100, 50*25 becomes 0.25, 0.25
        // and 200.0*100 gives x 1.
        Mask mask = parse("dimen 200*100\n\n0-50*25\n\r\n1-200.0*100\nfilter SEPIA\n", new Mask());
        assertEquals(2, mask.getVertList().size());
        assertEquals(0.25f, mask.getVertList().get(0).getvX(), 1e-6f);
        assertEquals(0.25f, mask.getVertList().get(0).getvY(), 1e-6f);
        assertEquals(1f, mask.getVertList().get(1).getvX(), 1e-6f);
        assertEquals(GPUImageFilterTools.FilterType.SEPIA, mask.filterType);

        // A vertex line before any dimen line is scaled by the mask's size as it stands.
        Mask early = new Mask();
        early.setMaskWidth(10f);
        early.setMaskHeight(5f);
        // Vertex 0 uses the preset 10 by 5 size (5/10 = 0.5, 5/5 = 1); vertex 1 uses the later
        // dimen (5/100 = 0.05).
        parse("0-5*5\ndimen 100*100\n1-5*5\n", early);
        assertEquals(0.5f, early.getVertList().get(0).getvX(), 1e-6f);
        assertEquals(1f, early.getVertList().get(0).getvY(), 1e-6f);
        assertEquals(0.05f, early.getVertList().get(1).getvX(), 1e-6f);
    }

    @Test
    public void duplicatePointsAreLeftOutOfTheTriangles() throws Exception {
        // A unit square plus its centre; vertex 5 repeats vertex 1 and vertex 6 repeats vertex 4,
        // so four triangles (12 indices) use only vertices 0 to 4.
        Mask mask = parse("dimen 10*10\n0-0*0\n1-10*0\n2-10*10\n3-0*10\n4-5*5\n5-10*0\n6-5*5\n", new Mask());
        new DelaunayTriangulator(mask);
        Set<Integer> used = checkTriangulation(mask);
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 4)), used);
        assertEquals(4 * 3, mask.getIndices().size());

        // Two points make no triangle, so the index list stays empty.
        Mask few = parse("dimen 10*10\n0-0*0\n1-10*0\n", new Mask());
        new DelaunayTriangulator(few);
        assertTrue(few.getIndices().isEmpty());
    }

    @Test
    public void seekMappingIsClampedToTheFilterRange() {
        // -20 and 140 clamp to the range ends 0 and 2; inside, 50 over -1..1 gives the midpoint 0
        // and 40 over 0..2 gives 2 * 40 / 100 = 0.8.
        assertEquals(0f, GPUImageFilterTools.FilterAdjuster.range(-20, 0f, 2f), 0f);
        assertEquals(2f, GPUImageFilterTools.FilterAdjuster.range(140, 0f, 2f), 0f);
        assertEquals(0f, GPUImageFilterTools.FilterAdjuster.range(50, -1f, 1f), 1e-6f);
        assertEquals(0.8f, GPUImageFilterTools.FilterAdjuster.range(40, 0f, 2f), 1e-6f);
    }
}
