/*
 * Builds a one-pass GLSL smoothing filter for GPUImage. The shader samples eight points on a
 * four-pixel ring around each pixel and weights each by how close its colour is to the centre. It
 * blends their weighted mean into the original by level, then lifts the result toward white.
 * onInit finds both uniforms, onInitialized sets level, and onOutputSizeChanged sets the one-pixel
 * step.
 */
package com.milavia.face.swap.juggler.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Skin smoothing: each pixel is averaged with eight neighbours weighted by colour likeness (so
 * edges stay), then lightened a little.
 */
public class GPUImageBeautyFilter extends GPUImageFilter {
    /**
     * Sample i sits at angle i times pi/4 (0.785398), four steps out. A neighbour whose RGB
     * distance from the centre is 0.25 or more gets weight 0, so colours across an edge add
     * nothing. The centre always counts with weight 1.
     */
    public static final String BEAUTY_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 singleStepOffset;\n"
            + "uniform float level;\n"
            + "void main() {\n"
            + "  vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  vec3 sum = c.rgb;\n"
            + "  float wsum = 1.0;\n"
            + "  for (int i = 0; i < 8; i++) {\n"
            + "    float a = float(i) * 0.785398;\n"
            + "    vec3 s = texture2D(inputImageTexture, textureCoordinate + vec2(cos(a), sin(a)) * singleStepOffset * 4.0).rgb;\n"
            + "    float w = 1.0 - clamp(distance(s, c.rgb) * 4.0, 0.0, 1.0);\n"
            + "    sum += s * w;\n"
            + "    wsum += w;\n"
            + "  }\n"
            + "  vec3 res = mix(c.rgb, sum / wsum, level);\n"
            + "  res += (1.0 - res) * 0.08 * level;\n"
            + "  gl_FragColor = vec4(res, c.a);\n"
            + "}";

    /** Share of the smoothed colour in the result. */
    private static final float LEVEL = 0.8f;
    /**
     * Uniform handles, valid only once onInit has linked the program.
     */
    private int levelLocation, stepLocation;

    public GPUImageBeautyFilter() {
        super(NO_FILTER_VERTEX_SHADER, BEAUTY_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        levelLocation = GLES20.glGetUniformLocation(getProgram(), "level");
        stepLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // With 0.8 the output is 0.2 of the original plus 0.8 of the mean, then moved 0.064 of the
        // way to white: an even 0.5 patch becomes 0.532.
        setFloat(levelLocation, LEVEL);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One texel in texture coordinates, e.g. 1/720 across a 720-pixel-wide output. The shader
        // multiplies it by 4 to reach its sample ring.
        setFloatVec2(stepLocation, new float[]{1.0f / width, 1.0f / height});
    }
}
