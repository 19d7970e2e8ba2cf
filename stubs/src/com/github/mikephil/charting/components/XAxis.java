// Stand-in for MPAndroidChart (not served here): the axis along which a bar chart's labels
// (the x values) are drawn.
package com.github.mikephil.charting.components;

public final class XAxis extends ComponentBase {
	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition position = XAxisPosition.BOTTOM;
	private boolean drawAxisLine = true;
	private boolean drawGridLines = true;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public void setDrawAxisLine(boolean drawAxisLine) {
		this.drawAxisLine = drawAxisLine;
	}

	public void setDrawGridLines(boolean drawGridLines) {
		this.drawGridLines = drawGridLines;
	}
}
