/*
 * A TextView that, after its own text, draws a ring: a full background circle, then an arc in the
 * progress color starting at the top and sweeping in proportion to fPercent out of MAX. XML
 * attributes can set the initial colors and percent, and setPercent later replaces percent, colors
 * and text and then asks for a redraw.
 */
package com.norrovex.mobile.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircularProgressBar extends TextView {
	/**
	 * Full scale for fPercent: 5000 sweeps 180 degrees.
	 */
	public static final int MAX = 10000;

	private String fText;
	private int fPercent = 0;
	private float fStrokeWidth = 2;
	private float fBackgroundStrokeWidth = 1;
	private int fBackgroundColor = Color.parseColor("#FFE6E6E6");
	private int fProgressColor = Color.parseColor("#FFFF5500");
	private int fTextColor = Color.parseColor("#FFFF5500");

	public CircularProgressBar(Context context) {
		super(context);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Attributes are read with a null namespace, so plain unprefixed names; Color.parseColor
		// throws on a string it cannot parse.
		String backgroundAttr = attrs.getAttributeValue(null, "progressBackground");
		if (backgroundAttr != null) {
			fBackgroundColor = Color.parseColor(backgroundAttr);
		}
		
		String progressAttr = attrs.getAttributeValue(null, "progressColor");
		if (progressAttr != null) {
			fProgressColor = Color.parseColor(progressAttr);
		}
		
		fPercent = attrs.getAttributeIntValue(null, "percent", 0);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int xCenter = getWidth() / 2;
		int yCenter = getHeight() / 2;
		// The ring fits the shorter side: a 200 by 100 view gives radius 50.
		int radius = (xCenter < yCenter) ? xCenter : yCenter;
		float outMargin = fBackgroundStrokeWidth / 2;

		Paint circlePaint = new Paint();
		circlePaint.setColor(fBackgroundColor);
		circlePaint.setDither(true);
		circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setAntiAlias(true);
		circlePaint.setStrokeWidth(fBackgroundStrokeWidth);
		circlePaint.setStyle(Paint.Style.STROKE);

		// background circle
		canvas.drawCircle(xCenter, yCenter, radius - outMargin, circlePaint);

		// progress arc bounds, inset by half the stroke width
		float inMargin = this.fStrokeWidth / 2;
		RectF oval = new RectF();

		circlePaint.setColor(fProgressColor);
		circlePaint.setStrokeWidth(fStrokeWidth);

		// A stroke straddles its path, so insetting by half its width keeps it inside the view:
		// radius 50 and width 2 give an oval 98 across. The sweep uses integer division, so 2500
		// gives exactly 90 degrees.
		oval.top = yCenter - radius + inMargin;
		oval.bottom = yCenter + radius - inMargin;
		oval.left = xCenter - radius + inMargin;
		oval.right = xCenter + radius - inMargin;

		// start at the top, sweep proportional to the percent (out of MAX)
		canvas.drawArc(oval, -90, 360 * fPercent / MAX, false, circlePaint);

		canvas.save();
	}

	public void setPercent(int percent, int progressColor, String text, int textColor) {
		// Values above MAX are capped to MAX; lower values are stored unchanged.
		fPercent = percent > MAX ? MAX : percent;
		this.fProgressColor = progressColor;
		this.fText = text;
		this.fTextColor = textColor;
		// Set here and not in onDraw, where setting text would ask for another layout and draw.
		this.setTextColor(fTextColor);
		setText(fText);
		invalidate();
	}
}
