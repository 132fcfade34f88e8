/*
 * Shows one project's summary and sends taps on its sections to other screens, each given the
 * project id. Loading takes two chained ProjectBo requests: first the admin flag, then the project
 * detail, whose fields fill the text views. The detail's visibility flag decides whether the cost
 * figures are shown or masked, and whether the expense-record screens can be opened. Loading runs
 * once both onActivityCreated has run and the fragment has been made visible, and it runs again on
 * every onResume. All taps go through one shared click listener.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.manggeek.android.geek.GeekFragment;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.manager.ActivityManager;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.entity.Detail;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.popup.MorePopupWindow;

public class ProjectDetailFragment extends GeekFragment {

	@FindViewById(id = R.id.title)
	private TextView titleTv;
	@FindViewById(id = R.id.more)
	private ImageView moreIv;
	@FindViewById(id = R.id.basic_info)
	private TextView basicInfo;
	@FindViewById(id = R.id.basic_info)
	private TextView basicInfoTv;
	@FindViewById(id = R.id.progress_layout)
	private View progressLayout;
	@FindViewById(id = R.id.member_layout)
	private View memberLayout;
	@FindViewById(id = R.id.state_layout)
	private View stateLayout;
	@FindViewById(id = R.id.form_layout)
	private View formLayout;
	@FindViewById(id = R.id.already_material_layout)
	private View alreadyMaterialLayout;
	@FindViewById(id = R.id.add_or_reduce_layout)
	private View addLayout;
	@FindViewById(id = R.id.progress)
	private TextView progress;
	@FindViewById(id = R.id.member_number)
	private TextView memberNumber;
	@FindViewById(id = R.id.contract_photo)
	private TextView contractPhotoTv;
	@FindViewById(id = R.id.design_photo)
	private TextView designPhotoTv;
	@FindViewById(id = R.id.list_photo)
	private TextView listPhotoTv;
	@FindViewById(id = R.id.material_photo)
	private TextView materialPhotoTv;
	@FindViewById(id = R.id.water_photo)
	private TextView waterPhotoTv;
	@FindViewById(id = R.id.contract)
	private TextView contractTv;
	@FindViewById(id = R.id.moreLess)
	private TextView moreLessTv;
	@FindViewById(id = R.id.board)
	private TextView boardTv;
	@FindViewById(id = R.id.fund)
	private TextView fundTv;
	@FindViewById(id = R.id.material)
	private TextView materialTv;
	@FindViewById(id = R.id.water_record_layout)
	private View waterRecordLayout;
	@FindViewById(id = R.id.mud_record_layout)
	private View mudRecordLayout;
	@FindViewById(id = R.id.wood_record_layout)
	private View woodRecordLayout;
	@FindViewById(id = R.id.paint_record_layout)
	private View paintRecordLayout;
	@FindViewById(id = R.id.else_record_layout)
	private View elseRecordLayout;
	@FindViewById(id = R.id.water_cost)
	private TextView waterCostTv;
	@FindViewById(id = R.id.mud_cost)
	private TextView mudCostTv;
	@FindViewById(id = R.id.wood_cost)
	private TextView woodCostTv;
	@FindViewById(id = R.id.paint_cost)
	private TextView paintCostTv;
	@FindViewById(id = R.id.else_cost)
	private TextView elseCostTv;
	
	/**
	 * Read from the fragment arguments in initView. It is sent with the detail request and passed
	 * on as the "projectId" extra to every screen opened from here.
	 */
	private String projectId;
	
	private WaitDialog waitDialog;
	
	/**
	 * Visibility flag copied from the loaded Detail. It stays null until the first detail request
	 * succeeds. The value "false" masks the cost figures and blocks the expense-record screens.
	 */
	private String dataIsVisible;
	
	/**
	 * Taken from the admin request before the detail request starts.
	 */
	private String isAdmin;
	
	private MorePopupWindow morePopupWindow;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(this.getUserVisibleHint()) {
			isVisible = true;
			lazyLoad();
		} else {
			isVisible = false;
			onInvisible();
		}
	}
	
	/**
	 * Set only in onActivityCreated, which runs after onCreateView. By then initView has set
	 * projectId and waitDialog, which initData needs.
	 */
	private boolean isPrepared;
	
	protected boolean isVisible;
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isPrepared = true;
		lazyLoad();
	}
	
	/**
	 * Both flags must be true. If the visible hint arrives before onActivityCreated, this call
	 * returns early, and the later call from onActivityCreated does the load instead.
	 */
	protected void lazyLoad(){
	    if(!isPrepared || !isVisible) {
	        return;
	    }
	    PrintUtil.log("TAG", this.getClass().getName()+"->initData()");
	    initData();
	  }

	protected void onInvisible() {}
		
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = setContentView(inflater, R.layout.fragment_detail,
				container, false);
		// initView has to follow setContentView, because it reads the view fields and attaches
		// listeners to them.
		initView();
		return view;
	}
	
	private void initView() {
		// The fragment must be created with an arguments Bundle holding "projectId". With no
		// Bundle, this line throws a NullPointerException.
		projectId = getArguments().getString("projectId");
		waitDialog = new WaitDialog(mActivity);
		// Every clickable section shares one listener, which works out the tapped view by
		// comparing references.
		basicInfo.setOnClickListener(clicklistener);
		progressLayout.setOnClickListener(clicklistener);
		memberLayout.setOnClickListener(clicklistener);
		formLayout.setOnClickListener(clicklistener);
		stateLayout.setOnClickListener(clicklistener);
		alreadyMaterialLayout.setOnClickListener(clicklistener);
		boardTv.setOnClickListener(clicklistener);
		addLayout.setOnClickListener(clicklistener);
		contractPhotoTv.setOnClickListener(clicklistener);
		designPhotoTv.setOnClickListener(clicklistener);
		listPhotoTv.setOnClickListener(clicklistener);
		materialPhotoTv.setOnClickListener(clicklistener);
		waterPhotoTv.setOnClickListener(clicklistener);
		waterRecordLayout.setOnClickListener(clicklistener);
		mudRecordLayout.setOnClickListener(clicklistener);
		woodRecordLayout.setOnClickListener(clicklistener);
		paintRecordLayout.setOnClickListener(clicklistener);
		elseRecordLayout.setOnClickListener(clicklistener);
	}
	
	/**
	 * Shows the wait dialog and requests the admin flag. The project detail is requested only if
	 * that first result succeeds, so a failed admin request leaves every view unchanged.
	 */
	private void initData() {
		waitDialog.show();
		ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
			
			@Override
			public void onResultSuccess(int what, Result result) {
				if(result.isSuccess()){
					// The admin response is parsed as a Project only to read its admin flag.
					Project project = result.getObj(Project.class);
					isAdmin = project.getIsAdmin();
					waitDialog.show();
					// The second request runs inside the first callback, so it always starts after
					// isAdmin has been set.
					ProjectBo.gainProjectData(projectId, new NewResultCallBack() {
						
						@Override
						public void onResultSuccess(int what, Result result) {
							if(result.isSuccess()) {
								Detail detail = result.getObj(Detail.class);
								basicInfoTv.setText(detail.getProjectName());
								memberNumber.setText(detail.getMemberNum());
								// The average completion value gets a percent sign appended. For
								// example, 40 becomes "40%".
								progress.setText(detail.getOverAvg() + "%");
								contractTv.setText(detail.getContract());
								moreLessTv.setText(detail.getMoreOrLess());
								// Shown as already-funded over needed. For example, 3000 and 10000
								// give "3000/10000".
								fundTv.setText(detail.getTotalAlreadyFundMoney() + "/" +detail.getTotalNeedFundMoney());
								dataIsVisible = detail.getIsVisible();
								// The check is an exact string comparison with "false". Any other
								// value, including "true", shows the real figures.
								if(dataIsVisible.equals("false")) {
									materialTv.setText("仅管理员可见");
									waterCostTv.setText("仅管理员可见");
									mudCostTv.setText("仅管理员可见");
									woodCostTv.setText("仅管理员可见");
									paintCostTv.setText("仅管理员可见");
									elseCostTv.setText("仅管理员可见");
								} else {
									// Each cost category is shown as spent total over its limit.
									// For example, 1200 spent against a 5000 limit shows
									// "1200/5000".
									materialTv.setText(detail.getSupplyMaterialTotal() + "/" + detail.getSupplyMaterialLimit());
									waterCostTv.setText(detail.getWaterElectricityTotal() + "/" + detail.getWaterElectricityLimit());
									mudCostTv.setText(detail.getMudTotal() + "/" + detail.getMudLimit());
									woodCostTv.setText(detail.getWoodTotal() + "/" + detail.getWoodLimit());
									paintCostTv.setText(detail.getPaintTotal() + "/" + detail.getPaintLimit());
									elseCostTv.setText(detail.getOtherTotal() + "/" + detail.getOtherLimit());
								}
							}else {
								// On failure the error is printed and the views keep whatever text
								// they had before.
								result.printErrorMsg();
							}
							waitDialog.dismiss();
						}
					});
				}else {
					// If the admin request fails, the detail request is never made.
					result.printErrorMsg();
				}
				waitDialog.dismiss();
			}
		});
	}
	
	/**
	 * Only views registered in initView reach this listener. Most branches start a screen with the
	 * project id, and some add a "type" extra.
	 */
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == moreIv) {
				morePopupWindow.showAsDropDown(moreIv, -150, 10);
				morePopupWindow.setHistoryListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, ProjectHistoryActivity.class);
						intent.putExtra("projectId", projectId);
						startActivity(intent);
					}
				});
			} else if(v == basicInfo) {//基本信息
				Intent intent = new Intent(mActivity, BasicInfoFragment.class);
				intent.putExtra("projectId", projectId);
				startActivity(intent);
			} else if(v == progressLayout) {
				((ProjectDetailActivity)ActivityManager.getActivity().get(ProjectDetailActivity.class)).choosePage(0);
			} else if(v == memberLayout) {
				Intent intent = new Intent(mActivity, MemberFragment.class);
				intent.putExtra("projectId", projectId);
				startActivity(intent);
			} else if(v == formLayout) {
				Intent intent = new Intent(mActivity, FormFragment.class);
				intent.putExtra("projectId", projectId);
				startActivity(intent);
			} else if(v == stateLayout) {
				Intent intent = new Intent(mActivity, StateFragment.class);
				intent.putExtra("projectId", projectId);
				startActivity(intent);
			} else if(v == addLayout) {
				Intent intent = new Intent(mActivity, RegulationActivity.class);
				intent.putExtra("projectId", projectId);
				startActivity(intent);
			} else if(v == alreadyMaterialLayout) {
				// Expense records use the same visibility flag as the cost figures; a toast is
				// shown instead of opening the screen when it is "false" or not loaded yet.
				if(dataIsVisible == null || dataIsVisible.equals("false")) {
					PrintUtil.toastMakeText("仅管理员能添加和查看项目各支出记录");
				} else {
					Intent intent = new Intent(mActivity, AlreadyMaterialActivity.class);
					intent.putExtra("projectId", projectId);
					// The "type" extra tells the opened screen which record list to show. Here it
					// is "material".
					intent.putExtra("type", "material");
					startActivity(intent);
				}
			} else if(v == boardTv) {
				Intent intent = new Intent(mActivity, BoardFragment.class);
				intent.putExtra("projectId", projectId);
				startActivity(intent);
			} else if(v == contractPhotoTv) {
				// InfinityPhotoActivity gets the photo category label as its "type". Each photo
				// entry below differs only in this label.
				Intent intent = new Intent(mActivity, InfinityPhotoActivity.class);
				intent.putExtra("type", "装修合同");
				intent.putExtra("projectId", projectId);
				startActivity(intent);
			} else if(v == designPhotoTv) {
				Intent intent = new Intent(mActivity, InfinityPhotoActivity.class);
				intent.putExtra("type", "设计图");
				intent.putExtra("projectId", projectId);
				startActivity(intent);
			} else if(v == listPhotoTv) {
				Intent intent = new Intent(mActivity, InfinityPhotoActivity.class);
				intent.putExtra("type", "预算清单");
				intent.putExtra("projectId", projectId);
				startActivity(intent);
			} else if(v == materialPhotoTv) {
				Intent intent = new Intent(mActivity, InfinityPhotoActivity.class);
				intent.putExtra("type", "项目材料");
				intent.putExtra("projectId", projectId);
				startActivity(intent);
			} else if(v == waterPhotoTv) {
				Intent intent = new Intent(mActivity, InfinityPhotoActivity.class);
				intent.putExtra("type", "项目水电");
				intent.putExtra("projectId", projectId);
				startActivity(intent);
			} else if(v == waterRecordLayout) {
				// Same guard as the material records. The tap shows a toast when the flag is null
				// or "false".
				if(dataIsVisible == null || dataIsVisible.equals("false")) {
					PrintUtil.toastMakeText("仅管理员能添加和查看项目各支出记录");
				} else {
					Intent intent = new Intent(mActivity, ManPowerCostActivity.class);
					intent.putExtra("projectId", projectId);
					// ManPowerCostActivity is shared by the five trade-cost entries. The "type"
					// value, one of water, mud, wood, paint or else, picks which trade is shown.
					intent.putExtra("type", "water");
					startActivity(intent);
				}
			} else if(v == mudRecordLayout) {
				if(dataIsVisible == null || dataIsVisible.equals("false")) {
					PrintUtil.toastMakeText("仅管理员能添加和查看项目各支出记录");
				} else {
					Intent intent = new Intent(mActivity, ManPowerCostActivity.class);
					intent.putExtra("projectId", projectId);
					intent.putExtra("type", "mud");
					startActivity(intent);
				}
			} else if(v == woodRecordLayout) {
				if(dataIsVisible == null || dataIsVisible.equals("false")) {
					PrintUtil.toastMakeText("仅管理员能添加和查看项目各支出记录");
				} else {
					Intent intent = new Intent(mActivity, ManPowerCostActivity.class);
					intent.putExtra("projectId", projectId);
					intent.putExtra("type", "wood");
					startActivity(intent);
				}
			} else if(v == paintRecordLayout) {
				if(dataIsVisible == null || dataIsVisible.equals("false")) {
					PrintUtil.toastMakeText("仅管理员能添加和查看项目各支出记录");
				} else {
					Intent intent = new Intent(mActivity, ManPowerCostActivity.class);
					intent.putExtra("projectId", projectId);
					intent.putExtra("type", "paint");
					startActivity(intent);
				}
			} else if(v == elseRecordLayout) {
				if(dataIsVisible == null || dataIsVisible.equals("false")) {
					PrintUtil.toastMakeText("仅管理员能添加和查看项目各支出记录");
				} else {
					Intent intent = new Intent(mActivity, ManPowerCostActivity.class);
					intent.putExtra("projectId", projectId);
					intent.putExtra("type", "else");
					startActivity(intent);
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
	
}
