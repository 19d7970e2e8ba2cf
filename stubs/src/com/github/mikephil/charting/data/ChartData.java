// Stand-in for MPAndroidChart (not served here): what a chart shows: the x values (labels), the
// data sets, and how their values are written (formatter, text colour, text size in dp).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public abstract class ChartData<T extends DataSet<?>> {
	private final List<String> xVals;
	private final List<T> dataSets;
	private ValueFormatter valueFormatter;
	private int valueTextColor = Color.BLACK;
	private float valueTextSize = 10f;

	protected ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public void setValueFormatter(ValueFormatter valueFormatter) {
		this.valueFormatter = valueFormatter;
	}

	/** The text drawn for a value: the formatter's, or the plain number without one. */
	public String formatValue(float value) {
		return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value);
	}

	public int getValueTextColor() {
		return valueTextColor;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}
}
