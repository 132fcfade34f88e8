/*
 * Stand-in for the app framework's popup window: setContentView inflates a layout with the given
 * size and focus and injects every @FindViewById field.
 */
package com.manggeek.android.geek;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.manggeek.android.geek.view.FindViewById;

public class GeekPopupWindow extends PopupWindow {
    protected GeekActivity mActivity;
    protected LayoutInflater mInflater;

    public GeekPopupWindow(GeekActivity activity) {
        super(activity);
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    public View setContentView(int layoutId, int width, int height, boolean focusable) {
        View view = mInflater.inflate(layoutId, null);
        setContentView(view);
        setWidth(width);
        setHeight(height);
        setFocusable(focusable);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FindViewById.Injector.inject(this, view);
        return view;
    }
}
