/*
 * Offers four filter choices in a popup and reports each one as an integer code to a
 * StateListener: the sign view gives 2, unsign 1, all 0 and no 3. A tap closes the popup only when
 * a listener is set; without one, taps do nothing.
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

public class CheckStatePopupWindow extends GeekPopupWindow {
	
	@FindViewById(id = R.id.sign)
	private TextView signTv;
	@FindViewById(id = R.id.unsign)
	private TextView unsignTv;
	@FindViewById(id = R.id.all)
	private TextView allTv;
	@FindViewById(id = R.id.no)
	private TextView noTv;
	
	private StateListener mListener;
	
	public CheckStatePopupWindow(GeekActivity mActivity) {
		super(mActivity);
		setContentView(R.layout.pop_check, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
		// clickListener is already assigned here, since field initializers run after super and
		// before the rest of the constructor.
		signTv.setOnClickListener(clickListener);
		unsignTv.setOnClickListener(clickListener);
		allTv.setOnClickListener(clickListener);
		noTv.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener =new OnClickListener() {
		public void onClick(View v) {
			if(v==signTv){
				if (mListener != null) {
					mListener.state(2);
					dismiss();
				}
			} else if(v==unsignTv){
				if (mListener != null) {
					mListener.state(1);
					dismiss();
				}
			} else if(v==allTv){
				if (mListener != null) {
					mListener.state(0);
					dismiss();
				}
			} else if(v==noTv){
				if(mListener!=null){
					mListener.state(3);
					dismiss();
				}
			}
		}
	};
	
	public void setCheckStateListener(StateListener listener) {
		mListener = listener;
	}

	/**
	 * Receives a code from 0 to 3; callers must map the number back to the tapped choice.
	 */
	public interface StateListener {
		public void state(int state);
	}
}
