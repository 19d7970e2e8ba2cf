// Stand-in for MPAndroidChart (not served here): a View that draws its data in onDraw. It keeps its
// legend and description (a property in Kotlin); it draws no highlights and does not animate.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart<T extends ChartData<?>> extends View {
	private T data;
	private String description = "";
	private final Legend legend = new Legend();

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
		invalidate();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Legend getLegend() {
		return legend;
	}

	/**
	 * Does nothing in this stub, and the animate methods below do nothing either, unlike
	 * MPAndroidChart, which highlights values and animates.
	 */
	public void highlightValues(Highlight[] highlights) {
	}

	public void animateXY(int millisX, int millisY) {
	}

	public void animateY(int millis) {
	}

	protected float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** A paint for text of the given size in dp, centred on where it is drawn. */
	protected Paint textPaint(float sizeDp, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(dp(sizeDp));
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		return paint;
	}
}
