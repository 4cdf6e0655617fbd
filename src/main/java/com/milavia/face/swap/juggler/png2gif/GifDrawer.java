/*
 * Draws one animated theme item over the 68 tracked landmarks on each call to draw. The clock
 * gives a tick of fps per second, which picks the face overlay frame and the frame of each looping
 * layer. The overlay is centred between landmarks 27 and 8 and sized from the face width,
 * landmarks 0 to 16. Each layer is centred on its own face part. Every quad is turned by the angle
 * of the line from landmark 36 to 45. A frame or strip whose textureID is -1 is uploaded through
 * Mesh the first time it is drawn.
 */
package com.milavia.face.swap.juggler.png2gif;

import android.opengl.Matrix;

import com.milavia.face.swap.juggler.LiveCameraActivity;
import com.textureopengl.Mesh;

/**
 * Draws the current frame of an animated theme item on the tracked face (on the GL thread):
 * the face overlay frames in turn, then each layer on its face part, turned with the eye line.
 * Pupil layers use LiveCameraActivity.pupil_alpha; open-mouth layers show while the mouth is open.
 */
public class GifDrawer {
    /** Inner-lip gap (landmarks 62-66) over the nose length above which the mouth counts as open. */
    public static final float MOUTH_OPEN_RATIO = 0.3f;
    private GifProperties gifProperties;
    /**
     * Passed as the matrix to drawTexture, because drawQuad already writes positions in clip
     * space.
     */
    private final float[] identity = new float[16];
    private final Mesh quad = new Mesh();

    public GifDrawer() {
        Matrix.setIdentityM(identity, 0);
        // Two triangles over the corner order bottom-left, bottom-right, top-left, top-right that
        // drawQuad writes.
        quad.setIndices(new short[]{0, 1, 2, 1, 3, 2});
    }

    public GifProperties getGifProperties() {
        return gifProperties;
    }

    public void setGifProperties(GifProperties gifProperties) {
        this.gifProperties = gifProperties;
    }

    public static boolean isMouthOpen(float[] p) {
        // Example: a gap of 12 px over a nose of 30 px gives 0.4, so the mouth is open. The nose >
        // 0 test keeps a zero length out of the division.
        float gap = dist(p, 62, 66), nose = dist(p, 27, 30);
        return nose > 0 && gap / nose > MOUTH_OPEN_RATIO;
    }

    /**
     * @param p     the 68 landmarks in view pixels (x, y pairs, y down)
     * @param timeMs clock of the animation
     */
    public void draw(float[] p, int viewW, int viewH, long timeMs) {
        GifProperties props = gifProperties;
        if (props == null) return;
        // Example: timeMs 2500 at 8 fps gives tick 20, so a 3-frame overlay shows frame 20 % 3 =
        // 2.
        int tick = (int) (timeMs * props.fps / 1000);
        float angle = (float) Math.atan2(p[45 * 2 + 1] - p[36 * 2 + 1], p[45 * 2] - p[36 * 2]);
        float faceW = dist(p, 0, 16);
        if (!props.getFrameList().isEmpty()) {
            FrameAnimation frame = props.getFrameList().get(tick % props.getFrameList().size());
            if (frame.textureID == -1) frame.textureID = Mesh.uploadTexture(frame.bitmap);
            float cx = (p[27 * 2] + p[8 * 2]) / 2, cy = (p[27 * 2 + 1] + p[8 * 2 + 1]) / 2;
            float w = faceW * props.faceScale;
            // The height keeps the bitmap's aspect ratio, and u runs from 0 to 1, so the whole
            // image is shown.
            drawQuad(frame.textureID, cx, cy, w, w * frame.bitmap.getHeight() / frame.bitmap.getWidth(), angle, 0, 1, 1f, viewW, viewH);
        }
        boolean mouthOpen = isMouthOpen(p);
        for (GifAnimation anim : props.getAnimList()) {
            int k;
            if (anim.isOpenMouth) {
                if (!mouthOpen) continue;
                // The frame moves on once per draw call, not by the clock, and holds while the
                // mouth is closed.
                k = anim.mouthFrame = (anim.mouthFrame + 1) % anim.frames;
            } else {
                k = tick % anim.frames;
            }
            float[] c;
            float partW;
            if (anim.part.equals("left_eye")) {
                c = centre(p, 36, 41);
                partW = dist(p, 36, 39);
            } else if (anim.part.equals("right_eye")) {
                c = centre(p, 42, 47);
                partW = dist(p, 42, 45);
            } else if (anim.part.equals("mouth")) {
                c = centre(p, 48, 59);
                partW = dist(p, 48, 54);
            } else {
                c = centre(p, 0, 26);
                partW = faceW;
            }
            if (anim.textureID == -1) anim.textureID = Mesh.uploadTexture(anim.strip);
            float w = partW * anim.scale;
            // The strip holds its frames side by side, so one frame is stripWidth / frames wide.
            // Example: a 400x100 strip of 4 frames has 100x100 frames, so w 60 gives h 60.
            float h = w * anim.strip.getHeight() * anim.frames / anim.strip.getWidth();
            // The u range picks frame k: k 1 of 4 maps to 0.25 to 0.5.
            drawQuad(anim.textureID, c[0], c[1], w, h, angle, k * 1f / anim.frames, (k + 1f) / anim.frames,
                    anim.isPupil ? LiveCameraActivity.pupil_alpha : 1f, viewW, viewH);
        }
    }

    private void drawQuad(int texture, float cx, float cy, float w, float h, float angle, float u0, float u1,
                          float alpha, int viewW, int viewH) {
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        // Corners bottom-left, bottom-right, top-left, top-right (view y grows downwards).
        float[] dx = {-w / 2, w / 2, -w / 2, w / 2}, dy = {h / 2, h / 2, -h / 2, -h / 2};
        float[] pos = new float[12];
        for (int i = 0; i < 4; i++) {
            // Each corner offset is turned about (cx, cy). It is then mapped to clip space with y
            // flipped, so x 360 in a 720-wide view becomes 0.
            float x = cx + dx[i] * cos - dy[i] * sin, y = cy + dx[i] * sin + dy[i] * cos;
            pos[i * 3] = x * 2f / viewW - 1f;
            pos[i * 3 + 1] = 1f - y * 2f / viewH;
        }
        quad.setVertices(pos);
        // v is 1 on the bottom corners and 0 on the top ones, matching the corner order above.
        quad.setTextureCoordinates(new float[]{u0, 1, u1, 1, u0, 0, u1, 0});
        quad.drawTexture(texture, alpha, false, identity);
    }

    private static float dist(float[] p, int a, int b) {
        float dx = p[a * 2] - p[b * 2], dy = p[a * 2 + 1] - p[b * 2 + 1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float[] centre(float[] p, int from, int to) {
        float x = 0, y = 0;
        // The range is inclusive at both ends, so n is to - from + 1.
        for (int i = from; i <= to; i++) {
            x += p[i * 2];
            y += p[i * 2 + 1];
        }
        int n = to - from + 1;
        return new float[]{x / n, y / n};
    }
}
