// Stand-in for MPAndroidChart (not served here): a value axis of a bar chart. spaceTop is the
// room left above the highest bar, in percent of its value.
package com.github.mikephil.charting.components;

public final class YAxis extends ComponentBase {
	private float spaceTop = 10f;

	public float getSpaceTop() {
		return spaceTop;
	}

	public void setSpaceTop(float percent) {
		spaceTop = percent;
	}
}
