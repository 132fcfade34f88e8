/*
 * Shows a form for requesting more capacity, titled by the integer "type" intent extra, fills in
 * company, contact name and mobile from the server, and submits the form. onCreate calls initView
 * before initData because initData shows the WaitDialog that initView creates. The type value read
 * in initData is sent with both the fetch and the submission, along with the cached user's
 * organization id.
 */
package com.garvorix.banmazhu.control.setting;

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
import com.garvorix.banmazhu.entity.Company;

public class AddUserActivity extends BaseActivity {

    @FindViewById(id = R.id.title)
    private TextView title;
    @FindViewById(id = R.id.company)
    private EditText companyEt;
    @FindViewById(id = R.id.name)
    private EditText nameEt;
    @FindViewById(id = R.id.mobile)
    private EditText mobileEt;
    @FindViewById(id = R.id.remark)
    private EditText remarkEt;
    @FindViewById(id = R.id.send)
    private TextView sendTv;

    /**
     * Request kind taken from the "type" extra: 1 asks for more members and 2 for more owners who
     * can view project progress. A missing extra gives -1, which leaves the title as the layout
     * sets it but is still sent to both server calls.
     */
    private int type = 0;

    private WaitDialog waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_user);

        initView();
        initData();
    }

    private void initData() {
        type = getIntent().getIntExtra("type",-1);
        if (type == 1) {
            title.setText("申请增加成员数");
        } else if (type == 2) {
            title.setText("申请增加可查看项目进度业主数");
        }

        // Null ids on the cached user become empty strings, so each request gets a non-null
        // string.
        String userId = "";
        if (UserCache.getUser().getUserId() != null) {
            userId = UserCache.getUser().getUserId();
        }
        String organizationId = "";
        if (UserCache.getUser().getOrganizationId() != null) {
            organizationId = UserCache.getUser().getOrganizationId();
        }
        // Both branches of the callback dismiss the dialog, so it closes whether the fetch
        // succeeds or fails.
        waitDialog.show();
        SetBo.gainApplyInfo(userId, organizationId, type, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {

                    // On success the info block of the response object fills the first three
                    // fields. Remark is left for the user to write.
                    Company company = result.getObj(Company.class);
                    Company.InfoBean infoBean = company.getInfo();
                    companyEt.setText(infoBean.getCompanyName());
                    nameEt.setText(infoBean.getUserName());
                    mobileEt.setText(infoBean.getMobile());

                } else {
                    result.printErrorMsg();
                }

                waitDialog.dismiss();
            }
        });

    }

    private void initView() {
        waitDialog = new WaitDialog(mActivity);

        // Validation stops at the first failing field and shows a toast. The mobile check only
        // needs at least 11 characters, so a 10-character entry is rejected and any entry of 11 or
        // more passes.
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String company = companyEt.getText().toString();
                if (TextUtils.isEmpty(company)) {
                    PrintUtil.toastMakeText("请输入企业名");
                    return;
                }
                String name = nameEt.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    PrintUtil.toastMakeText("请输入联系人姓名");
                    return;
                }
                String mobile = mobileEt.getText().toString();
                if (mobile.length() < 11) {
                    PrintUtil.toastMakeText("请输入正确的联系电话");
                    return;
                }
                // Remark is optional and may be sent empty.
                String remark = remarkEt.getText().toString();

                String organizationId = "";
                if (UserCache.getUser().getOrganizationId() != null) {
                    organizationId = UserCache.getUser().getOrganizationId();
                }
                waitDialog.show();
                SetBo.addApplyUserInfo(type, organizationId, company, name, mobile, remark, new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            // Only a successful submission closes the screen. On failure the form
                            // stays filled so the user can send it again.
                            PrintUtil.toastMakeText("提交成功");
                            finish();
                        } else {
                            result.printErrorMsg();
                        }
                        waitDialog.dismiss();
                    }
                });

            }
        });
    }
}
