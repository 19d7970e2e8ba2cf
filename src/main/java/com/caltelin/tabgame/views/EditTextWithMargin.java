package com.caltelin.tabgame.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.caltelin.tabgame.R;

/**
 * This class is an extension of the FrameLayout containing an {@link EditText} with the following properties:
 * <ul>
 * <li>Width: Fill the Parent - left and right Margin</li>
 * <li>Height: Wrap the Content</li>
 * </ul>
 *
 */
public class EditTextWithMargin extends FrameLayout {

    /**
     * The {@link EditText} which will be displayed.
     */
    private final EditText editText;

    /**
     * Creates the layout and its inner {@link EditText}.
     *
     * @param context The inherited context
     */
    public EditTextWithMargin(Context context) {
        super(context);
        // The EditText is created in each constructor because the field is final; init() then lays
        // it out.
        editText = new EditText(context);
        init();
    }

    /**
     * Creates the layout and its inner {@link EditText}.
     *
     * @param context The inherited context
     * @param attrs
     */
    public EditTextWithMargin(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        init();
    }

    /**
     * Creates the layout and its inner {@link EditText}.
     *
     * @param context The inherited context
     * @param attrs
     * @param defStyleAttr
     */
    public EditTextWithMargin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        editText = new EditText(context);
        init();
    }

    /**
     * Creates the view.
     */
    private void init() {
        // Full parent width minus the side margins, with height wrapping the content.
        LayoutParams matchAll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The same margin is used on both sides, so the width shrinks by twice this value.
        int totalMargin = getResources().getDimensionPixelSize(R.dimen.smallMargin);
        matchAll.setMargins(totalMargin, 0, totalMargin, 0);
        editText.setLayoutParams(matchAll);

        addView(editText);
    }

    /**
     * Returns the text of this view.
     *
     * @return The text of this view.
     */
    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Returns the edit text of this view.
     *
     * @return The edit text of this view.
     */
    public EditText getEditText() {
        return editText;
    }
}
