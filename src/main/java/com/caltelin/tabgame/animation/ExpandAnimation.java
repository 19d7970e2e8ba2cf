package com.caltelin.tabgame.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands a collapsed view (negative bottom margin) by bringing its bottom margin to 0, or
 * collapses an expanded one by pulling its bottom margin up by its height and then hiding it.
 */
public class ExpandAnimation extends Animation {

    private final View view;
    private final ViewGroup.MarginLayoutParams params;
    private final int marginStart;
    private final int marginEnd;

    public ExpandAnimation(View view, int duration) {
        setDuration(duration);
        this.view = view;
        params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginStart = params.bottomMargin;
        // The height is read now, so the view must be laid out already. Example: height 120 and
        // margin 0 gives an end of -120 (collapse); margin -120 gives an end of 0 (expand).
        marginEnd = marginStart >= 0 ? -view.getHeight() : 0;
        // The view is visible from the start, so an expansion can be seen.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: from 0 to -120 at time 0.5, the margin is -60.
        params.bottomMargin = marginStart + Math.round((marginEnd - marginStart) * interpolatedTime);
        // The view is hidden only when collapsing, and only on the last frame.
        if (interpolatedTime >= 1 && marginEnd < 0) {
            view.setVisibility(View.GONE);
        }
        view.requestLayout();
    }
}
