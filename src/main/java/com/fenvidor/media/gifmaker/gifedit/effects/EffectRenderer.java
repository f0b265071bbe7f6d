/*
 * Draws a GL texture into the default framebuffer on a quad scaled so the picture keeps its aspect
 * ratio, with black bars filling the rest of the view. init builds the program through
 * TextureHelper and creates both vertex buffers, so it must run on the GL thread before the size
 * updates: computeOutputVertices skips its work while the position buffer is null.
 * updateTextureSize and updateViewSize each store a size and rewrite the position buffer in place.
 * renderTexture then binds that buffer on every draw.
 */
package com.fenvidor.media.gifmaker.gifedit.effects;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a 2D texture on a quad that fills the view, keeping the texture's aspect ratio.
 */
public class EffectRenderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\n"
            + "attribute vec2 a_texcoord;\n"
            + "varying vec2 v_texcoord;\n"
            + "void main() {\n"
            + "  gl_Position = a_position;\n"
            + "  v_texcoord = a_texcoord;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D tex_sampler;\n"
            + "varying vec2 v_texcoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n"
            + "}\n";

    /**
     * Four corners in triangle strip order matching POS_VERTICES; t runs opposite to y, so t=0
     * lands at the top of the view.
     */
    private static final float[] TEX_VERTICES = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    /**
     * Full-view quad: bottom-left, bottom-right, top-left, top-right. computeOutputVertices
     * overwrites it once both sizes are known.
     */
    private static final float[] POS_VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private int program;
    private int texSamplerHandle;
    private int texCoordHandle;
    private int posCoordHandle;
    private FloatBuffer texVertices;
    private FloatBuffer posVertices;
    private int viewWidth;
    private int viewHeight;
    private int texWidth;
    private int texHeight;

    public void init() {
        program = TextureHelper.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        texSamplerHandle = GLES20.glGetUniformLocation(program, "tex_sampler");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_texcoord");
        posCoordHandle = GLES20.glGetAttribLocation(program, "a_position");
        texVertices = toBuffer(TEX_VERTICES);
        posVertices = toBuffer(POS_VERTICES);
    }

    public void release() {
        // Only the program is deleted, and zeroing it makes a second call do nothing; the shaders
        // were already flagged for deletion in createProgram.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    public void updateTextureSize(int width, int height) {
        texWidth = width;
        texHeight = height;
        computeOutputVertices();
    }

    public void updateViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        computeOutputVertices();
    }

    public void renderTexture(int texId) {
        // Binding 0 targets the window surface, not an offscreen framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(program);
        // Throws on the first pending GL error, including one left by earlier calls.
        TextureHelper.checkGlError();
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texVertices);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(posCoordHandle, 2, GLES20.GL_FLOAT, false, 0, posVertices);
        GLES20.glEnableVertexAttribArray(posCoordHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        // The sampler reads texture unit 0, the unit activated just above.
        GLES20.glUniform1i(texSamplerHandle, 0);

        // Clearing to opaque black is what paints the bars outside the shrunken quad.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Shrinks the quad on one axis so the texture keeps its aspect ratio inside the view.
     */
    private void computeOutputVertices() {
        // Any zero size, or a call before init, leaves the quad unchanged.
        if (posVertices != null && viewWidth > 0 && viewHeight > 0 && texWidth > 0 && texHeight > 0) {
            float imgAspect = texWidth / (float) texHeight;
            float viewAspect = viewWidth / (float) viewHeight;
            float relativeAspect = viewAspect / imgAspect;
            float x0, y0, x1, y1;
            // Example: texture 400x200 (aspect 2) in view 2000x500 (aspect 4) gives relative 2, so
            // x spans -0.5..0.5. In a 1000x1000 view, relative is 0.5, so the else branch makes y
            // span -0.5..0.5.
            if (relativeAspect > 1f) {
                x0 = -1f / relativeAspect;
                y0 = -1f;
                x1 = 1f / relativeAspect;
                y1 = 1f;
            } else {
                x0 = -1f;
                y0 = -relativeAspect;
                x1 = 1f;
                y1 = relativeAspect;
            }
            // Writes in the same strip order as POS_VERTICES, then rewinds so GL reads from the
            // start.
            posVertices.put(new float[]{x0, y0, x1, y0, x0, y1, x1, y1}).position(0);
        }
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float; GL reads the direct buffer in the platform's native byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
