package com.milavia.face.swap.juggler.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.badlogic.gdx.math.DelaunayTriangulator;
import com.jallafen.CGGallery;
import com.milavia.face.swap.juggler.CGFaceTracker;
import com.milavia.face.swap.juggler.FaceSwapApplication;
import com.milavia.face.swap.juggler.Mask;
import com.milavia.face.swap.juggler.R;
import com.milavia.face.swap.juggler.Vertices;
import com.milavia.face.swap.juggler.video.VideoPlayerActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Auto swap: the user picks a photo, its faces are found and the first two swap places. Each
 * face's landmark outline is cut out and warped onto the other face's landmarks, triangle by
 * triangle of the landmarks' triangulation. The result opens on the result screen.
 */
public class GalleryImageFDActivity extends AppCompatActivity implements MImageDetectListener {
    public static final int ACTION_GALLERY = 102;
    private ImageView photoView;
    private ProgressBar progress;
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faces_auto_swap);
        photoView = (ImageView) findViewById(R.id.faces_photo);
        progress = (ProgressBar) findViewById(R.id.faces_progress);
        findViewById(R.id.faces_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        // The picker opens at once; the button opens it again for another photo.
        if (savedInstanceState == null) {
            pickPhoto();
        }
    }

    void pickPhoto() {
        CGGallery.init(this)
                .setTitle("Choose Image")
                .enableCameraOption(true)
                .enableWebSearch(true)
                .setDefaultPage(CGGallery.CGGalleryPage.LOCAL)
                .startForResult(ACTION_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != ACTION_GALLERY || resultCode != RESULT_OK || data == null) {
            return;
        }
        String[] imagesPath = data.getStringArrayExtra("data");
        boolean[] idValue = data.getBooleanArrayExtra("idValue");
        // As on the other screens: idValue[0] tells a URI string from a file path.
        Uri uri = idValue[0] ? Uri.parse(imagesPath[0]) : Uri.fromFile(new File(imagesPath[0]));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        photo = LoadImage.decodeSampledBitmapFromResource(this, uri, dm.widthPixels, dm.heightPixels);
        if (photo == null) {
            Toast.makeText(this, R.string.faces_unreadable, Toast.LENGTH_LONG).show();
            return;
        }
        photoView.setImageBitmap(photo);
        progress.setVisibility(View.VISIBLE);
        detectFaces();
    }

    private void detectFaces() {
        FaceSwapApplication app = (FaceSwapApplication) getApplication();
        CGFaceTracker tracker = app.getCgFaceTracker();
        if (tracker == null) {
            tracker = app.initializeFaceTracker();
        }
        Bitmap bmp = photo.copy(Bitmap.Config.ARGB_8888, true);
        ByteBuffer buffer = ByteBuffer.allocate(bmp.getRowBytes() * bmp.getHeight());
        bmp.copyPixelsToBuffer(buffer);
        tracker.processFaceFrame(this, bmp, buffer.array(), CGFaceTracker.MODE_IMAGE);
    }

    @Override
    public void onLandMarkDetected(ArrayList<ImgFace> imgFacesArray) {
        progress.setVisibility(View.GONE);
        if (imgFacesArray.size() < 2) {
            Toast toast = Toast.makeText(this, R.string.faces_need_two, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        Bitmap swapped = swapFaces(photo, imgFacesArray.get(0).getLandmarks(), imgFacesArray.get(1).getLandmarks());
        photoView.setImageBitmap(swapped);
        VideoPlayerActivity.savedBmp = swapped;
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("isImage", true);
        intent.putExtra("isSaved", false);
        startActivity(intent);
    }

    /** Photos are not followed live, so these preview answers do not come here. */
    @Override
    public void onFaceDetected(ArrayList<Point> pnt) {
    }

    @Override
    public void onFaceRemoved() {
    }

    /**
     * Returns a copy of photo in which the landmark outlines of faces a and b have traded places:
     * each triangle of a's triangulation is filled, in both faces, with the pixels of the same
     * triangle of the other face, mapped affinely. Pixels are read from the untouched photo.
     */
    static Bitmap swapFaces(Bitmap photo, ArrayList<Point> a, ArrayList<Point> b) {
        int w = photo.getWidth(), h = photo.getHeight();
        int[] src = new int[w * h];
        photo.getPixels(src, 0, w, 0, 0, w, h);
        int[] out = src.clone();
        ArrayList<Short> tri = triangulate(a);
        for (int t = 0; t + 2 < tri.size(); t += 3) {
            Point[] pa = {a.get(tri.get(t)), a.get(tri.get(t + 1)), a.get(tri.get(t + 2))};
            Point[] pb = {b.get(tri.get(t)), b.get(tri.get(t + 1)), b.get(tri.get(t + 2))};
            warpTriangle(src, out, w, h, pa, pb);
            warpTriangle(src, out, w, h, pb, pa);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /** Delaunay triangles of the points (index triples), from the mask triangulator. */
    static ArrayList<Short> triangulate(ArrayList<Point> pts) {
        Mask m = new Mask();
        ArrayList<Vertices> verts = new ArrayList<Vertices>();
        for (Point p : pts) {
            verts.add(new Vertices(p.x, p.y));
        }
        m.setVertList(verts);
        new DelaunayTriangulator(m);
        return m.getIndices();
    }

    /** Fills triangle d of out with the pixels of triangle s of src (nearest pixel). */
    static void warpTriangle(int[] src, int[] out, int w, int h, Point[] s, Point[] d) {
        float e1x = d[1].x - d[0].x, e1y = d[1].y - d[0].y;
        float e2x = d[2].x - d[0].x, e2y = d[2].y - d[0].y;
        float det = e1x * e2y - e2x * e1y;
        if (det == 0) {
            return;
        }
        int minX = Math.max(0, Math.min(d[0].x, Math.min(d[1].x, d[2].x)));
        int maxX = Math.min(w - 1, Math.max(d[0].x, Math.max(d[1].x, d[2].x)));
        int minY = Math.max(0, Math.min(d[0].y, Math.min(d[1].y, d[2].y)));
        int maxY = Math.min(h - 1, Math.max(d[0].y, Math.max(d[1].y, d[2].y)));
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                float qx = x - d[0].x, qy = y - d[0].y;
                // Barycentric weights of (x, y) in d; the same weights place it in s.
                float l1 = (qx * e2y - e2x * qy) / det;
                float l2 = (e1x * qy - qx * e1y) / det;
                float l0 = 1 - l1 - l2;
                if (l0 < -1e-4f || l1 < -1e-4f || l2 < -1e-4f) {
                    continue;
                }
                int sx = Math.round(l0 * s[0].x + l1 * s[1].x + l2 * s[2].x);
                int sy = Math.round(l0 * s[0].y + l1 * s[1].y + l2 * s[2].y);
                sx = Math.max(0, Math.min(w - 1, sx));
                sy = Math.max(0, Math.min(h - 1, sy));
                out[y * w + x] = src[sy * w + sx];
            }
        }
    }
}
