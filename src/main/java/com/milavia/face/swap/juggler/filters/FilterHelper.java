/*
 * Turns the compact looks table into InstaFilter objects. getFilter takes row position of LOOKS,
 * parses its three curve fields into flat input,output int arrays and its last two fields into
 * floats. It names the filter from NAMES at the same index. NAMES and LOOKS are parallel arrays of
 * 18 entries, so a new look needs an entry in each at the same index.
 */
package com.milavia.face.swap.juggler.filters;

import android.content.Context;

/**
 * The insta filters of the filter strip, by the activity's filterName index (0 Normal to 17
 * LordKelvin). Each look: red | green | blue curves as "in:out" points, then saturation and
 * vignette.
 */
public class FilterHelper {
    /**
     * Display names, matched by index with LOOKS.
     */
    static final String[] NAMES = {"Normal", "Amaro", "Rise", "Hudson", "XproII", "Serria", "Lomofi", "EarlyBird",
            "Sutro", "Toaster", "Brannan", "Inkwell", "Walden", "Hefe", "Valencia", "NasheVille", "1977", "LordKelvin"};
    static final String[] LOOKS = {
            "0:0 255:255|0:0 255:255|0:0 255:255|1|0",
            "0:10 128:150 255:255|0:5 128:140 255:250|0:20 128:135 255:235|1.1|0.3",
            "0:20 128:150 255:255|0:10 128:138 255:245|0:0 128:120 255:220|0.9|0.2",
            "0:0 128:120 255:240|0:5 128:130 255:250|0:20 128:150 255:255|1|0.4",
            "0:0 64:40 192:220 255:255|0:0 64:50 192:210 255:255|0:30 128:128 255:220|1.2|0.5",
            "0:30 255:235|0:25 255:230|0:35 255:220|0.8|0.3",
            "0:0 64:30 192:230 255:255|0:0 64:30 192:230 255:255|0:0 64:30 192:230 255:255|1.3|0.6",
            "0:40 255:245|0:25 128:120 255:225|0:20 128:95 255:190|0.75|0.4",
            "0:0 128:110 255:230|0:0 128:100 255:220|0:10 128:115 255:230|0.6|0.6",
            "0:60 255:255|0:20 128:118 255:230|0:0 128:100 255:200|1|0.5",
            "0:35 128:140 255:240|0:0 128:120 255:230|0:25 128:115 255:210|0.7|0.1",
            "0:0 128:140 255:255|0:0 128:140 255:255|0:0 128:140 255:255|0|0",
            "0:20 255:240|0:30 255:250|0:60 255:230|0.9|0.2",
            "0:0 64:45 192:225 255:255|0:0 64:45 192:210 255:245|0:0 64:40 192:190 255:230|1.2|0.4",
            "0:30 128:145 255:250|0:20 128:130 255:240|0:25 128:120 255:225|0.9|0",
            "0:40 128:150 255:250|0:30 128:130 255:235|0:70 128:140 255:210|0.85|0",
            "0:40 128:150 255:255|0:30 128:125 255:235|0:40 128:130 255:235|0.8|0",
            "0:50 128:180 255:255|0:20 128:135 255:225|0:10 128:90 255:170|1.1|0.2"};

    /**
     * position must be 0-17, or the array reads throw ArrayIndexOutOfBoundsException. A row with a
     * non-numeric point or value throws NumberFormatException.
     */
    public static InstaFilter getFilter(Context context, int position) {
        // split takes a regex, so the bar is escaped; a bare "|" matches the empty string and
        // would cut between every character. Parts 0-2 are the red, green and blue curves, 3 is
        // saturation and 4 is vignette.
        String[] parts = LOOKS[position].split("\\|");
        int[][] curves = new int[3][];
        for (int c = 0; c < 3; c++) {
            // Points are flattened into one array: "0:10 128:150 255:255" becomes {0, 10, 128,
            // 150, 255, 255}, the layout InstaFilter.curve reads.
            String[] points = parts[c].split(" ");
            curves[c] = new int[points.length * 2];
            for (int i = 0; i < points.length; i++) {
                String[] xy = points[i].split(":");
                curves[c][2 * i] = Integer.parseInt(xy[0]);
                curves[c][2 * i + 1] = Integer.parseInt(xy[1]);
            }
        }
        return new InstaFilter(NAMES[position], curves, Float.parseFloat(parts[3]), Float.parseFloat(parts[4]));
    }
}
