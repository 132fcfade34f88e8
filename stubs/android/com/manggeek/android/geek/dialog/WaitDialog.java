/*
 * Stand-in for the app framework's wait dialog: a small dialog with a spinner that the screens
 * show while a request runs.
 */
package com.manggeek.android.geek.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class WaitDialog extends Dialog {
    public WaitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
