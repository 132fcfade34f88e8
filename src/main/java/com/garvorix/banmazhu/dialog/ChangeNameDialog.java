/*
 * Lets the user type a new name in a centered dialog and saves it through two chained server
 * calls. Tapping confirm trims the input and rejects an empty value with a toast. Otherwise it
 * fetches the current user's record with SetBo.gainUserInfo and, on success, sends that record
 * back through ProjectBo.editContactsInfo with only the name replaced. The user and organization
 * ids come from UserCache, and a null id is sent as an empty string. A WaitDialog is shown when
 * the first request starts, and confirm closes the dialog only after the edit reports success.
 */
package com.garvorix.banmazhu.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekDialog;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.entity.Project;

public class ChangeNameDialog extends GeekDialog
{
	@FindViewById(id = R.id.cancel)
	private TextView cancelTv;
	@FindViewById(id = R.id.submit)
	private TextView confirmTv;
	@FindViewById(id = R.id.input)
	private EditText input;

	private View.OnClickListener confirmListener;

	/**
	 * Created once per dialog and reused by both requests, so the show and dismiss calls from the
	 * two callbacks all act on the same indicator.
	 */
	private WaitDialog waitDialog;

    public ChangeNameDialog(GeekActivity activity) {
        super(activity);

        setContentView(R.layout.dialog_change_name, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        setGravity(Gravity.CENTER);
        setPadding();
        waitDialog = new WaitDialog(mActivity);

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
				// Trimming makes an input of only spaces count as empty, so it is rejected below.
				String name = input.getText().toString().trim();
				String organizationId = "";
				if(UserCache.getUser().getOrganizationId() != null) {
					organizationId = UserCache.getUser().getOrganizationId();
				}
				String userId = "";
				if(UserCache.getUser().getUserId() != null) {
					userId = UserCache.getUser().getUserId();
				}

				if (name.isEmpty())
				{
					PrintUtil.toastMakeText("请输入姓名");
					return;
				}

				waitDialog.show();

				// The edit needs the depart, mobile and role values already stored for the user,
				// so it runs only inside this success callback. A failed lookup prints the error
				// and sends no edit.
				SetBo.gainUserInfo(userId, organizationId, new NewResultCallBack() {
					@Override
					public void onResultSuccess(int i, Result result) {
						if (result.isSuccess()) {
							Project project = result.getObj(Project.class);
							String uid = "";
							if(UserCache.getUser().getUserId() != null) {
								uid = UserCache.getUser().getUserId();
							}
							waitDialog.show();
							ProjectBo.editContactsInfo(project.getDepartId(), project.getDepartName(),
									project.getMobile(), name, project.getRoleName(), project.getRoleId(),
									 null, uid, new NewResultCallBack() {
										@Override
										public void onResultSuccess(int i, Result result) {
											if (result.isSuccess()) {
												PrintUtil.toastMakeText("修改成功");

												dismiss();
											} else {
												result.printErrorMsg();
											}
											waitDialog.dismiss();
										}
									});
						} else {
							result.printErrorMsg();
						}
						waitDialog.dismiss();
					}
				});
			}
		});
    }
    
    public void setConfirmListener(View.OnClickListener l)
	{
		confirmListener = l;
	}
    
}
