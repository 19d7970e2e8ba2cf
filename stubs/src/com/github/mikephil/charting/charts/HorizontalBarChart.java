// Stand-in for MPAndroidChart (not served here): a BarChart whose bars grow to the right.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
	public HorizontalBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isHorizontal() {
		return true;
	}
}
