package com.jalridor.hmsh.collect.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view with a crop frame (FloatDrawable) over it. The frame is
 * moved by dragging inside it and resized by dragging a corner; getCropImage cuts the framed part
 * out of the picture at the picture's own size.
 */
public class CropImageView extends View {

	private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

	private Drawable mDrawable;
	private final FloatDrawable mFloatDrawable;
	/** Where the picture is drawn, in view pixels. */
	private final Rect mDrawableDst = new Rect();
	/** The crop frame, in view pixels. */
	private final Rect mDrawableFloat = new Rect();
	private int cropWidth = 160, cropHeight = 220;
	private boolean frameReady;
	private int mode = NONE;
	private float lastX, lastY;
	private final Paint shadePaint = new Paint();
	private final float density;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFloatDrawable = new FloatDrawable(context);
		density = context.getResources().getDisplayMetrics().density;
		shadePaint.setARGB(125, 50, 50, 50);
	}

	/**
	 * @param cropWidth  width of the first frame, in dp
	 * @param cropHeight height of the first frame, in dp
	 */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;
		setDrawable(drawable);
	}

	/**
	 * Shows another picture with a frame of the size given last.
	 */
	public void setDrawable(Drawable drawable) {
		mDrawable = drawable;
		frameReady = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		frameReady = false;
	}

	/**
	 * Fits the picture into the view, keeping its proportions, and puts the frame in its middle,
	 * made smaller where the picture is smaller than the frame.
	 */
	private void layoutPicture() {
		int iw = mDrawable.getIntrinsicWidth(), ih = mDrawable.getIntrinsicHeight();
		int vw = getWidth(), vh = getHeight();
		if (iw <= 0 || ih <= 0 || vw <= 0 || vh <= 0) {
			return;
		}
		float scale = Math.min((float) vw / iw, (float) vh / ih);
		int dw = Math.round(iw * scale), dh = Math.round(ih * scale);
		mDrawableDst.set((vw - dw) / 2, (vh - dh) / 2, (vw + dw) / 2, (vh + dh) / 2);
		float fw = cropWidth * density, fh = cropHeight * density;
		float fit = Math.min(1f, Math.min(dw / fw, dh / fh));
		int frameW = Math.round(fw * fit), frameH = Math.round(fh * fit);
		mDrawableFloat.set(mDrawableDst.centerX() - frameW / 2, mDrawableDst.centerY() - frameH / 2,
				mDrawableDst.centerX() - frameW / 2 + frameW, mDrawableDst.centerY() - frameH / 2 + frameH);
		frameReady = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawable == null) {
			return;
		}
		if (!frameReady) {
			layoutPicture();
			if (!frameReady) {
				return;
			}
		}
		mDrawable.setBounds(mDrawableDst);
		mDrawable.draw(canvas);
		Rect f = mDrawableFloat;
		canvas.drawRect(mDrawableDst.left, mDrawableDst.top, mDrawableDst.right, f.top, shadePaint);
		canvas.drawRect(mDrawableDst.left, f.bottom, mDrawableDst.right, mDrawableDst.bottom, shadePaint);
		canvas.drawRect(mDrawableDst.left, f.top, f.left, f.bottom, shadePaint);
		canvas.drawRect(f.right, f.top, mDrawableDst.right, f.bottom, shadePaint);
		mFloatDrawable.setBounds(new Rect(f));
		mFloatDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDrawable == null || !frameReady) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mode = touchedPart(x, y);
			lastX = x;
			lastY = y;
			return mode != NONE;
		case MotionEvent.ACTION_MOVE:
			if (mode != NONE) {
				moveFrame(Math.round(x - lastX), Math.round(y - lastY));
				lastX = x;
				lastY = y;
				invalidate();
			}
			return true;
		default:
			mode = NONE;
			return true;
		}
	}

	private int touchedPart(float x, float y) {
		float reach = 24 * density;
		Rect f = mDrawableFloat;
		boolean left = Math.abs(x - f.left) < reach, right = Math.abs(x - f.right) < reach;
		boolean top = Math.abs(y - f.top) < reach, bottom = Math.abs(y - f.bottom) < reach;
		if (left && top) {
			return LEFT_TOP;
		}
		if (right && top) {
			return RIGHT_TOP;
		}
		if (left && bottom) {
			return LEFT_BOTTOM;
		}
		if (right && bottom) {
			return RIGHT_BOTTOM;
		}
		return f.contains((int) x, (int) y) ? MOVE : NONE;
	}

	/**
	 * Moves the frame, or the touched corner, by dx and dy, keeping the frame on the picture and
	 * no smaller than 40 dp a side.
	 */
	private void moveFrame(int dx, int dy) {
		Rect f = mDrawableFloat, d = mDrawableDst;
		int min = Math.round(40 * density);
		if (mode == MOVE) {
			dx = Math.max(d.left - f.left, Math.min(d.right - f.right, dx));
			dy = Math.max(d.top - f.top, Math.min(d.bottom - f.bottom, dy));
			f.offset(dx, dy);
			return;
		}
		if (mode == LEFT_TOP || mode == LEFT_BOTTOM) {
			f.left = Math.max(d.left, Math.min(f.right - min, f.left + dx));
		} else {
			f.right = Math.min(d.right, Math.max(f.left + min, f.right + dx));
		}
		if (mode == LEFT_TOP || mode == RIGHT_TOP) {
			f.top = Math.max(d.top, Math.min(f.bottom - min, f.top + dy));
		} else {
			f.bottom = Math.min(d.bottom, Math.max(f.top + min, f.bottom + dy));
		}
	}

	/**
	 * The framed part of the picture, at the picture's own resolution; null before the picture
	 * has been shown.
	 */
	public Bitmap getCropImage() {
		if (mDrawable == null || !frameReady || mDrawableDst.width() == 0) {
			return null;
		}
		Bitmap source;
		if (mDrawable instanceof BitmapDrawable && ((BitmapDrawable) mDrawable).getBitmap() != null) {
			source = ((BitmapDrawable) mDrawable).getBitmap();
		} else {
			source = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(source);
			mDrawable.setBounds(0, 0, source.getWidth(), source.getHeight());
			mDrawable.draw(canvas);
			mDrawable.setBounds(mDrawableDst);
		}
		float scale = (float) source.getWidth() / mDrawableDst.width();
		int x = Math.max(0, Math.round((mDrawableFloat.left - mDrawableDst.left) * scale));
		int y = Math.max(0, Math.round((mDrawableFloat.top - mDrawableDst.top) * scale));
		int w = Math.min(source.getWidth() - x, Math.round(mDrawableFloat.width() * scale));
		int h = Math.min(source.getHeight() - y, Math.round(mDrawableFloat.height() * scale));
		return Bitmap.createBitmap(source, x, y, Math.max(1, w), Math.max(1, h));
	}
}
