/*
 * Lays out a single row of equal square color swatches and keeps one of them marked as the current
 * choice. init reads the padding and palette from styled attributes, builds one tinted ImageView
 * per color, stores it in viewColors keyed by color, and selects the first color. onMeasure and
 * onLayout both size items through getItemSize, so the row's height follows from its width unless
 * the parent fixes or caps it. selectColor is the one place that moves the check mark and
 * currentColor, and a tap goes through it before the listener hears about the change.
 */
package com.obmerix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.extras.LibraryColor;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ColorPickerView extends ViewGroup {

    /**
     * Notified after a tap has already moved the selection; it stays null until set, and taps then
     * only update the selection.
     */
    private OnColorChangeListener onColorChangeListener = null;

    /**
     * Gap in pixels between neighbouring swatches, read from styled attribute index 0; no gap
     * comes before the first item or after the last.
     */
    private int itemPadding;

    /**
     * Maps each color value to its swatch view; a color listed twice keeps only its last view
     * here, so selection marks only that one.
     */
    HashMap<Integer, ImageView> viewColors = new HashMap<>();
    /**
     * Last color matched by selectColor and returned by getColor; it is 0 until init selects
     * something.
     */
    private int currentColor = 0;

    public ColorPickerView(final Context context) {
        super(context);
        init(null, 0);
    }

    public ColorPickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ColorPickerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }


    private interface OnColorChangeListener {
        void onChange(int newColor);
    }

    public void setOnColorChangeListener(OnColorChangeListener _onColorChangeListener) {
        onColorChangeListener = _onColorChangeListener;
    }

    /**
     * Removes one gap between each pair of children from forWidth, then splits the rest evenly and
     * truncates. For example, 300 px with 5 children and 10 px padding leaves 300 - 40 = 260, so
     * each item is 52 px.
     */
    public int getItemSize(int forWidth)
    {
        int childCount = getChildCount();
        int width = forWidth;
        final int paddingSpace = Math.max(0, itemPadding * (childCount - 1));

        int availableWidth = width - paddingSpace;


        return (int)(availableWidth / (float)childCount);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Items are square, so the preferred height is one item width plus vertical padding.
        int itemWidth = getItemSize(widthSize - getPaddingLeft() - getPaddingRight());

        int height = itemWidth + getPaddingTop() + getPaddingBottom();

        // An exact height from the parent wins outright, an AT_MOST limit can only shrink the
        // square-based height, and UNSPECIFIED keeps it.
        if (heightMode == MeasureSpec.EXACTLY)
        {
            height = heightSize;
        }
        else if (heightMode == MeasureSpec.AT_MOST)
        {
            height = Math.min(height, heightSize);
        }

        setMeasuredDimension(widthSize, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        final int parentLeft = getPaddingLeft();
        final int parentRight = getPaddingRight();
        final int parentTop = getPaddingTop();
        final int parentBottom = getPaddingBottom();
        final int width = r - l - parentLeft - parentRight;
        final int height = b - t - parentTop - parentBottom;


        // Items start square at their share of the width, and childLeft and childTop begin at the
        // padding edge.
        int usedWidth = getItemSize(width);
        int usedHeight = usedWidth;
        int childLeft = parentLeft;
        int childTop = parentTop;

        // When the square would be taller than the space, items shrink to the height and the whole
        // row is centered horizontally. For example, with width 300, height 40, 5 items and 10 px
        // padding: 52 > 40, so items become 40, the row is 200 + 40 = 240 wide, and it starts 30
        // px further right.
        if (usedWidth > height) {
            usedWidth = usedHeight = height;
            int actualWidth = usedWidth*count + Math.max(itemPadding*(count - 1), 0);
            int remainingWidth = width - actualWidth;
            int extraPadding = remainingWidth/2;
            childLeft += extraPadding;
        }

        // Centers the row vertically; this adds zero when the items were shrunk to the height.
        childTop += (height - usedHeight)/2;


        // Place each item
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            // Each child is offset by i full items plus i gaps, so gaps fall only between
            // children.
            int realChildLeft = childLeft + i*(usedWidth);

            if (i > 0)
                realChildLeft += itemPadding * i;

            // Place the child
            child.layout(realChildLeft,
                    childTop,
                    realChildLeft + usedWidth,
                    childTop + usedHeight);
        }


    }

    /**
     * Picks a uniformly random index into the key set and selects the color found at that
     * position. The key set must not be empty, and selectColor checks this before calling.
     */
    public void setRandomColor() {
        Set<Integer> keys = viewColors.keySet();

        int item = new Random().nextInt(keys.size());
        int i = 0;
        for(Integer obj : keys)
        {
            if (i == item) {
                selectColor(obj);
                break;
            }

            i = i + 1;
        }
    }

    /**
     * Walks every swatch, putting the check icon on the one whose color equals _color and clearing
     * the image on all others. An unknown color clears every mark and falls back to
     * setRandomColor, which picks an existing key, so the recursion ends after one step.
     */
    public void selectColor(int _color) {
        boolean foundColor = false;

        for (Map.Entry<Integer, ImageView> pair : viewColors.entrySet()) {
            Integer color = pair.getKey();

            ImageView view = pair.getValue();
            // The Integer key is unboxed here, so this is a value comparison, not a reference
            // comparison.
            if (color == _color) {
                foundColor = true;
                currentColor = color;
                view.setImageResource(R.drawable.ic_check_color_picker);
            } else {
                view.setImageDrawable(null);
            }
        }

        if (!foundColor && viewColors.keySet().size() > 0) {
            setRandomColor();
        }
    }

    public int getColor() {
        return currentColor;
    }

    private void init(AttributeSet attrs, int defStyle) {
        ButterKnife.inject(this);

        // Attribute indices 0, 1 and 2 are read below as item padding, palette resource id and the
        // library-colors flag; the array is recycled right after, so every read must happen first.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ColorPickerView, defStyle, 0);

        itemPadding = (int)a.getDimension(0, 0);
        int colorsId = a.getResourceId(1, 0);
        boolean useLibraryColors = a.getBoolean(2, false);
        a.recycle();

        int[] colors = null;

        // Library colors take precedence over a palette resource. The layout editor gets a fixed
        // five-color palette when library colors are off, and with no resource id the view stays
        // empty.
        if (useLibraryColors) {
            colors = LibraryColor.getVisibleColorValues();
        } else {
            if (!isInEditMode()) {
                if (colorsId != 0) {
                    colors = getResources().getIntArray(colorsId);
                }
            } else {
                colors = new int[]{Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.DKGRAY};
            }
        }

        if (colors != null && colors.length > 0) {
            for (final int color : colors) {
                ImageView view = new ImageView(getContext());


                Drawable drawable = getResources().getDrawable(R.drawable.round_rect_color_picker);

                // Copies and mutates the shared drawable so that tinting one swatch does not
                // recolor the others built from the same resource.
                Drawable drawablecopy = drawable.getConstantState().newDrawable().mutate();

                // Gradient shapes take the color as their fill; any other drawable is tinted with
                // an SRC color filter.
                if (drawablecopy instanceof GradientDrawable)
                    ((GradientDrawable) drawablecopy).setColor(color);
                else
                    drawablecopy.setColorFilter(color, PorterDuff.Mode.SRC);
                view.setBackground(drawablecopy);

                // Each listener captures its own color, so a tap selects that color first and only
                // then notifies the listener.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectColor(color);
                        if (onColorChangeListener != null)
                            onColorChangeListener.onChange(color);
                    }
                });

                viewColors.put(color, view);
                addView(view);

            }
            // Starts with the first listed color marked, so getColor has a real value from the
            // start.
            selectColor(colors[0]);
        }
    }

}
