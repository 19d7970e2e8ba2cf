// Stand-in for MPAndroidChart (not served here): the slices of a pie; sliceSpace is the gap
// between slices in degrees.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
	private float sliceSpace;

	public PieDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public void setSliceSpace(float sliceSpace) {
		this.sliceSpace = sliceSpace;
	}
}
