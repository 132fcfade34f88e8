/*
 * Shows the installed app version on the about screen and, when the update label is tapped, asks
 * the server for its latest version. If the server's version is newer it offers a download dialog.
 * getPackageInfo is read twice: once in onCreate for the label, and again inside the server
 * callback for the comparison.
 */
package com.garvorix.banmazhu.control.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.UserBo;
import com.garvorix.banmazhu.dialog.UpdateDialog;
import com.garvorix.banmazhu.entity.InitAppEntity;
import com.garvorix.banmazhu.util.VersionUtil;

//关于
public class AboutActivity extends BaseActivity{
	@FindViewById(id = R.id.version)
	private TextView version;
	@FindViewById(id = R.id.update)
	private TextView update;
	private UpdateDialog updateDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		PackageInfo pi = getPackageInfo(getApplicationContext());
		// The label is the version name prefixed with V, so a versionName of 2.0 shows as V2.0.
		version.setText("V" + pi.versionName);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request runs asynchronously. Its answer arrives in onResultSuccess, which
				// also receives failed server results, so success is judged by isSuccess inside.
				UserBo.gainVersion(new NewResultCallBack() {
					@Override
					public void onResultSuccess(int what, Result result) {
						if (result.isSuccess()) {
							InitAppEntity appEntity = result.getObj(InitAppEntity.class);
							// A server "2.1" beats an installed "2.0". The dialog appears only
							// when the server version is strictly newer; an equal one gets the
							// up-to-date toast.
							if (VersionUtil.isNewer(appEntity.getVersion(), getPackageInfo(getApplicationContext()).versionName)) {
								UpdateDialog updateDialog = new UpdateDialog(mActivity);
								// The download address comes from the same server entity whose
								// version was just compared, so the dialog points at that newer
								// build.
								updateDialog.setDownloadURL(appEntity.getDownUrl());
								updateDialog.show();
							} else {
								PrintUtil.toastMakeText("版本已是最新！");
							}
						} else {
							result.printErrorMsg();
						}
					}
				});

			}
		});

	}

	/**
	 * 获取版本信息（位于 manifest 的根节点 manifest 内）
	 *
	 * @param context 用于调取 PackageManager
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
}
