/*
 * Applies one photo look as a GPUImage filter. The constructor bakes the three tone curves into a
 * 256x1 bitmap in which pixel i holds the red, green and blue outputs for input i. The shader
 * looks each channel up there by that channel's value, then mixes toward luminance by saturation
 * and darkens toward the edges by vignette. The bitmap is uploaded as a texture on the draw thread
 * after initialisation, bound to unit 3 before each draw, and deleted on destroy.
 */
package com.milavia.face.swap.juggler.filters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * A photo look: per-channel tone curves kept in a 256 x 1 lookup texture, then saturation and a
 * vignette.
 */
public class InstaFilter extends GPUImageFilter {
    /**
     * A saturation of 0 gives grey (as in the Inkwell row), 1 keeps the colour, and above 1 pushes
     * colours away from grey. Pixels within 0.35 of the centre keep their brightness, and from 0.8
     * out the full vignette share is removed. A corner is about 0.707 away, so with vignette 0.5
     * it loses about 44%.
     */
    public static final String INSTA_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D curveTexture;\n"
            + "uniform lowp float saturation;\n"
            + "uniform lowp float vignette;\n"
            + "void main() {\n"
            + "  lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  lowp vec3 t = vec3(texture2D(curveTexture, vec2(c.r, 0.5)).r,\n"
            + "                     texture2D(curveTexture, vec2(c.g, 0.5)).g,\n"
            + "                     texture2D(curveTexture, vec2(c.b, 0.5)).b);\n"
            + "  lowp float l = dot(t, vec3(0.2125, 0.7154, 0.0721));\n"
            + "  t = mix(vec3(l), t, saturation);\n"
            + "  t *= 1.0 - vignette * smoothstep(0.35, 0.8, distance(textureCoordinate, vec2(0.5)));\n"
            + "  gl_FragColor = vec4(t, c.a);\n"
            + "}";

    private final String name;
    private final Bitmap lookup;
    private final float saturation, vignette;
    /**
     * Stays NO_TEXTURE until the lookup is uploaded; both the upload and onDrawArraysPre test for
     * it.
     */
    private int curveTexture = OpenGlUtils.NO_TEXTURE;
    private int curveLocation, saturationLocation, vignetteLocation;

    /**
     * @param curves red, green and blue control points, each as input,output pairs (0-255) in
     *               rising input order
     */
    public InstaFilter(String name, int[][] curves, float saturation, float vignette) {
        super(NO_FILTER_VERTEX_SHADER, INSTA_FRAGMENT_SHADER);
        this.name = name;
        this.saturation = saturation;
        this.vignette = vignette;
        // Entry i is what the shader reaches for a channel value of i/255.
        int[] pixels = new int[256];
        for (int i = 0; i < 256; i++) {
            pixels[i] = Color.rgb(curve(curves[0], i), curve(curves[1], i), curve(curves[2], i));
        }
        lookup = Bitmap.createBitmap(pixels, 256, 1, Bitmap.Config.ARGB_8888);
    }

    /** Linear between the control points; flat before the first and after the last. */
    static int curve(int[] points, int x) {
        // Any x at or below the first input takes the first output.
        if (x <= points[0]) return points[1];
        for (int i = 2; i < points.length; i += 2) {
            if (x <= points[i]) {
                // Integer arithmetic, truncated. For {0, 10, 128, 150, 255, 255} and x = 64 it
                // gives 10 + 140 * 64 / 128 = 80. Inputs must rise strictly, or the divisor is
                // zero.
                return points[i - 1] + (points[i + 1] - points[i - 1]) * (x - points[i - 2]) / (points[i] - points[i - 2]);
            }
        }
        // Past the last input, the last output holds.
        return points[points.length - 1];
    }

    public String getName() {
        return name;
    }

    @Override
    public void onInit() {
        super.onInit();
        curveLocation = GLES20.glGetUniformLocation(getProgram(), "curveTexture");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
        vignetteLocation = GLES20.glGetUniformLocation(getProgram(), "vignette");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(saturationLocation, saturation);
        setFloat(vignetteLocation, vignette);
        // Creating a texture needs the GL context, so the upload is queued for the draw thread.
        // The check stops a second queued run from uploading again. loadTexture is told not to
        // recycle lookup, so the bitmap remains for a later upload.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (curveTexture == OpenGlUtils.NO_TEXTURE) {
                    curveTexture = OpenGlUtils.loadTexture(lookup, OpenGlUtils.NO_TEXTURE, false);
                }
            }
        });
    }

    @Override
    protected void onDrawArraysPre() {
        // Until the upload has run, the curve sampler is left unbound.
        if (curveTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
            // Unit 3 stays clear of unit 0, which GPUImageFilter uses for the input image.
            GLES20.glUniform1i(curveLocation, 3);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{curveTexture}, 0);
        // Reset so that a later init uploads the lookup again.
        curveTexture = OpenGlUtils.NO_TEXTURE;
    }
}
