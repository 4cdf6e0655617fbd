package com.textureopengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A textured triangle mesh drawn with riGraphicTools.sp_Alpha: x, y, z per vertex, two texture
 * coordinates per vertex and triangle indices. The bitmap is uploaded on the GL thread at the
 * next draw after loadBitmap.
 */
public class Mesh {
    /** Set by a mask's "blend" line: the mask is multiplied onto the face instead of laid over it. */
    public static boolean doBlending = false;

    protected FloatBuffer mVerticesBuffer;
    protected ShortBuffer mIndicesBuffer;
    protected FloatBuffer mTextureBuffer;
    protected int mNumOfIndices;
    protected float[] mVertices;
    private Bitmap mBitmap;
    private int mTextureId = -1;
    private boolean mShouldLoadTexture;

    public void setVertices(float[] vertices) {
        mVertices = vertices;
        mVerticesBuffer = floatBuffer(vertices);
    }

    public void setIndices(short[] indices) {
        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder());
        mIndicesBuffer = ibb.asShortBuffer();
        mIndicesBuffer.put(indices).position(0);
        mNumOfIndices = indices.length;
    }

    public void setTextureCoordinates(float[] textureCoords) {
        mTextureBuffer = floatBuffer(textureCoords);
    }

    public float[] getVertices() {
        return mVertices;
    }

    /** The texture of the next draw; the old texture is deleted then. */
    public synchronized void loadBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mShouldLoadTexture = true;
    }

    public synchronized void draw(float[] mvpMatrix) {
        if (mShouldLoadTexture && mBitmap != null && !mBitmap.isRecycled()) {
            if (mTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            }
            mTextureId = uploadTexture(mBitmap);
            mShouldLoadTexture = false;
        }
        if (mTextureId != -1 && mVerticesBuffer != null && mIndicesBuffer != null && mTextureBuffer != null) {
            drawTexture(mTextureId, 1f, doBlending, mvpMatrix);
        }
    }

    /**
     * Draws the mesh with the given texture through riGraphicTools.sp_Alpha, the texture's colours
     * times alpha; blended over the frame, or multiplied onto it.
     */
    public void drawTexture(int textureId, float alpha, boolean multiply, float[] mvpMatrix) {
        int program = riGraphicTools.sp_Alpha;
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "vPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, mVerticesBuffer);
        int texCoord = GLES20.glGetAttribLocation(program, "a_texCoord");
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_alpha"), alpha);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "s_texture"), 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Bitmaps are uploaded with premultiplied alpha. Multiply lets the face's shading show
        // through the mask; where the mask is transparent the frame stays as it is.
        GLES20.glBlendFunc(multiply ? GLES20.GL_DST_COLOR : GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mNumOfIndices, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    /** Uploads the bitmap into a new 2D texture (linear, clamped) and returns its name. */
    public static int uploadTexture(Bitmap bitmap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return ids[0];
    }

    public static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }
}
