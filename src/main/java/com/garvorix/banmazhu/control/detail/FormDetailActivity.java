/*
 * Shows one signed contract of a project, fetched by the projectId and projectContractId extras.
 * Each resume while the refresh flag is set reloads it, fills title, name, amount and photo grid,
 * and wires the clicks. Photo taps open ImagePageActivity; the amount area and edit button open
 * ModifyMoneyActivity and TakePhotoActivity, but only for users whose isMaster is not "true".
 * initView must run before initData, since it reads the IDs and creates the wait dialog.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.entity.Contract;
import com.garvorix.banmazhu.view.ImagePageActivity;
import com.garvorix.banmazhu.view.ImgGridLayout;

//签合同详情
public class FormDetailActivity extends BaseActivity {
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_detail);
		
		initView();
	}

	@FindViewById(id = R.id.title)
	private TextView titleTv;   //签合同名字
	
	@FindViewById(id = R.id.name)
	private TextView nameTv;   //签合同名字
	
	@FindViewById(id = R.id.money)
	private TextView moneyTv;   //总金额
	
	@FindViewById(id = R.id.money_layout)
	private View moneyLayout;   //调整金额区域
	
	@FindViewById(id = R.id.gridLayout)
	private ImgGridLayout gridLayout;  //图片区域
	
	@FindViewById(id = R.id.arrow_1)
	private ImageView arrow1;   //箭头
	
	@FindViewById(id = R.id.edit)
	private TextView editTv;   //编辑按钮
	
	private WaitDialog waitDialog;
	private String projectContractId;    //签合同ID
	private String projectId;            //项目ID
	private Contract.VosBean contract;
	/**
	 * Only the exact string "true" from the cached user hides the edit button and arrow; any other
	 * value leaves them as laid out.
	 */
	private void initView() {
		//isMaster为true时隐藏箭头和编辑按钮
		if (UserCache.getUser().getIsMaster().equals("true")) {
			editTv.setVisibility(View.GONE);
			arrow1.setVisibility(View.GONE);
		}
		projectContractId = getIntent().getStringExtra("projectContractId");
		projectId = getIntent().getStringExtra("projectId");
		waitDialog = new WaitDialog(mActivity);
	}
	
	/**
	 * onResume loads only while this is true; a false value makes initData skip one load and set
	 * it back to true.
	 */
	private boolean isRefresh = true;
	
	
	private void initData() {
		if (isRefresh == false) {
			isRefresh = true;
		} else {
			waitDialog.show();
		// The dialog shown before the request is dismissed at the end of the callback, on both
		// success and failure.
		ProjectBo.gainProjectContractDetail(projectId, projectContractId, new NewResultCallBack() {
			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					
					contract = result.getObj(Contract.VosBean.class);
					titleTv.setText(contract.getProjectContractName());
					nameTv.setText(contract.getProjectContractName());
					moneyTv.setText(contract.getMoney());
					// Clearing first keeps a reload from stacking images; the listeners below are
					// set again on every load, replacing the earlier ones.
					gridLayout.removeAllViews();
					// The photo field is comma-separated: "a.jpg,b.jpg" gives two image views at
					// indices 0 and 1, each name appended to a fixed base path. An empty field
					// splits into one empty name, and the grid is then hidden below.
					String[] url = contract.getPhoto().split(",");
					for (int j = 0 ; j < url.length; j++) {
						gridLayout.addImgView("http://images.example/" + url[j], j);
					}
					gridLayout.setOpenListenerListener(new ImgGridLayout.OpenListenerListener() {
						@Override
						public void onClick(View view, int index) {
							Intent intent = new Intent(mActivity, ImagePageActivity.class);
							intent.putExtra("type", "net");
							intent.putExtra("INDEX", index);
							intent.putExtra("PICLIST", contract.getPhoto());
							startActivity(intent);
						}
					});
					
					// With no photos the button reads as upload, otherwise as edit; both open the
					// same photo screen.
					if (contract.getPhoto().equals("")) {
						gridLayout.setVisibility(View.GONE);
						editTv.setText("上传");
					} else {
						gridLayout.setVisibility(View.VISIBLE);
						editTv.setText("编辑");
					}
					
					moneyLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The role is checked again at click time, so for masters the amount
							// area stays clickable but does nothing.
							if(!UserCache.getUser().getIsMaster().equals("true")) {
								Intent intent = new Intent(mActivity, ModifyMoneyActivity.class);
								intent.putExtra("name", contract.getProjectContractName());
								intent.putExtra("id", contract.getProjectContractId());
								intent.putExtra("already", contract.getMoney());
								intent.putExtra("projectId", projectId);
								intent.putExtra("type", "contract");
								startActivity(intent);
							}
						}
					});
					
					editTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(!UserCache.getUser().getIsMaster().equals("true")) {
								Intent intent = new Intent(mActivity, TakePhotoActivity.class);
								intent.putExtra("projectId", projectId);
								intent.putExtra("name", contract.getProjectContractName());
								intent.putExtra("id", contract.getProjectContractId());
								intent.putExtra("photo", contract.getPhoto());
								intent.putExtra("type", "form");
								startActivity(intent);
							}
						}
					});
				} else {
					result.printErrorMsg();
				}
				
				waitDialog.dismiss();
			}
		});
		}
	}
	
	
	@Override
	protected void onResume() {
		// Running on every return means changes made in the amount or photo screens show after
		// they finish.
		super.onResume();
		if (isRefresh) {
			initData();
		}
	}
}
