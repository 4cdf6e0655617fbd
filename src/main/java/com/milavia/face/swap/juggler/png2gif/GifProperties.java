/*
 * Builds one animated theme item from an asset folder. It loads the overlay frames frame_0.png,
 * frame_1.png, ... in order, then parses gif.txt line by line into fps, faceScale and layers. fps
 * and faceScale keep their defaults of 8 and 1.3 unless a line sets them. GifDrawer reads these
 * fields and both lists for each frame it draws. hasOpenMouthAnim tells whether any layer depends
 * on the mouth state.
 */
package com.milavia.face.swap.juggler.png2gif;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One animated theme item read from an asset folder: the face overlay frames frame_0.png,
 * frame_1.png, ... (frameList) and the layers of gif.txt (animList). gif.txt lines:
 * "fps N" (frames per second), "face S" (overlay width over the face width) and
 * "anim PART FILE FRAMES SCALE [pupil|open_mouth]".
 */
public class GifProperties {
    public static final String PROPERTIES_FILE = "gif.txt";
    private final String path;
    private final ArrayList<GifAnimation> animList = new ArrayList<GifAnimation>();
    private final ArrayList<FrameAnimation> frameList = new ArrayList<FrameAnimation>();
    public int fps = 8;
    public float faceScale = 1.3f;

    public GifProperties(String path) {
        this.path = path;
    }

    /** Reads the item folder (an asset path) of the given assets. */
    public static GifProperties load(AssetManager assets, String folder, String path) throws IOException {
        GifProperties props = new GifProperties(path);
        String[] files = assets.list(folder);
        Arrays.sort(files);
        // Loading stops at the first missing index: with frame_0, frame_1 and frame_3 only two
        // frames load. With no frame_0 the list stays empty and no overlay is drawn.
        for (int i = 0; Arrays.asList(files).contains("frame_" + i + ".png"); i++) {
            props.frameList.add(new FrameAnimation(decode(assets, folder + "/frame_" + i + ".png")));
        }
        if (Arrays.asList(files).contains(PROPERTIES_FILE)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(folder + "/" + PROPERTIES_FILE)));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // A blank line splits into a single empty token and matches nothing. Unknown
                    // keywords and lines with too few tokens are skipped. A malformed number
                    // throws NumberFormatException out of load.
                    String[] t = line.trim().split("\\s+");
                    if (t[0].equals("fps") && t.length > 1) {
                        props.fps = Integer.parseInt(t[1]);
                    } else if (t[0].equals("face") && t.length > 1) {
                        props.faceScale = Float.parseFloat(t[1]);
                    } else if (t[0].equals("anim") && t.length > 4) {
                        // Example: "anim left_eye eye.png 4 1.5 pupil" adds a 4-frame pupil layer
                        // from eye.png, 1.5 times the eye's width. Without a sixth token, or with
                        // another word there, the layer is neither pupil nor open-mouth.
                        props.animList.add(new GifAnimation(t[1], decode(assets, folder + "/" + t[2]),
                                Integer.parseInt(t[3]), Float.parseFloat(t[4]), t.length > 5 ? t[5] : null));
                    }
                }
            } finally {
                // The reader is closed even when a line fails to parse.
                reader.close();
            }
        }
        return props;
    }

    private static android.graphics.Bitmap decode(AssetManager assets, String file) throws IOException {
        InputStream in = assets.open(file);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public String getPath() {
        return path;
    }

    public ArrayList<GifAnimation> getAnimList() {
        return animList;
    }

    public ArrayList<FrameAnimation> getFrameList() {
        return frameList;
    }

    public boolean hasOpenMouthAnim() {
        for (GifAnimation a : animList) {
            if (a.isOpenMouth) return true;
        }
        return false;
    }
}
