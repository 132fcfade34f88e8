/*
 * Shows a centered prompt offering an app update. Its submit button starts UpdateService with the
 * stored download URL under the "URL" extra, and cancel dismisses. setTitle fills the heading and
 * body, and setListener can replace the submit behaviour entirely.
 */
package com.garvorix.banmazhu.dialog;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekDialog;
import com.manggeek.android.geek.utils.Window;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;

public class UpdateDialog extends GeekDialog
{
	private GeekActivity mActivity;

	@FindViewById(id = R.id.cancel)
	private TextView cancel;

	@FindViewById(id = R.id.submit)
	private TextView submitBtn;

	private TextView contentTv, titleTv;

	private String downloadURL = "";

	public UpdateDialog(GeekActivity activity)
	{
		super(activity);
		mActivity = activity;
		onCreate();
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	/**
	 * Runs from the constructor. titleTv and contentTv are looked up by hand after setContentView
	 * so the layout exists, and the window gets a horizontal inset of Window.toPx(50) on each
	 * side.
	 */
	private void onCreate() {
		setContentView(R.layout.dialog_update, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		setGravity(Gravity.CENTER);
		getWindow().getDecorView().setPadding(Window.toPx(50), 0, Window.toPx(50), 0);

		titleTv = (TextView)findViewById(R.id.title);
		contentTv = (TextView)findViewById(R.id.content);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent updateIntent = new Intent(mActivity, UpdateService.class);
				updateIntent.putExtra("URL", downloadURL);
				mActivity.startService(updateIntent);
				dismiss();
			}
		});
	}

	public void setTitle(String title, String content) {
		titleTv.setText(title);
		contentTv.setText(content);
	}

	/**
	 * Replaces the submit handler set in onCreate, so the update service is no longer started
	 * unless the new listener starts it.
	 */
	public void setListener(View.OnClickListener listener) {
		submitBtn.setOnClickListener(listener);
	}

	@Override
	public void show() {
		super.show();
	}
}
