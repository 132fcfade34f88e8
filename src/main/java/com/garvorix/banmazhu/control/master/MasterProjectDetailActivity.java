/*
 * A fragment that shows one project's summary and acts as a hub to the project's other screens.
 * initView runs inside onCreateView, so projectId is read from the arguments before onResume calls
 * initData. initData requests the project through ProjectBo.gainProjectData and writes the
 * returned Detail into the bound text views, with a wait dialog covering the request. Each
 * tappable view shares one click listener, which compares the tapped view against the fields and
 * starts a screen carrying the same "projectId" extra, sometimes with a "type" extra as well.
 */
package com.garvorix.banmazhu.control.master;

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
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.control.detail.AlreadyMaterialActivity;
import com.garvorix.banmazhu.control.detail.BoardFragment;
import com.garvorix.banmazhu.control.detail.FormFragment;
import com.garvorix.banmazhu.control.detail.InfinityPhotoActivity;
import com.garvorix.banmazhu.control.detail.ManPowerCostActivity;
import com.garvorix.banmazhu.control.detail.MemberFragment;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.garvorix.banmazhu.control.detail.ProjectHistoryActivity;
import com.garvorix.banmazhu.control.detail.RegulationActivity;
import com.garvorix.banmazhu.control.detail.StateFragment;
import com.garvorix.banmazhu.entity.Detail;
import com.garvorix.banmazhu.popup.MorePopupWindow;

public class MasterProjectDetailActivity extends GeekFragment {

    /**
     * initView dereferences every FindViewById field right after setContentView, so the views must
     * be bound by the time that call returns.
     */
    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.more)
    private ImageView moreIv;
    @FindViewById(id = R.id.basic_info)
    private TextView basicInfo;
    @FindViewById(id = R.id.member_number)
    private TextView memberNumber;
    @FindViewById(id = R.id.progress_layout)
    private View progressLayout;
    @FindViewById(id = R.id.member_layout)
    private View memberLayout;
    @FindViewById(id = R.id.form_layout)
    private View formLayout;
    @FindViewById(id = R.id.state_layout)
    private View stateLayout;
    @FindViewById(id = R.id.already_material_layout)
    private View alreadyMaterialLayout;
    @FindViewById(id = R.id.board)
    private TextView boardTv;
    @FindViewById(id = R.id.add_or_reduce_layout)
    private View addLayout;
    @FindViewById(id = R.id.progress)
    private TextView progress;
    @FindViewById(id = R.id.contract)
    private TextView contractTv;
    @FindViewById(id = R.id.fund)
    private TextView fundTv;
    @FindViewById(id = R.id.material)
    private TextView materialTv;
    @FindViewById(id = R.id.moreLess)
    private TextView moreLessTv;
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

    @FindViewById(id = R.id.water_record_layout)
    private View waterRecordLayout;
    @FindViewById(id = R.id.mud_record_layout)
    private View mudRecordLayout;
    @FindViewById(id = R.id.wood_record_layout)
    private View woodRecordLayout;
    @FindViewById(id = R.id.paint_record_layout)
    private View paintRecordLayout;

    @FindViewById(id = R.id.water_cost)
    private TextView waterCostTv;
    @FindViewById(id = R.id.mud_cost)
    private TextView mudCostTv;
    @FindViewById(id = R.id.wood_cost)
    private TextView woodCostTv;
    @FindViewById(id = R.id.paint_cost)
    private TextView paintCostTv;

    /**
     * The popup is built once in initView and already holds the project id; only the more icon
     * shows it.
     */
    private MorePopupWindow morePopupWindow;

    private WaitDialog waitDialog;

    /**
     * The project id is set once from the arguments. It is the key for the data request and the
     * "projectId" extra on every screen opened from here.
     */
    private String projectId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must come after this call, because it registers listeners on the bound views.
        View view = setContentView(inflater, R.layout.activity_master_detail, container, false);
        initView();
        return view;
    }

    private void initView() {
        // The fragment must be created with an argument bundle holding "projectId". A missing key
        // yields null, and that null is then forwarded to the request and to every opened screen.
        projectId = getArguments().getString("projectId");
        waitDialog = new WaitDialog(mActivity);
        morePopupWindow = new MorePopupWindow(mActivity);
        morePopupWindow.setProjectId(projectId);
        // All views share one listener instance, so adding a tappable view means registering it
        // here and adding a matching branch in onClick.
        moreIv.setOnClickListener(clicklistener);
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
    }

    /**
     * Dispatch is by reference identity against the bound fields. A registered view with no
     * matching branch is ignored.
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == moreIv) {
                // The popup is offset 150 pixels left and 10 down from the icon. The history
                // listener is set again on each tap, and it opens ProjectHistoryActivity for this
                // project.
                morePopupWindow.showAsDropDown(moreIv, -150, 10);
                morePopupWindow.setHistoryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, ProjectHistoryActivity.class);
                        intent.putExtra("projectId", projectId);
                        startActivity(intent);
                    }
                });
            } else if (view == basicInfo) {
                Intent intent = new Intent(mActivity, MasterBasicInfoFragment.class);
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            } else if (view == progressLayout) {
                // Instead of starting a new screen, this fetches the running ProjectDetailActivity
                // from ActivityManager by class and switches it to its first page (index 0).
                ProjectDetailActivity activity = (ProjectDetailActivity)ActivityManager.getActivity().get(ProjectDetailActivity.class);
                activity.choosePage(0);
            } else if (view == memberLayout) {
                Intent intent = new Intent(mActivity, MemberFragment.class);
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            } else if (view == formLayout) {
                Intent intent = new Intent(mActivity, FormFragment.class);
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            } else if (view == stateLayout) {
                Intent intent = new Intent(mActivity, StateFragment.class);
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            } else if (view == addLayout) {
                Intent intent = new Intent(mActivity, RegulationActivity.class);
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            } else if (view == alreadyMaterialLayout) {
                Intent intent = new Intent(mActivity, AlreadyMaterialActivity.class);
                intent.putExtra("projectId", projectId);
                // The "material" type is sent alongside the id so the opened screen receives which
                // record kind to load.
                intent.putExtra("type", "material");
                startActivity(intent);
            } else if (view == boardTv) {
                Intent intent = new Intent(mActivity, BoardFragment.class);
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            } else if (view == contractPhotoTv) {
                // The five photo entries all open InfinityPhotoActivity. They differ only in the
                // fixed label string passed as the "type" extra.
                Intent intent = new Intent(mActivity, InfinityPhotoActivity.class);
                intent.putExtra("type", "装修合同");
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            } else if (view == designPhotoTv) {
                Intent intent = new Intent(mActivity, InfinityPhotoActivity.class);
                intent.putExtra("type", "设计图");
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            } else if (view == listPhotoTv) {
                Intent intent = new Intent(mActivity, InfinityPhotoActivity.class);
                intent.putExtra("type", "预算清单");
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            } else if (view == materialPhotoTv) {
                Intent intent = new Intent(mActivity, InfinityPhotoActivity.class);
                intent.putExtra("type", "项目材料");
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            } else if (view == waterPhotoTv) {
                Intent intent = new Intent(mActivity, InfinityPhotoActivity.class);
                intent.putExtra("type", "项目水电");
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            } else if (view == waterRecordLayout) {
                // The four record rows open ManPowerCostActivity with type water, mud, wood or
                // paint. These match the four cost rows that initData fills.
                Intent intent = new Intent(mActivity, ManPowerCostActivity.class);
                intent.putExtra("projectId",projectId);
                intent.putExtra("type", "water");
                startActivity(intent);
            } else if (view == mudRecordLayout) {
                Intent intent = new Intent(mActivity, ManPowerCostActivity.class);
                intent.putExtra("projectId",projectId);
                intent.putExtra("type", "mud");
                startActivity(intent);
            } else if (view == woodRecordLayout) {
                Intent intent = new Intent(mActivity, ManPowerCostActivity.class);
                intent.putExtra("projectId",projectId);
                intent.putExtra("type", "wood");
                startActivity(intent);
            } else if (view == paintRecordLayout) {
                Intent intent = new Intent(mActivity, ManPowerCostActivity.class);
                intent.putExtra("projectId",projectId);
                intent.putExtra("type", "paint");
                startActivity(intent);
            }
        }
    };

    /**
     * Shows the wait dialog and requests the project's details. The callback either fills the
     * views or prints the error, and dismisses the dialog in both cases because the dismiss call
     * sits after the if/else.
     */
    private void initData() {
        waitDialog.show();
        ProjectBo.gainProjectData(projectId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    Detail detail = result.getObj(Detail.class);
                    titleTv.setText(detail.getProjectName());
                    memberNumber.setText(detail.getMemberNum());
                    // The average is shown as a percentage, e.g. an overAvg of 45 becomes "45%".
                    progress.setText(detail.getOverAvg() + "%");
                    contractTv.setText(detail.getContract());
                    // Ratios are built by string concatenation as "done/limit", e.g. 3000 and 5000
                    // become "3000/5000". A null getter value prints as "null".
                    fundTv.setText(detail.getTotalAlreadyFundMoney() + "/" + detail.getTotalNeedFundMoney());
                    materialTv.setText(detail.getSupplyMaterialTotal() + "/" + detail.getSupplyMaterialLimit());
                    moreLessTv.setText(detail.getMoreOrLess());
                    waterCostTv.setText(detail.getWaterElectricityTotal() + "/" + detail.getWaterElectricityLimit());
                    mudCostTv.setText(detail.getMudTotal() + "/" + detail.getMudLimit());
                    woodCostTv.setText(detail.getWoodTotal() + "/" + detail.getWoodLimit());
                    paintCostTv.setText(detail.getPaintTotal() + "/" + detail.getPaintLimit());
                } else {
                    // On failure the views keep whatever they showed before.
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Reloading on every resume refreshes the summary after returning from any screen opened here.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
}
