// Stand-in for MPAndroidChart (not served here): upright bars, one slot per x value; a bar is as
// long as its value against the highest value plus the left axis' spaceTop, in its data set's
// colour, with its value written at its end and, while the x axis is on, the x values below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private boolean highlightEnabled = true;

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether the bars grow to the right (x values down the left side) instead of upwards. */
	protected boolean isHorizontal() {
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		BarData data = getData();
		if (data == null) {
			return;
		}
		boolean horizontal = isHorizontal();
		List<String> labels = data.getXVals();
		Paint labelPaint = textPaint(xAxis.getTextSize(), xAxis.getTextColor());
		Paint valuePaint = textPaint(data.getValueTextSize(), data.getValueTextColor());
		Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float padding = dp(4f);
		if (horizontal) {
			labelPaint.setTextAlign(Paint.Align.LEFT);
			valuePaint.setTextAlign(Paint.Align.LEFT);
		}
		// the room the x values take: beside horizontal bars, below upright ones
		float labelRoom = 0f;
		if (xAxis.isEnabled()) {
			for (String label : labels) {
				labelRoom = Math.max(labelRoom, horizontal ? labelPaint.measureText(label) : labelPaint.getTextSize());
			}
			labelRoom += padding;
		}
		float length = (horizontal ? getWidth() : getHeight()) - labelRoom;
		float slot = (horizontal ? getHeight() : getWidth()) / (float) Math.max(labels.size(), 1);
		float max = 0f;
		for (BarDataSet set : data.getDataSets()) {
			for (BarEntry entry : set.getEntries()) {
				max = Math.max(max, entry.getVal());
			}
		}
		float top = max * (1f + axisLeft.getSpaceTop() / 100f);
		List<BarDataSet> sets = data.getDataSets();
		for (int s = 0; s < sets.size(); s++) {
			BarDataSet set = sets.get(s);
			float width = slot / sets.size();
			float bar = width * (1f - set.getBarSpacePercent() / 100f);
			for (int i = 0; i < set.getEntries().size(); i++) {
				BarEntry entry = set.getEntries().get(i);
				float size = top > 0f ? length * entry.getVal() / top : 0f;
				float start = entry.getXIndex() * slot + s * width + (width - bar) / 2f;
				String value = data.formatValue(entry.getVal());
				barPaint.setColor(set.getColor(i));
				if (horizontal) {
					canvas.drawRect(labelRoom, start, labelRoom + size, start + bar, barPaint);
					canvas.drawText(value, labelRoom + size + padding, start + bar / 2f + valuePaint.getTextSize() / 3f, valuePaint);
				} else {
					canvas.drawRect(start, length - size, start + bar, length, barPaint);
					canvas.drawText(value, start + bar / 2f, length - size - padding, valuePaint);
				}
			}
		}
		for (int i = 0; xAxis.isEnabled() && i < labels.size(); i++) {
			float middle = i * slot + slot / 2f;
			if (horizontal) {
				canvas.drawText(labels.get(i), 0f, middle + labelPaint.getTextSize() / 3f, labelPaint);
			} else {
				canvas.drawText(labels.get(i), middle, getHeight() - padding / 2f, labelPaint);
			}
		}
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	/**
	 * Ignored in this stub. In MPAndroidChart this draws a shadow behind each bar, across its full
	 * height.
	 */
	public void setDrawBarShadow(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	/**
	 * Only stored here. No bar is ever highlighted on touch, unlike in MPAndroidChart.
	 */
	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	/**
	 * Ignored in this stub, unlike MPAndroidChart, where touch and pinch zoom can scale and move
	 * the chart.
	 */
	public void setTouchEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}
}
