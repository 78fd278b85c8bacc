package com.briteto.jyengine.render;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an I420 frame full screen with ShaderManager's program: Y, U and V each in a luminance
 * texture on units 0..2, a triangle strip over the whole view.
 */
public class Yuv2RgbFilter {

    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    // Frame rows run top down, so t is flipped against the vertices.
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private static final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    private static final FloatBuffer texCoordBuffer = floatBuffer(TEX_COORDS);

    private static int aPosition;
    private static int aTexCoord;
    private static int[] samplers = new int[3];
    private static int[] textures = new int[3];

    public static void initShader() {
        GLES20.glUseProgram(ShaderManager.program);
        aPosition = GLES20.glGetAttribLocation(ShaderManager.program, "aPosition");
        aTexCoord = GLES20.glGetAttribLocation(ShaderManager.program, "aTexCoord");
        samplers[0] = GLES20.glGetUniformLocation(ShaderManager.program, "texY");
        samplers[1] = GLES20.glGetUniformLocation(ShaderManager.program, "texU");
        samplers[2] = GLES20.glGetUniformLocation(ShaderManager.program, "texV");
    }

    public static void generateTexture() {
        GLES20.glGenTextures(3, textures, 0);
        for (int i = 0; i < 3; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Plane rows are not 4-byte aligned for every width.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    }

    // Points the position and texture attributes at the quad and enables them.
    public static void updateVertexParam() {
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(aTexCoord);
    }

    // yuvBuffers: Y (width x height), U and V (half size each); the caller then draws 4 vertices.
    public static void uploadTexture(int width, int height, Buffer[] yuvBuffers) {
        GLES20.glUseProgram(ShaderManager.program);
        for (int i = 0; i < 3; i++) {
            int w = i == 0 ? width : (width + 1) / 2;
            int h = i == 0 ? height : (height + 1) / 2;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yuvBuffers[i]);
            GLES20.glUniform1i(samplers[i], i);
        }
        // disableVertexAttribArray ran after the last draw.
        updateVertexParam();
    }

    public static void disableVertexAttribArray() {
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
    }

    private static FloatBuffer floatBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }
}
