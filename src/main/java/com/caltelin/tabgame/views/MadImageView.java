package com.caltelin.tabgame.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * This class extends an ImageView with the property to scale the displayed image so, that it fills
 * a maximum of the parent view.
 *
 */
public class MadImageView extends AppCompatImageView {

    /**
     * The LOG_TAG for this class.
     */
    private static final String LOG_TAG = MadImageView.class.getSimpleName();

    /**
     * The constructor of this class with only the inherited attributes
     *
     * @param context
     * @param attrs
     */
    public MadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The constructor of this class with only the inherited attributes
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public MadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The constructor of this class with only the inherited attributes
     *
     * @param context
     */
    public MadImageView(Context context) {
        super(context);
    }

    /**
     * This method handles the resizing of the image, so that the width and the height of the image
     * will fill the parent view as much as possible. It scales the image correctly so, that the image
     * is not distorted while inflating.
     * <br>
     * Method is inherited from ImageView
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any failure in the custom sizing falls back to the normal ImageView measurement.
        try {
            Drawable d = getDrawable();

            if (d == null) {
                // With no drawable, the view takes no space at all.
                setMeasuredDimension(0, 0);
            } else {
                // Example: an 800x400 image has ratio 2.0. A zero intrinsic height gives Infinity
                // or NaN, not an exception.
                float imageRatio = (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
                // A zero height spec gives an infinite ratio, so the height branch is used.
                float viewRatio = (float) View.MeasureSpec.getSize(widthMeasureSpec) / (float) View.MeasureSpec.getSize(heightMeasureSpec);

                // The image is wider than the view in proportion, so the width is fixed. Example:
                // width 600 and ratio 2.0 give height 300.
                if (imageRatio >= viewRatio) {
                    int w = View.MeasureSpec.getSize(widthMeasureSpec);
                    int h = (int) (w / imageRatio);
                    setMeasuredDimension(w, h);
                } else {
                    // The image is taller than the view in proportion, so the height is fixed and
                    // the width follows. The float result is cut, not rounded.
                    int h = View.MeasureSpec.getSize(heightMeasureSpec);
                    int w = (int) (h * imageRatio);
                    setMeasuredDimension(w, h);
                }
            }
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
