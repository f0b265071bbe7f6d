/*
 * Compiles and links a GLSL program from source strings, and turns pending GL errors into
 * exceptions. loadShader throws with the compile log and deletes the failed shader. createProgram
 * frees the vertex shader if the fragment shader fails, and frees program and shaders if linking
 * fails. After a successful link both shaders are flagged for deletion, so GL frees them when the
 * program is deleted.
 */
package com.fenvidor.media.gifmaker.gifedit.effects;

import android.opengl.GLES20;

/**
 * GL helpers of the effect preview.
 */
public class TextureHelper {

    /**
     * Throws when the GL context reports an error.
     */
    public static void checkGlError() {
        // glGetError reports one error flag per call, so only one code appears in the message.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException("GL error: " + error);
        }
    }

    static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        // When glCreateShader gives 0, that 0 is returned without compiling or throwing.
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                String info = GLES20.glGetShaderInfoLog(shader);
                GLES20.glDeleteShader(shader);
                throw new RuntimeException("Cannot compile shader " + type + ": " + info);
            }
        }
        return shader;
    }

    static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int pixelShader;
        try {
            pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        } catch (RuntimeException e) {
            GLES20.glDeleteShader(vertexShader);
            throw e;
        }
        int program = GLES20.glCreateProgram();
        // A 0 program skips attach and link and is returned as is, after the shaders are deleted.
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, pixelShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                String info = GLES20.glGetProgramInfoLog(program);
                GLES20.glDeleteProgram(program);
                GLES20.glDeleteShader(vertexShader);
                GLES20.glDeleteShader(pixelShader);
                throw new RuntimeException("Cannot link program: " + info);
            }
        }
        // Attached shaders are only flagged by glDeleteShader and live on until the program is
        // deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);
        return program;
    }
}
