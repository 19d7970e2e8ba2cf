package com.caltelin.tabgame.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is derived from {@link HorizontalScrollView} and extends it with the ability to control
 * the overscroll behavior.
 *
 *
 */
public class MadHorizontalScrollView extends HorizontalScrollView {

    /**
     * Constructor of this class which set the scroll view behavior.
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public MadHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Constructor of this class which set the scroll view behavior.
     *
     * @param context
     * @param attrs
     */
    public MadHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor of this class which set the scroll view behavior.
     *
     * @param context
     */
    public MadHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    /**
     * Enables the horizontal fading edge and disables the over scroll mode of the scroll view
     * via reflection.
     */
    protected void init(){

        this.setHorizontalFadingEdgeEnabled(true);
        // Fade length is 50 pixels.
        this.setFadingEdgeLength(50);

        try {

            // Reflection lets the code run where setOverScrollMode does not exist; every failure
            // is ignored and the default behaviour stays.
            Method method = getClass().getMethod("setOverScrollMode", Integer.TYPE);
            if (method != null) {
                try {
                    // 0: The view is always allowed to show over-scroll effects, 1: The view is allowed to show over-scroll effects only if its content is large enough to scroll, 2: No over-scroll effects will be shown.
                    method.invoke(this, View.OVER_SCROLL_NEVER);
                } catch (InvocationTargetException e) {
                } catch (IllegalAccessException e) {
                }
            }

        } catch (NoSuchMethodException e) {
        }

    }

}
