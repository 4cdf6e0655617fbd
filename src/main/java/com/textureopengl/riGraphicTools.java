/*
 * Compiles and links the two OpenGL ES 2.0 shader programs the mask meshes draw with, and keeps
 * their names in static fields. Both programs share one vertex shader and differ only in the
 * fragment stage. init must run on the GL thread before Mesh.drawTexture reads sp_Alpha.
 */
package com.textureopengl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Shader programs of the mask drawing: sp_Image draws a textured mesh through uMVPMatrix,
 * sp_Alpha does the same with the texture multiplied by u_alpha (GIF layers, pupils).
 */
public class riGraphicTools {
    /**
     * Program names stay 0 until init runs, and they are valid only in the GL context that was
     * current during init.
     */
    public static int sp_Image;
    public static int sp_Alpha;

    /**
     * Transforms each vertex by uMVPMatrix and passes its texture coordinate on; the attribute and
     * uniform names must match the lookups in Mesh.drawTexture.
     */
    public static final String vs_Image =
            "uniform mat4 uMVPMatrix;" +
            "attribute vec4 vPosition;" +
            "attribute vec2 a_texCoord;" +
            "varying vec2 v_texCoord;" +
            "void main() {" +
            "  gl_Position = uMVPMatrix * vPosition;" +
            "  v_texCoord = a_texCoord;" +
            "}";

    public static final String fs_Image =
            "precision mediump float;" +
            "varying vec2 v_texCoord;" +
            "uniform sampler2D s_texture;" +
            "void main() {" +
            "  gl_FragColor = texture2D(s_texture, v_texCoord);" +
            "}";

    /**
     * Scales all four channels by u_alpha, so premultiplied colour and coverage fade together:
     * u_alpha 0.5 halves both.
     */
    public static final String fs_Alpha =
            "precision mediump float;" +
            "varying vec2 v_texCoord;" +
            "uniform sampler2D s_texture;" +
            "uniform float u_alpha;" +
            "void main() {" +
            "  gl_FragColor = texture2D(s_texture, v_texCoord) * u_alpha;" +
            "}";

    /** Builds both programs; call with the GL context current (after each new context). */
    public static void init() {
        sp_Image = createProgram(vs_Image, fs_Image);
        sp_Alpha = createProgram(vs_Image, fs_Alpha);
    }

    /**
     * Attaches a freshly compiled shader of each stage, links them and checks GL_LINK_STATUS; the
     * name is returned either way and the status only goes to the log with the info log.
     */
    public static int createProgram(String vertexCode, String fragmentCode) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexCode));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentCode));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("riGraphicTools", "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    /**
     * Returns the shader name whether or not GL_COMPILE_STATUS reports success; a failure is only
     * logged.
     */
    public static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("riGraphicTools", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
