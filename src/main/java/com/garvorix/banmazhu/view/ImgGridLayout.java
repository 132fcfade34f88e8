/*
 * Lays out children in rows of three equal squares separated by gap, with the cell size taken from
 * the width after padding. onMeasure gives every child the same exact cell size and derives its
 * own height from the row count. onLayout places children by their position using the same
 * cellSize. Taps report the index passed to addImgView, not the child's position.
 */
package com.garvorix.banmazhu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.manggeek.android.geek.bitmap.GeekBitmap;
import com.manggeek.android.geek.utils.Window;

/**
 * Grid of square thumbnails, three to a row; tapping one reports its index to the listener.
 */
public class ImgGridLayout extends ViewGroup {
    private static final int COLUMNS = 3;
    private final int gap = Window.toPx(6);
    private OpenListenerListener openListenerListener;

    public interface OpenListenerListener {
        void onClick(View view, int index);
    }

    public ImgGridLayout(Context context) {
        super(context);
    }

    public ImgGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOpenListenerListener(OpenListenerListener listener) {
        this.openListenerListener = listener;
    }

    /**
     * Adds a thumbnail loaded from url; a tap reports index.
     */
    public void addImgView(String url, final int index) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.parseColor("#eeeeee"));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openListenerListener != null) {
                    openListenerListener.onClick(v, index);
                }
            }
        });
        addView(imageView);
        GeekBitmap.display(getContext(), imageView, url);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit, the width is three cells of Window.toPx(100) plus the two gaps.
            width = COLUMNS * Window.toPx(100) + (COLUMNS - 1) * gap;
        }
        int cell = cellSize(width);
        int count = getChildCount();
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Rows round up, so 4 children make 2 rows. With 0 children the height is only the
        // padding; heightMeasureSpec is not consulted.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // Column is i % 3 and row is i / 3; with cell 104 and gap 12, child 4 sits at column
            // 1, row 1, with left = paddingLeft + 116.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + gap);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    private int cellSize(int width) {
        // E.g. width 336, no padding and gap 12: inner is 312 and the cell is 104. The max keeps a
        // too-narrow width at a cell size of 0 instead of a negative one.
        int inner = width - getPaddingLeft() - getPaddingRight() - (COLUMNS - 1) * gap;
        return Math.max(inner / COLUMNS, 0);
    }
}
