/*
 * Offers two choices in a popup and reports the tapped one as its label string to a StateListener:
 * 增项 for the more view and 减项 for the less view. The popup then closes. With no listener set, a
 * tap neither reports nor closes.
 */
package com.garvorix.banmazhu.popup;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekPopupWindow;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;

public class MoreLessPopupWindow extends GeekPopupWindow {

	@FindViewById(id = R.id.more)
	private TextView moreTv;
	@FindViewById(id = R.id.less)
	private TextView lessTv;

	private StateListener mListener;

	public MoreLessPopupWindow(GeekActivity mActivity) {
		super(mActivity);
		setContentView(R.layout.pop_more_less, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
		moreTv.setOnClickListener(clickListener);
		lessTv.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			if (v == moreTv) {
				if (mListener != null) {
					mListener.state("增项");
					dismiss();
				}
			} else if (v == lessTv) {
				if(mListener!=null){
					mListener.state("减项");
					dismiss();
				}
			}
		}
	};

	public void setStateListener(StateListener listener) {
		mListener = listener;
	}

	/**
	 * Receives the label text itself, so callers must compare it against those exact strings.
	 */
	public interface StateListener {
		public void state(String s);
	}
}
