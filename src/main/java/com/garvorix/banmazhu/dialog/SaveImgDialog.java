/*
 * Shows a bottom sheet with one save action, sliding in with the DialogAnimBottom style. Tapping
 * save calls the listener given to setConfirmListener, if any, and then dismisses the sheet.
 */
package com.garvorix.banmazhu.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekDialog;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;

public class SaveImgDialog extends GeekDialog
{
	@FindViewById(id = R.id.save)
	private TextView saveTv;
	
	private View.OnClickListener confirmListener;

    public SaveImgDialog(GeekActivity activity) {
        super(activity);

        setContentView(R.layout.dialog_save, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setGravity(Gravity.BOTTOM);
        setAnimations(R.style.DialogAnimBottom);
        setPadding();

		saveTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmListener != null)
				confirmListener.onClick(v);
				// Dismissal comes after the listener call, so the listener runs while the sheet is
				// still showing.
				dismiss();
			}
		});
    }
    
    public void setConfirmListener(View.OnClickListener l)
	{
		confirmListener = l;
	}
    
}
