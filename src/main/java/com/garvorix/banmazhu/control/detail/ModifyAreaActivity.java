/*
 * Lets the user change a project's decoration area. Tapping confirm reads the area field and
 * rejects empty input with a toast. Otherwise it sends the area to ProjectBo.editArea together
 * with the cached user and organization ids and the "projectId" intent extra. A wait dialog covers
 * the request, and the screen closes only when the server reports success.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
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
import com.garvorix.banmazhu.view.AmountEditText2;

public class ModifyAreaActivity extends BaseActivity {

    @FindViewById(id = R.id.already)
    private AmountEditText2 alreadyEt;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTv;
    private WaitDialog waitDialog;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v==confirmTv){
                Intent intent = getIntent();
                String area = alreadyEt.getText().toString();
                // Null ids from the user cache are sent as empty strings.
                String organizationId = "";
                if (UserCache.getUser().getOrganizationId() != null){
                    organizationId = UserCache.getUser().getOrganizationId();
                }
                String userId="";
                if (UserCache.getUser().getUserId() != null){
                    userId = UserCache.getUser().getUserId();
                }
                // Only empty input is rejected here; any non-empty text is passed through
                // unchanged.
                if (TextUtils.isEmpty(area)){
                    PrintUtil.toastMakeText("请输入装修面积");
                }else {
                    waitDialog.show();
                    ProjectBo.editArea(userId,intent.getStringExtra("projectId"), area,organizationId, new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            if (result.isSuccess()) {
                                PrintUtil.toastMakeText("修改成功") ;
                                // On failure the error is printed and the screen stays open so the
                                // user can retry.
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
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_area);
        confirmTv.setOnClickListener(clickListener);
        waitDialog = new WaitDialog(mActivity);
    }
}
