/*
 * Draws a frame: a thin rectangle plus thick L-shaped marks at its four corners, inset from the
 * drawable's bounds. setBounds widens any Rect it receives by half the offset on each side, and
 * draw insets by that same half, so the rectangle lands exactly on the Rect the caller passed. All
 * sizes are given in dp and turned into pixels by dipTopx using the screen density, so the context
 * from the constructor must stay usable for draw and setBounds.
 */
package com.jalridor.hmsh.collect.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FloatDrawable extends Drawable{
 
	
	/**
	 * offset is a margin in dp, and both setBounds and draw use half of it in pixels; at density
	 * 2.0 it is 100 px, so each side moves 50 px.
	 */
	private int offset = 50;
	private int width_corner_dp = 2;
	private int width_corner_px = 0;
	private int length_corner_dp = 12;
	private int length_corner_px = 0;
	private float half_width_corner_px = 0f;
	private int width_line_dp = 1;
	private int width_line_px = 0;
	
	private Paint mLinePaint = new Paint();
	private Paint mCornerPaint = new Paint();
	private Context mContext;
	
	public FloatDrawable(Context context) {
		mContext = context;
		width_line_px = dipTopx(mContext,width_line_dp);
		width_corner_px = dipTopx(mContext,width_corner_dp);
		// This is integer division, so a corner width of 3 px gives 1.0, not 1.5.
		half_width_corner_px = width_corner_px / 2;
		length_corner_px = dipTopx(mContext, length_corner_dp);
		
        mLinePaint.setARGB(255, 243, 160, 93);
        mLinePaint.setStrokeWidth(width_line_px);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setAntiAlias(true);
        
        mCornerPaint.setARGB(255, 0, 255, 0);
        mCornerPaint.setStrokeWidth(width_corner_px);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setAntiAlias(true);
	}
	
	/**
	 * 从外部获取单个边框长度
	 */
	public int getBorderWidth(){
		// Returns the whole offset in pixels, which is the total widening setBounds adds along one
		// axis, half on each side.
		return dipTopx(mContext, offset);
	}
	
	/**
	 * 从外部获取单个边框宽度
	 */
	public int getBorderHeight(){
		return dipTopx(mContext, offset);
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		int left = getBounds().left;
		int top = getBounds().top;
		int right = getBounds().right;
		int bottom = getBounds().bottom;
		
		// draw edge
		Rect mRect = new Rect(left + dipTopx(mContext, offset) / 2, top + dipTopx(mContext, offset) / 2,
				right - dipTopx(mContext, offset) / 2, bottom - dipTopx(mContext, offset) / 2);
		canvas.drawRect(mRect, mLinePaint);
		// draw corner
		// leftTop
		canvas.drawLine(left + dipTopx(mContext, offset) / 2 - half_width_corner_px, top + dipTopx(mContext, offset) / 2, left + dipTopx(mContext, offset) / 2
				+ length_corner_px, top + dipTopx(mContext, offset) / 2, mCornerPaint);
		canvas.drawLine(left + dipTopx(mContext, offset) / 2, top + dipTopx(mContext, offset) / 2 - half_width_corner_px, left + dipTopx(mContext, offset) / 2, top
				+ dipTopx(mContext, offset) / 2 + length_corner_px, mCornerPaint);
		// leftBottom
		canvas.drawLine(left + dipTopx(mContext, offset) / 2 - half_width_corner_px, bottom - dipTopx(mContext, offset) / 2, left + dipTopx(mContext, offset) / 2
				+ length_corner_px, bottom - dipTopx(mContext, offset) / 2, mCornerPaint);
		canvas.drawLine(left + dipTopx(mContext, offset) / 2, bottom - dipTopx(mContext, offset) / 2 - half_width_corner_px, left + dipTopx(mContext, offset) / 2, bottom
				- dipTopx(mContext, offset) / 2 - length_corner_px, mCornerPaint);
		// rightTop
		canvas.drawLine(right - dipTopx(mContext, offset) / 2 + half_width_corner_px, top + dipTopx(mContext, offset) / 2, right - dipTopx(mContext, offset) / 2
				- length_corner_px, top + dipTopx(mContext, offset) / 2, mCornerPaint);
		canvas.drawLine(right - dipTopx(mContext, offset) / 2, top + dipTopx(mContext, offset) / 2 - half_width_corner_px, right - dipTopx(mContext, offset) / 2, top
				+ dipTopx(mContext, offset) / 2 + length_corner_px, mCornerPaint);
		// rightBottom
		canvas.drawLine(right - dipTopx(mContext, offset) / 2 + half_width_corner_px, bottom - dipTopx(mContext, offset) / 2, right - dipTopx(mContext, offset) / 2
				- length_corner_px, bottom - dipTopx(mContext, offset) / 2, mCornerPaint);
		canvas.drawLine(right - dipTopx(mContext, offset) / 2, bottom - dipTopx(mContext, offset) / 2 + half_width_corner_px, right - dipTopx(mContext, offset) / 2, bottom
				- dipTopx(mContext, offset) / 2 - length_corner_px, mCornerPaint);
	}

	 // widen the given bounds by half the offset on every side
	@Override
	public void setBounds(Rect bounds) {
		// Example at density 2.0: a Rect of (100, 200, 500, 600) is stored as (50, 150, 550, 650),
		// and draw then insets it back to (100, 200, 500, 600).
		super.setBounds(new Rect(bounds.left - dipTopx(mContext, offset) / 2, bounds.top - dipTopx(mContext, offset) / 2, bounds.right
				+ dipTopx(mContext, offset) / 2, bounds.bottom + dipTopx(mContext, offset) / 2));
	}
	
	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

	@Override
	public int getOpacity() {
		// 0 is the value of PixelFormat.UNKNOWN.
		return 0;
	}

	//根据手机的分辨率从 dp 的单位 转成为 px
      public int dipTopx(Context context, float dpValue) {
          final float scale = context.getResources().getDisplayMetrics().density;
          // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 50 dp
          // at density 2.625 gives 131.25 + 0.5 = 131.75, which casts to 131.
          return (int) (dpValue * scale + 0.5f);
      }

}
