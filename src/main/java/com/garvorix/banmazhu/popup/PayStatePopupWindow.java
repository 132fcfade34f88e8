/*
 * Shows a full-width filter menu with all, sign and unsign rows, maps the tapped row to an integer
 * code and reports it through StateListener.
 */
package com.garvorix.banmazhu.popup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekPopupWindow;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;

public class PayStatePopupWindow extends GeekPopupWindow {
    @FindViewById(id = R.id.sign)
    private TextView signTv;
    @FindViewById(id = R.id.all)
    private TextView allTv;
    @FindViewById(id = R.id.unsign)
    private TextView unsignTv;
    private StateListener mListener;

    public PayStatePopupWindow(GeekActivity mActivity) {
        super(mActivity);
        setContentView(R.layout.pop_pay,
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        signTv.setOnClickListener(clickListener);
        unsignTv.setOnClickListener(clickListener);
        allTv.setOnClickListener(clickListener);
    }

    /**
     * signTv gives 1, unsignTv gives 2 and allTv gives 0, matching the interface doc. dismiss is
     * called only when a listener is set, so with no listener the popup stays open after a tap.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == signTv) {
                if (mListener != null) {
                    mListener.state(1);
                    dismiss();
                }
            } else if (v == unsignTv) {
                if (mListener != null) {
                    mListener.state(2);
                    dismiss();
                }
            } else if (v == allTv) {
                if (mListener != null) {
                    mListener.state(0);
                    dismiss();
                }
            }
        }

    };

    public void setPayStateListener(StateListener listener) {
        mListener = listener;
    }

    /**
     * Callers receive only the code, never the row text, so the layout labels can change without
     * affecting them.
     */
    public interface StateListener {
        /**
         * @param type 0全部,1已发,2未发;
         */
        void state(int type);
    }
}
