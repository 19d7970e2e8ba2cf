/*
 * Splits a sequence of items, known only by the aspect ratio a delegate gives for each index, into
 * rows that span the content width. It caches three things: each item's size, each item's row and
 * each row's first item. The public getters fill these lists lazily through
 * computeChildSizesUpToPosition, which resumes after the last finished row and stops only at a
 * row's end. In the default mode a row grows until its shared height drops to the maximum. In
 * fixed-height mode rows keep the maximum height and overflowing widths are shrunk. The content
 * width must be set before any getter, and changing width, maximum height or mode clears the
 * caches through reset.
 */
package com.dorvario.pixcore.greedolayout;

import java.util.ArrayList;
import java.util.List;

public class GreedoLayoutSizeCalculator {

    private static final int DEFAULT_MAX_ROW_HEIGHT = 600;
    private static final int INVALID_CONTENT_WIDTH = -1;
    /**
     * A shrunk item must keep more than this fraction of its width: a 300-wide item losing 90
     * keeps 0.7 and passes, while losing 100 keeps exactly two thirds and fails.
     */
    private static final double VALID_ITEM_SLACK_THRESHOLD = 0.6666666666666666d;

    private int mMaxRowHeight;
    private int mContentWidth;
    /**
     * Indexed by child position and only appended to, so size() is the first position not yet laid
     * out.
     */
    private List<Size> mSizeForChildAtPosition;
    /**
     * Indexed by row, holding the position of each row's first child.
     */
    private List<Integer> mFirstChildPositionForRow;
    /**
     * Row of each laid-out child; its last entry tells where the next computation resumes.
     */
    private List<Integer> mRowForChildPosition;
    private SizeCalculatorDelegate mSizeCalculatorDelegate;
    private boolean mIsFixedHeight;

    public interface SizeCalculatorDelegate {
        double aspectRatioForIndex(int index);
    }

    public GreedoLayoutSizeCalculator(SizeCalculatorDelegate sizeCalculatorDelegate) {
        this.mMaxRowHeight = DEFAULT_MAX_ROW_HEIGHT;
        this.mContentWidth = INVALID_CONTENT_WIDTH;
        this.mIsFixedHeight = false;

        mSizeCalculatorDelegate = sizeCalculatorDelegate;
        mSizeForChildAtPosition = new ArrayList<Size>();
        mFirstChildPositionForRow = new ArrayList<Integer>();
        mRowForChildPosition = new ArrayList<Integer>();
    }

    public void setContentWidth(int contentWidth) {
        if (mContentWidth != contentWidth) {
            mContentWidth = contentWidth;
            reset();
        }
    }

    public int getContentWidth() {
        return mContentWidth;
    }

    public void setMaxRowHeight(int maxRowHeight) {
        if (mMaxRowHeight != maxRowHeight) {
            mMaxRowHeight = maxRowHeight;
            reset();
        }
    }

    public void setFixedHeight(boolean isFixedHeight) {
        if (mIsFixedHeight != isFixedHeight) {
            mIsFixedHeight = isFixedHeight;
            reset();
        }
    }

    /**
     * Lays out through the end of the row containing position when it is not cached, so the
     * delegate may be asked for indices past position.
     */
    public Size sizeForChildAtPosition(int position) {
        if (position >= mSizeForChildAtPosition.size()) {
            computeChildSizesUpToPosition(position);
        }

        return mSizeForChildAtPosition.get(position);
    }

    public int getFirstChildPositionForRow(int row) {
        if (row >= mFirstChildPositionForRow.size()) {
            computeFirstChildPositionsUpToRow(row);
        }

        return mFirstChildPositionForRow.get(row);
    }

    public int getRowForChildPosition(int position) {
        if (position >= mRowForChildPosition.size()) {
            computeChildSizesUpToPosition(position);
        }

        return mRowForChildPosition.get(position);
    }

    public void reset() {
        mSizeForChildAtPosition.clear();
        mFirstChildPositionForRow.clear();
        mRowForChildPosition.clear();
    }

    /**
     * Each pass asks for one position beyond the cache, which finishes at least one more row,
     * until this row has an entry.
     */
    private void computeFirstChildPositionsUpToRow(int row) {
        while (row >= mFirstChildPositionForRow.size()) {
            computeChildSizesUpToPosition(mSizeForChildAtPosition.size() + 1);
        }
    }

    private void computeChildSizesUpToPosition(int position) {
        if (mContentWidth == INVALID_CONTENT_WIDTH) {
            throw new RuntimeException("Invalid content width. Did you forget to set it?");
        }

        if (mSizeCalculatorDelegate == null) {
            throw new RuntimeException("Size calculator delegate is missing. Did you forget to set it?");
        }

        int startIndex = mSizeForChildAtPosition.size();
        // Starts on the row after the last cached child, since a computation always ends at a row
        // boundary.
        int row = mRowForChildPosition.size() > 0 ? mRowForChildPosition.get(mRowForChildPosition.size() - 1) + 1 : 0;
        List<Double> rowAspectRatios = new ArrayList<Double>();
        double totalRowAspectRatio = 0;
        int rowHeight = mIsFixedHeight ? mMaxRowHeight : Integer.MAX_VALUE;
        int rowWidth = 0;

        // Keeps going past position until the open row closes. Default-mode example with width
        // 1000, maximum 600 and ratios 1.0 then 1.5: the height is ceil(1000/1.0)=1000 after the
        // first item, then ceil(1000/2.5)=400, so the row closes at the second item with height
        // 400.
        for (int i = startIndex; i <= position || (mIsFixedHeight ? rowWidth <= mContentWidth : rowHeight > mMaxRowHeight); ++i) {
            double aspectRatio = mSizeCalculatorDelegate.aspectRatioForIndex(i);

            // A negative aspect ratio marks a full-width item that closes the current row
            boolean isFullWidthItem = aspectRatio < 0.0D;
            if (!isFullWidthItem) {
                totalRowAspectRatio += aspectRatio;
                rowAspectRatios.add(aspectRatio);
            }

            rowWidth = calculateWidth(rowHeight, totalRowAspectRatio);
            if (!mIsFixedHeight) {
                rowHeight = calculateHeight(mContentWidth, totalRowAspectRatio);
            }

            boolean isRowFull = mIsFixedHeight ? rowWidth > mContentWidth : rowHeight <= mMaxRowHeight;

            if (isRowFull || isFullWidthItem) {
                int rowItemCount = rowAspectRatios.size();
                if (isFullWidthItem) {
                    mFirstChildPositionForRow.add(i - rowItemCount);
                }
                // For a row that closed by filling up, i is its last item. Items 3..5 give 5 - 3 +
                // 1 = 3. The full-width item i starts its own row.
                mFirstChildPositionForRow.add(isFullWidthItem ? i : i - rowItemCount + 1);

                int[] itemWidthSlack = new int[rowItemCount];

                if (mIsFixedHeight) {
                    // The overflow is taken from items in proportion to their widths. Width 1000,
                    // height 300 and ratios 1.5 and 2.0 give 450+600=1050, and the 50 over splits
                    // into 21 and 28.
                    itemWidthSlack = distributeRowSlack(rowWidth, rowItemCount, rowAspectRatios);

                    // If any item would lose a third or more of its width, the last item is taken
                    // out of this row's ratios and the overflow is spread again over the rest; the
                    // loop then starts the next row with it. An item alone keeps its row.
                    if (rowItemCount > 1 && !hasValidItemSlacks(itemWidthSlack, rowAspectRatios)) {
                        rowWidth -= calculateWidth(rowHeight, rowAspectRatios.get(rowAspectRatios.size() - 1));
                        rowAspectRatios.remove(rowAspectRatios.size() - 1);
                        --rowItemCount;
                        itemWidthSlack = distributeRowSlack(rowWidth, rowItemCount, rowAspectRatios);
                        --i;
                    }
                }

                int remainingWidth = mContentWidth;
                for (int j = 0; j < rowItemCount; ++j) {
                    // An incomplete row before a full-width item gets a reduced height
                    if (isFullWidthItem && !isRowFull) {
                        rowHeight = (int) Math.ceil(mMaxRowHeight * 0.75);
                    }
                    // The min against remainingWidth absorbs rounding: in the fixed example the
                    // widths 429 and 572 become 429 and 571, filling exactly 1000.
                    int itemWidth = Math.min(remainingWidth, calculateWidth(rowHeight, rowAspectRatios.get(j)) -
                            itemWidthSlack[j]);
                    mSizeForChildAtPosition.add(new Size(itemWidth, rowHeight));
                    mRowForChildPosition.add(row);

                    remainingWidth -= itemWidth;
                }

                if (isFullWidthItem) {
                    // The full-width item spans the content width, takes its height from the
                    // absolute value of its ratio, and gets the row after the one just filled.
                    mSizeForChildAtPosition.add(new Size(mContentWidth,
                            calculateHeight(mContentWidth, Math.abs(aspectRatio))));
                    mRowForChildPosition.add(++row);
                    if (mIsFixedHeight) {
                        rowHeight = mMaxRowHeight;
                    }
                }

                rowAspectRatios.clear();
                totalRowAspectRatio = 0;
                // Moves past the closed row; after a full-width item this also steps over the row
                // that item took.
                ++row;
            }
        }
    }

    private int[] distributeRowSlack(int rowWidth, int rowItemCount, List<Double> rowAspectRatios) {
        return distributeRowSlack(rowWidth - mContentWidth, rowWidth, rowItemCount, rowAspectRatios);
    }

    private int[] distributeRowSlack(int extraWidth, int rowWidth, int rowItemCount,
                                     List<Double> rowAspectRatios) {
        int[] changes = new int[rowItemCount];
        for (int j = 0; j < rowItemCount; ++j) {
            changes[j] = (int) (extraWidth * (mMaxRowHeight * rowAspectRatios.get(j) / rowWidth));
        }

        return changes;
    }

    private boolean hasValidItemSlacks(int[] slacks, List<Double> rowAspectRatios) {
        for (int i = 0; i < slacks.length; ++i) {
            if (!isValidItemSlack(slacks[i], (int) (rowAspectRatios.get(i) * mMaxRowHeight))) {
                return false;
            }
        }

        return true;
    }

    private boolean isValidItemSlack(int slack, int width) {
        return ((double) (width - slack)) / ((double) width) > VALID_ITEM_SLACK_THRESHOLD;
    }

    private int calculateWidth(int height, double ratio) {
        return (int) Math.ceil(height * ratio);
    }

    private int calculateHeight(int width, double ratio) {
        return (int) Math.ceil(width / ratio);
    }
}
