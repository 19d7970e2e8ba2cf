// Stand-in for com.github.chrisbanes.photoview.PhotoView (not on Maven Central): an ImageView that zooms with a
// pinch, around the fingers, and drops the zoom when it gets a new image.
package com.github.chrisbanes.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private ScaleType baseScaleType;
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseScaleType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    // Start from the matrix the current scale type shows, so zooming does not jump.
                    Matrix shown = new Matrix(getImageMatrix());
                    PhotoView.super.setScaleType(ScaleType.MATRIX);
                    setImageMatrix(shown);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Matrix matrix = new Matrix(getImageMatrix());
                // Unlike PhotoView, this stub sets no minimum or maximum scale, so a pinch zooms
                // without limit. Dragging does not pan, and a double tap does not zoom.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        baseScaleType = scaleType;
        super.setScaleType(scaleType);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // baseScaleType is still null while the ImageView constructor sets its first drawable.
        if (baseScaleType != null) {
            super.setScaleType(baseScaleType);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is taken, so the second finger of a pinch arrives here too.
        scaleDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }
}
