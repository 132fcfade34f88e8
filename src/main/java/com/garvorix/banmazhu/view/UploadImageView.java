/*
 * Stacks a centre-cropped ImageView under a small red delete mark in the top-right corner; the
 * mark is added last, so it is drawn above the picture. Tapping the picture calls the open
 * listener with this whole view. Tapping the mark first removes this view from the group set by
 * setViewGroup, then calls the delete listener. Both listeners are optional, and the view keeps no
 * photo path of its own, only what it displays.
 */
package com.garvorix.banmazhu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvorix.android.photoview.entity.Photo;
import com.manggeek.android.geek.bitmap.GeekBitmap;
import com.manggeek.android.geek.utils.Window;

/**
 * One picked photo waiting for upload: the picture, opened by a tap, and a delete mark that takes
 * the view out of its group.
 */
public class UploadImageView extends FrameLayout {
    private ImageView imageView;
    private ViewGroup viewGroup;
    private OnClickListener onDeleteListener;
    private OnClickListener onOpenListener;

    /**
     * Delegates with null attrs so both constructors share one setup.
     */
    public UploadImageView(Context context) {
        this(context, null);
    }

    public UploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOpenListener != null) {
                    onOpenListener.onClick(UploadImageView.this);
                }
            }
        });

        TextView deleteTv = new TextView(context);
        deleteTv.setText("×");
        deleteTv.setTextColor(Color.parseColor("#ffffff"));
        deleteTv.setBackgroundColor(Color.parseColor("#f64e3c"));
        deleteTv.setGravity(Gravity.CENTER);
        addView(deleteTv, new LayoutParams(Window.toPx(22), Window.toPx(22), Gravity.TOP | Gravity.RIGHT));
        deleteTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the view only while it is still a child of that group, so a second tap,
                // or a view already moved elsewhere, leaves the group alone.
                if (viewGroup != null && getParent() == viewGroup) {
                    viewGroup.removeView(UploadImageView.this);
                }
                // Called after removal, so the listener sees the view already out of the group.
                if (onDeleteListener != null) {
                    onDeleteListener.onClick(UploadImageView.this);
                }
            }
        });
    }

    public void setPhoto(String path) {
        GeekBitmap.display(getContext(), imageView, path);
    }

    public void setPhoto(Photo photo) {
        // Shows the photo's thumbnail path, not a full-size one.
        setPhoto(photo.getThumbPath());
    }

    /**
     * The group this view is shown in; deleting takes it out of there.
     */
    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public void setOnDeleteListener(OnClickListener listener) {
        this.onDeleteListener = listener;
    }

    public void setOnOpenListener(OnClickListener listener) {
        this.onOpenListener = listener;
    }
}
