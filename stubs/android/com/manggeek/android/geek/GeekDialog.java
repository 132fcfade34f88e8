/*
 * Stand-in for the app framework's dialog: setContentView inflates a layout at the given size and
 * injects every @FindViewById field; gravity, padding and animations set the dialog's window.
 */
package com.manggeek.android.geek;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.manggeek.android.geek.view.FindViewById;

public class GeekDialog extends Dialog {
    protected GeekActivity mActivity;
    protected LayoutInflater mInflater;

    public GeekDialog(GeekActivity activity) {
        super(activity);
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public View setContentView(int layoutId, int width, int height, boolean cancelable) {
        View view = mInflater.inflate(layoutId, null);
        setContentView(view);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(width, height);
        FindViewById.Injector.inject(this, view);
        return view;
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    /** Lets the content reach the window's edges. */
    public void setPadding() {
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    public void setAnimations(int style) {
        getWindow().setWindowAnimations(style);
    }
}
