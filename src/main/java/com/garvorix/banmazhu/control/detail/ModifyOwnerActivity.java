/*
 * Edits a project owner's name and phone number and a login flag shown as a checkbox. onCreate
 * seeds isLogin from the Intent and keeps it in step with the checkbox, and initData prefills both
 * fields from the "name" and "mobile" extras. On confirm, the input is checked and sent with the
 * Intent's "id" and "projectId" through ProjectBo.editProjectMaster. The screen closes on success.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

public class ModifyOwnerActivity extends BaseActivity {
    @FindViewById(id = R.id.name)
    private EditText nameEt;
    @FindViewById(id = R.id.phone)
    private EditText phoneEt;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTv;
    @FindViewById(id = R.id.power)
    private CheckBox powerCb;
    private ConfirmDialog confirmDialog;
    private WaitDialog waitDialog;

    /**
     * Becomes 1 or 0 after any checkbox change. Until then it holds the raw "isLogin" extra, which
     * is -1 when the extra is missing; that -1 is sent unless the user toggles the box.
     */
    private int isLogin = 0;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = getIntent();
            final String id = intent.getStringExtra("id");
            final String projectId = intent.getStringExtra("projectId");
            if(v == confirmTv){
                String name = nameEt.getText().toString();
                String phone = phoneEt.getText().toString();
                // Only the length is checked: exactly 11 characters, with no check that they are
                // digits. Because this runs first, a wrong phone and an empty name produce only
                // the phone message.
                if(phone.length() != 11){
                    PrintUtil.toastMakeText("请输入正确的手机号");
                }else if(TextUtils.isEmpty(name)){
                    PrintUtil.toastMakeText("请输入姓名");
                }else {
                    // If the cached user has no organization or user id, an empty string is sent
                    // instead of null.
                    String organizationId = "";
                    if(UserCache.getUser().getOrganizationId() != null){
                        organizationId = UserCache.getUser().getOrganizationId();
                    }
                    String userId = "";
                    if(UserCache.getUser().getUserId() != null){
                        userId = UserCache.getUser().getUserId();
                    }
                    // 修改业主信息
                    ProjectBo.editProjectMaster(isLogin, userId, id, phone, name, organizationId, projectId,
                            new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            if(result.isSuccess()){
                                if(result.isSuccess()){
                                    PrintUtil.toastMakeText("修改成功");
                                    finish();
                                }
                            }else {
                                result.printErrorMsg();
                            }
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_owner);
        confirmTv.setOnClickListener(clickListener);

        confirmDialog = new ConfirmDialog(mActivity);
        waitDialog = new WaitDialog(mActivity);
        isLogin = getIntent().getIntExtra("isLogin",-1);
        // The checkbox state is set before its listener is attached below, so this initial state
        // cannot overwrite the isLogin value read from the Intent.
        if(isLogin == 1){
            powerCb.setChecked(true);
        }else{
            powerCb.setChecked(false);
        }
        powerCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isLogin = 1;
                }else {
                    isLogin = 0;
                }
            }
        });

        initData();
    }

    private void initData(){
        Intent intent = getIntent();
        // Missing extras leave the fields empty, and confirm then stops at the phone-length check.
        nameEt.setText(intent.getStringExtra("name"));
        phoneEt.setText(intent.getStringExtra("mobile"));
    }
}
