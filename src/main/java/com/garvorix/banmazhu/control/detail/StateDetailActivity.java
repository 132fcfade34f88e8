/*
 * Shows one project fund's name, its needed amount and its already-paid amount, read from the
 * project and fund ids in the launching intent. onResume runs initData on every return, which
 * calls ProjectBo.gainProjectFundDetail2 and fills the three fields. After a successful load, the
 * needed and already-paid rows each open StateDetailSecondActivity with the same extras, differing
 * only in the type value. Before the first successful reply, neither row has a click handler.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.entity.Fund;

public class StateDetailActivity extends BaseActivity {

    @FindViewById(id = R.id.title)
    private TextView titleTv;
    /**
     * Both ids are read once in initView and reused for every reload and for the intents sent
     * onward.
     */
    private String projectId;
    private String projectFundId;

    @FindViewById(id = R.id.need_layout)
    private View needLayout;

    @FindViewById(id = R.id.already_layout)
    private View alreadyLayout;

    @FindViewById(id = R.id.need)
    private TextView needTv;

    @FindViewById(id = R.id.already)
    private TextView alreadyTv;

    private WaitDialog waitDialog;

    /**
     * Kept as a field because the click handlers read it at tap time, so they see the most recent
     * load.
     */
    private Fund.VosBean fund;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_detail);
        // No request is made here; onResume, which follows onCreate, does the loading.
        initView();
    }

    private void initView() {
        alreadyLayout.setVisibility(View.VISIBLE);
        needLayout.setVisibility(View.VISIBLE);
        projectId = getIntent().getStringExtra("projectId");
        projectFundId = getIntent().getStringExtra("projectFundId");
        waitDialog = new WaitDialog(mActivity);
    }

    private void initData() {
        waitDialog.show();
        ProjectBo.gainProjectFundDetail2(projectId, projectFundId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    fund = result.getObj(Fund.VosBean.class);
                    titleTv.setText(fund.getProjectFundName());
                    needTv.setText(fund.getNeedMoney());
                    alreadyTv.setText(fund.getAleadyMoney());
                    // Handlers are attached only on success, so the rows do nothing until a fund
                    // has been loaded.
                    alreadyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, StateDetailSecondActivity.class);
                            intent.putExtra("name", fund.getProjectFundName());
                            intent.putExtra("projectFundId", fund.getProjectFundId());
                            intent.putExtra("already", fund.getAleadyMoney());
                            intent.putExtra("need", fund.getNeedMoney());
                            intent.putExtra("projectId", projectId);
                            // The type is the only extra that differs between the two rows, which
                            // tells the next screen which amount was chosen.
                            intent.putExtra("type", "already");
                            startActivity(intent);
                        }
                    });
                    needLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, StateDetailSecondActivity.class);
                            intent.putExtra("name", fund.getProjectFundName());
                            intent.putExtra("projectFundId", fund.getProjectFundId());
                            intent.putExtra("already", fund.getAleadyMoney());
                            intent.putExtra("need", fund.getNeedMoney());
                            intent.putExtra("projectId", projectId);
                            intent.putExtra("type", "need");
                            startActivity(intent);
                        }
                    });
                } else {
                    result.printErrorMsg();
                }
                // Dismissed on both outcomes.
                waitDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }
}
