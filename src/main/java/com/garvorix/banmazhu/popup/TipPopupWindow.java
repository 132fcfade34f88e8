/*
 * Shows a short text in a popup sized to its content, with the text supplied after construction
 * through setText.
 */
package com.garvorix.banmazhu.popup;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekPopupWindow;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;

public class TipPopupWindow extends GeekPopupWindow {
    @FindViewById(id = R.id.text)
    private TextView textView;

    public TipPopupWindow(GeekActivity mActivity) {
        super(mActivity);
        setContentView(R.layout.pop_tip, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * textView is bound by setContentView in the constructor, so this works any time after
     * construction; each call replaces the previous text.
     */
    public void setText(String text){
        textView.setText(text);
    }
}
