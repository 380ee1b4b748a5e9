/*
 * update stores a frame's planes in direct buffers under the renderer's lock and asks for a
 * render. onDrawFrame, on the GL thread, takes the same lock to upload them as three textures,
 * then draws one full-surface quad with the program built in onSurfaceCreated. The sized update
 * must come first: it fixes the plane size and drops buffers of an older size.
 */
package com.briberix.views;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLES 2 renderer for RecordView: draws the last Y, U and V planes it was given over the whole
 * surface. Each plane is a width x height luminance texture; a fragment shader turns them into RGB
 * (BT.601). update may be called from any thread; the frame is drawn on the GL thread.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = aTexCoord;\n"
                    + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D yTex;\n"
                    + "uniform sampler2D uTex;\n"
                    + "uniform sampler2D vTex;\n"
                    + "void main() {\n"
                    + "  float y = texture2D(yTex, vTexCoord).r;\n"
                    + "  float u = texture2D(uTex, vTexCoord).r - 0.5;\n"
                    + "  float v = texture2D(vTex, vTexCoord).r - 0.5;\n"
                    + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
                    + "}\n";
    // A triangle strip over the whole surface, with the texture's first row at the top.
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Pairs with VERTICES index by index: the bottom corners take t = 1 and the top corners t = 0.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final GLSurfaceView mTargetSurface;
    /**
     * GLES20 vertex pointers from Java need direct buffers, and floatBuffer uses native byte order
     * so GL reads the floats as written.
     */
    private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    private final FloatBuffer texCoordBuffer = floatBuffer(TEX_COORDS);
    /**
     * Texture names for the Y, U and V planes in that order, bound to units 0, 1 and 2 when
     * drawing.
     */
    private final int[] textures = new int[3];
    private int program;
    private int frameWidth;
    private int frameHeight;
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;

    public GLFrameRenderer(GLSurfaceView surface) {
        mTargetSurface = surface;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            // GLES 2 leaves a texture whose sides aren't powers of two unusable unless it is
            // clamped to edge and has no mipmaps, which these settings ensure for any frame size.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            // No frame yet, or the size just changed: the surface stays cleared to black.
            if (yBuffer == null) {
                return;
            }
            GLES20.glUseProgram(program);
            // Rows of one byte per pixel are packed tightly; with the default alignment of 4, a
            // width such as 350 would be read as padded rows and skew the image.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            ByteBuffer[] planes = {yBuffer, uBuffer, vBuffer};
            String[] samplers = {"yTex", "uTex", "vTex"};
            for (int i = 0; i < 3; i++) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                // The upload reads from the buffer's position, which the puts in update leave at
                // the end.
                planes[i].position(0);
                // U and V are uploaded at the same size and sampled at the same coordinates as Y,
                // so they must be full resolution.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, frameWidth, frameHeight, 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
            }
        }
        // The lock is released by now: drawing needs only the uploaded textures, not the Java
        // buffers.
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Sets the size of the planes that follow. A new size drops the frame held so far.
     */
    public synchronized void update(int width, int height) {
        // The same size keeps the current buffers; a new size nulls yBuffer, so draws show black
        // until the next byte update allocates buffers of the new size.
        if (width != frameWidth || height != frameHeight) {
            frameWidth = width;
            frameHeight = height;
            yBuffer = null;
        }
    }

    /**
     * Takes one frame: three planes of width x height bytes each, for the size set last.
     */
    public void update(byte[] ydata, byte[] udata, byte[] vdata) {
        synchronized (this) {
            // For 640 x 480 each plane is 307200 bytes and each array must hold at least that
            // many, or put throws; with no size set the length is 0 and nothing is copied.
            int length = frameWidth * frameHeight;
            if (yBuffer == null) {
                yBuffer = ByteBuffer.allocateDirect(length);
                uBuffer = ByteBuffer.allocateDirect(length);
                vBuffer = ByteBuffer.allocateDirect(length);
            }
            yBuffer.clear();
            yBuffer.put(ydata, 0, length);
            uBuffer.clear();
            uBuffer.put(udata, 0, length);
            vBuffer.clear();
            vBuffer.put(vdata, 0, length);
        }
        // requestRender only schedules onDrawFrame on the GL thread.
        mTargetSurface.requestRender();
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
