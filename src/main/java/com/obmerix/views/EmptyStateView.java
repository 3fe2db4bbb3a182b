/*
 * Builds a vertical, centered layout holding a bold dark-grey title above a smaller grey message,
 * both created in code by init, which each constructor calls so the two children exist before
 * setTitle or setMessage can be used. The setters only replace the text and leave size, color and
 * layout as init set them.
 */
package com.obmerix.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Centered title and message shown by a list that has nothing to show.
 */
public class EmptyStateView extends LinearLayout {
    private TextView title;
    private TextView message;

    public EmptyStateView(Context context) {
        super(context);
        init(context);
    }

    public EmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 24 dp converted to pixels for the screen's density, e.g. 48 px at density 2.0, and used
        // on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setTextColor(Color.DKGRAY);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setTextColor(Color.GRAY);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A third of the padding keeps the gap in proportion, e.g. 48 / 3 = 16 px at density 2.0;
        // integer division drops any remainder.
        lp.topMargin = padding / 3;
        addView(message, lp);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setMessage(String text) {
        message.setText(text);
    }
}
