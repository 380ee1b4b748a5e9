/*
 * Displays a stream of raw planar frames read from an InputStream by handing each decoded frame to
 * a GLFrameRenderer on an OpenGL ES 2 surface. After setSource supplies the stream, startPlayback
 * launches a background thread that scans incoming chunks for a frame header. The thread then
 * buffers bytes until a full frame is held, splits it into three planes, pushes them to the
 * renderer and posts an EventBus message for each frame. The latest planes and dimensions are kept
 * in fields so the instance-state methods can redraw the last frame after the view is recreated.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.briberix.eventMessage.EventMessageLiveView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RecordView
        extends GLSurfaceView {
    public final static int SIZE_STANDARD = 1;
    public final static int SIZE_BEST_FIT = 4;
    public final static int SIZE_FULLSCREEN = 8;
    private static final String SAVED_STATE_SUPER = "saved_state_super";
    private static final String SAVED_STATE_Y = "saved_state_y";
    private static final String SAVED_STATE_U = "saved_state_u";
    private static final String SAVED_STATE_V = "saved_state_v";
    private static final String SAVED_STATE_WIDTH = "saved_state_width";
    private static final String SAVED_STATE_HEIGHT = "saved_state_height";
    /**
     * Holds the bytes of the frame being assembled; each reader thread creates it fresh and resets
     * it when a header is found or a frame is completed.
     */
    ByteArrayOutputStream imageOutputStream;
    /**
     * The read loop tests this once per read, so clearing it stops the thread only after the
     * current blocking read returns.
     */
    private boolean mRun = false;
    private GLFrameRenderer glFrameRenderer;
    private InputStream inputStream;
    /**
     * Planes of the most recently completed frame, kept for state saving; null until a frame
     * completes and again after stopPlayback.
     */
    private byte[] tempY;
    private byte[] tempU;
    private byte[] tempV;
    /**
     * Dimensions from the most recently accepted header, also returned by getDisplayWidth and
     * getDisplayHeight; they change as soon as a header is parsed, before its frame is complete.
     */
    private int tempWidth;
    private int tempHeight;
    private boolean surfaceDone = false;

    public RecordView(Context context) {
        super(context);
        init();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Must come before setRenderer, because GLSurfaceView fixes the context version once a
        // renderer is attached.
        setEGLContextClientVersion(2);
        glFrameRenderer = new GLFrameRenderer(this);
        setRenderer(glFrameRenderer);
    }

    /**
     * Each call starts another reader thread on the same stream; setSource must have been called
     * first because the thread reads inputStream directly.
     */
    public void startPlayback() {

        mRun = true;
        ReadDataThread sv = new ReadDataThread();
        sv.start();
    }

    /**
     * Only clears the flag and the cached planes; the stream is not closed here, and the thread
     * exits after its current read returns.
     */
    public void stopPlayback() {
        mRun = false;
        tempY = null;
        tempU = null;
        tempV = null;
    }

    public void setSource(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Wraps the superclass state in a Bundle so onRestoreInstanceState can unwrap it; the
        // plane arrays may be null if no frame has completed.
        bundle.putParcelable(SAVED_STATE_SUPER, super.onSaveInstanceState());
        bundle.putByteArray(SAVED_STATE_Y, tempY);
        bundle.putByteArray(SAVED_STATE_U, tempU);
        bundle.putByteArray(SAVED_STATE_V, tempV);
        bundle.putInt(SAVED_STATE_WIDTH, tempWidth);
        bundle.putInt(SAVED_STATE_HEIGHT, tempHeight);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable(SAVED_STATE_SUPER);
        tempY = bundle.getByteArray(SAVED_STATE_Y);
        tempU = bundle.getByteArray(SAVED_STATE_U);
        tempV = bundle.getByteArray(SAVED_STATE_V);
        tempWidth = bundle.getInt(SAVED_STATE_WIDTH);
        tempHeight = bundle.getInt(SAVED_STATE_HEIGHT);
        // Redraws the saved frame only when all three planes and a nonzero size survived and the
        // view is visible; the size is passed before the planes, in the same order the reader
        // thread uses.
        if (tempY != null && tempU != null && tempV != null && tempWidth != 0 && tempHeight != 0 && getVisibility() == View.VISIBLE) {
            glFrameRenderer.update(tempWidth, tempHeight);
            glFrameRenderer.update(tempY, tempV, tempU);

        }

        super.onRestoreInstanceState(superState);

    }

    public int getDisplayHeight() {
        return tempHeight;
    }

    public int getDisplayWidth() {
        return tempWidth;
    }

    /**
     * Parses the stream in two modes held in depth: 0 while searching a chunk for a header, and 1
     * while filling the frame whose length was taken from that header.
     */
    private class ReadDataThread
            extends Thread {

        public void run() {
            int len = -1;
            // Each read returns at most 1024 bytes, so a frame normally spans many reads.
            byte[] buffer = new byte[1024];
            int depth = 0;
            int index = 0;
            int lengthOfYUVFrame = 0;
            // Bytes ahead of the first plane in each frame, counted from the first header byte.
            int lengthOfPictureHeader = 32;
            int previewWidth = 0;
            int previewHeight = 0;

            imageOutputStream = new ByteArrayOutputStream();

            while (mRun) {
                try {
                    len = inputStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    if (depth == 0) {
                        // Look for a frame header: 0x22 0x04 0x00 {0x00|0x10}, then width and height (little endian)
                        for (int i = 0; i < len; i++) {
                            if (buffer[i] == 0x22) {
                                int remaining = len - i;
                                if (remaining >= 10 && buffer[i + 1] == 0x04 && buffer[i + 2] == 0x00 &&
                                        (buffer[i + 3] == 0x00 || buffer[i + 3] == 0x10)) {
                                    // Width is two little-endian bytes at offsets 4 and 5 from the
                                    // header start, e.g. 0x80, 0x02 gives 0x0280 = 640; masking
                                    // with 0xff strips the sign extension of Java's signed bytes.
                                    int width = ((((int) buffer[i + 5]) << 8) & 0xff00) | (buffer[i + 4] & 0xff);
                                    // Height is read the same way from offsets 8 and 9.
                                    int height = (((((int) buffer[i + 9]) << 8) & 0xff00) | (buffer[i + 8] & 0xff));
                                    // Three full-size planes plus the header, computed as a long
                                    // so large dimensions cannot overflow int; 640x480 gives
                                    // 640*480*3+32 = 921632.
                                    long frameLength = (long) width * height * 3 + lengthOfPictureHeader;
                                    // Rejects zero dimensions, lengths too large for an int-sized
                                    // array, and headers whose frame is shorter than the bytes
                                    // left in this chunk; the scan then moves on to the next byte.
                                    if (width == 0 || height == 0 || frameLength > Integer.MAX_VALUE || frameLength < remaining) {
                                        continue;
                                    }
                                    previewWidth = width;
                                    previewHeight = height;
                                    // The frame starts with the header byte and every byte after
                                    // it in this chunk.
                                    imageOutputStream.reset();
                                    imageOutputStream.write(buffer, i, remaining);
                                    // The new size reaches the renderer before any plane of this
                                    // frame does.
                                    glFrameRenderer.update(previewWidth, previewHeight);
                                    tempWidth = previewWidth;
                                    tempHeight = previewHeight;
                                    depth = 1;
                                    lengthOfYUVFrame = (int) frameLength;
                                }
                            }
                        }
                    } else {
                        // The frame completes in this chunk when buffered bytes plus this read
                        // exceed its length; with 921632 needed, 921000 buffered and a 1024-byte
                        // read, index = 632. An exact fit waits for the next read, which then adds
                        // zero bytes.
                        if (imageOutputStream.size() + len > lengthOfYUVFrame) {
                            System.out.println("lengthOfYUVFrame = " + lengthOfYUVFrame + "imageOutputStream.size() = " + imageOutputStream.size());
                            index = lengthOfYUVFrame - imageOutputStream.size();
                            imageOutputStream.write(buffer, 0, index);
                            // Each plane is copied at full width*height size: Y from offset 32,
                            // the next plane from 32+length, and the last from 32+2*length.
                            int length = previewHeight * previewWidth;
                            byte[] Y = new byte[length];
                            byte[] U = new byte[length];
                            byte[] V = new byte[length];
                            System.arraycopy(imageOutputStream.toByteArray(), lengthOfPictureHeader, Y, 0, length);
                            System.arraycopy(imageOutputStream.toByteArray(), length + lengthOfPictureHeader, U, 0, length);
                            System.arraycopy(imageOutputStream.toByteArray(), length * 2 + lengthOfPictureHeader, V, 0, length);
                            // The renderer receives the planes in Y, V, U argument order.
                            glFrameRenderer.update(Y, V, U);
                            tempY = Y;
                            tempU = U;
                            tempV = V;
                            // Bytes after the frame end seed the next buffer; depth stays 1, so
                            // the next frame is taken to follow directly with the same size and no
                            // header search.
                            imageOutputStream.reset();
                            imageOutputStream.write(buffer, index, len - index);
                            EventBus.getDefault().post(new EventMessageLiveView(EventMessageLiveView.MESSAGE_TYPE_RECORD_UPDATE));
                        } else {
                            imageOutputStream.write(buffer, 0, len);
                        }
                    }

                }
                catch (IOException e) {
                    // A read failure posts a data-error event and ends the thread; playback
                    // resumes only through another startPlayback call.
                    e.printStackTrace();
                    System.out.println("Exception e " + " break");
                    EventBus.getDefault().post(new EventMessageLiveView(EventMessageLiveView.MESSAGE_TYPE_DATA_ERROR));
                    break;
                }

            }
        }
    }
}
