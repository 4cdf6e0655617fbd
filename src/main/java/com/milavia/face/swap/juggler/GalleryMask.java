/*
 * Turns a Mask's vertex and index lists into GL-ready arrays once in the constructor, then draws
 * the mask as a textured triangle mesh with OpenGL ES 2.0. Each vertex's x and y serve directly as
 * its texture coordinate. Scaled by the mask's size and centred, they also give the mesh position.
 * drawFrame must run on a thread with a current GL context. It uploads the mask bitmap as a
 * texture, then issues the draw with the sp_Image program's attributes and uniforms.
 */
package com.milavia.face.swap.juggler;

import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.textureopengl.riGraphicTools;

public class GalleryMask {

    public Mask mask;


    public GalleryMask(Mask m) {

        mask = m;
        // Two floats per vertex, taken as normalised coordinates into the mask bitmap.
        mask.textureCoordinates = new float[ mask.getVertList().size() * 2 ];
        int tc = 0;
        for (int i = 0; i < mask.getVertList().size() ; i++)
        {
            Vertices v1 = mask.getVertList().get(i);

            mask.textureCoordinates[tc] = v1.getvX();
            mask.textureCoordinates[tc+1] = v1.getvY();

            tc = tc + 2;

        }

        // Copies the boxed index list into a primitive short array, as GL expects.
        mask.mindices = new short[mask.getIndices().size()];
        int j = 0;
        for (int i = 0; i <= mask.getIndices().size() - 1; i++) {
            mask.mindices[j] = mask.getIndices().get(i);
            j++;
        }

        mask.setMIndices(mask.mindices);
        mask.setTextureCoordinates(mask.textureCoordinates);
        mask.vertices =new float[ mask.getVertList().size()*3]; //Converting points into float array and multiplying texture height and width for Mesh positioning
        int v = 0;

        for (int p = 0; p < mask.getVertList().size() ; p++)
        {
            // Position is the coordinate times the mask size minus half that size, with y negated
            // so it points up; with width 200, height 100 and vertex (0.25, 0.75), x is 50 minus
            // 100, giving -50, and y is -(75 minus 50), giving -25.
            mask.vertices[v] =((mask.getVertList().get(p).getvX()*(mask.getMaskWidth())*1.0f)-(0.5f*mask.getMaskWidth()));
            mask.vertices[v+1] = -1.0f* ((mask.getVertList().get(p).getvY()*(mask.getMaskHeight())*1.0f)-(0.5f*mask.getMaskHeight()));
            mask.vertices[v+2] = 0.0f;
            v+=3;

        }
      mask.setVertices(mask.vertices);

    }

    public void drawFrame(float[] mtrxProjectionAndView) {

        if(mask != null) {

            // The -1 has no effect because loadGLTexture never reads _resourceId.
            loadGLTexture(-1, mask);
            renderImage(mtrxProjectionAndView,mask);


        }
    }


    private void renderImage(float[] mtrxProjectionAndView,Mask mask)
    {


         int a_PositionHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "vPosition");
         GLES20.glEnableVertexAttribArray (a_PositionHandle);
         GLES20.glVertexAttribPointer ( a_PositionHandle, 3, GLES20.GL_FLOAT, false,0, mask.mVerticesBuffer);

         int a_texCoordLoc = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "a_texCoord");
         GLES20.glEnableVertexAttribArray (a_texCoordLoc);

        // Enable blending for transparent layer
        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE with ONE_MINUS_SRC_ALPHA blends premultiplied-alpha colours, which is the form
        // GLUtils uploads Android bitmaps in.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);


        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glVertexAttribPointer ( a_texCoordLoc, 2, GLES20.GL_FLOAT,  false,  0, mask.mTextureBuffer);

         // Uniform calls apply to the program currently in use, so sp_Image must already be active
         // when this runs.
         int u_matrixLoc = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
         GLES20.glUniformMatrix4fv ( u_matrixLoc, 1, false, mtrxProjectionAndView, 0);

        // Get handle to textures locations
        int mSamplerLoc = GLES20.glGetUniformLocation (riGraphicTools.sp_Image, "s_texture" );

        // Sampler unit 0 matches the GL_TEXTURE0 unit bound in loadGLTexture.
        GLES20.glUniform1i ( mSamplerLoc, 0);
     // Indices are unsigned shorts, so vertex numbers above 65535 cannot be addressed.
     GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mask.mNumOfIndices, GLES20.GL_UNSIGNED_SHORT, mask.mIndicesBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(a_PositionHandle);
        GLES20.glDisableVertexAttribArray(a_texCoordLoc);
    }



    public void loadGLTexture(int _resourceId, Mask m)
    {
        int[] textureIDs = new int[1];
        // A new texture name is generated on each call and stored in m.mTextureId, replacing the
        // earlier one.
        GLES20.glGenTextures ( 1, textureIDs, 0 );
        m.mTextureId = textureIDs[0];

        GLES20.glActiveTexture ( GLES20.GL_TEXTURE0);
        GLES20.glBindTexture ( GLES20.GL_TEXTURE_2D, textureIDs[0]);

        GLES20.glTexParameteri ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameteri ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // With no bitmap, the texture stays bound but holds no image data.
        if (m.maskBmp!=null )
            GLUtils.texImage2D ( GLES20.GL_TEXTURE_2D, 0, m.maskBmp, 0);


    }


}
