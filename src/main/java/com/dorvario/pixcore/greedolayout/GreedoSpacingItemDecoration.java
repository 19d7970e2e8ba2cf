package com.dorvario.pixcore.greedolayout;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item right and bottom spacing, and only the first row top and each row's first item
 * left. Inner gaps and outer edges therefore all equal one spacing.
 */
public class GreedoSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = GreedoSpacingItemDecoration.class.getName();

    /**
     * Mutable and static. A change affects only decorations later built with the no-arg
     * constructor.
     */
    public static int DEFAULT_SPACING = 64;

    private int mSpacing;

    public GreedoSpacingItemDecoration() {
        this(DEFAULT_SPACING);
    }

    public GreedoSpacingItemDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Row membership comes only from GreedoLayoutManager's size calculator.
        if (!(parent.getLayoutManager() instanceof GreedoLayoutManager)) {
            throw new IllegalArgumentException(String.format("The %s must be used with a %s",
                    GreedoSpacingItemDecoration.class.getSimpleName(),
                    GreedoLayoutManager.class.getSimpleName()));
        }

        GreedoLayoutManager layoutManager = (GreedoLayoutManager) parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);

        // The view has no adapter position, so outRect is left as passed in.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Vertical spacing
        outRect.top = 0;
        outRect.bottom = mSpacing;

        // Horizontal spacing
        outRect.left = 0;
        outRect.right = mSpacing;


        // Top spacing
        if (isTopChild(position, layoutManager)) {
            outRect.top = mSpacing;
        }

        // Left spacing
        if (isLeftChild(position, layoutManager)) {
            outRect.left = mSpacing;
        }
    }

    private static boolean isTopChild(int position, GreedoLayoutManager layoutManager) {
        final boolean firstViewIsHeader = layoutManager.isFirstViewHeader();

        // If this is the first position and a header is present, it's the top one
        if (firstViewIsHeader && position == 0) {
            return true;
        }

        // Get the effective position
        if (firstViewIsHeader && position > 0) {
            // The size calculator does not count the header, so indexes shift down by one.
            position--;
        }

        // Check if it's in row 0
        return layoutManager
                .getSizeCalculator()
                .getRowForChildPosition(position) == 0;
    }

    private static boolean isLeftChild(int position, GreedoLayoutManager layoutManager) {
        final boolean firstViewIsHeader = layoutManager.isFirstViewHeader();

        // If this is the first position and a header is present, it's the left one
        if (firstViewIsHeader && position == 0) {
            return true;
        }

        // Get the effective position
        if (firstViewIsHeader && position > 0) {
            position--;
        }

        GreedoLayoutSizeCalculator sizeCalculator = layoutManager
                .getSizeCalculator();

        // Check if it's in the first position for its row
        int firstItemPositionInRow = sizeCalculator
                .getFirstChildPositionForRow(sizeCalculator.getRowForChildPosition(position));
        return position == firstItemPositionInRow;
    }
}
