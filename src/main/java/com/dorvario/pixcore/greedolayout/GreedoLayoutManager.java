/*
 * onLayoutChildren places every item in one pass. The calculator gives each item's size and row;
 * items run left to right from the left padding, and each new row starts below the one before.
 * mScrollOffset is shared by both passes: layout subtracts it from each top, and
 * scrollVerticallyBy keeps it between 0 and the part of the content that does not fit, then moves
 * the placed children.
 */
package com.dorvario.pixcore.greedolayout;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out in rows of the sizes its GreedoLayoutSizeCalculator gives, top to bottom, and
 * scrolls vertically. Every item is laid out at once, which suits the short lists it is used for.
 * The first item is never treated as a header.
 */
public class GreedoLayoutManager extends RecyclerView.LayoutManager {

    private final GreedoLayoutSizeCalculator mSizeCalculator;
    private int mScrollOffset = 0;
    private int mContentHeight = 0;

    public GreedoLayoutManager(GreedoLayoutSizeCalculator.SizeCalculatorDelegate sizeCalculatorDelegate) {
        mSizeCalculator = new GreedoLayoutSizeCalculator(sizeCalculatorDelegate);
    }

    public GreedoLayoutSizeCalculator getSizeCalculator() {
        return mSizeCalculator;
    }

    public boolean isFirstViewHeader() {
        return false;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        mContentHeight = 0;
        if (getItemCount() == 0) {
            return;
        }
        // The width between the paddings is handed to the calculator before any size or row is
        // asked for.
        mSizeCalculator.setContentWidth(getWidth() - getPaddingLeft() - getPaddingRight());

        int rowTop = 0;
        int rowHeight = 0;
        int left = getPaddingLeft();
        int row = 0;
        Rect insets = new Rect();
        for (int i = 0; i < getItemCount(); i++) {
            Size size = mSizeCalculator.sizeForChildAtPosition(i);
            if (mSizeCalculator.getRowForChildPosition(i) != row) {
                row = mSizeCalculator.getRowForChildPosition(i);
                // A row's height is taken from its last item, so rows stack correctly only when
                // all items in a row share one height.
                rowTop += rowHeight;
                left = getPaddingLeft();
            }
            rowHeight = size.getHeight();

            // The item decoration's spacing is taken out of the calculated size.
            View view = recycler.getViewForPosition(i);
            addView(view);
            calculateItemDecorationsForChild(view, insets);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, size.getWidth() - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, size.getHeight() - insets.top - insets.bottom), View.MeasureSpec.EXACTLY));
            // Subtracting the current scroll turns content positions into screen positions, so a
            // new layout keeps the scroll position.
            int top = getPaddingTop() + rowTop - mScrollOffset;
            layoutDecorated(view, left, top, left + size.getWidth(), top + size.getHeight());
            left += size.getWidth();
        }
        mContentHeight = rowTop + rowHeight;
        // Keeps the scroll position valid when the content got shorter.
        scrollVerticallyBy(0, recycler, state);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example: with content 1500 px high in a 1000 px view with 20 px top and bottom padding,
        // maxOffset is 540. From offset 500, dy 100 is cut to 540 and 40 is returned, which tells
        // RecyclerView that the edge was reached.
        int maxOffset = Math.max(0, mContentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
        int newOffset = Math.min(maxOffset, Math.max(0, mScrollOffset + dy));
        int scrolled = newOffset - mScrollOffset;
        mScrollOffset = newOffset;
        // Children move against the change in offset: scrolling down by 40 moves them 40 px up.
        offsetChildrenVertical(-scrolled);
        return scrolled;
    }
}
