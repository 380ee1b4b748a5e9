/*
 * Shows a live MJPEG camera stream on a TextureView and turns pinch, double-tap, drag, tap and
 * zoom-bar input into camera zoom and focus commands. setSource hands in an InputStream, and
 * startPlayback starts two threads. CaptureDataThread cuts the bytes into JPEG images at the start
 * and end markers and queues them in frameStreamList. DecodeBitmapThread decodes a queued image
 * and draws it onto the surface in the area destRect works out. During a gesture, live drawing is
 * paused through shouldDraw and a snapshot of currentBitmap is animated in a sibling ImageView;
 * after the camera replies, continuteDraw or a delayed runnable hides the snapshot and drawing
 * resumes. currentPreviewScaleStep, scaleCenter and the display bounds written by destRect are
 * shared by all these paths, and onAttachedToWindow must run before any gesture or stopPlayback
 * because it finds the snapshot view and zoom bar.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.eventMessage.EventMessageLiveView;
import com.briberix.eventMessage.EventMessagePhotoChanged;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.UITools;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A TextureView that handles its own surface callbacks and listens to the LiveViewZoomView bar.
 * Its parent must be a RelativeLayout that holds the views with ids liveView_temp and
 * liveZoomView.
 */
public class MjpegView extends TextureView implements TextureView.SurfaceTextureListener, LiveViewZoomView.OnZoomBarValueChangeListener {

    /**
     * Receives the end of a zoom gesture for the camera type that is not zoomed from this class.
     * isZoomOut is true when the gesture enlarged the preview, and a double tap always passes
     * true.
     */
    public interface OnScaleListener {
        void onFujiScaleEnd(boolean isZoomOut);
    }

    /**
     * Values accepted by setOverlayPosition and kept in ovlPos; init starts with
     * POSITION_LOWER_RIGHT.
     */
    public final static int POSITION_UPPER_LEFT = 9;
    public final static int POSITION_UPPER_RIGHT = 3;
    public final static int POSITION_LOWER_LEFT = 12;
    public final static int POSITION_LOWER_RIGHT = 6;

    /**
     * Modes read by destRect. SIZE_STANDARD draws the frame at its own pixel size, centred.
     * SIZE_BEST_FIT scales it to fit inside the surface while keeping its aspect ratio.
     * SIZE_FULLSCREEN stretches it over the whole surface. With any other value destRect returns
     * null.
     */
    public final static int SIZE_STANDARD = 1;
    public final static int SIZE_BEST_FIT = 4;
    public final static int SIZE_FULLSCREEN = 8;

    /**
     * Surface handed in by onSurfaceTextureAvailable. Drawing goes through lockCanvas, not through
     * this field.
     */
    private SurfaceTexture mSurfaceHolder;
    /**
     * True while the surface may be drawn on; the decode thread skips storing and drawing frames
     * while it is false. The surface callbacks set and clear it, and so does a change in window
     * visibility.
     */
    private boolean surfaceDone = false;
    private Paint overlayPaint;
    private int overlayTextColor, overlayBackgroundColor;
    private int ovlPos;
    /**
     * Surface size in pixels; destRect centres and scales frames within it. The values read in
     * init come before layout and are normally 0, so they only become useful after the surface
     * callbacks call setSurfaceSize.
     */
    private int dispWidth, dispHeight;
    private int displayMode;
    private boolean showFps = false;
    /**
     * Run flag for both worker threads. Each loop checks it before every pass, so clearing it in
     * stopPlayback ends them after the pass in progress.
     */
    private boolean mRun = false;
    /**
     * True from onScaleBegin until 500 ms after onScaleEnd. While it is set, single-finger events
     * skip the simple detector and onScroll does nothing.
     */
    private boolean mIsScaling = false;
    /**
     * Set by onScroll when a drag moves the snapshot. The touch listener checks it on ACTION_UP,
     * clears it and calls handleScrollFinished once.
     */
    private boolean mIsScrolling = false;
    /**
     * True when the last pinch or bar move enlarged the preview and false when it shrank it.
     * onScaleEnd and onStopTrackingTouch use it to choose between zoom-in and zoom-out command
     * chains.
     */
    private boolean scaleZoomOut;
    /**
     * Index into both getPreviewScaleChoices and getRealPercentageChoices of the camera config. 0
     * is the widest view and size minus 1 is the closest. Most paths change it only after the
     * camera confirms a level; resets and playback start set it directly.
     */
    private int currentPreviewScaleStep;

    /**
     * Drag offset in screen pixels summed over the current drag. An x value of 0 is how onScroll
     * recognizes the first move of a new drag, so handleScrollFinished sets both back to 0.
     */
    private float scrollFactorX, scrollFactorY;

    private OnScaleListener onScaleListener;

    private View.OnTouchListener mGestureListener;

    private ScaleGestureDetector mGestureDetector;

    private GestureDetector mSimpleGestureDetector;

    /**
     * pinchCenter holds the last pinch point, or that point mapped into unzoomed image
     * coordinates; it stays null until the first onScale. scaleCenter is the unzoomed image point
     * the zoomed preview is centred on. It starts at (0, 0) and is replaced after each pinch end,
     * tap, double tap or drag.
     */
    private PointF pinchCenter, scaleCenter = new PointF(0, 0);

    /**
     * Source of MJPEG bytes, read only by the capture thread and set through setSource.
     */
    private InputStream inputStream;

    /**
     * Bounds of the last drawn frame within the view, written by destRect on every draw. Touch
     * handlers subtract getDisplayTop from y so that gesture points are relative to the top of the
     * image.
     */
    private int displayTop, displayLeft, displayRight, displayBottom;

    /**
     * Receives focus requests. It has to be set through setFocusView before any tap, pinch end or
     * drag end reaches it.
     */
    private FocusView focusView;

    /**
     * Static, so every MjpegView shares it. It is true until the first zoom-in command chain
     * completes and is set back to true by a zoom-out. It chooses which command chain the next
     * zoom-in sends.
     */
    public static boolean isFirstTimeClick = true;

    /**
     * Gate for the decode thread. While it is false, frames are still decoded into currentBitmap,
     * but the surface is only cleared to black and the frame is not drawn. Gestures clear it while
     * the snapshot view is shown.
     */
    private boolean shouldDraw;

    /**
     * Zoom bar and snapshot view found in the parent in onAttachedToWindow. While live drawing is
     * paused, the snapshot view shows currentBitmap and carries the scale and translate
     * animations.
     */
    LiveViewZoomView zoomView;
    ImageView tempImageView;

    private static final String SUPER_INSTANCE_STATE = "saved_instance_state_parcelable";

    /**
     * Last frame that decoded successfully. The decode thread writes it, and the UI thread reads
     * it for the snapshot view, for redraws and for saved state.
     */
    Bitmap currentBitmap;

    /**
     * Bytes of the image currently being assembled. Only the capture thread creates and uses it.
     */
    ByteArrayOutputStream imageOutputStream;

    /**
     * The decode thread takes from this list and clears it while the capture thread adds to it,
     * so every access goes through one lock.
     */
    List<byte[]> frameStreamList = java.util.Collections.synchronizedList(new ArrayList<byte[]>());
    /**
     * Product of all per-event factors of the current pinch; a value above 1 means enlarging.
     * continuteDraw sets it back to 1.
     */
    private float scaleFactor = 1f;
    private Context context;
    /**
     * Makes the success event go out only once per playback; stopPlayback clears it.
     */
    private boolean firstBitmapIsDrawed;

    /**
     * Runs on the decode thread, so EventBus subscribers get the event on that thread unless they
     * use the main-thread handler method.
     */
    private void notifyUIDrawBitmapSuccess() {
        firstBitmapIsDrawed = true;
        EventBus.getDefault().post(new EventMessageLiveView(EventMessageLiveView.MESSAGE_TYPE_DATA_SUCCESS));
    }

    /**
     * Reads the stream in 1024-byte chunks and splits it into JPEG images by looking for the start
     * marker FF D8 and the end marker FF D9 inside each chunk. isInFrame carries over from one
     * chunk to the next, so an image that spans many chunks keeps growing until a chunk holds its
     * end marker. A chunk read while no image is open and holding no marker is dropped.
     */
    class CaptureDataThread extends Thread {
        @Override
        public void run() {
            // Raises the platform scheduling priority of this thread. This is separate from the
            // Java priority that startPlayback sets.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            // A new buffer for each playback, so a partial image from an earlier run is not
            // carried over. The scale step is also reset to 0 here.
            imageOutputStream = new ByteArrayOutputStream();
            currentPreviewScaleStep = 0;
            byte[] chunk = new byte[1024];
            boolean isInFrame = false;
            int frameStartIndex = -1;
            int frameEndIndex = -1;
            while (mRun) {
                int frameByteCount = 0;
                try {
                    // Blocks until bytes arrive. It returns -1 at end of stream, which ends the
                    // loop below.
                    frameByteCount = inputStream.read(chunk, 0, chunk.length);
                    Log.d("benbenben","runbenbenben: " + frameByteCount);

                    if (frameByteCount != -1) {
                        // Marker positions apply only to this chunk. When a marker appears more
                        // than once, the later position overwrites the earlier one.
                        frameEndIndex = frameStartIndex = -1;
                        // Stops one byte short because each test also reads chunk[ii + 1].
                        for (int ii = 0; ii < frameByteCount - 1; ii++) {
                            // this is the magic word of start of a image stream
                            if ((chunk[ii] == (byte) 0xff)
                                    && (chunk[ii + 1] == (byte) 0xd8)) {
                                isInFrame = true;
                                frameStartIndex = ii;
                            }
                            // this is the magic word of end of a image stream
                            if ((chunk[ii] == (byte) 0xff)
                                    && (chunk[ii + 1] == (byte) 0xd9)) {
                                isInFrame = false;
                                frameEndIndex = ii;
                            }
                        }
                        // Four cases follow. With no marker and an image open, the whole chunk is
                        // appended. With both markers, one image is closed and the next is opened.
                        // With only an end marker, the image is closed. With only a start marker,
                        // the chunk is appended from the start marker onward. Any other
                        // combination discards the chunk.
                        if (isInFrame && (frameEndIndex == -1 && frameStartIndex == -1)) {
                            //continue writing a frame to output stream
                            imageOutputStream.write(chunk, 0, frameByteCount);
                        } else if (frameStartIndex > -1 && frameEndIndex > -1) {
                            //has catched a frame, ready to display
                            imageOutputStream.write(chunk, 0, frameEndIndex + 2);
                            // Example of the both-markers case with a 1024-byte chunk, end marker
                            // at 300 and start marker at 302. Bytes 0 to 301 finish the image,
                            // which is queued. The buffer is then reset, and the 722 bytes from
                            // 302 begin the next image. This case assumes the end marker comes
                            // before the start marker within the chunk.
                            frameStreamList.add(imageOutputStream.toByteArray());
                            imageOutputStream.reset();
                            //catched the head of a new frame
                            imageOutputStream.write(chunk, frameStartIndex, frameByteCount - frameStartIndex);

                        } else if (frameStartIndex == -1 && frameEndIndex > -1) {
                            //has catched a frame, read to display
                            imageOutputStream.write(chunk, 0, frameEndIndex + 2);
                            // Only an end marker: everything up to and including FF D9 completes
                            // the image, which is queued. The rest of the chunk is discarded, and
                            // because isInFrame is now false, later chunks are dropped until a
                            // start marker appears.
                            frameStreamList.add(imageOutputStream.toByteArray());
                            imageOutputStream.reset();

                        } else if (isInFrame && frameStartIndex > -1 && frameEndIndex == -1) {
                            //catched an frame, continue writing to output stream
                            imageOutputStream.write(chunk, frameStartIndex, frameByteCount - frameStartIndex);
                        }
                    } else {
                        // End of stream ends the thread without posting any event, unlike the
                        // exception path below.
                        break;
                    }
                } catch (Exception e) {
                    // Any read failure posts DATA_ERROR so the UI can react, then ends this
                    // thread. The decode thread keeps polling until mRun is cleared.
                    e.printStackTrace();
                    System.out.println("Exception e  break");
                    //tell ui thread that the live stream has stopped
                    EventBus.getDefault().post(new EventMessageLiveView(EventMessageLiveView.MESSAGE_TYPE_DATA_ERROR));
                    break;
                }
            }
        }
    }

    /**
     * Polls frameStreamList while mRun holds, decodes the oldest queued image with BitmapFactory
     * and draws it onto the surface. After each pass the whole list is cleared, so frames that
     * were queued while one was being decoded are dropped, and the next pass only sees frames that
     * arrived later.
     */
    class DecodeBitmapThread extends Thread {

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            while (mRun) {
                if (frameStreamList.size() > 0) {
                    synchronized (this) {
                        Bitmap currentCatchedBitmap = null;
                        if (frameStreamList.get(0) != null) {
                            byte[] currentBytes = frameStreamList.get(0);
                            // decodeByteArray returns null for bytes it cannot decode. Such a
                            // frame is skipped, and the list is still cleared.
                            currentCatchedBitmap = BitmapFactory.decodeByteArray(currentBytes, 0, currentBytes.length);
                        }


                        // Decoded frames are stored and drawn only while the surface is available;
                        // otherwise they are thrown away.
                        if (currentCatchedBitmap != null && surfaceDone) {
                            currentBitmap = currentCatchedBitmap;
                            if (currentCatchedBitmap != null){
                                // lockCanvas returns null when the surface cannot be locked, and
                                // then nothing is drawn for this frame.
                                Canvas canvas = lockCanvas();
                                if (canvas != null) {
                                    // The background is painted black first. This makes the area
                                    // outside destRect black, and the whole view black while
                                    // shouldDraw is false.
                                    canvas.drawColor(Color.BLACK);

                                    if (currentCatchedBitmap != null && canvas != null && shouldDraw) {
                                        canvas.drawBitmap(currentCatchedBitmap, null,
                                                destRect(currentCatchedBitmap.getWidth(), currentCatchedBitmap.getHeight()), null);
                                    }

                                    // Posting the canvas makes the new content visible and
                                    // releases the lock for the next frame.
                                    unlockCanvasAndPost(canvas);
                                }
                                // Sent after the first frame reaches this point, even if
                                // shouldDraw kept that frame from being painted.
                                if (!firstBitmapIsDrawed){
                                    notifyUIDrawBitmapSuccess();
                                }
                            }

                        }

                        frameStreamList.clear();
                    }

                }
            }
        }
    }

    /**
     * Constructor for creating the view in code; layout inflation calls the variant with an
     * AttributeSet.
     */
    public MjpegView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }


    /**
     * Sets defaults and creates the gesture detectors. The context field must be assigned before
     * this runs, because loadGestureDetector passes it to the ScaleGestureDetector.
     */
    private void init(Context context) {
        // The view receives its own surface callbacks, which drive surfaceDone and the surface
        // size.
        setSurfaceTextureListener(this);
        setFocusable(true);
        overlayPaint = new Paint();
        overlayPaint.setTextAlign(Paint.Align.LEFT);
        overlayPaint.setTextSize(12);
        overlayPaint.setTypeface(Typeface.DEFAULT);
        overlayTextColor = Color.RED;
        overlayBackgroundColor = Color.WHITE;
        ovlPos = POSITION_LOWER_RIGHT;
        displayMode = SIZE_STANDARD;
        // getWidth and getHeight return 0 before layout. setSurfaceSize replaces these values once
        // the surface exists.
        dispWidth = getWidth();
        dispHeight = getHeight();
        loadGestureDetector();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast requires the parent to be a RelativeLayout. If liveZoomView is missing from it,
        // the listener call below throws a NullPointerException.
        RelativeLayout parent = (RelativeLayout) getParent();
        tempImageView = (ImageView) parent.findViewById(R.id.liveView_temp);
        zoomView = (LiveViewZoomView) parent.findViewById(R.id.liveZoomView);
        zoomView.setOnZoomBarValueChangeListener(this);
        // Pairs with the unregister in onDetachedFromWindow, so EventMessagePhotoChanged reaches
        // onEventMainThread only while the view is attached.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts playback only when a source has been given; otherwise it does nothing. Each call
     * starts a new pair of threads, and threads from an earlier call keep running until mRun turns
     * false.
     */
    public void startPlayback() {
        if (inputStream != null) {
            mRun = true;
            shouldDraw = true;
            CaptureDataThread captureDataThread = new CaptureDataThread();
            // Java thread priority, on top of the platform priority each thread sets for itself.
            captureDataThread.setPriority(Thread.MAX_PRIORITY);
            captureDataThread.start();

            DecodeBitmapThread decodeBitmapThread = new DecodeBitmapThread();
            decodeBitmapThread.setPriority(Thread.MAX_PRIORITY);
            decodeBitmapThread.start();

            // For the camera type checked here, the current zoom is read back from the d01b
            // setting. The reply is JSON whose d01b entry is itself a JSON string with a value
            // field. The step becomes that value minus 1, so "3" gives step 2. A value that is not
            // numeric makes Integer.valueOf throw inside the callback.
            if (CameraManager.getInstance().isFujiCamera()) {
                BriberixServerUtils.getSingleConfig("d01b", new BribeRixCallBack() {
                    @Override
                    public void onSuccess(byte[] value) {
                        super.onSuccess(value);
                        if (value != null) {
                            JSONObject map = JSONObject.parseObject(new String(value));
                            String temp = map.getString("d01b");
                            JSONObject map1 = JSONObject.parseObject(temp);
                            String currentValue = String.valueOf(map1.getString("value"));

                            currentPreviewScaleStep = Integer.valueOf(currentValue) - 1;

                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }

        }
    }

    /**
     * Clearing mRun ends both threads after their current pass; the stream is not closed here. It
     * also resets zoom state and hides the snapshot and the zoom bar, so onAttachedToWindow must
     * have run first.
     */
    public void stopPlayback(boolean needClearBitmap) {
        mRun = false;
        currentPreviewScaleStep = 0;
        firstBitmapIsDrawed = false;
        lastScaleFactor = 0f;
        tempImageView.clearAnimation();
        tempImageView.setVisibility(View.GONE);
        zoomView.hide();
        if (needClearBitmap) {
            clearTheDrawedBitmap();
        }
    }

    /**
     * Drops the last frame so that a later onSurfaceTextureAvailable has nothing to redraw, and
     * paints the surface black if it can be locked.
     */
    public void clearTheDrawedBitmap() {
        currentBitmap = null;
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Marks the surface as usable for the decode thread and records its size before destRect
        // needs it. When live view is running, the last frame is drawn straight away, so a
        // recreated surface does not stay empty until the next frame arrives.
        surfaceDone = true;
        mSurfaceHolder = surface;
        setSurfaceSize(width, height);
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            if (currentBitmap != null && CameraManager.getInstance().isLiveShowStarted == true){
                Bitmap newBitmap = currentBitmap;
                if (currentBitmap != null) {
                    canvas.drawBitmap(newBitmap, null, destRect(newBitmap.getWidth(), newBitmap.getHeight()), null);
                }
            }
        }
        unlockCanvasAndPost(canvas);
        System.out.println("onSurfaceTextureAvailable!");
    }

    /**
     * Stops the decode thread from drawing. Returning false tells TextureView not to release the
     * SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceDone = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Keeps dispWidth and dispHeight in step with the surface, so destRect centres later frames in
     * the new size.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        setSurfaceSize(width, height);
    }


    public void showFps(boolean b) {
        showFps = b;
    }

    /**
     * Starts playback right away with the new source; see startPlayback for what repeated calls
     * do.
     */
    public void setSource(InputStream source) {
        inputStream = source;
        startPlayback();
    }

    public void setOnScaleListener(OnScaleListener onScaleListener) {
        this.onScaleListener = onScaleListener;
    }

    public void setOverlayPaint(Paint p) {
        overlayPaint = p;
    }

    public void setOverlayTextColor(int c) {
        overlayTextColor = c;
    }

    public void setOverlayBackgroundColor(int c) {
        overlayBackgroundColor = c;
    }

    public void setOverlayPosition(int p) {
        ovlPos = p;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public int getDisplayTop() {
        return this.displayTop;
    }

    public int getDisplayLeft() {
        return this.displayLeft;
    }

    public int getDisplayRight() {
        return this.displayRight;
    }

    public int getDisplayBottom() {
        return this.displayBottom;
    }


    /**
     * Width of the image area as an absolute difference, so the result does not depend on which of
     * left and right is larger.
     */
    public int getDisplayWidth() {
        if (displayRight > displayLeft) {
            return displayRight - displayLeft;
        } else {
            return displayLeft - displayRight;
        }

    }

    public int getDisplayHeight() {
        if (displayBottom > displayTop) {
            return displayBottom - displayTop;
        } else {
            return displayTop - displayBottom;
        }
    }

    /**
     * Sets the area that destRect fits frames into; it does not resize the view.
     */
    public void setSurfaceSize(int width, int height) {
        dispWidth = width;
        dispHeight = height;
    }

    /**
     * Works out where a frame of the given size goes in the surface for the current displayMode,
     * and records that area in the display bounds that touch handling relies on. It posts
     * INIT_SUCCESS on every call, which means once per drawn frame and once per redraw on surface
     * creation. An unknown mode leaves the bounds unchanged and returns null.
     */
    private Rect destRect(int sourceWidth, int sourceHeight) {
        int destWidth, destHeight;
        Rect rect = null;
        // The frame keeps its own pixel size and is centred. A 640x480 frame in a 1080x1920
        // surface gets left 540-320 = 220 and top 960-240 = 720. A frame larger than the surface
        // gets negative offsets and is cropped.
        if (displayMode == SIZE_STANDARD) {
            int tempX;
            int tempY;
            destWidth = sourceWidth;
            destHeight = sourceHeight;

            tempX = (dispWidth / 2) - (destWidth / 2);
            tempY = (dispHeight / 2) - (destHeight / 2);

            displayLeft = tempX;
            displayTop = tempY;
            displayRight = tempX + destWidth;
            displayBottom = tempY + destHeight;

            EventBus.getDefault().post(new EventMessageLiveView(EventMessageLiveView.MESSAGE_TYPE_INIT_SUCCESS));

            rect = new Rect(tempX, tempY, destWidth + tempX, destHeight + tempY);
        } else if (displayMode == SIZE_BEST_FIT) {
            // Fits by width first, then by height if the result is too tall. A 640x480 frame
            // (aspect about 1.333) in 1080x1920 becomes 1080x810 at top 555. In 1920x1080 the
            // width-first height of 1440 is too tall, so the frame becomes 1440x1080 at left 240.
            float bmasp = (float) sourceWidth / (float) sourceHeight;
            destWidth = dispWidth;
            destHeight = (int) (dispWidth / bmasp);
            if (destHeight > dispHeight) {
                // limit the height:
                destHeight = dispHeight;
                destWidth = (int) (dispHeight * bmasp);
            }
            int tempX;
            int tempY;
            tempX = (dispWidth / 2) - (destWidth / 2);
            tempY = (dispHeight / 2) - (destHeight / 2);

            displayLeft = tempX;
            displayTop = tempY;
            displayRight = tempX + destWidth;
            displayBottom = tempY + destHeight;

            EventBus.getDefault().post(new EventMessageLiveView(EventMessageLiveView.MESSAGE_TYPE_INIT_SUCCESS));
            rect = new Rect(tempX, tempY, destWidth + tempX, destHeight + tempY);
        } else if (displayMode == SIZE_FULLSCREEN) {
            // Fills the whole surface and stretches the frame when its aspect ratio differs.
            displayLeft = 0;
            displayTop = 0;
            displayRight = dispWidth;
            displayBottom = dispHeight;
            EventBus.getDefault().post(new EventMessageLiveView(EventMessageLiveView.MESSAGE_TYPE_INIT_SUCCESS));
            rect = new Rect(0, 0, dispWidth, dispHeight);
        }
        return rect;
    }

    /**
     * When the window is hidden, the decode thread stops drawing, and the calling thread then
     * sleeps 50 ms before the superclass handles the change. When the window is shown again,
     * drawing is allowed at once; lockCanvas still returns null until a surface exists.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            surfaceDone = false;

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            surfaceDone = true;
        }
        super.onWindowVisibilityChanged(visibility);
    }


    /**
     * Multi-finger events go only to the scale detector. Single-finger events go to the simple
     * detector unless a pinch is active. The method returns false, so it never claims the event;
     * events already consumed by the touch listener never reach it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //scale
        if (event.getPointerCount() > 1) {
            mGestureDetector.onTouchEvent(event);
        }
        //scroll and double tap focus
        else if (!mIsScaling) {
            mSimpleGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Creates the three touch handlers and installs the touch listener, which runs before
     * onTouchEvent. When the simple detector reports an event as handled, the listener consumes
     * it. Otherwise the listener checks for the end of a drag and lets the event continue to
     * onTouchEvent.
     */
    private void loadGestureDetector() {
        mGestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mSimpleGestureDetector.onTouchEvent(motionEvent))
                    return true;
                // A drag ends on ACTION_UP only if onScroll actually moved the snapshot. The drag
                // is then sent to the camera once.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && mIsScrolling) {
                    mIsScrolling = false;
                    handleScrollFinished();
                }
                return false;
            }
        };
        mGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            // Inverse of the preview scale shown in the snapshot during a pinch. It starts at 1
            // and gets smaller while enlarging. onScaleEnd resets it.
            private float mScale = 1f;
            // Runs for each pinch move. It multiplies the event factor into the field scaleFactor
            // and ignores moves past the last level or below step 0. The snapshot follows the
            // fingers only while the product stays between the ratios to the neighbouring levels:
            // with levels "100" and "200", enlarging stops following at 2x.
            @Override
            public boolean onScale(final ScaleGestureDetector detector) {

                scaleFactor *= detector.getScaleFactor();
                // The field is multiplied even when the move is ignored, so onScaleEnd still sees
                // the direction of the whole pinch.
                if (currentPreviewScaleStep == CameraManager.getInstance().getCameraConfig().getPreviewScaleChoices().size() - 1 && scaleFactor >= 1) {
                    return true;
                }

                if (currentPreviewScaleStep == 0 && scaleFactor < 1f) {
                    return true;
                }

                // Each event's change is added linearly. A factor of 1.1 lowers mScale from 1 to
                // 0.9, which the animation below shows as 1/0.9, about 1.11.
                float factorDelta = (1 - detector.getScaleFactor());

                float scaleTemp = mScale;

                System.out.println("scaleFactor = " + scaleFactor);
                if (scaleFactor > 1f) {
                    if (scaleFactor < Float.valueOf(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep + 1)) / Float.valueOf(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep))) {
                        mScale += factorDelta;
                    }
                } else if (scaleFactor < 1f) {

                    if (scaleFactor > Float.valueOf(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep - 1)) / Float.valueOf(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep))) {
                        mScale += factorDelta;
                    }
                }
                System.out.println("mScale = " + mScale);

                // Pivot for the animation, relative to the top of the image area, the same origin
                // that taps and double taps use.
                pinchCenter = new PointF(detector.getFocusX(), detector.getFocusY() - getDisplayTop());

                // These locals shadow the field scaleFactor. From here on the name means the start
                // scale 1/scaleTemp, and scaleFactor2 is the new scale.
                float scaleFactor = 1 / scaleTemp;
                float scaleFactor2 = 1 / mScale;
                ScaleAnimation scaleAnim = new ScaleAnimation(scaleFactor, scaleFactor2, scaleFactor, scaleFactor2, pinchCenter.x, pinchCenter.y);
                // Zero duration with fillAfter shows the new scale at once and keeps it, so
                // consecutive events step from one scale to the next.
                scaleAnim.setDuration(0);
                scaleAnim.setFillAfter(true);
                stopDrawAndShowTempImageView();
                tempImageView.startAnimation(scaleAnim);
                shouldDraw = false;

                System.out.println("pinchCenter = " + String.valueOf(pinchCenter));
                return true;
            }

            // Accepts a pinch only when live view is running outside record mode, the camera
            // supports zoom and the percentage list is not empty. Returning false makes the
            // detector ignore the rest of the gesture. An accepted pinch shows the current frame
            // as the snapshot and sets mIsScaling.
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {        //必定通过 双指触摸event.getPointerCount() > 1 来触发！
                if (CameraManager.getInstance().isLiveShowStarted && !CameraManager.getInstance().isEnterRecordMode && CameraManager.getInstance().isSupportLiveViewZoomable()) {
                    List<String> realPercentageChoices = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices();
                    if (realPercentageChoices != null && !realPercentageChoices.isEmpty())
                    {
                        System.out.println("onScaleBegin");
                        tempImageView.clearAnimation();
                        tempImageView.setVisibility(View.VISIBLE);
                        tempImageView.setImageBitmap(currentBitmap);
                        mIsScaling = true;
                        return true;
                    }else {
                        return false;
                    }

                }
                return false;
            }

            // Picks the next or previous step from the accumulated factor, sends focus and zoom
            // commands for the camera type, and leaves live drawing paused until a command
            // callback resumes it. If the accumulated factor is exactly 1, the step stays the same
            // but commands are still sent. Any exception inside is caught and dropped.
            @Override
            public void onScaleEnd(final ScaleGestureDetector detector) {
                try {
                    //500毫秒后去掉当前的缩放状态， 防止错乱
                    MjpegView.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsScaling = false;
                        }
                    },500);

                    // Resets the snapshot scale for the next pinch; continuteDraw resets the field
                    // scaleFactor later.
                    mScale = 1f;

                    final CameraManager cameraManager = CameraManager.getInstance();

                    List<String> previewScaleChoices = cameraManager.getCameraConfig().getPreviewScaleChoices();
                    int tempScaleStep = currentPreviewScaleStep;

                    // A pinch that enlarges at the last level, or shrinks at step 0, returns here
                    // without sending any command.
                    if (scaleFactor > 1) {
                        scaleZoomOut = true;
                        if (tempScaleStep >= previewScaleChoices.size() - 1) {
                            return;
                        }
                        tempScaleStep++;
                    } else if (scaleFactor < 1) {
                        scaleZoomOut = false;
                        if (tempScaleStep <= 0) {
                            return;
                        }
                        tempScaleStep--;
                    }

                    // When already zoomed, the pinch point is mapped from the zoomed view back to
                    // unzoomed image coordinates, with the target level over the first level as
                    // the ratio. Example with ratio 2, image width 1000, scaleCenter.x 500 and
                    // pinch x 300: 500 - 250 + 150 = 400.
                    if (currentPreviewScaleStep > 0) {
                        String targetScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(tempScaleStep);
                        String minScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(0);

                        float zoomRatio = Float.valueOf(targetScaleLevel) / Float.valueOf(minScaleLevel);

                        pinchCenter = new PointF(scaleCenter.x - getDisplayWidth() / zoomRatio / 2 + pinchCenter.x / zoomRatio,
                                scaleCenter.y - getDisplayHeight() / zoomRatio / 2 + pinchCenter.y / zoomRatio);
                    }

                    // Focus is sent to the pinch point for every type except the one this check
                    // excludes. For the type checked next, focus is sent only when the d01b
                    // setting reads "1".
                    if (CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Sony) {
                        if (CameraManager.getInstance().isFujiCamera()) {
                            BriberixServerUtils.getSingleConfig("d01b", new BribeRixCallBack() {
                                @Override
                                public void onSuccess(byte[] value) {
                                    super.onSuccess(value);
                                    if (value != null) {
                                        JSONObject map = JSONObject.parseObject(new String(value));
                                        String temp = map.getString("d01b");
                                        JSONObject map1 = JSONObject.parseObject(temp);
                                        String currentValue = String.valueOf(map1.getString("value"));

                                        if (currentValue.equalsIgnoreCase("1")) {
                                            focusView.setFocusWithoutDraw(pinchCenter, new BribeRixCallBack() {
                                                @Override
                                                public void onFinish() {

                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                        } else {
                            focusView.setFocusWithoutDraw(pinchCenter, new BribeRixCallBack() {
                                @Override
                                public void onFinish() {

                                }
                            });
                        }
                    }
                    System.out.println("pinchCenter = " + String.valueOf(pinchCenter));

                    // The next pinch, tap or drag maps its points around this centre.
                    scaleCenter = pinchCenter;

                    // These two types take a level string from getPreviewScaleChoices. Only on
                    // success does the step change and the zoom bar show step+1; at step 0 the bar
                    // hides again 3 s later. onFinish hides the wait dialog and resumes live
                    // drawing 1.5 s after the reply.
                    if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon || CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon) {
                        String targetScaleLevel = CameraManager.getInstance().getCameraConfig().getPreviewScaleChoices().get(tempScaleStep);
                        final int finalTempScaleStep1 = tempScaleStep;
                        cameraManager.getCamera().setLiveViewScaleLevel(targetScaleLevel, new BribeRixCallBack() {
                            @Override
                            public void onSuccess(byte[] value) {
                                currentPreviewScaleStep = finalTempScaleStep1;
                                System.out.println("on success, currentPreviewScaleStep = " + currentPreviewScaleStep);
                                zoomView.setZoomMaxValue(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().size() - 1);
                                zoomView.show();
                                zoomView.setZoomValue(currentPreviewScaleStep);
                                zoomView.setZoomText(String.valueOf(currentPreviewScaleStep + 1) + "x");

                                if (currentPreviewScaleStep == 0) {
                                    MjpegView.this.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            zoomView.hide();
                                        }
                                    }, 3000);
                                }
                            }

                            @Override
                            public void onFinish() {
                                MjpegView.this.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        UITools.hideWaitDialog();
                                        MjpegView.this.continuteDraw();
                                    }
                                }, 1500);
                            }
                        });
                    } else if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Fuji) {

                        // This type is zoomed by the owner of onScaleListener, which gets only the
                        // direction and not the target step.
                        if (onScaleListener != null) {
                            onScaleListener.onFujiScaleEnd(scaleZoomOut);
                        }


                    } else {
                        /**
                         * 索尼相机：首次放大依次发送 1、2、1、2，之后放大依次发送 2、1、2；
                         * 缩小时依次发送 1、2。
                         */
                        final int finalTempScaleStep = tempScaleStep;
                        // Each command is sent from the previous command's onSuccess, so a chain
                        // stops at its first failure. Only the last command's onFinish hides the
                        // wait dialog and resumes drawing 1.5 s later. The zoom bar label is the
                        // percentage string of the new step.
                        if (scaleZoomOut) {

                            if (isFirstTimeClick) {

                                cameraManager.getCamera().setSonyZoomIn("1", new BribeRixCallBack() {
                                    @Override
                                    public void onSuccess(byte[] value) {
                                        cameraManager.getCamera().setSonyZoomIn("2", new BribeRixCallBack() {
                                            @Override
                                            public void onSuccess(byte[] value) {
                                                cameraManager.getCamera().setSonyZoomIn("1", new BribeRixCallBack() {
                                                    @Override
                                                    public void onSuccess(byte[] value) {
                                                        cameraManager.getCamera().setSonyZoomIn("2", new BribeRixCallBack() {
                                                            @Override
                                                            public void onSuccess(byte[] value) {
                                                                isFirstTimeClick = false;
                                                                currentPreviewScaleStep = finalTempScaleStep;
                                                                System.out.println("on success, currentPreviewScaleStep = " + currentPreviewScaleStep);
                                                                zoomView.setZoomMaxValue(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().size() - 1);
                                                                zoomView.show();
                                                                zoomView.setZoomValue(currentPreviewScaleStep);
                                                                zoomView.setZoomText(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep) + "x");

                                                                if (currentPreviewScaleStep == 0) {
                                                                    MjpegView.this.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            zoomView.hide();
                                                                        }
                                                                    }, 3000);
                                                                }

                                                            }

                                                            @Override
                                                            public void onFinish() {
                                                                MjpegView.this.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        UITools.hideWaitDialog();
                                                                        MjpegView.this.continuteDraw();
                                                                    }
                                                                }, 1500);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onFinish() {

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFinish() {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });

                            } else {
                                cameraManager.getCamera().setSonyZoomIn("2", new BribeRixCallBack() {
                                    @Override
                                    public void onSuccess(byte[] value) {
                                        cameraManager.getCamera().setSonyZoomIn("1", new BribeRixCallBack() {
                                            @Override
                                            public void onSuccess(byte[] value) {
                                                cameraManager.getCamera().setSonyZoomIn("2", new BribeRixCallBack() {
                                                    @Override
                                                    public void onSuccess(byte[] value) {
                                                        currentPreviewScaleStep = finalTempScaleStep;
                                                        System.out.println("on success, currentPreviewScaleStep = " + currentPreviewScaleStep);
                                                        zoomView.setZoomMaxValue(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().size() - 1);
                                                        zoomView.show();
                                                        zoomView.setZoomValue(currentPreviewScaleStep);
                                                        zoomView.setZoomText(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep) + "x");

                                                        if (currentPreviewScaleStep == 0) {
                                                            MjpegView.this.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    zoomView.hide();
                                                                }
                                                            }, 3000);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        MjpegView.this.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                UITools.hideWaitDialog();
                                                                MjpegView.this.continuteDraw();
                                                            }
                                                        }, 1500);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFinish() {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });

                            }
                        } else {
                            // Zoom-out always goes back to step 0, whatever step the pinch
                            // targeted, and sets the first-time flag again so the next zoom-in
                            // sends the longer chain.
                            cameraManager.getCamera().setSonyZoomOut("1", new BribeRixCallBack() {
                                @Override
                                public void onSuccess(byte[] value) {
                                    cameraManager.getCamera().setSonyZoomOut("2", new BribeRixCallBack() {
                                        @Override
                                        public void onSuccess(byte[] value) {
                                            isFirstTimeClick = true;
                                            currentPreviewScaleStep = 0;
                                            System.out.println("on success, currentPreviewScaleStep = " + currentPreviewScaleStep);
                                            zoomView.setZoomMaxValue(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().size() - 1);
                                            zoomView.show();
                                            zoomView.setZoomValue(currentPreviewScaleStep);
                                            zoomView.setZoomText("1X");

                                            if (currentPreviewScaleStep == 0) {
                                                MjpegView.this.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        zoomView.hide();
                                                    }
                                                }, 3000);
                                            }

                                        }

                                        @Override
                                        public void onFinish() {
                                            MjpegView.this.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    UITools.hideWaitDialog();

                                                    MjpegView.this.continuteDraw();
                                                }
                                            }, 1500);
                                        }
                                    });
                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                        }
                    }
                } catch (Exception e) {}
            }
        });

        // Single-finger handler, fed by both the touch listener and onTouchEvent.
        mSimpleGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            static final float kGUIPreviewPanScale = 0.6f;

            // Runs only once the detector is sure no double tap follows. The tap is made relative
            // to the image top and, when zoomed, mapped back with the current level over the first
            // level. The focus view draws its mark at the raw tap but sends the mapped point. At
            // ratio 2, width 1000 and scaleCenter.x 400, a tap at x 600 maps to 400 - 250 + 300 =
            // 450, which becomes the new scaleCenter.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                System.out.println("single tap up");

                PointF focusPoint = new PointF((float) e.getX(), (float) e.getY() - getDisplayTop());

                // While recording on a camera that cannot focus during a movie, a dialog is shown
                // instead. This requires the view's context to be a FragmentActivity.
                if (CameraManager.getInstance().isRecordModeStarted && !CameraManager.getInstance().canFocusDuringMovie()) {
                    UITools.showSimpleDialog(null, getContext().getString(R.string.info_record_focus_false), ((FragmentActivity) MjpegView.this.getContext()).getSupportFragmentManager());
                    return false;
                } else if (CameraManager.getInstance().isLiveShowStarted || CameraManager.getInstance().isRecordModeStarted) {

                    if (CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Sony) {

                        float scaleRatio = 1f;
                        if (currentPreviewScaleStep > 0) {
                            String targetScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep);
                            String minScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(0);

                            scaleRatio = Float.valueOf(targetScaleLevel) / Float.valueOf(minScaleLevel);

                            focusPoint.x = scaleCenter.x - getDisplayWidth() / scaleRatio / 2 + focusPoint.x / scaleRatio;
                            focusPoint.y = scaleCenter.y - getDisplayHeight() / scaleRatio / 2 + focusPoint.y / scaleRatio;
                        }
                        //for generel camera, use this
                        focusView.drawFocusWithPoint(e.getX(), e.getY(), focusPoint, scaleRatio, new BribeRixCallBack() {
                            @Override
                            public void onFinish() {

                            }
                        });
                        scaleCenter = focusPoint;
                    } else {
                        // For the type excluded above, a tap focuses only on the camera models
                        // listed in this condition, matched without regard to case. On other
                        // models the tap is ignored but still returns true.
                        if (CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-7RM3") ||
                                CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-7M3") ||
                                CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-6600") ||
                                CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-6100") ||
                                CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-6400") ||
                                CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-7RM4") ||
                                CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-7C")) {

                            float scaleRatio = 1;
                            if (currentPreviewScaleStep > 0) {
                                String targetScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep);
                                String minScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(0);

                                scaleRatio = Float.valueOf(targetScaleLevel) / Float.valueOf(minScaleLevel);

                                focusPoint.x = scaleCenter.x - getDisplayWidth() / scaleRatio / 2 + focusPoint.x / scaleRatio;
                                focusPoint.y = scaleCenter.y - getDisplayHeight() / scaleRatio / 2 + focusPoint.y / scaleRatio;
                            }

                            focusView.drawFocusWithPoint(e.getX(), e.getY(), focusPoint, scaleRatio, new BribeRixCallBack() {
                                @Override
                                public void onFinish() {

                                }
                            });
                            scaleCenter = focusPoint;
                        }
                    }

                    return true;
                }
                return false;
            }

            // Zooms in by one step around the double-tapped point. It does nothing at the last
            // level, without a percentage list, or when the point lies above or below the image
            // area. The snapshot grows by the next level over the current level in 200 ms; going
            // from "200" to "400" gives 2x around the tap.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                System.out.println("double tap up");

                if (!CameraManager.getInstance().isEnterRecordMode
                        && CameraManager.getInstance().isLiveShowStarted && CameraManager.getInstance().isSupportLiveViewZoomable()) {

                    if (currentPreviewScaleStep == CameraManager.getInstance().getCameraConfig().getPreviewScaleChoices().size() - 1) {
                        return false;
                    }

                    List<String> temp = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices();

                    if (temp == null || temp.isEmpty()) {
                        return false;
                    }

                    //通过检测新的双击位置是否在 视屏区域内进行控制
                    PointF point = new PointF((float) e.getX(), (float) e.getY() - getDisplayTop());             //双击坐标需要减去显示区域的顶部偏移
                    if (point.y < 0 || point.y > getDisplayHeight())
                        return false;

                    String tempTargetScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep + 1);
                    String tempOldScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep);
                    float zoomRatio = Float.valueOf(tempTargetScaleLevel) / Float.valueOf(tempOldScaleLevel);

                    stopDrawAndShowTempImageView();
                    tempImageView.setImageBitmap(currentBitmap);
                    ScaleAnimation scaleAnim = new ScaleAnimation(1f, zoomRatio, 1f, zoomRatio, point.x, point.y);
                    scaleAnim.setDuration(200);
                    scaleAnim.setFillAfter(true);
                    tempImageView.startAnimation(scaleAnim);

                    final CameraManager cameraManager = CameraManager.getInstance();

                    // When already zoomed, the point is mapped with the next level over the
                    // current level, not over the first level as taps and pinches do.
                    if (currentPreviewScaleStep > 0) {
                        String targetScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep + 1);
                        String minScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep);

                        float scaleRatio = Float.valueOf(targetScaleLevel) / Float.valueOf(minScaleLevel);

                        point.x = scaleCenter.x - getDisplayWidth() / scaleRatio / 2 + point.x / scaleRatio;
                        point.y = scaleCenter.y - getDisplayHeight() / scaleRatio / 2 + point.y / scaleRatio;
                    }

                    if (CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Cannon && CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Nikon) {

                        //针对富士，
                        if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Fuji) {
                            if (onScaleListener != null) {
                                onScaleListener.onFujiScaleEnd(true);
                            }

                        } else {                //除富士相机之外的所有其他相机

                            /**
                             * 索尼相机：首次放大依次发送 1、2、1、2，之后放大依次发送 2、1、2。
                             */
                            if (isFirstTimeClick) {

                                // Same command chains as for a pinch. Here the step is set to a
                                // fixed 1 after the first-time chain and a fixed 2 after the
                                // shorter chain; it is not derived from the previous step.
                                cameraManager.getCamera().setSonyZoomIn("1", new BribeRixCallBack() {
                                    @Override
                                    public void onSuccess(byte[] value) {
                                        cameraManager.getCamera().setSonyZoomIn("2", new BribeRixCallBack() {
                                            @Override
                                            public void onSuccess(byte[] value) {
                                                cameraManager.getCamera().setSonyZoomIn("1", new BribeRixCallBack() {
                                                    @Override
                                                    public void onSuccess(byte[] value) {
                                                        cameraManager.getCamera().setSonyZoomIn("2", new BribeRixCallBack() {
                                                            @Override
                                                            public void onSuccess(byte[] value) {
                                                                isFirstTimeClick = false;
                                                                currentPreviewScaleStep = 1;
                                                                System.out.println("on success, currentPreviewScaleStep = " + currentPreviewScaleStep);
                                                                zoomView.setZoomMaxValue(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().size() - 1);
                                                                zoomView.show();
                                                                zoomView.setZoomValue(currentPreviewScaleStep);
                                                                zoomView.setZoomText(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep) + "x");

                                                                if (currentPreviewScaleStep == 0) {
                                                                    MjpegView.this.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            zoomView.hide();
                                                                        }
                                                                    }, 3000);
                                                                }
                                                            }

                                                            @Override
                                                            public void onFinish() {
                                                                MjpegView.this.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        UITools.hideWaitDialog();
                                                                        MjpegView.this.continuteDraw();
                                                                    }
                                                                }, 1500);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onFinish() {

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFinish() {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });

                            } else {
                                cameraManager.getCamera().setSonyZoomIn("2", new BribeRixCallBack() {
                                    @Override
                                    public void onSuccess(byte[] value) {
                                        cameraManager.getCamera().setSonyZoomIn("1", new BribeRixCallBack() {
                                            @Override
                                            public void onSuccess(byte[] value) {
                                                cameraManager.getCamera().setSonyZoomIn("2", new BribeRixCallBack() {
                                                    @Override
                                                    public void onSuccess(byte[] value) {
                                                        currentPreviewScaleStep = 2;
                                                        System.out.println("on success, currentPreviewScaleStep = " + currentPreviewScaleStep);
                                                        zoomView.setZoomMaxValue(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().size() - 1);
                                                        zoomView.show();
                                                        zoomView.setZoomValue(currentPreviewScaleStep);
                                                        zoomView.setZoomText(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep) + "x");

                                                        if (currentPreviewScaleStep == 0) {
                                                            MjpegView.this.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    zoomView.hide();
                                                                }
                                                            }, 3000);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        MjpegView.this.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                UITools.hideWaitDialog();
                                                                MjpegView.this.continuteDraw();
                                                            }
                                                        }, 1500);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFinish() {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });

                            }
                        }
                    } else {            //佳能或尼康
                        // The two level types focus on the point first and change the level only
                        // after focusing finishes. The step and scaleCenter are updated in
                        // onFinish of the level call, not in onSuccess.
                        final PointF finalPoint = point;
                        focusView.setFocusWithoutDraw(point, new BribeRixCallBack() {

                            @Override
                            public void onFinish() {
                                // Checked again at this point, since the step may have changed
                                // while focusing was in progress.
                                if (currentPreviewScaleStep + 1 >= cameraManager.getCameraConfig().getPreviewScaleChoices().size()) {
                                    return;
                                }
                                String targetScaleLevel = cameraManager.getCameraConfig().getPreviewScaleChoices().get(currentPreviewScaleStep + 1);
                                cameraManager.getCamera().setLiveViewScaleLevel(targetScaleLevel, new BribeRixCallBack() {
                                    @Override
                                    public void onFinish() {
                                        scaleCenter = finalPoint;
                                        currentPreviewScaleStep++;
                                        zoomView.setZoomMaxValue(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().size() - 1);
                                        zoomView.setZoomValue(currentPreviewScaleStep);
                                        zoomView.setZoomText(String.valueOf(currentPreviewScaleStep + 1) + "x");
                                        zoomView.show();

                                        MjpegView.this.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                UITools.hideWaitDialog();
                                                MjpegView.this.continuteDraw();
                                            }
                                        }, 1500);

                                    }

                                });
                            }
                        });
                    }
                    return true;
                }
                return false;
            }

            // Moves the zoomed snapshot while a finger drags, but only when zoomed, in live view
            // and outside record mode, and never for the type excluded here. distanceX and
            // distanceY are the previous position minus the current one, so they are negated to
            // build the offset.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                if (!mIsScaling && currentPreviewScaleStep != 0 && !CameraManager.getInstance().isEnterRecordMode && CameraManager.getInstance().isLiveShowStarted) {
                    if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony) {
                        return false;
                    }
                    // An x offset of 0 marks a new drag, so the current frame is loaded into the
                    // snapshot view once.
                    if (scrollFactorX == 0f) {
                        System.out.println("tempImageView.setImageBitmap");
                        tempImageView.setVisibility(View.VISIBLE);
                        tempImageView.setImageBitmap(currentBitmap);
                    }
                    mIsScrolling = true;

                    float tempX = scrollFactorX;
                    float tempY = scrollFactorY;

                    scrollFactorX = -distanceX + scrollFactorX;
                    scrollFactorY = -distanceY + scrollFactorY;

                    String targetScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep);
                    String minScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(0);

                    float zoomRatio = Float.valueOf(targetScaleLevel) / Float.valueOf(minScaleLevel);

                    boolean tag1 = false;
                    boolean tag2 = false;
                    // Each axis is checked on its own and reverted to its previous offset if it
                    // would pass the limit. With ratio 2, view width 1000 and scaleCenter.x 400,
                    // the left limit is 400 - 250 = 150, so a rightward offset of 150 pixels or
                    // more is refused.
                    if (scrollFactorX > 0) {
                        if (scaleCenter.x - getWidth() / zoomRatio / 2 <= scrollFactorX) {
                            System.out.println("Width out of bound");
                            scrollFactorX = tempX;
                        } else {
                            tag1 = true;
                        }
                    } else {
                        if (scaleCenter.x + getWidth() / zoomRatio / 2 >= getDisplayWidth()) {
                            System.out.println("Width out of bound");
                            scrollFactorX = tempX;
                        } else {
                            tag1 = true;
                        }
                    }

                    if (scrollFactorY > 0) {
                        if (scaleCenter.y - getDisplayHeight() / zoomRatio / 2 <= scrollFactorY) {
                            System.out.println("height out of bound");
                            scrollFactorY = tempY;
                        } else {
                            tag2 = true;
                        }
                    } else {
                        if (scaleCenter.y + getDisplayHeight() / zoomRatio / 2 >= getDisplayHeight()) {
                            System.out.println("height out of bound");
                            scrollFactorY = tempY;
                        } else {
                            tag2 = true;
                        }
                    }

                    // The snapshot moves if either axis was accepted; a refused axis translates
                    // from and to the same value.
                    if (tag1 != false || tag2 != false) {
                        TranslateAnimation scaleAnim = new TranslateAnimation(tempX, scrollFactorX, tempY, scrollFactorY);
                        scaleAnim.setDuration(0);
                        scaleAnim.setFillAfter(true);
                        stopDrawAndShowTempImageView();
                        tempImageView.startAnimation(scaleAnim);
                    }

                }

                // Returning false leaves move events unconsumed by the touch listener, so they
                // also reach onTouchEvent.
                return false;
            }

            // Returning true makes the detector report ACTION_DOWN as handled. The touch listener
            // then consumes it, and the view keeps receiving the rest of the gesture.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        // The listener receives each event before onTouchEvent does.
        setOnTouchListener(mGestureListener);
    }

    /**
     * Ends a gesture on the UI side. It hides the focus mark and the snapshot, resets the pinch
     * product for the next pinch and lets the decode thread draw again.
     */
    private void continuteDraw() {

        focusView.hideFocusImage();
        scaleFactor = 1f;
        shouldDraw = true;
        // An empty drawable replaces the snapshot frame before the view is hidden.
        tempImageView.setImageDrawable(new BitmapDrawable());
        tempImageView.clearAnimation();
        tempImageView.setVisibility(View.GONE);
    }

    /**
     * Commits a drag. The screen offset is divided by the zoom ratio and subtracted from
     * scaleCenter, so at ratio 2 a drag of 100 pixels to the right moves the centre 50 to the
     * left. The new centre is sent as a focus point, except for the type checked here, and live
     * drawing resumes 1 s later. The offsets are cleared right away, before the delayed restore
     * runs.
     */
    private void handleScrollFinished() {

        System.out.println("移动完成！！");
        if (!CameraManager.getInstance().isFujiCamera()) {
            UITools.showWaitDialog(null, getContext());
        }

        String targetScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep);
        String minScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(0);

        float zoomRatio = Float.valueOf(targetScaleLevel) / Float.valueOf(minScaleLevel);

        scaleCenter = new PointF(scaleCenter.x - scrollFactorX / zoomRatio, scaleCenter.y - scrollFactorY / zoomRatio);

        PointF focusPoint = scaleCenter;

        // Keeps the snapshot in place of the live image until the delayed restore.
        shouldDraw = false;

        if (!CameraManager.getInstance().isFujiCamera()) {

            focusView.setFocusWithoutDraw(focusPoint, new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    MjpegView.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shouldDraw = true;
                            focusView.hideFocusImage();
                            UITools.hideWaitDialog();
                            MjpegView.this.clearAnimation();
                            tempImageView.setImageDrawable(new BitmapDrawable());
                            tempImageView.clearAnimation();
                            tempImageView.setVisibility(View.GONE);
                        }
                    }, 1000);
                }


            });
        } else {
            MjpegView.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shouldDraw = true;
                    focusView.hideFocusImage();
                    MjpegView.this.clearAnimation();
                    tempImageView.setImageDrawable(new BitmapDrawable());
                    tempImageView.clearAnimation();
                    tempImageView.setVisibility(View.GONE);
                }
            }, 1000);
        }
        scrollFactorX = 0f;
        scrollFactorY = 0f;

    }

    /**
     * Start scale for the zoom-bar preview animation; stopPlayback resets it.
     */
    private float lastScaleFactor;

    /**
     * Previews a zoom-bar move. Changes not made by the user are ignored. The snapshot is scaled
     * around the image centre by the target level over the current level: current "200" and target
     * "400" give 2. The camera is only told when the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (!fromUser) {
            return;
        }

        tempImageView.setImageBitmap(currentBitmap);
        stopDrawAndShowTempImageView();

        float scaleFactor;
        if (progress > currentPreviewScaleStep) {
            String targetScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(progress);
            String minScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep);

            float zoomRatio = Float.valueOf(targetScaleLevel) / Float.valueOf(minScaleLevel);

            scaleFactor = zoomRatio;
            scaleZoomOut = true;
        } else if (progress < currentPreviewScaleStep) {
            String targetScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(progress);
            String minScaleLevel = CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(currentPreviewScaleStep);

            float zoomRatio = Float.valueOf(targetScaleLevel) / Float.valueOf(minScaleLevel);

            scaleFactor = zoomRatio;
            scaleZoomOut = false;
        } else {
            scaleFactor = 1f;
        }

        lastScaleFactor = scaleFactor;
        float scaleFactor11 = lastScaleFactor;


        ScaleAnimation scaleAnim = new ScaleAnimation(scaleFactor11, scaleFactor, scaleFactor11, scaleFactor, getDisplayWidth() / 2, getDisplayHeight() / 2);
        scaleAnim.setDuration(100);
        scaleAnim.setFillAfter(true);
        tempImageView.startAnimation(scaleAnim);

        // The label is step+1 for most types and the percentage string for the type compared here.
        if (CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Sony) {
            zoomView.setZoomText(String.valueOf(progress + 1) + "x");
        } else {
            zoomView.setZoomText(CameraManager.getInstance().getCameraConfig().getRealPercentageChoices().get(progress) + "x");
        }
    }

    /**
     * Shows the snapshot view sized to the image area and stops live drawing. The new size is
     * written into the view's existing layout params.
     */
    private void stopDrawAndShowTempImageView() {
        tempImageView.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = tempImageView.getLayoutParams();
        params.width = getDisplayWidth();
        params.height = getDisplayHeight();
        shouldDraw = false;
    }


    /**
     * Commits a zoom-bar drag. For the type compared here the target is always step 0; for the
     * other types it is the bar position. A target equal to the current step only restores live
     * drawing. Otherwise a wait dialog is shown until the camera replies.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        int tempTargetScaleStep;
        if (CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Sony) {
            tempTargetScaleStep = seekBar.getProgress();
        } else {
            tempTargetScaleStep = 0;
        }

        if (tempTargetScaleStep == currentPreviewScaleStep) {
            tempImageView.setImageDrawable(new BitmapDrawable());
            tempImageView.clearAnimation();
            tempImageView.setVisibility(View.GONE);
            shouldDraw = true;
            return;
        }

        final CameraManager cameraManager = CameraManager.getInstance();
        UITools.showWaitDialog(null, getContext());

        // Sends the level string for the target step. On success the step changes and drawing
        // resumes 1 s later; at step 0 the bar then hides after another 2 s.
        if (CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Sony) {
            //非索尼系
            final int progress = tempTargetScaleStep;
            final String positionStr = cameraManager.getCameraConfig().getPreviewScaleChoices().get(tempTargetScaleStep);
            cameraManager.getCamera().setLiveViewScaleLevel(positionStr, new BribeRixCallBack() {
                @Override
                public void onSuccess(byte[] value) {
                    currentPreviewScaleStep = progress;

                    MjpegView.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shouldDraw = true;

                            tempImageView.setImageDrawable(new BitmapDrawable());
                            tempImageView.clearAnimation();
                            tempImageView.setVisibility(View.GONE);
                            if (currentPreviewScaleStep == 0) {
                                MjpegView.this.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        zoomView.hide();
                                    }
                                }, 2000);
                            }

                        }
                    }, 1000);
                }

                @Override
                public void onFinish() {
                    UITools.hideWaitDialog();
                }

            });
        } else if (scaleZoomOut) {
            // Reached only for the type whose target is fixed at 0, so progress is 0 here. The
            // direction comes from the last pinch or bar move.
            final int progress = tempTargetScaleStep;
            cameraManager.getCamera().setSonyZoomIn("2", new BribeRixCallBack() {
                @Override
                public void onSuccess(byte[] value) {
                    cameraManager.getCamera().setSonyZoomIn("1", new BribeRixCallBack() {
                        @Override
                        public void onSuccess(byte[] value) {
                            currentPreviewScaleStep = progress;
                            MjpegView.this.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shouldDraw = true;
                                    tempImageView.setImageDrawable(new BitmapDrawable());
                                    tempImageView.clearAnimation();
                                    tempImageView.setVisibility(View.GONE);

                                    if (currentPreviewScaleStep == 0) {
                                        MjpegView.this.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                zoomView.hide();
                                            }
                                        }, 2000);
                                    }
                                }
                            }, 1000);
                        }

                        @Override
                        public void onFinish() {
                            UITools.hideWaitDialog();
                        }
                    });
                }

                @Override
                public void onFinish() {

                }
            });

        } else {
            // Zoom-out sends two commands, then resets the step, the bar and the first-time flag.
            cameraManager.getCamera().setSonyZoomOut("1", new BribeRixCallBack() {
                @Override
                public void onSuccess(byte[] value) {

                    cameraManager.getCamera().setSonyZoomOut("2", new BribeRixCallBack() {
                        @Override
                        public void onSuccess(byte[] value) {

                            currentPreviewScaleStep = 0;
                            isFirstTimeClick = true;

                            MjpegView.this.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shouldDraw = true;
                                    tempImageView.setImageDrawable(new BitmapDrawable());
                                    tempImageView.clearAnimation();
                                    tempImageView.setVisibility(View.GONE);
                                    zoomView.setZoomValue(0);
                                    zoomView.setZoomText("1X");

                                    if (currentPreviewScaleStep == 0) {
                                        MjpegView.this.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                zoomView.hide();
                                            }
                                        }, 2000);
                                    }


                                }
                            }, 1000);

                        }

                        @Override
                        public void onFinish() {
                            UITools.hideWaitDialog();
                        }
                    });


                }

                @Override
                public void onFinish() {

                }
            });

        }
    }

    /**
     * Sets the step to 0 at once and sends the first preview level to the camera without waiting
     * for the reply. Any exception inside is dropped.
     */
    public void resetToOriginalScaleStatus() {
        try {
            currentPreviewScaleStep = 0;
            if (zoomView != null) {
                zoomView.hide();
            }
            CameraManager cameraManager = CameraManager.getInstance();
            if (cameraManager.getCameraConfig() != null) {
                String originalScaleLevel = CameraManager.getInstance().getCameraConfig().getPreviewScaleChoices().get(currentPreviewScaleStep);
                cameraManager.getCamera().setLiveViewScaleLevel(originalScaleLevel, new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                    }
                });
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * EventBus finds this handler by its name and calls it on the main thread. It resets the zoom
     * whenever a photo is added.
     */
    public void onEventMainThread(EventMessagePhotoChanged eventMessagePhotoChanged) {
        if (eventMessagePhotoChanged.getStatusCode() == EventMessagePhotoChanged.MESSAGE_TYPE_PHOTO_ADD) {
            resetToOriginalScaleStatus();
        }
    }

    /**
     * Saves the last frame together with the superclass state in a Bundle. Bitmap is Parcelable,
     * so the whole frame goes into the saved state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable(SUPER_INSTANCE_STATE, superState);
        bundle.putParcelable("savedBitmap",currentBitmap);
        return bundle;
    }

    /**
     * Expects the Bundle built by onSaveInstanceState and unwraps the superclass state before
     * passing it on. onSurfaceTextureAvailable draws the restored frame when live view is running.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        currentBitmap = bundle.getParcelable("savedBitmap");

        Parcelable superState = bundle.getParcelable(SUPER_INSTANCE_STATE);
        super.onRestoreInstanceState(superState);
    }

    /**
     * Has to be called before touch input reaches focus handling; nothing here checks focusView
     * for null.
     */
    public void setFocusView(FocusView focusView) {
        this.focusView = focusView;
    }
}
