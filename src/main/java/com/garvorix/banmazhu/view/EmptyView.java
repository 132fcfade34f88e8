/*
 * Builds its content in code: a vertical, centred LinearLayout holding a grey filled circle with a
 * grey caption below it, sized to fill its parent.
 */
package com.garvorix.banmazhu.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.manggeek.android.geek.utils.Window;

/**
 * Shown in place of an empty list: a picture and "暂无数据", centred in the list's parent.
 */
public class EmptyView extends LinearLayout {

    public EmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Makes the view fill its parent when it is added without params; calling addView with its
        // own params overrides these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The picture is a GradientDrawable oval, so no image resource is needed.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#dddddd"));
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(circle);
        addView(imageView, new LayoutParams(Window.toPx(64), Window.toPx(64)));

        TextView textView = new TextView(context);
        textView.setText("暂无数据");
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(14);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Gap between the circle and the caption.
        params.topMargin = Window.toPx(10);
        addView(textView, params);
    }
}
