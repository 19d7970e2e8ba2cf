// Stand-in for MPAndroidChart (not served here): a row of bars; barSpacePercent is the part of
// each bar's slot left empty.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
	private float barSpacePercent = 15f;

	public BarDataSet(List<BarEntry> entries, String label) {
		super(entries, label);
	}

	public float getBarSpacePercent() {
		return barSpacePercent;
	}

	public void setBarSpacePercent(float percent) {
		barSpacePercent = percent;
	}
}
