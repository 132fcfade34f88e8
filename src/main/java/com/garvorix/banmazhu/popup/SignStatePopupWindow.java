/*
 * Offers three choices, sign, unsign and all, each reported to the listener as an int: sign is 1,
 * unsign is 0 and all is 2. The constructor inflates pop_state and points all three views at one
 * shared click listener, which tells them apart by reference.
 */
package com.garvorix.banmazhu.popup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekPopupWindow;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;

public class SignStatePopupWindow extends GeekPopupWindow {
    @FindViewById(id = R.id.all)
    private TextView allTv;
    @FindViewById(id = R.id.sign)
    private TextView signTv;
    @FindViewById(id = R.id.unsign)
    private TextView unsignTv;

    private StateListener mListener;

    /**
     * Each branch closes the popup only when a listener is set. With no listener, a tap does
     * nothing and the popup stays open.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compares view references, so a view other than these three falls through every
            // branch unhandled.
            if (v == signTv){
                if (mListener != null){
                    mListener.state(1);
                    dismiss();
                }
            }else if (v == unsignTv){
                if (mListener != null){
                    mListener.state(0);
                    dismiss();
                }
            }else if (v == allTv){
                if (mListener != null){
                    mListener.state(2);
                    dismiss();
                }
            }
        }
    };

    public SignStatePopupWindow(GeekActivity mActivity) {
        super(mActivity);
        setContentView(R.layout.pop_state, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        signTv.setOnClickListener(clickListener);
        unsignTv.setOnClickListener(clickListener);
        allTv.setOnClickListener(clickListener);
    }

    /**
     * Can be called after construction, because clickListener reads mListener at tap time.
     */
    public void setStateListener(StateListener listener){
        this.mListener = listener;
    }

    public interface StateListener{
        void state(int state);
    }
}
