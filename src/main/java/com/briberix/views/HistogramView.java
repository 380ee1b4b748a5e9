/*
 * Draws a filled histogram for one colour channel, or for a weighted gray mix, of a bitmap passed
 * to setImage. Callers set the image and optionally the style and horizontal offset, then call
 * draw(). draw() counts pixel values in load() and then invalidates so that onDraw() plots the
 * cached bins. load() and onDraw() share colourBins, max, style and the couldDraw flag, and
 * nothing is plotted until a load with a non-null bitmap has succeeded. Bins are kept only for the
 * style loaded last, so changing style needs another draw() call.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class HistogramView extends View {

	/**
	 * The public style values equal the private channel indices below, so style also serves as the
	 * row index into colourBins and max.
	 */
	public static final int STYLE_RGB_RED = 0;
	public static final int STYLE_RGB_GREEN = 1;
	public static final int STYLE_RGB_BLUE = 2;
	public static final int STYLE_GRAY = 3;

	private final int SIZE = 256;
	private final int NUMBER_COLOURS = 4;
	private final int RED = 0;
	private final int GREEN = 1;
	private final int BLUE = 2;
	private final int GRAY = 3;

	private boolean couldDraw;
	private Bitmap source;
	private int[][] colourBins;
	private int[] max;
	private int style = -1;
	/**
	 * Horizontal scale factor applied to every x position; at 1 the 256 bins span exactly the
	 * padded width.
	 */
	private float offset = 1;
	/**
	 * One flag per style saying its bins are current; setImage clears all of them so a new bitmap
	 * is recounted.
	 */
	private boolean[] loaded = new boolean[NUMBER_COLOURS];

	public HistogramView(Context context) {
		super(context);
	}

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HistogramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!couldDraw) {
			return;
		}

		// An unset style falls back to gray, matching the fallback in load().
		if (style == -1) {
			style = STYLE_GRAY;
		}

		Paint paint = new Paint();
		if (style == STYLE_GRAY) {
			paint.setColor(Color.GRAY);
		} else if (style == STYLE_RGB_BLUE) {
			paint.setColor(Color.BLUE);
		} else if (style == STYLE_RGB_GREEN) {
			paint.setColor(Color.GREEN);
		} else if (style == STYLE_RGB_RED) {
			paint.setColor(Color.RED);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		Path path = new Path();
		path.reset();

		int bottom = getHeight() - getPaddingBottom();
		int top = getPaddingTop();
		int right = getPaddingRight();
		int left = getPaddingLeft();
		// Pixels per bin: with a width of 532 and 10px padding on each side, rate = 512 / 256 = 2.
		double rate = ((double) (getWidth() - left - right) / SIZE);
		int height = bottom - top;

		Paint greyPaint = new Paint();
		greyPaint.setColor(Color.GRAY);
		greyPaint.setStyle(Paint.Style.STROKE);
		greyPaint.setAntiAlias(true);
		greyPaint.setStrokeWidth(0.5f);
		Path greyPath = new Path();
		// Guide lines sit at the left edge and at bins 64, 128, 192 and 256; with rate 2, offset 1
		// and left 10, the quarter line lands at x = 64 * 2 + 10 = 138.
		greyPath.moveTo(left, bottom);
		greyPath.lineTo(left, top);
		greyPath.moveTo((int) (SIZE / 4 * rate * offset + left), bottom);
		greyPath.lineTo((int) (SIZE / 4 * rate * offset + left), top);
		greyPath.moveTo((int) (SIZE / 2 * rate * offset + left), bottom);
		greyPath.lineTo((int) (SIZE / 2 * rate * offset + left), top);
		greyPath.moveTo((int) (SIZE / 4 * 3 * rate * offset + left), bottom);
		greyPath.lineTo((int) (SIZE / 4 * 3 * rate * offset + left), top);
		greyPath.moveTo((int) (SIZE * rate * offset + left), bottom);
		greyPath.lineTo((int) (SIZE * rate * offset + left), top);
		canvas.drawPath(greyPath, greyPaint);

		int border = left;
		path.moveTo(border, bottom);
		for (int i = 0; i < SIZE; i++) {
			// Each bar's height is its bin count relative to the largest bin, so the tallest bin
			// fills the padded height.
			int y = (int) ((double) colourBins[style][i] / max[style]
					* height);
			if (y > height + top) {
				y = height + top;
			}
			border = (int) (rate * i * offset + left);
			// Each bin goes up to its height, back to the baseline and up again, so the fill paint
			// turns the outline into a comb of vertical strokes.
			path.lineTo(border, bottom - y);
			path.lineTo(border, bottom);
			path.lineTo(border, bottom - y);
		}
		// Ends the outline on the baseline at the right edge so the fill closes there.
		path.lineTo((int) (SIZE * rate * offset + left), bottom);
		canvas.drawPath(path, paint);
	}

	/**
	 * Recounts only when the bins for the current style are stale, then requests a redraw.
	 */
	public void draw() {
		if (source != null) {
			load(source);
		}
		show();
	}

	public void show() {
		this.invalidate();
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void setImage(Bitmap source) {
		this.source = source;
		for (int i = 0; i < NUMBER_COLOURS; i++) {
			loaded[i] = false;
		}
	}

	public void setImage(int id) {
		setImage(BitmapFactory.decodeResource(this.getResources(), id));
	}

	public void setImage(String filepath) {
		setImage(BitmapFactory.decodeFile(filepath));
	}

	/**
	 * Returns true once the bins for the current style are ready. Each recount reallocates all
	 * four rows and clears every loaded flag, so afterwards only the current style's row, plus the
	 * channel rows that gray needs, holds valid data.
	 */
	private boolean load(Bitmap source) {
		if (style < 0 || style >= NUMBER_COLOURS) {
			style = GRAY;
		}

		if (loaded[style]) {
			return true;
		}

		if (source != null) {
			max = new int[NUMBER_COLOURS];
			colourBins = new int[NUMBER_COLOURS][];
			for (int i = 0; i < NUMBER_COLOURS; i++) {
				colourBins[i] = new int[SIZE];
			}
			for (int i = 0; i < NUMBER_COLOURS; i++) {
				loaded[i] = false;
				max[i] = 0;
				for (int j = 0; j < SIZE; j++) {
					colourBins[i][j] = 0;
				}
			}

			// Gray is built from all three channel counts, so each channel is counted for its own
			// style and also for gray.
			if (style == GREEN || style == GRAY) {
				for (int i = 0; i < source.getWidth(); i++) {
					for (int j = 0; j < source.getHeight(); j++) {
						int pixel = source.getPixel(i, j);
						colourBins[GREEN][Color.green(pixel)]++;
					}
				}
			}

			if (style == RED || style == GRAY) {
				for (int i = 0; i < source.getWidth(); i++) {
					for (int j = 0; j < source.getHeight(); j++) {
						int pixel = source.getPixel(i, j);
						colourBins[RED][Color.red(pixel)]++;
					}
				}
			}

			if (style == BLUE || style == GRAY) {
				for (int i = 0; i < source.getWidth(); i++) {
					for (int j = 0; j < source.getHeight(); j++) {
						int pixel = source.getPixel(i, j);
						colourBins[BLUE][Color.blue(pixel)]++;
					}
				}
			}

			// gray histogram as a luminance-weighted mix of the three channels
			if (style == GRAY) {
				for (int i = 0; i < SIZE; i++) {
					colourBins[GRAY][i] = (colourBins[RED][i] * 299
							+ colourBins[GREEN][i] * 587 + colourBins[BLUE][i] * 114) / 1000;
				}
			}

			// Only the current style's maximum is found, and onDraw divides by that value alone.
			for (int j = 0; j < SIZE; j++) {
				if (max[style] < colourBins[style][j]) {
					max[style] = colourBins[style][j];
				}
			}

			loaded[style] = true;

			couldDraw = true;
			
			return true;
		} else {
			// A null bitmap, for example from a failed decode, makes onDraw return early instead
			// of plotting.
			couldDraw = false;
			
			return false;
		}
	}

}
