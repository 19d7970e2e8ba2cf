// Stand-in for MPAndroidChart (not served here): a pie (a ring while the hole is drawn) whose
// slices are as large as their share of the sum of the values, in the data set's colours,
// starting at rotationAngle (degrees clockwise from 3 o'clock); values are written on the slices.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {
	private boolean usePercentValues;
	private boolean holeColorTransparent;
	private float holeRadius = 50f;
	private boolean drawHoleEnabled = true;
	private boolean rotationEnabled = true;
	private float rotationAngle = 270f;
	private boolean drawSliceText = true;
	private boolean drawCenterText = true;
	private String centerText = "";
	private int centerTextColor = Color.BLACK;
	private float centerTextSize = 12f;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unlike MPAndroidChart, this draws neither the legend nor the description, marks no
	 * highlighted slice and shows the pie at once with no animation.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PieData data = getData();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		float inner = drawHoleEnabled ? radius * holeRadius / 100f : 0f;
		if (data != null) {
			PieDataSet set = data.getDataSet();
			List<Entry> entries = set.getEntries();
			float total = 0f;
			for (Entry entry : entries) {
				total += entry.getVal();
			}
			// with a hole each slice is a thick arc line around the middle of the ring
			float middle = (radius + inner) / 2f;
			float ovalRadius = drawHoleEnabled ? middle : radius;
			RectF oval = new RectF(cx - ovalRadius, cy - ovalRadius, cx + ovalRadius, cy + ovalRadius);
			Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			slicePaint.setStyle(drawHoleEnabled ? Paint.Style.STROKE : Paint.Style.FILL);
			slicePaint.setStrokeWidth(radius - inner);
			Paint valuePaint = textPaint(data.getValueTextSize(), data.getValueTextColor());
			float gap = entries.size() > 1 ? set.getSliceSpace() : 0f;
			float angle = rotationAngle;
			for (int i = 0; total > 0 && i < entries.size(); i++) {
				Entry entry = entries.get(i);
				float sweep = 360f * entry.getVal() / total;
				slicePaint.setColor(set.getColor(i));
				canvas.drawArc(oval, angle + gap / 2f, Math.max(sweep - gap, 0f), !drawHoleEnabled, slicePaint);
				double half = Math.toRadians(angle + sweep / 2f);
				float x = cx + middle * (float) Math.cos(half);
				float y = cy + middle * (float) Math.sin(half);
				float value = usePercentValues ? entry.getVal() / total * 100f : entry.getVal();
				canvas.drawText(data.formatValue(value), x, y, valuePaint);
				if (drawSliceText) {
					canvas.drawText(data.getXVals().get(entry.getXIndex()), x, y + valuePaint.getTextSize(), valuePaint);
				}
				angle += sweep;
			}
		}
		if (drawHoleEnabled && !holeColorTransparent) {
			Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			holePaint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, inner, holePaint);
		}
		if (drawCenterText && centerText != null && !centerText.isEmpty()) {
			Paint centerPaint = textPaint(centerTextSize, centerTextColor);
			canvas.drawText(centerText, cx, cy + centerPaint.getTextSize() / 3f, centerPaint);
		}
	}

	public void setUsePercentValues(boolean usePercentValues) {
		this.usePercentValues = usePercentValues;
	}

	public void setHoleColorTransparent(boolean transparent) {
		holeColorTransparent = transparent;
	}

	/** In percent of the pie's radius. */
	public float getHoleRadius() {
		return holeRadius;
	}

	public void setHoleRadius(float percent) {
		holeRadius = percent;
	}

	public boolean isDrawHoleEnabled() {
		return drawHoleEnabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHoleEnabled = enabled;
	}

	public boolean isRotationEnabled() {
		return rotationEnabled;
	}

	/**
	 * Only the flag is kept; this stub handles no touches, so unlike MPAndroidChart a drag never
	 * turns the pie.
	 */
	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	public float getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	public void setDrawSliceText(boolean enabled) {
		drawSliceText = enabled;
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	public String getCenterText() {
		return centerText;
	}

	public void setCenterText(String text) {
		centerText = text;
	}

	public void setCenterTextColor(int color) {
		centerTextColor = color;
	}

	public void setCenterTextSize(float sizeDp) {
		centerTextSize = sizeDp;
	}
}
