// Stand-in for MPAndroidChart (not served here): a View that draws its data in onDraw and keeps
// the settings the app makes (description, legend, highlights, animation lengths) as fields.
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
	private Highlight[] highlighted;
	private int animationMillisX;
	private int animationMillisY;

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

	/** Null clears every highlight. */
	public void highlightValues(Highlight[] highlights) {
		highlighted = highlights;
		invalidate();
	}

	public void animateXY(int millisX, int millisY) {
		animationMillisX = millisX;
		animationMillisY = millisY;
	}

	public void animateY(int millis) {
		animationMillisY = millis;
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
