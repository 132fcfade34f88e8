/*
 * Edits one text value and saves it through one of three requests: a project address (with the
 * "setAddress" extra), a department name (with "setPartName"), or otherwise the company name.
 * onCreate sets the title and fills the field from the extras, or fetches the current company name
 * from the server. save later tells the modes apart by the title text onCreate set, so the title
 * strings and the checks in save must match. Each save refuses blank input, shows a wait dialog,
 * and closes the screen after a successful reply.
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
import com.manggeek.android.geek.utils.JSONUtil;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.entity.Company;

/**
 * 设置公司名称
 */
public class SetCompanyNameActivity extends BaseActivity{

    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTv;
    @FindViewById(id = R.id.name)
    private EditText nameEt;
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_company_name);

        waitDialog = new WaitDialog(mActivity);
        Intent intent = getIntent();
        confirmTv.setOnClickListener(clickListener);

        // The address mode is tested first, so an intent carrying both extras edits the address.
        if (intent.getStringExtra("setAddress") != null) {
            titleTv.setText("修改项目地址");
            nameEt.setHint("输入项目地址");
            nameEt.setText(intent.getStringExtra("name"));
            nameEt.setSelection(nameEt.getText().length());
        } else if (intent.getStringExtra("setPartName") != null) {
            titleTv.setText("编辑部门名称");
            nameEt.setHint("输入部门名称");
            nameEt.setText(intent.getStringExtra("name"));
            nameEt.setSelection(nameEt.getText().length());
        } else {
            // Company-name mode keeps the title from the layout and fills the field with the name
            // from the server. If that request fails, the field stays empty.
            SetBo.gainCompanyName(new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        Company company = JSONUtil.getObj(result.getData(), Company.class);
                        nameEt.setText(company.getOrganizationName());
                        nameEt.setSelection(nameEt.getText().length());
                    } else {
                        result.printErrorMsg();
                    }
                }
            });
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == confirmTv) {
                save();
            }
        }
    };

    /**
     * The mode is chosen by comparing the title text with the strings set in onCreate. Any other
     * title falls through to saving the company name.
     */
    private void save() {
        // Trimming means input made only of spaces counts as empty and is refused with a toast.
        String name = nameEt.getText().toString().trim();
        if ("修改项目地址".equals(titleTv.getText())) {
            Intent intent = getIntent();
            if (TextUtils.isEmpty(name)) {
                PrintUtil.toastMakeText("请输入项目地址");
            } else {
                waitDialog.show();
                // The new address is sent with the "projectId" extra passed in by the caller.
                ProjectBo.editProject(intent.getStringExtra("projectId"), name, new
                        NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()) {
                                    PrintUtil.toastMakeText("修改成功");
                                    finish();
                                } else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
            }
        } else if ("编辑部门名称".equals(titleTv.getText())) {
            if (TextUtils.isEmpty(name)) {
                PrintUtil.toastMakeText("请输入部门名称");
            } else {
                waitDialog.show();
                // The new name is sent with the "departId" extra, which this screen does not check
                // for null.
                ProjectBo.editDepart(getIntent().getStringExtra("departId"), name, new
                        NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()) {
                                    PrintUtil.toastMakeText("修改成功");
                                    finish();
                                } else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
            }
        } else {
            if (TextUtils.isEmpty(name)) {
                PrintUtil.toastMakeText("请输入公司名称");
            } else {
                waitDialog.show();
                // The company-name request carries only the name, with no user or organization id.
                SetBo.setCompanyName(name, new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            PrintUtil.toastMakeText("修改成功");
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
