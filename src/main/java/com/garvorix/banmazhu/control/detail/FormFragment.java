/*
 * Lists the signed contracts of one project: each resume fetches them by the projectId extra,
 * shows the total and rebuilds one row per contract with name, amount and operator. Tapping a row
 * opens FormDetailActivity with the project ID and that contract's ID. Tapping the tip text
 * toggles a popup explaining that only the amount at signing is entered.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.Window;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.entity.Contract;
import com.garvorix.banmazhu.popup.TipPopupWindow;

import java.util.List;

//签合同一级页面
public class FormFragment extends BaseActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_form);
		waitDialog = new WaitDialog(mActivity);
		tipPopupWindow = new TipPopupWindow(mActivity);
		tipTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!tipPopupWindow.isShowing()) {
					tipPopupWindow.setText("录入签合同时候的金额，不用考虑后期增减项，增减项是独立记录的");
					// Shown horizontally centered at the top, offset down by 70 passed through
					// Window.toPx; a second tap dismisses it.
					tipPopupWindow.showAtLocation(tipTv, Gravity.CENTER|Gravity.TOP, 0, Window.toPx(70));
				} else {
					tipPopupWindow.dismiss();
				}
			}
		});
	}
	
	@FindViewById(id = R.id.tip)
	private TextView tipTv;
	
	@FindViewById(id = R.id.white)
	private View white;
	
	@FindViewById(id = R.id.total)
	private TextView totalTv;   //总金额
	
	private WaitDialog waitDialog;
	private String projectId;
	private Contract contract;
	
	private TipPopupWindow tipPopupWindow;


	
	@FindViewById(id = R.id.form_layout)
	private LinearLayout formLayout;
	
	/**
	 * A false value makes initData skip one load and set it back to true; onResume calls initData
	 * every time.
	 */
	private boolean isRefresh = true;
	
	
	private void initData() {
		if (isRefresh == false) {
			isRefresh = true;
		} else {
			waitDialog.show();
			// The project ID is reread from the intent on each load and kept for the row click
			// handlers.
			projectId = getIntent().getStringExtra("projectId");
			ProjectBo.gainProjectContract(projectId, new NewResultCallBack() {
				@Override
				public void onResultSuccess(int what, Result result) {
					if (result.isSuccess()) {
						contract = result.getObj(Contract.class);
						
						totalTv.setText("总金额: " + contract.getContractTotal() + "元");
						
						
						initFormLayout();
						
						
					} else {
						result.printErrorMsg();
					}
					
					waitDialog.dismiss();
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
	
	
	private void initFormLayout() {
		List<Contract.VosBean> contractList = contract.getVos();
		// Rows are cleared first so a reload replaces the list; with a null or empty list nothing
		// is added and the white view keeps its current visibility.
		formLayout.removeAllViews();
		if (contractList != null && contractList.size() > 0) {
			white.setVisibility(View.GONE);
			
			int size = contractList.size();
			for (int j = 0;j < size; j++) {
				// This final local shadows the field so each row's click listener captures its own
				// contract.
				final Contract.VosBean contract = contractList.get(j);
				View view = mInflater.inflate(R.layout.item_form, null);
				View line = mInflater.inflate(R.layout.line, null);
				TextView nameTv = view.findViewById(R.id.name);
				TextView moneyTv = view.findViewById(R.id.money);
				TextView operatorTv = view.findViewById(R.id.operator);
				// Only an exact empty name gets the no-operator text; any other value, null
				// included, is passed to setText as is.
				if ("".equals(contract.getUserName())) {
					operatorTv.setText("无操作人");
				} else {
					operatorTv.setText(contract.getUserName());
				}
				nameTv.setText(contract.getProjectContractName());
				moneyTv.setText(contract.getMoney());
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mActivity, FormDetailActivity.class);
						intent.putExtra("projectId", projectId);
						intent.putExtra("projectContractId", contract.getProjectContractId());
						startActivity(intent);
					}
				});
				
				formLayout.addView(view);
				
				// Dividers go only between rows: three contracts give row, line, row, line, row.
				if (j < size - 1) {
					formLayout.addView(line);
				}
			}
			
		}
	}
	
	
}
