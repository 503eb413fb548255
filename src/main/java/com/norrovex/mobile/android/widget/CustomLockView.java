/*
 * A touch view that draws nine points on a 3x3 grid sized by the shorter side, collects the points
 * a single stroke passes over, and reports the stroke on finger-up. Touch events fill fDrawn,
 * complete() turns it into an array and either hands it to the listener or, in status 1, compares
 * it with mIndexs and reports an error. onDraw reads the same state to paint the path, the
 * selected points and, on error, the red colour.
 */
package com.norrovex.mobile.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gesture lock: a 3x3 grid of points, numbered 0..8 row by row, that the user joins by touch.
 */
public class CustomLockView extends View {

	public interface OnCompleteListener {
		void onError();

		void onComplete(int[] indexs);
	}

	private static final int	COLOR_NORMAL	= Color.parseColor("#FF919191");
	private static final int	COLOR_SELECTED	= Color.parseColor("#FF2A7BE4");
	private static final int	COLOR_ERROR		= Color.parseColor("#FFE53935");

	private final Paint			fPaint			= new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Indexes in the order touched; select() never adds one twice.
	 */
	private final List<Integer>	fDrawn			= new ArrayList<Integer>();
	private int[]				mIndexs;
	/**
	 * Decremented on each mismatch in status 1; the starting count is whatever the caller set.
	 */
	private int					fErrorTimes;
	private int					fStatus;
	private boolean				fShow			= true;
	/**
	 * Stays true after a mismatch, so the path is drawn red until the next ACTION_DOWN clears it.
	 */
	private boolean				fError;
	private float				fTouchX;
	private float				fTouchY;
	private boolean				fDrawing;
	private OnCompleteListener	fListener;

	public CustomLockView(Context context) {
		super(context);
	}

	public CustomLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param indexs the pattern that status 1 checks the drawn one against
	 */
	public void setmIndexs(int[] indexs) {
		mIndexs = indexs;
	}

	public void setErrorTimes(int errorTimes) {
		fErrorTimes = errorTimes;
	}

	public int getErrorTimes() {
		return fErrorTimes;
	}

	/**
	 * @param status 1 checks the drawn pattern against mIndexs; any other hands it over as drawn
	 */
	public void setStatus(int status) {
		fStatus = status;
	}

	/**
	 * @param show whether the drawn path is shown
	 */
	public void setShow(boolean show) {
		fShow = show;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		fListener = listener;
	}

	private float cell() {
		// For a 900x1200 view the cell is 300, so point 4 sits at (450, 450).
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int index) {
		return cell() * (index % 3 + 0.5f);
	}

	private float centerY(int index) {
		return cell() * (index / 3 + 0.5f);
	}

	/**
	 * @return the point under (x, y), or -1
	 */
	private int pointAt(float x, float y) {
		// The hit radius of 0.35 cell is under half the 1-cell spacing, so at most one point can
		// match; with cell 300 a touch up to 105 pixels from a centre counts.
		float radius = cell() * 0.35f;
		for (int i = 0; i < 9; i++) {
			if (Math.hypot(x - centerX(i), y - centerY(i)) <= radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		fTouchX = event.getX();
		fTouchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			fDrawn.clear();
			fError = false;
			fDrawing = true;
			select();
			break;
		case MotionEvent.ACTION_MOVE:
			select();
			break;
		case MotionEvent.ACTION_UP:
			fDrawing = false;
			complete();
			break;
		default:
			break;
		}
		invalidate();
		// Returning true keeps the MOVE and UP events of the stroke coming to this view.
		return true;
	}

	private void select() {
		int index = pointAt(fTouchX, fTouchY);
		if (index >= 0 && !fDrawn.contains(index)) {
			fDrawn.add(index);
		}
	}

	private void complete() {
		// A stroke that touched no point calls neither onComplete nor onError.
		if (fDrawn.isEmpty()) {
			return;
		}
		int[] indexs = new int[fDrawn.size()];
		for (int i = 0; i < indexs.length; i++) {
			indexs[i] = fDrawn.get(i);
		}
		// With a null mIndexs, Arrays.equals is false, so every pattern counts as an error in
		// status 1.
		if (fStatus == 1 && !Arrays.equals(indexs, mIndexs)) {
			fError = true;
			fErrorTimes--;
			if (fListener != null) {
				fListener.onError();
			}
		} else if (fListener != null) {
			fListener.onComplete(indexs);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = cell();
		// With fShow false, neither the path nor the selected points are drawn, though the stroke
		// is still collected.
		boolean showPath = fShow && !fDrawn.isEmpty();
		int pathColor = fError ? COLOR_ERROR : COLOR_SELECTED;
		fPaint.setStrokeWidth(cell * 0.04f);
		if (showPath) {
			fPaint.setColor(pathColor);
			for (int i = 1; i < fDrawn.size(); i++) {
				canvas.drawLine(centerX(fDrawn.get(i - 1)), centerY(fDrawn.get(i - 1)), centerX(fDrawn.get(i)), centerY(fDrawn.get(i)), fPaint);
			}
			// The segment to the finger is drawn only while the finger is down.
			if (fDrawing) {
				int last = fDrawn.get(fDrawn.size() - 1);
				canvas.drawLine(centerX(last), centerY(last), fTouchX, fTouchY, fPaint);
			}
		}
		for (int i = 0; i < 9; i++) {
			boolean selected = showPath && fDrawn.contains(i);
			fPaint.setColor(selected ? pathColor : COLOR_NORMAL);
			fPaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(centerX(i), centerY(i), cell * 0.3f, fPaint);
			fPaint.setStyle(Paint.Style.FILL);
			// Selected points get a filled dot twice as large as unselected ones, 0.12 against
			// 0.06 of a cell.
			canvas.drawCircle(centerX(i), centerY(i), cell * (selected ? 0.12f : 0.06f), fPaint);
		}
	}
}
