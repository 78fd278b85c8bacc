/*
 * Builds the GL program that turns three 8-bit planes, sampled through texY, texU and texV, into
 * RGB with the video-range constants in the fragment shader. compileShader compiles both sources
 * through loadShader and links them into a new program, whose id it stores in the static program
 * field. Compile and link failures are only logged, never thrown, so program can hold an id that
 * did not link. It must run on the thread that owns the current GL context, before
 * Yuv2RgbFilter.initShader reads program.
 */
package com.briteto.jyengine.render;

import android.opengl.GLES20;

import com.briteto.common.util.LogUtil;

/**
 * Compiles and links the YUV(I420) to RGB program that Yuv2RgbFilter draws with.
 */
public class ShaderManager {

    /**
     * Passes the position through unchanged and hands the texture coordinate to the fragment
     * shader, so quad vertices must already be in clip space, -1..1.
     */
    public static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = aTexCoord;\n" +
            "}\n";

    // BT.601 video range
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D texY;\n" +
            "uniform sampler2D texU;\n" +
            "uniform sampler2D texV;\n" +
            "void main() {\n" +
            "    float y = 1.164 * (texture2D(texY, vTexCoord).r - 0.0625);\n" +
            "    float u = texture2D(texU, vTexCoord).r - 0.5;\n" +
            "    float v = texture2D(texV, vTexCoord).r - 0.5;\n" +
            "    gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n" +
            "}\n";

    /**
     * Stays 0 until compileShader runs; each call replaces it with the id of the newly created
     * program.
     */
    public static int program = 0;

    // Runs on the GL thread; a new context needs a new program.
    public static void compileShader() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is only logged; the program id stays in program and callers carry on with
        // it.
        if (status[0] == 0) {
            LogUtil.e("link program: " + GLES20.glGetProgramInfoLog(program));
        }
        // Deleting attached shaders after linking is allowed: GL only flags them and frees them
        // together with the program, so the linked program keeps working.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
    }

    /**
     * Returns the shader id even when compilation failed; the failure shows only in the log and
     * then as a link failure.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            LogUtil.e("compile shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
