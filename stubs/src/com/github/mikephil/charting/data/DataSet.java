// Stand-in for MPAndroidChart (not served here): entries drawn together, with their label and
// colours; entry i gets colour i, the colours repeating when there are fewer.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {
	private final List<T> entries;
	private final String label;
	private List<Integer> colors = List.of(Color.rgb(140, 234, 255));

	protected DataSet(List<T> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public List<T> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	public List<Integer> getColors() {
		return colors;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public int getColor(int index) {
		return colors.get(index % colors.size());
	}
}
