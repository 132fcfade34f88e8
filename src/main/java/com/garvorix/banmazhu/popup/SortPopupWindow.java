/*
 * Offers four sort choices, each reported to the listener as an int: nearTv gives 2, timeTv 0,
 * completeTv 1 and lowTv 3. The constructor inflates pop_sort and points all four views at one
 * shared click listener. That listener matches the tapped view by reference and closes the popup
 * only when a listener is set.
 */
package com.garvorix.banmazhu.popup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekPopupWindow;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;

public class SortPopupWindow extends GeekPopupWindow {
    @FindViewById(id = R.id.time_near)
    private TextView nearTv;
    @FindViewById(id = R.id.time)
    private TextView timeTv;
    @FindViewById(id = R.id.complete)
    private TextView completeTv;
    @FindViewById(id = R.id.complete_low)
    private TextView lowTv;

    private SortListener mListener;
    /**
     * The codes do not follow the order of the checks, for example lowTv gives 3 and completeTv
     * gives 1. Any code change must match how the receiving listener interprets it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener, none of the branches runs its dismiss, so the popup stays open.
            if (v == nearTv){
             if (mListener != null){
                 mListener.sort(2);
                 dismiss();
             }
            }else if (v == timeTv){
             if (mListener != null){
                 mListener.sort(0);
                 dismiss();
             }
            }else if (v == lowTv){
                if (mListener != null){
                    mListener.sort(3);
                    dismiss();
                }
            }else if (v == completeTv){
                if (mListener != null){
                    mListener.sort(1);
                    dismiss();
                }
            }
        }
    };

    public SortPopupWindow(GeekActivity mActivity) {
        super(mActivity);
        setContentView(R.layout.pop_sort, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        nearTv.setOnClickListener(clickListener);
        timeTv.setOnClickListener(clickListener);
        completeTv.setOnClickListener(clickListener);
        lowTv.setOnClickListener(clickListener);
    }

    /**
     * Takes effect for later taps, because clickListener reads mListener each time it runs.
     */
    public void setSortListener(SortListener listener){
        this.mListener = listener;
    }

    public interface SortListener{
        void sort(int type);
    }
}
