/*
 * Shows one fund-audit record passed in through the intent and lets the user approve or ignore it
 * while it is still pending. onCreate builds the popup and dialogs in initView, then initData
 * reads the "audit" extra, fills the text fields, picks which rows and buttons are visible, and
 * loads the photo grid. Both action buttons go through the one shared ConfirmDialog, then a wait
 * dialog and a SetBo request keyed by the audit id. A successful reply closes the screen.
 */
package com.garvorix.banmazhu.control.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.utils.TimeUtil;
import com.manggeek.android.geek.utils.Window;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.Audit;
import com.garvorix.banmazhu.popup.TipPopupWindow;
import com.garvorix.banmazhu.view.ImagePageActivity;
import com.garvorix.banmazhu.view.ImgGridLayout;

public class ContractConfirmDetailActivity extends BaseActivity{
    @FindViewById(id = R.id.name)
    private TextView nameTv;
    @FindViewById(id = R.id.time)
    private TextView timeTv;
    @FindViewById(id = R.id.in_person)
    private TextView inPersonTv;
    @FindViewById(id = R.id.check_person)
    private TextView checkPersonTv;
    @FindViewById(id = R.id.fund_name)
    private TextView fundNameTv;
    @FindViewById(id = R.id.fund_type)
    private TextView fundTypeTv;
    @FindViewById(id = R.id.money)
    private TextView moneyTv;
    @FindViewById(id = R.id.state)
    private TextView stateTv;
    @FindViewById(id = R.id.gridLayout)
    private ImgGridLayout gridLayout;
    @FindViewById(id = R.id.tip)
    private TextView tipTv;
    @FindViewById(id = R.id.ignore)
    private TextView ignoreTv;
    @FindViewById(id = R.id.pass)
    private TextView passTv;
    @FindViewById(id = R.id.check_person_layout)
    private View checkPersonLayout;
    @FindViewById(id = R.id.state_layout)
    private View stateLayout;
    @FindViewById(id = R.id.line1)
    private View line1;
    @FindViewById(id = R.id.line2)
    private View line2;


    /** 提示 */
    private TipPopupWindow tipPopupWindow;
    /** 二次确认弹窗 */
    private ConfirmDialog confirmDialog;

    /**
     * Record taken from the "audit" intent extra in initData; the pass, ignore and image-click
     * handlers all read it when they fire.
     */
    private Audit audit;
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_confirm_detail);
        // initView only attaches listeners that read audit when clicked, so it can run before
        // initData assigns that field.
        initView();
        initData();
    }


    private void initView() {
        tipPopupWindow = new TipPopupWindow(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);
        waitDialog = new WaitDialog(mActivity);
        passTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same ConfirmDialog instance serves both buttons; each click installs its own
                // listener right before show, so the confirmed action always matches the button
                // last pressed.
                confirmDialog.setMiniConfirmListener("确认审批?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        waitDialog.show();
                        SetBo.passFundAudit(audit.getAuditId(), new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                // On success a toast is shown and the activity finishes; on
                                // failure the error is printed and the screen stays open. Either
                                // way the wait dialog is dismissed afterwards.
                                if(result.isSuccess()){
                                    PrintUtil.toastMakeText("审批成功");
                                    finish();
                                }else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }
                });
                confirmDialog.show();
            }
        });
        ignoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.setMiniConfirmListener("确认忽略?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        waitDialog.show();
                        // Same flow as approval, but calls the ignore request for this audit id.
                        SetBo.ignoreFundAudit(audit.getAuditId(), new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if(result.isSuccess()){
                                    PrintUtil.toastMakeText("忽略该审批");
                                    finish();
                                }else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }
                });
                confirmDialog.show();
            }
        });
        tipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tip view toggles the popup: it is shown centred near the top, offset
                // by Window.toPx(70), when hidden, and dismissed when already showing.
                if(!tipPopupWindow.isShowing()){
                    tipPopupWindow.setText("每笔收款，财务(管理员)核实账上确实已收到后，再点击通过，才能生效，确保数据准确性");
                    tipPopupWindow.showAtLocation(tipTv, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Window.toPx(70));
                }else {
                    tipPopupWindow.dismiss();
                }
            }
        });
    }

    private void initData() {
        audit = (Audit) getIntent().getSerializableExtra("audit");
        nameTv.setText(audit.getProjectName());
        timeTv.setText(TimeUtil.getDateToStringss(audit.getOperTime()));
        inPersonTv.setText(audit.getUserName());
        checkPersonTv.setText(audit.getAuditUserName());
        fundNameTv.setText(audit.getFundTypeName());
        fundTypeTv.setText(audit.getFundTypeExplain());
        moneyTv.setText(audit.getMoney());
        stateTv.setText(audit.getAuditStatusExplain());
        // The status text picks the mode: when it equals the pending literal, the approve and
        // ignore buttons show while the checker row, its divider and the status row are hidden;
        // any other status hides the buttons and shows those rows.
        if(audit.getAuditStatusExplain().equals("待审核")){
            ignoreTv.setVisibility(View.VISIBLE);
            passTv.setVisibility(View.VISIBLE);
            checkPersonLayout.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            stateLayout.setVisibility(View.GONE);

        }else {
            ignoreTv.setVisibility(View.GONE);
            passTv.setVisibility(View.GONE);
            checkPersonLayout.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            stateLayout.setVisibility(View.VISIBLE);

        }
        // Clearing first keeps the grid from holding views from an earlier fill.
        gridLayout.removeAllViews();

        // Photo holds comma-separated names; each is appended to a fixed base URL and added with
        // its index, so "a.jpg,b.jpg" becomes two views at indexes 0 and 1.
        String[] url = audit.getPhoto().split(",");
        for(int j = 0; j < url.length; j++) {
            gridLayout.addImgView("http://images.example/" +
                    url[j],j);
        }
        // A tapped image opens ImagePageActivity with the raw comma string, the tapped index and
        // type "net", so the viewer can start on that picture.
        gridLayout.setOpenListenerListener(new ImgGridLayout.OpenListenerListener() {
            @Override
            public void onClick(View icon, int i) {
                Intent intent = new Intent(mActivity, ImagePageActivity.class);
                intent.putExtra("type","net");
                intent.putExtra("INDEX", i);
                intent.putExtra("PICLIST", audit.getPhoto());
                startActivity(intent);
            }
        });
        // With an empty photo string the grid and its divider are hidden, even though split
        // returns one empty element and a view was added above.
        if (audit.getPhoto().equals("")){
            gridLayout.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }else {
            gridLayout.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
        }
    }

}
