/*
 * One form for adding a named item to several organisation lists: decoration types, roles, payment
 * components, collection states, materials, progress stages and channel sources. initData reads
 * which extra the caller set and writes a matching title and hint. The click handler then branches
 * on that title text, so the title serves as the mode. Each branch checks that the trimmed name is
 * not empty, shows the wait dialog, calls the matching SetBo method with the cached user and
 * organisation ids, and finishes on success.
 */
package com.garvorix.banmazhu.control.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.cache.UserCache;

//增加组织下的角色
public class AddRoleActivity extends BaseActivity {

	@FindViewById(id = R.id.title)
	private TextView titleTv;
	@FindViewById(id = R.id.name)
	private EditText roleEt;
	@FindViewById(id = R.id.confirm)
	private TextView confirmTv;

	/**
	 * Shown before each request and dismissed in that request's callback.
	 */
	private WaitDialog waitDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_role);
		confirmTv.setOnClickListener(clickListener);
		waitDialog = new WaitDialog(mActivity);
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		// Only the presence of an extra matters, not its value. The keys are tested in this order
		// and the first present one wins, so an intent carrying both addType and addRole gets the
		// decoration-type form. If none is present, the title keeps whatever the layout gives it.
		if (intent.getStringExtra("addType") != null) {
			titleTv.setText("添加装修类型");
			roleEt.setHint("输入装修类型");
		} else if (intent.getStringExtra("addRole") != null) {
			titleTv.setText("添加角色名称");
			roleEt.setHint("输入角色名称");
		} else if (intent.getStringExtra("addForm") != null) {
			titleTv.setText("添加款项构成名称");
			roleEt.setHint("输入款项构成名称");
		}else if (intent.getStringExtra("addState") != null) {
			titleTv.setText("添加收款状态名称");
			roleEt.setHint("输入收款状态名称");
		}else if (intent.getStringExtra("addMaterial") != null) {
			titleTv.setText("添加建材名称");
			roleEt.setHint("输入建材名称");
		}
		else if (intent.getStringExtra("addMaterialType") != null) {
			titleTv.setText("添加建材品牌名称");
			roleEt.setHint("输入建材品牌名称");
		}
		else if (intent.getStringExtra("addProgress") != null) {
			titleTv.setText("添加进度名称");
			roleEt.setHint("输入进度名称");
		}
		else if (intent.getStringExtra("addChannel") != null) {
			titleTv.setText("添加渠道来源名称");
			roleEt.setHint("输入渠道来源名称");
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == confirmTv) {
				// Trimmed so that a name made only of spaces counts as empty in the checks below.
				final String name = roleEt.getText().toString().trim();
				// A null organisation id or user id from the cached user is sent as an empty
				// string instead.
				String organizationId = "";
				if (UserCache.getUser().getOrganizationId() != null) {
					organizationId = UserCache.getUser().getOrganizationId();
				}
				String userId = "";
				if (UserCache.getUser().getUserId() != null) {
					userId = UserCache.getUser().getUserId();
				}

				// 添加装修类型
				if ("添加装修类型".equals(titleTv.getText())) {
					if (TextUtils.isEmpty(name)) {
						PrintUtil.toastMakeText("请输入装修类型");
					} else {
						waitDialog.show();
						// The argument order userId, organizationId, name is used by every SetBo
						// call here except addFundType.
						SetBo.addDecorateType(userId, organizationId, name, new NewResultCallBack() {
							@Override
							public void onResultSuccess(int what, Result result) {
								if (result.isSuccess()) {
									PrintUtil.toastMakeText("添加成功");
									finish();
								} else {
									result.printErrorMsg();
								}
								// Dismissed after either outcome; on success the activity has
								// already been asked to finish.
								waitDialog.dismiss();
							}
						});
					}
				}
				// 添加角色
				else if ("添加角色名称".equals(titleTv.getText())) {
					if (TextUtils.isEmpty(name)) {
						PrintUtil.toastMakeText("请输入角色名称");
					} else {
						waitDialog.show();
						SetBo.addEmployeeType(userId, organizationId, name, new NewResultCallBack() {
							@Override
							public void onResultSuccess(int what, Result result) {
								if (result.isSuccess()) {
									PrintUtil.toastMakeText("添加成功");
									waitDialog.dismiss();
									finish();
								} else {
									result.printErrorMsg();
								}
								waitDialog.dismiss();
							}
						});
					}
				}
				// 添加款项构成
				else if ("添加款项构成名称".equals(titleTv.getText())) {
					if (TextUtils.isEmpty(name)) {
						PrintUtil.toastMakeText("请输入款项构成名称");
					} else {
						waitDialog.show();
						SetBo.addContractType(userId, organizationId, name, new NewResultCallBack() {
							@Override
							public void onResultSuccess(int what, Result result) {
								if (result.isSuccess()) {
									PrintUtil.toastMakeText("添加成功");
									finish();
								} else {
									result.printErrorMsg();
								}
								waitDialog.dismiss();
							}
						});
					}
				}
				// 添加收款状态
				else if ("添加收款状态名称".equals(titleTv.getText())) {
					if (TextUtils.isEmpty(name)) {
						PrintUtil.toastMakeText("请输入收款状态名称");
					} else {
						waitDialog.show();
						// This call passes the name before the organization id, unlike its
						// siblings, so check the SetBo.addFundType signature before reordering
						// anything.
						SetBo.addFundType(userId, name, organizationId, new NewResultCallBack() {
							@Override
							public void onResultSuccess(int what, Result result) {
								if (result.isSuccess()) {
									PrintUtil.toastMakeText("添加成功");
									finish();
								} else {
									result.printErrorMsg();
								}
								waitDialog.dismiss();
							}
						});
					}
				}
				// 添加建材
				else if ("添加建材名称".equals(titleTv.getText())) {
					if (TextUtils.isEmpty(name)) {
						PrintUtil.toastMakeText("请输入建材名称");
					} else {
						waitDialog.show();
						SetBo.addMaterialsType(userId, organizationId, name, new NewResultCallBack() {
							@Override
							public void onResultSuccess(int what, Result result) {
								if (result.isSuccess()) {
									PrintUtil.toastMakeText("添加成功");
									finish();
								} else {
									result.printErrorMsg();
								}
								waitDialog.dismiss();
							}
						});
					}
				}
				// 添加进度
				else if ("添加进度名称".equals(titleTv.getText())) {
					if (TextUtils.isEmpty(name)) {
						PrintUtil.toastMakeText("请输入进度名称");
					} else {
						waitDialog.show();
						SetBo.addScheduleType(userId, organizationId, name,
								new NewResultCallBack() {
									@Override
									public void onResultSuccess(int what, Result result) {
										if (result.isSuccess()) {
											PrintUtil.toastMakeText("添加成功");
											finish();
										} else {
											result.printErrorMsg();
										}
										waitDialog.dismiss();
									}
								});
					}
				}
				// 添加渠道来源
				else if ("添加渠道来源名称".equals(titleTv.getText())) {
					if (TextUtils.isEmpty(name)) {
						PrintUtil.toastMakeText("请输入渠道来源名称");
					} else {
						waitDialog.show();
						SetBo.addChennelSource(userId, organizationId, name,
								new NewResultCallBack() {
									@Override
									public void onResultSuccess(int what, Result result) {
										if (result.isSuccess()) {
											// As in the other branches, the screen closes only
											// after the server confirms the add. On failure it
											// stays open with the entered name still in the field.
											PrintUtil.toastMakeText("添加成功");
											finish();
										} else {
											result.printErrorMsg();
										}
										waitDialog.dismiss();
									}
								});
					}
				}
			}
		}
	};
}
