/*
 * Holds one mask's geometry, texture and display metadata for drawing and listing. The three
 * buffer setters turn raw arrays into direct, native-order NIO buffers and rewind them so a reader
 * starts at the first element. The rest of the class is plain getters and setters for name, path,
 * size, bitmap, colour, category, bounding box and the vertex and head-proportion lists.
 */
package com.milavia.face.swap.juggler;

import android.graphics.Bitmap;

import com.milavia.face.swap.juggler.gallery.MRect;
import com.milavia.face.swap.juggler.utils.GPUImageFilterTools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the Mask Class which is used to store metadata regarding a mask.
 */

public class Mask
{
    public short[] mindices;
    public float[] vertices;
    public float[] textureCoordinates;


    /**
     * Null until setVertices builds it from an array; that setter fills only this buffer and
     * leaves the vertices array field as it is.
     */
    public FloatBuffer mVerticesBuffer = null;
    public ShortBuffer mIndicesBuffer = null;
    public FloatBuffer mTextureBuffer;
    /**
     * Stays -1 until setMIndices records how many indices the index buffer holds.
     */
    public int mNumOfIndices = -1;
    public int mTextureId;
    public Bitmap maskBmp;
    public boolean mShouldLoadTexture = true;
    String maskName;

    float maskWidth,maskHeight;
    ArrayList<Short> indices;
    ArrayList<Float> headProportionList;
    ArrayList<Vertices> vertList;
    public int dominantColor;
    public String category;


    public ArrayList<Vertices> getVertList() {
        return vertList;
    }

    /**
     * The list is cast, not copied, so callers must pass an ArrayList; any other List type makes
     * the cast throw ClassCastException, and later changes to the passed list show through
     * getVertList.
     */
    public void setVertList(List<Vertices> vertList) {
        this.vertList = (ArrayList<Vertices>)vertList;
    }

    public ArrayList<Float> getHeadProportionList() {
        return headProportionList;
    }

    public void setHeadProportionList(ArrayList<Float> headProportionList) {
        this.headProportionList = headProportionList;
    }

    public float getMaskWidth() {
        return maskWidth;
    }

    public void setMaskWidth(float maskWidth) {
        this.maskWidth = maskWidth;
    }

    public float getMaskHeight() {
        return maskHeight;
    }

    public void setMaskHeight(float maskHeight) {
        this.maskHeight = maskHeight;
    }

    public ArrayList<Short> getIndices() {
        return indices;
    }

    public void setIndices(ArrayList<Short> indices) {
        this.indices = indices;
    }

    public String getMaskName() {
        return maskName;
    }

    public void setMaskName(String maskName) {
        this.maskName = maskName;
    }



    String maskPath;

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public Bitmap getMaskBmp() {
        return maskBmp;
    }

    public void setMaskBmp(Bitmap maskBmp) {
        this.maskBmp = maskBmp;
    }

    public int getDominantColor() {
        return dominantColor;
    }

    public void setDominantColor(int dominantColor) {
        this.dominantColor = dominantColor;
    }



    /**
     * The vertex buffer that holds the vertices of object.
     */
    public void setVertices(float[] vertices) {
        // Four bytes per float, so 12 vertex floats take 48 bytes; a direct buffer in native byte
        // order can be read by native graphics code without byte swapping.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVerticesBuffer = vbb.asFloatBuffer();
        mVerticesBuffer.put(vertices);
        // put leaves the position at the end; rewinding to 0 makes a later reader start at the
        // first vertex instead of seeing an empty remainder.
        mVerticesBuffer.position(0);
        vbb.position(0);
    }

    /**
     * The index buffer that holds the indices of triangles used for drawing.
     */
    public void setMIndices(short[] indices) {
        // Two bytes per short, so 6 indices (two triangles) need 12 bytes.
        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        mIndicesBuffer = ibb.asShortBuffer();
        mIndicesBuffer.put(indices);
        mIndicesBuffer.position(0);
        // Records the index count, which equals the buffer's element total, and replaces the
        // initial -1.
        mNumOfIndices = indices.length;
        ibb.position(0);
    }

    /**
     * The buffer holding the texture coordinates
     */
    public void setTextureCoordinates(float[] textureCoords) {
        // Same layout as the vertex buffer: 4 bytes per float, native order, rewound after the
        // put, so 8 coordinates give 32 bytes.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(textureCoords.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        mTextureBuffer = byteBuf.asFloatBuffer();
        mTextureBuffer.put(textureCoords);
        mTextureBuffer.position(0);
        byteBuf.position(0);
    }

    GPUImageFilterTools.FilterType filterType;

    MRect boundingBox;

    public MRect getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(MRect boundingBox) {
        this.boundingBox = boundingBox;
    }

    private boolean islike=false;
    public void setIslike(boolean islike){
        this.islike = islike;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
