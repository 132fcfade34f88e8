/*
 * Edits one value of a project from a single input field: the contract total, the decoration area,
 * or the received or required amount of a collection or payment record. initData reads the
 * launching Intent's extras ("type", "setArea", "already", "need", "name") to pick the mode, set
 * the title and prefill the field. The confirm click reads the same extras again, plus the title
 * text, to choose which ProjectBo request to send. Each request shows waitDialog, and its callback
 * dismisses it and finishes the screen on success. The hardware back key needs two presses within
 * two seconds to leave.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.view.AmountEditText;

public class ModifyMoneyActivity extends BaseActivity {
    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.backView)
    private ImageView backIv;
    @FindViewById(id = R.id.text)
    private TextView text;
    /**
     * Single input shared by every mode; its text is sent to the server unchanged, as a string.
     */
    @FindViewById(id = R.id.already)
    private AmountEditText alreadyEt;
    @FindViewById(id = R.id.confirm)
    private ImageView confirmIv;
    private ConfirmDialog confirmDialog;
    private WaitDialog waitDialog;

    /**
     * Confirm and back both go through this one listener, which tells them apart by comparing view
     * identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v == confirmIv) {                                        //确认按钮点击
                   Intent intent = getIntent();
                    final String amount = alreadyEt.getText().toString();
                    // If the cached user has no organization or user id, an empty string is sent
                    // instead of null.
                    String organizationId = "";
                    if (UserCache.getUser().getOrganizationId() != null) {
                        organizationId = UserCache.getUser().getOrganizationId();
                    }
                    String userId = "";
                    if (UserCache.getUser().getUserId() != null) {
                        userId = UserCache.getUser().getUserId();
                    }
                    // Modes are tested in the same order as in initData: contract type first, then
                    // the area title, then record amounts.
                    if("contract".equals(intent.getStringExtra("type"))){
                        if(TextUtils.isEmpty(amount)){
                            PrintUtil.toastMakeText("请输入金额");
                        }else{
                            // 修改项目总报价
                            waitDialog.show();
                            // The record id and projectId come straight from the Intent extras and
                            // are passed on as null if the caller did not supply them.
                            ProjectBo.setProjectContractMoney(organizationId,
                                    intent.getStringExtra("id"), userId, intent.getStringExtra("projectId"), amount, new
                                            NewResultCallBack() {
                                        @Override
                                        public void onResultSuccess(int what, Result result) {
                                            if (result.isSuccess()) {
                                                if(result.isSuccess()){
                                                    PrintUtil.toastMakeText("修改成功");
                                                    ModifyMoneyActivity.this.finish();
                                                }
                                            } else {
                                                result.printErrorMsg();
                                            }
                                            // Dismissal runs on both success and error results, so
                                            // the wait dialog also closes when the server rejects
                                            // the change.
                                            waitDialog.dismiss();
                                        }
                                    });
                        }
                    }else if ("修改装修面积".equals(titleTv.getText())){
                        if (TextUtils.isEmpty(amount)) {
                            PrintUtil.toastMakeText("请输入装修面积");
                        } else {

                            // 修改项目面积
                            waitDialog.show();
                            ProjectBo.editArea(userId, intent.getStringExtra("projectId"),
                                    amount, organizationId, new NewResultCallBack() {
                                        @Override
                                        public void onResultSuccess(int what, Result result) {
                                            if (result.isSuccess()) {
                                                PrintUtil.toastMakeText("修改成功");
                                                ModifyMoneyActivity.this.finish();
                                            } else {
                                                result.printErrorMsg();
                                            }
                                            waitDialog.dismiss();
                                        }
                                    });
                        }
                    } else {
                        if (TextUtils.isEmpty(amount)) {
                            PrintUtil.toastMakeText("请输入金额");
                        } else if (getIntent().getStringExtra("already") != null && getIntent().getStringExtra("need") == null) {
                            // 修改收/付款记录金额
                            waitDialog.show();
                            ProjectBo.setProjectGatheringReceiveMoney(amount, intent.getStringExtra("projectId"),
                                    intent.getStringExtra("id"), new NewResultCallBack() {
                                        @Override
                                        public void onResultSuccess(int what, Result result) {
                                            if (result.isSuccess()) {
                                                if(result.isSuccess()){
                                                    PrintUtil.toastMakeText("修改成功");
                                                    ModifyMoneyActivity.this.finish();
                                                }
                                            } else {
                                                result.printErrorMsg();
                                            }
                                            waitDialog.dismiss();
                                        }
                                    });
                        } else {
                            // 修改收/付款需款金额
                            waitDialog.show();
                            ProjectBo.setProjectGatheringNeedMoney(amount, intent.getStringExtra("projectId"),
                                    intent.getStringExtra("id"), new NewResultCallBack() {
                                        @Override
                                        public void onResultSuccess(int what, Result result) {
                                            if (result.isSuccess()) {
                                                if(result.isSuccess()){
                                                    PrintUtil.toastMakeText("修改成功");
                                                    ModifyMoneyActivity.this.finish();
                                                }
                                            } else {
                                                result.printErrorMsg();
                                            }
                                            waitDialog.dismiss();
                                        }
                                    });
                        }
                    }
            } else if(v == backIv) {                                   //返回按钮点击
                // The on-screen back button finishes at once, with none of the double-press
                // confirmation the hardware back key has.
                ModifyMoneyActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_money);
        confirmIv.setOnClickListener(clickListener);
        backIv.setOnClickListener(clickListener);

        // Both dialogs are created before initData runs and before any confirm click can reach
        // waitDialog.show().
        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);
        initData();
    }

    /**
     * Sets the title, the label text or its visibility, and the prefilled value according to the
     * same extras the confirm click checks later.
     */
    private void initData(){                    //初始化数据
        Intent intent = getIntent();
        if("contract".equals(intent.getStringExtra("type"))){
            text.setVisibility(View.GONE);
            titleTv.setText(intent.getStringExtra("name"));
            alreadyEt.setText(intent.getStringExtra("already"));
            // The cursor is placed at the end of the prefilled text before a zero value is
            // cleared.
            alreadyEt.setSelection(alreadyEt.getText().length());
            if(!(intent.getStringExtra("already") == null)){
                // Only the exact string "0.0" is cleared, so the field shows empty instead of
                // zero; "0" or "0.00" would stay as they are.
                if(intent.getStringExtra("already").equals("0.0")){
                    alreadyEt.setText("");
                }
            }
        }else if(!(intent.getStringExtra("setArea")== null)){
            titleTv.setText("修改装修面积");
            text.setVisibility(View.GONE);
        }else {
            titleTv.setText(intent.getStringExtra("name"));
            // With both extras present, this block runs first and the "need" block below then
            // overwrites the label and the field. The screen ends up showing the required amount.
            if (!(intent.getStringExtra("already") == null)) {
                text.setText("已收");
                alreadyEt.setText(intent.getStringExtra("already"));
                alreadyEt.setSelection(intent.getStringExtra("already").length());
                if(intent.getStringExtra("already").equals("0.0")){
                    alreadyEt.setText("");
                }
            }
            if (!(intent.getStringExtra("need") == null)) {
                text.setText("应收");
                alreadyEt.setText(intent.getStringExtra("need"));
                alreadyEt.setSelection(intent.getStringExtra("need").length());
                if(intent.getStringExtra("need").equals("0.0")){
                    alreadyEt.setText("");
                }
            }
        }
    }

    /**
     * Set by the first back press and reset to false 2000 ms later by a posted Runnable; a press
     * made while it is true finishes the screen.
     */
    private boolean isExit = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled here, so auto-repeat events from a held
        // key and all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {                           //点击返回键时
            if (isExit) {
            	ModifyMoneyActivity.this.finish();
            } else {
                isExit = true;
                PrintUtil.toastMakeText(mActivity,"再按一次,放弃更改并返回");
                // The Handler is created on the thread running onKeyDown, which is the UI thread,
                // so the reset runs there as well.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the back press, so the default behaviour of finishing the
        // activity does not run.
        return true;
    }
}
