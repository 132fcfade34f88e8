/*
 * Shows a centered two-button confirmation dialog whose heading, message and confirm button are
 * restyled by whichever setter runs last before show. A confirm tap calls the stored listener, if
 * one is set, and then always dismisses; cancel only dismisses. Each setter replaces the single
 * stored listener, so the last call wins.
 */
package com.garvorix.banmazhu.dialog;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekDialog;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;

public class ConfirmDialog extends GeekDialog
{
	@FindViewById(id = R.id.cancel)
	private TextView cancelTv;
	@FindViewById(id = R.id.confirm)
	private TextView confirmTv;
	@FindViewById(id = R.id.title)
	private TextView titleTv;
	@FindViewById(id = R.id.name)
	private TextView nameTv;

	private View.OnClickListener confirmListener;

    public ConfirmDialog(GeekActivity activity) {
        super(activity);

        setContentView(R.layout.dialog_confirm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        setGravity(Gravity.CENTER);
        setPadding();
        nameTv.setText("删除确认");

		cancelTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});

		confirmTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmListener != null)
				confirmListener.onClick(v);
				dismiss();
			}
		});
    }
    
    public void setConfirmListener(View.OnClickListener l)
	{
		confirmListener = l;
	}

	/**
	 * Resets the heading to the same default text the constructor sets, so a heading changed by an
	 * earlier setter does not carry over. The confirm button's text and color are left as they
	 * are.
	 */
	public void setTitle(String title)
	{
		nameTv.setText("删除确认");
		titleTv.setText(title);
	}
	
	public void setTitleAndConfirmListener(String name, String title, View.OnClickListener l)
	{
		nameTv.setText(name);
		confirmTv.setText("确认");
		confirmTv.setTextColor(mActivity.getResources().getColor(R.color.colorPrimary));
		titleTv.setText(title);
		confirmListener = l;
	}
	
	/**
	 * Sets the confirm listener, not a cancel one. It hides the message line and styles the
	 * confirm button as a red delete action.
	 */
	public void setCancelListener(String name, View.OnClickListener l){
		nameTv.setText(name);
		titleTv.setVisibility(View.GONE);
		confirmTv.setText("删除");
		confirmTv.setTextColor(Color.parseColor("#f7513f"));
		confirmListener = l;
	}

	public void setMiniConfirmListener(String name, View.OnClickListener l)
	{
		nameTv.setText(name);
		confirmTv.setText("确认");
		confirmTv.setTextColor(mActivity.getResources().getColor(R.color.colorPrimary));
		titleTv.setVisibility(View.GONE);
		confirmListener = l;
	}
    
}
