/*
 * Shows a project's fund totals and one row per fund. Each onResume calls initData, which reads
 * the projectId extra and requests ProjectBo.gainProjectFund. On success it fills the received,
 * due and difference labels, then initStateLayout rebuilds the list of rows from the loaded Fund.
 * Tapping a row opens StateDetailSecondActivity for that fund, and returning from it reloads
 * everything. The tip label toggles a TipPopupWindow that holds explanatory text.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.garvorix.banmazhu.entity.Fund;
import com.garvorix.banmazhu.popup.TipPopupWindow;

import java.util.List;

public class StateFragment extends BaseActivity {

    @FindViewById(id = R.id.total)
    private TextView totalTv;

    @FindViewById(id = R.id.already)
    private TextView alreadyTv;

    @FindViewById(id = R.id.need)
    private TextView needTv;

    @FindViewById(id = R.id.more_less)
    private TextView moreLess;

    @FindViewById(id = R.id.state_layout)
    private LinearLayout stateLayout;

    /**
     * Set only by a successful response. initStateLayout reads it, so it must run after this is
     * assigned.
     */
    private Fund fund;
    private WaitDialog waitDialog;
    @FindViewById(id = R.id.tip)
    private TextView tipTv;

    private TipPopupWindow tipPopupWindow;
    private String projectId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_state);
        waitDialog = new WaitDialog(mActivity);
        tipPopupWindow = new TipPopupWindow(mActivity);
        // Each tap toggles the popup: it shows when hidden and is dismissed when showing. It is
        // placed at top centre, offset down by 70 converted through Window.toPx.
        tipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tipPopupWindow.isShowing()) {
                    tipPopupWindow.setText("最后一笔收款（或相关收款），可参考实际发生的增减项进行二次调整，保证数据的准确性");
                    tipPopupWindow.showAtLocation(tipTv, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Window.toPx(70.0F));
                } else {
                    tipPopupWindow.dismiss();
                }
            }
        });

    }

    private void initData() {
        waitDialog.show();
        // The extra is read on every load, and the row click handlers reuse the stored value.
        projectId = getIntent().getStringExtra("projectId");
        ProjectBo.gainProjectFund(projectId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    fund = result.getObj(Fund.class);
                    alreadyTv.setText("总已收:" + fund.getTotalReceivablesMoney() + "元");
                    needTv.setText("总应收:" + fund.getTotalFundMoney() + "元");
                    // The difference must be a numeric string, or Double.valueOf throws. A
                    // negative value such as "-200" is shown in red bold as "-200元". Any other
                    // value uses the primary colour, not bold.
                    if(Double.valueOf(fund.getMoreOrLess())<0){
                        moreLess.setTextColor(Color.RED);
                        moreLess.setTypeface(Typeface.DEFAULT_BOLD);
                    }else{
                        moreLess.setTextColor(getResources().getColor(R.color.colorPrimary));
                        moreLess.setTypeface(Typeface.DEFAULT);
                    }
                    moreLess.setText(fund.getMoreOrLess() + "元");
                    // Called only after fund has been assigned from this response.
                    initStateLayout();
                } else {
                    result.printErrorMsg();
                }
                // Dismissed after either branch, so a failed request still closes the dialog.
                waitDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so amounts changed in the detail screen appear on return.
        initData();
    }

    private void initStateLayout() {
        List<Fund.VosBean> fundList = fund.getVos();
        // The container is cleared first, so a reload replaces the rows instead of appending to
        // them.
        stateLayout.removeAllViews();
        // A null or empty list leaves the container empty.
        if (fundList != null && fundList.size() > 0) {
            for (int j = 0, size = fundList.size(); j < size; j++) {
                // This local shadows the field. Each row's click listener captures its own fund,
                // so a tap opens the row that was tapped.
                Fund.VosBean fund = fundList.get(j);
                View view = mInflater.inflate(R.layout.item_state, null);
                TextView nameTv = view.findViewById(R.id.name);
                TextView already = view.findViewById(R.id.already);
                TextView need = view.findViewById(R.id.need);
                TextView operator = view.findViewById(R.id.operator);
                // setCompoundDrawables draws a drawable at the bounds it already has, so without
                // setBounds the icon would have zero size. One instance serves as the marker for
                // both fields.
                Drawable drawable_n = getResources().getDrawable(R.mipmap.ic_need_sh);
                drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
                if (fund.getNeedState().equals("待审核")) {
                    need.setCompoundDrawables(null, null, drawable_n, null);
                }
                if (fund.getReceiveState().equals("待审核")) {
                    already.setCompoundDrawables(null, null, drawable_n, null);
                }
                nameTv.setText(fund.getProjectFundName());
                already.setText(fund.getAleadyMoney());
                need.setText(fund.getNeedMoney());
                operator.setText(fund.getOperName());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, StateDetailSecondActivity.class);
                        intent.putExtra("projectId", projectId);
                        intent.putExtra("projectFundId", fund.getProjectFundId());
                        startActivity(intent);
                    }
                });
                stateLayout.addView(view);
            }
        }
    }

}
