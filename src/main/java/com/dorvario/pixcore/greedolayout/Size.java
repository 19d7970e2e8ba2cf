package com.dorvario.pixcore.greedolayout;

/**
 * Width and height of one laid-out item, in pixels.
 */
public class Size {

    /**
     * Includes the item decoration's spacing, which the layout manager subtracts before measuring.
     */
    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
