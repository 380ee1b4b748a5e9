/*
 * Draws a tap-to-focus marker over a live MJPEG preview, masks the area outside the displayed
 * frame, and sends the tapped position to the camera as a focus point. A caller first passes the
 * preview view to setSurfaceView and then calls resizeFrameWithSurfaceView, which copies the
 * frame's top, bottom and height into this view. drawFocusWithPoint then filters the tap, draws
 * the marker, and converts the tap into camera coordinates through realPointForPoint. The focus
 * request goes to CameraManager's camera, and a follow-up autofocus setting is sent through
 * BriberixServerUtils. A delayed runnable later clears the marker and resets that setting.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.UITools;

/**
 * Overlay view that never consumes touches itself; callers forward tap coordinates to
 * drawFocusWithPoint or setFocusWithoutDraw.
 */
public class FocusView extends View {
    /**
     * Center of the marker in this view's coordinates, set from the tap in
     * drawFocusWithPointInternal.
     */
    float focusX; // focus x.
    float focusY;
    /**
     * Gates the marker rectangle in draw(); it is set true on a tap and cleared by hideFocusImage
     * or the 3.5 s delayed runnables.
     */
    boolean shouldDraw;
    /**
     * Fraction of the view width and the displayed frame height used as the marker size before
     * mScaleFactor is applied.
     */
    final static float IMAGE_SCALE_FACTOR = (float) 0.12;
    private MjpegView surfaceView;
    /**
     * Displayed frame geometry copied from the MjpegView. All three stay 0 until
     * resizeFrameWithSurfaceView runs.
     */
    private int mDisplayHeight;
    private int mDisplayTop;
    private int mDisplayBottom;
    /**
     * Extra marker scale passed in with each tap; it starts at 1 so the marker uses only
     * IMAGE_SCALE_FACTOR.
     */
    private float mScaleFactor = 1;

    public FocusView(Context context) {
        super(context);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // A fresh Paint is built on every frame. Its default color is black, so this outline
        // around the full view bounds is drawn in black.
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), p);

        // Width follows the whole view, but height follows only the displayed frame, so the marker
        // keeps the frame's proportions. Example: width 1080, mDisplayHeight 720, scale 1 gives
        // 129.6 x 86.4, and a tap at (540, 400) gives left 475.2, top 356.8.
        float w = this.getWidth() * IMAGE_SCALE_FACTOR * mScaleFactor;
        float h = mDisplayHeight * IMAGE_SCALE_FACTOR * mScaleFactor;
        float left = focusX - w / 2;
        float top = focusY - h / 2;
        RectF rectf = new RectF(left, top, left + w, top + h);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(5);
        p.setColor(getResources().getColor(R.color.clicked_color));
        // The rectangle is always computed but only painted while a focus request is showing.
        if(shouldDraw) {
            canvas.drawRect(rectf, p);
        }

        // Bars are painted only once both edges are non-zero. They cover the view above
        // mDisplayTop and below mDisplayBottom, which hides everything outside the frame.
        if(mDisplayBottom != 0 && mDisplayTop != 0) {
            Paint picp = new Paint();
            picp.setAntiAlias(true);
            picp.setStyle(Paint.Style.FILL);
            picp.setColor(Color.BLACK);
            canvas.drawRect(0, 0, getRight(), mDisplayTop, picp);
            canvas.drawRect(0, mDisplayBottom, getRight(), getBottom(), picp);

        }

    }

    private void drawFocusWithPointInternal(float x, float y, PointF pt, float scalefactor, final BribeRixCallBack callBack) {
        // The marker fields change only when the current focusX and focusY are not -1. The focus
        // request below is sent either way.
        if(focusX != -1 && focusY != -1) {
            focusX = x;
            focusY = y;
            mScaleFactor = scalefactor;
            shouldDraw = true;
            invalidate();
        }
        // pt, not (x, y), is what gets converted and sent to the camera. The caller decides which
        // coordinate space pt is in.
        PointF pt2 = realPointForPoint(pt);
        System.out.println("real point = " + pt2);
        // The Sony type follows a separate autofocus sequence. Every other type goes through
        // setConfigWithRealPoint.
        if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony) {
            setConfigWithRealPointSony(pt2, callBack);
        } else {
            setConfigWithRealPoint(pt2, callBack);
        }
    }

    /**
     * Maps pt from the preview (x across getWidth(), y across mDisplayHeight) to the coordinate
     * system the camera's setFocusPoint expects. The model string chooses the target width and
     * height. The first matching equalsIgnoreCase test wins, and an unmatched model falls to that
     * type's final return. Both divisors must be set: with mDisplayHeight still 0, the float
     * division yields Infinity or NaN rather than throwing.
     */
    private PointF realPointForPoint(PointF pt) {
        String model = CameraManager.getInstance().getCameraConfig().getCameraModel();
        // Linear scaling: the result is (W * pt.x / width, H * pt.y / mDisplayHeight), so (0,0)
        // stays at the origin. Example: W 6000, H 4000, view 1080 by 720, pt (540, 360) gives
        // (3000, 2000).
        if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
            if(model.equalsIgnoreCase("Canon EOS 5D Mark II")) {
                PointF pt3 = new PointF(4368 *  pt.x / this.getWidth(), 2912 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS 5D Mark III")) {
                PointF pt3 = new PointF(4608 *  pt.x / this.getWidth(), 3702 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS 5DS")) {
                PointF pt3 = new PointF(7248 *  pt.x / this.getWidth(), 4832 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS 5DS R ")) {
                PointF pt3 = new PointF(7248 *  pt.x / this.getWidth(), 4832 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS 6D")) {
                PointF pt3 = new PointF(4368 *  pt.x / this.getWidth(), 2912 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS 650D") ||
                    model.equalsIgnoreCase("Canon EOS-1D X") ||
                    model.equalsIgnoreCase("Canon EOS REBEL T4i")) {
                PointF pt3 = new PointF(4152 *  pt.x / this.getWidth(), 2768 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS 7D")) {
                PointF pt3 = new PointF(4148 *  pt.x / this.getWidth(), 2765 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS 7D Mark II")) {
                PointF pt3 = new PointF(4368 *  pt.x / this.getWidth(), 2912 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS 40D")) {
                PointF pt3 = new PointF(3888 *  pt.x / this.getWidth(), 2592 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS 50D")) {
                PointF pt3 = new PointF(3802 *  pt.x / this.getWidth(), 2535 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS 70D")) {
                PointF pt3 = new PointF(4368 *  pt.x / this.getWidth(), 2912 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS 100D") ||
                    model.equalsIgnoreCase("Canon EOS REBEL SL1")) {
                PointF pt3 = new PointF(4152 *  pt.x / this.getWidth(), 2768 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS 700D") ||
                    model.equalsIgnoreCase("Canon EOS REBEL T5i")) {
                PointF pt3 = new PointF(4152 *  pt.x / this.getWidth(), 2768 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS 550D") ||
                    model.equalsIgnoreCase("Canon EOS REBEL T2i") ||
                    model.equalsIgnoreCase("Canon EOS 1300D") ||
                    model.equalsIgnoreCase("Canon EOS 3000D")) {
                PointF pt3 = new PointF(5184 *  pt.x / this.getWidth(), 3456 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS-1D X Mark II")) {
                PointF pt3 = new PointF(5472 *  pt.x / this.getWidth(), 3648 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS-1D X Mark II")) {
                PointF pt3 = new PointF(5472 *  pt.x / this.getWidth(), 3648 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS-1Ds Mark III")) {
                PointF pt3 = new PointF(5616 *  pt.x / this.getWidth(), 3744 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS-1D Mark IV")) {
                PointF pt3 = new PointF(4896 *  pt.x / this.getWidth(), 3264 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("Canon EOS 5D Mark IV")
                    || model.equalsIgnoreCase("Canon EOS R")) {
                PointF pt3 = new PointF(6720 *  pt.x / this.getWidth(), 4480 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("Canon EOS 80D")
                    || model.equalsIgnoreCase("Canon EOS 200D")
                    || model.equalsIgnoreCase("Canon EOS 850D")
                    || model.equalsIgnoreCase("Canon EOS 800D")
                    || model.equalsIgnoreCase("Canon EOS M50")) {
                //data: 6000 x 4000
                PointF pt3 = new PointF(6000 *  pt.x / this.getWidth(), 4000 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("Canon EOS 6D Mark II")
                    || model.equalsIgnoreCase("Canon EOS RP")
                    ) {
                //data: 6240 x 4160
                PointF pt3 = new PointF(6240 *  pt.x / this.getWidth(), 4160 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("Canon EOS 90D")) {
                //data: 6960 x 4640
                PointF pt3 = new PointF(6960 *  pt.x / this.getWidth(), 4640 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("Canon PowerShot SX70 HS")) {
                //data: 5184 x 3888
                PointF pt3 = new PointF(5184 *  pt.x / this.getWidth(), 3888 * pt.y / mDisplayHeight);
                return pt3;
            }
            // Any other model of this type falls back to 4148 x 2765.
            return new PointF(4148 *  pt.x / this.getWidth(), 2765 * pt.y / mDisplayHeight);
        } else if (CameraManager.getInstance().isFujiCamera()) {
            if(model.equalsIgnoreCase("X-T2")) {
                // getWidth() / 2 and mDisplayHeight / 2 use integer division before the float
                // cast. For odd sizes the center is rounded down, so a width of 1081 centers at
                // 540.
                PointF pt3 = new PointF(36 * ((float)(pt.x - this.getWidth() / 2) / this.getWidth()),
                        18 * ( (float)(mDisplayHeight / 2 - pt.y) / mDisplayHeight));
                return pt3;
            } else if(model.equalsIgnoreCase("X-H1")) {
                PointF pt3 = new PointF(36 * ((float)(pt.x- this.getWidth() / 2) / this.getWidth()),
                        18 * ( (float)(mDisplayHeight / 2 - pt.y) / mDisplayHeight));
                return pt3;
            } else if(model.equalsIgnoreCase("GFX 50R") ||
                    model.equalsIgnoreCase("GFX 50S")) {
                // These two models use a 44 x 22 span; all other models in this branch use 36 x
                // 18.
                PointF pt3 = new PointF(44 * ((float)(pt.x- this.getWidth() / 2) / this.getWidth()),
                        22 * ( (float)(mDisplayHeight / 2 - pt.y) / mDisplayHeight));
                return pt3;
            } else {
                PointF pt3 = new PointF(36 * ((float)(pt.x- this.getWidth() / 2) / this.getWidth()),
                        18 * ( (float)(mDisplayHeight / 2 - pt.y) / mDisplayHeight));
                return pt3;
            }
        } else {
            if(model.equalsIgnoreCase("D700")) {
                PointF pt3 = new PointF(4236 *  pt.x / this.getWidth(), 2810 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("D4")) {
                PointF pt3 = new PointF(4928 *  pt.x / this.getWidth(), 3280 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("D4S")) {
                PointF pt3 = new PointF(4928 *  pt.x / this.getWidth(), 3280 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("D800")) {
                PointF pt3 = new PointF(7325 *  pt.x / this.getWidth(), 4820 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("D810")) {
                PointF pt3 = new PointF(7234 *  pt.x / this.getWidth(), 4796 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("D850")) {
                PointF pt3 = new PointF(8256 *  pt.x / this.getWidth(), 5504 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("D780")) {
                PointF pt3 = new PointF(8256 *  pt.x / this.getWidth(), 5504 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("D500")) {
                PointF pt3 = new PointF(4752 *  pt.x / this.getWidth(), 3168 * pt.y / mDisplayHeight);
                return pt3;
            } else if(model.equalsIgnoreCase("D3200")) {
                PointF pt3 = new PointF(6000 *  pt.x / this.getWidth(), 4000 * pt.y / mDisplayHeight);
                return pt3;
            }else if(model.equalsIgnoreCase("D3500")) {
                PointF pt3 = new PointF(3872 *  pt.x / this.getWidth(), 2592 * pt.y / mDisplayHeight);
                return pt3;
            }else if(model.equalsIgnoreCase("Z 7")) {
                //W8256 H5504
                PointF pt3 = new PointF(8256 *  pt.x / this.getWidth(), 5504 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("Z 6")) {
                //W6048 H4024
                PointF pt3 = new PointF(6048 *  pt.x / this.getWidth(), 4024 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("Z 6_2")) {
                //W6048 H4024
                PointF pt3 = new PointF(6048 *  pt.x / this.getWidth(), 4024 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("Z 5")) {
                //W6048 H4024
                PointF pt3 = new PointF(6048 *  pt.x / this.getWidth(), 4024 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("D3S")) {
                PointF pt3 = new PointF(2730 *  pt.x / this.getWidth(), 1800 * pt.y / mDisplayHeight);
                return pt3;
            }else if(model.equalsIgnoreCase("D300S")) {
                PointF pt3 = new PointF(4241 *  pt.x / this.getWidth(), 2821 * pt.y / mDisplayHeight);
                return pt3;
            }else if(model.equalsIgnoreCase("D300")) {
                PointF pt3 = new PointF(4288 *  pt.x / this.getWidth(), 2848 * pt.y / mDisplayHeight);
                return pt3;
            }else if(model.equalsIgnoreCase("D5000") || model.equalsIgnoreCase("D90")) {
                PointF pt3 = new PointF(4288 *  pt.x / this.getWidth(), 2848 * pt.y / mDisplayHeight);
                return pt3;
            }else if(model.equalsIgnoreCase("D5500")) {
                PointF pt3 = new PointF(5981 *  pt.x / this.getWidth(), 3971 * pt.y / mDisplayHeight);
                return pt3;
            }else if(model.equalsIgnoreCase("D610")) {
                PointF pt3 = new PointF(6000 *  pt.x / this.getWidth(), 4000 * pt.y / mDisplayHeight);
                return pt3;
            }else if(model.equalsIgnoreCase("Df")) {
                PointF pt3 = new PointF(4904 *  pt.x / this.getWidth(), 3272 * pt.y / mDisplayHeight);
                return pt3;
            }else if(model.equalsIgnoreCase("D3")) {
                PointF pt3 = new PointF(4256 *  pt.x / this.getWidth(), 2832 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("D3X")) {
                PointF pt3 = new PointF(6048 *  pt.x / this.getWidth(), 4032 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("D750")) {
                PointF pt3 = new PointF(6016 *  pt.x / this.getWidth(), 4016 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("D3300")
                    || model.equalsIgnoreCase("D3100")) {
                PointF pt3 = new PointF(6000 *  pt.x / this.getWidth(), 4000 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("D7100")) {
                PointF pt3 = new PointF(6000 *  pt.x / this.getWidth(), 4000 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("D5300")) {
                PointF pt3 = new PointF(6000 *  pt.x / this.getWidth(), 4000 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("D5")) {
                PointF pt3 = new PointF(5568 *  pt.x / this.getWidth(), 3712 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("D7500") || model.equalsIgnoreCase("D5600")) {
                PointF pt3 = new PointF(5568 *  pt.x / this.getWidth(), 3712 * pt.y / mDisplayHeight);
                return pt3;
            }
            else if(model.equalsIgnoreCase("ILCE-7RM3") ||
                    model.equalsIgnoreCase("ILCE-7M3") ||
                    model.equalsIgnoreCase("ILCE-6600") ||
                    model.equalsIgnoreCase("ILCE-6100") ||
                    model.equalsIgnoreCase("ILCE-6400") ||
                    model.equalsIgnoreCase("ILCE-7RM4") ||
                    model.equalsIgnoreCase("ILCE-7C")
            ) {
                // This group uses a 600 x 400 target, far smaller than the others. Example: width
                // 1080, pt.x 540 gives x 300.
                PointF pt3 = new PointF(600 *  pt.x / this.getWidth(), 400 * pt.y / mDisplayHeight);
                return pt3;
            }
            else {
                // Any unmatched model of these types falls back to 4928 x 3264.
                PointF pt3 = new PointF(4928 *  pt.x / this.getWidth(), 3264 * pt.y / mDisplayHeight);
                return pt3;
            }
        }
    }

    /**
     * Standard sequence: forward the camera's result to the caller, then in onFinish enable
     * autofocusdrive. After 3.5 s, hide the marker and send cancelautofocus.
     */
    private void setConfigWithRealPoint(PointF pt, final BribeRixCallBack callBack) {
        CameraManager.getInstance().getCamera().setFocusPoint(pt.x, pt.y, new BribeRixCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                // The caller's callback is optional, so every forward is null-checked.
                if(callBack != null) {
                    callBack.onSuccess(data);
                }
            }

            @Override
            public void onFinish() {
                if(callBack != null) {
                    callBack.onFinish();
                }

                // Sent with a null callback, so its outcome is never observed here.
                BriberixServerUtils.setConfig("autofocusdrive", "1", null);
                // View.postDelayed runs the runnable on the UI thread, so clearing shouldDraw and
                // calling invalidate() are allowed there. If the view is detached first, the
                // runnable may not run and the marker state stays as it was.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shouldDraw = false;
                        invalidate();
                        setConfigAfterDoFocus();
                    }
                }, 3500);
            }
        });
    }

    /**
     * Sony sequence: autofocus is switched on as soon as the focus point succeeds, not after
     * finish. Autofocus is then set back to 0 in the delayed runnable.
     */
    private void setConfigWithRealPointSony(PointF pt, final BribeRixCallBack callBack) {
        CameraManager.getInstance().getCamera().setFocusPoint(pt.x, pt.y, new BribeRixCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                if(callBack != null) {
                    callBack.onSuccess(data);
                }

                // The callback here is empty but non-null, so nothing reacts to the result of
                // turning autofocus on.
                BriberixServerUtils.setConfig("autofocus", "1", new BribeRixCallBack() {
                    @Override
                    public void onSuccess(byte[] data) {
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }

            @Override
            public void onFinish() {
                if(callBack != null) {
                    callBack.onFinish();
                }

                // Same 3.5 s delay as the standard path. The reset value is the int 0, while the
                // enable call above passes the string "1".
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shouldDraw = false;
                        invalidate();

                        BriberixServerUtils.setConfig("autofocus", 0, null);
                    }
                }, 3500);
            }
        });
    }

    /**
     * Shared final step of the standard path; it runs only from the delayed runnable in
     * setConfigWithRealPoint.
     */
    private void setConfigAfterDoFocus() {
        BriberixServerUtils.setConfig("cancelautofocus", "1", null);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Returning false lets every touch fall through to the views beneath. Taps reach this class
     * only through the public methods below.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
    /**
     * Entry point for a user tap. x and y are in this view's coordinates and position the marker.
     * It returns silently when the tap is outside the displayed frame or live view has not
     * started.
     */
    public void drawFocusWithPoint(float x, float y, PointF pt, float scalefactor, final BribeRixCallBack callBack) {
        // Shifts y into frame-relative space to test the bounds. Example: mDisplayTop 200 and y
        // 150 give -50, so the tap is dropped. Only this bounds test uses the shifted value; the
        // marker is still drawn at the raw (x, y).
        PointF realPointOfClickedImageView = new PointF(x, y - mDisplayTop);
        if(realPointOfClickedImageView.y < 0|| realPointOfClickedImageView.y > mDisplayHeight) {
            return;
        }
        if(!CameraManager.getInstance().isLiveShowStarted) {
            return;
        }
        // In manual focus mode a dialog is shown instead of focusing, except on cameras where
        // isFujiCamera is true. This requires the context to be a FragmentActivity, because the
        // cast fails otherwise.
        if(CameraManager.getInstance().isFocusModeManual() && !CameraManager.getInstance().isFujiCamera()) {
            // show dialog.
            UITools.showSimpleDialog(null, getResources().getString(R.string.focus_manual_now),
                    ((FragmentActivity)getContext()).getSupportFragmentManager());
        } else {
            drawFocusWithPointInternal(x, y, pt, scalefactor, callBack);
        }
    }

    /**
     * Sends a focus point with no marker and none of the follow-up autofocus settings. pt still
     * goes through the same model-based conversion.
     */
    public void setFocusWithoutDraw(PointF pt, final BribeRixCallBack callBack) {
        setFocusWithPointWithoutAutoDrive(pt, callBack);
    }

    /**
     * Only the caller's callback is forwarded. No delayed reset is scheduled because nothing was
     * drawn or enabled.
     */
    private void setFocusWithPointWithoutAutoDrive(PointF pt, final BribeRixCallBack callBack) {
        PointF pt2 = realPointForPoint(pt);
        CameraManager.getInstance().getCamera().setFocusPoint(pt2.x, pt2.y, new BribeRixCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                if(callBack != null) {
                    callBack.onSuccess(data);
                }
            }

            @Override
            public void onFinish() {
                if(callBack != null) {
                    callBack.onFinish();
                }
            }
        });
    }

    /**
     * Must be called before resizeFrameWithSurfaceView, which reads from this reference without a
     * null check.
     */
    public void setSurfaceView(MjpegView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * Call this whenever the preview's displayed frame changes. The bars in draw() and the
     * conversions in realPointForPoint both depend on these values. It does not invalidate, so the
     * bars update on the next redraw.
     */
    public void resizeFrameWithSurfaceView() {
        mDisplayTop = surfaceView.getDisplayTop();
        mDisplayBottom = surfaceView.getDisplayBottom();
        mDisplayHeight = surfaceView.getDisplayHeight();
    }

    /**
     * Clears the marker at once. Any pending delayed runnable will still run later and send its
     * reset setting.
     */
    public void hideFocusImage() {
        shouldDraw = false;
        invalidate();
    }
}
