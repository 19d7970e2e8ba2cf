// Stand-in for MPAndroidChart (not served here): the axis along which a bar chart's labels
// (the x values) are drawn.
package com.github.mikephil.charting.components;

public final class XAxis extends ComponentBase {
	public enum XAxisPosition {
		BOTTOM
	}

	/**
	 * Position, axis line and grid line settings are ignored here, unlike MPAndroidChart.
	 */
	public void setPosition(XAxisPosition position) {
	}

	public void setDrawAxisLine(boolean drawAxisLine) {
	}

	public void setDrawGridLines(boolean drawGridLines) {
	}
}
