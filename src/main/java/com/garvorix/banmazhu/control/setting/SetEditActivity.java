/*
 * Renames one item of a settings list, and the launching screen decides which kind of item through
 * the intent extras. On creation, `initData` checks a fixed series of name extras, and the first
 * one present sets the title, the starting text and a hint for that kind. On save, the trimmed
 * text is checked for emptiness, then the hint is matched to pick the `SetBo` edit call, which
 * gets the matching id extra. A successful save toasts and closes the screen. A failed one shows
 * the error and stays open.
 */
package com.garvorix.banmazhu.control.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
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

public class SetEditActivity extends BaseActivity{
    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.save)
    private TextView saveTv;
    @FindViewById(id = R.id.edit)
    private EditText editEt;
    /**
     * Shown before each edit request and dismissed in every callback, success or not.
     */
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        saveTv.setOnClickListener(clicklistener);

        waitDialog = new WaitDialog(mActivity);
        // Must run after `setContentView`, since it writes to the injected views.
        initData();
    }

    private void initData(){
        Intent intent = getIntent();
        // Extras are checked in this fixed order and only the first non-null one counts; if none
        // is present the title and hint stay unset and saving later matches no branch.
        if (intent.getStringExtra("roleName")!=null){
            titleTv.setText("修改角色名称");
            editEt.setText(intent.getStringExtra("roleName"));
            editEt.setHint("请输入角色名称");
        }else if (intent.getStringExtra("formName")!=null){
            titleTv.setText("修改款项构成名称");
            editEt.setText(intent.getStringExtra("formName"));
            editEt.setHint("请输入款项构成名称");
        }else if (intent.getStringExtra("stateName")!=null){
            titleTv.setText("修改收款状态名称");
            editEt.setText(intent.getStringExtra("stateName"));
            editEt.setHint("请输入收款状态名称");
        }else if (intent.getStringExtra("materialName")!=null){
            titleTv.setText("修改建材类型");
            editEt.setText(intent.getStringExtra("materialName"));
            editEt.setHint("请输入建材类型");
        }else if (intent.getStringExtra("materialBrandName")!=null){
            titleTv.setText("修改建材品牌");
            editEt.setText(intent.getStringExtra("materialBrandName"));
            editEt.setHint("请输入建材品牌");
            // Only the brand mode sets a length filter, capping input at 50 characters; the other
            // modes keep the layout's default.
            InputFilter[] filters = {new InputFilter.LengthFilter(50)};
            editEt.setFilters(filters);     //限制输入的字符长度
        }else if (intent.getStringExtra("progressName") != null) {
            titleTv.setText("修改进度名称");
            editEt.setText(intent.getStringExtra("progressName"));
            editEt.setHint("请输入进度名称");
        }else if (intent.getStringExtra("channelName") != null) {
            titleTv.setText("修改渠道来源");
            editEt.setText(intent.getStringExtra("channelName"));
            editEt.setHint("请输入渠道来源");
        }
    }

    /**
     * Handles the save button: validates input, resolves the cached user ids, then sends the edit
     * request for the current mode.
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == saveTv){
                Intent intent = getIntent();
                //获取输入的名称
                String name = editEt.getText().toString().trim();

                // The text is trimmed first, so input of only spaces counts as empty and nothing
                // is sent.
                if (TextUtils.isEmpty(name)){
                    PrintUtil.toastMakeText("请输入内容");
                }else {
                    // Missing ids become empty strings; the material type and brand calls below do
                    // not use these ids at all.
                    String userId = "";
                    if (UserCache.getUser().getUserId() != null){
                        userId = UserCache.getUser().getUserId();
                    }
                    String organizationId = "";
                    if (UserCache.getUser().getOrganizationId()!=null){
                        organizationId = UserCache.getUser().getOrganizationId();
                    }

                    // The hint string is the mode flag. Each comparison must match the hint set in
                    // initData exactly, or the save falls through every branch without a message.
                    if ("请输入角色名称".equals(editEt.getHint())){
                        waitDialog.show();
                        // In this call the new name comes before the role id, while the contract,
                        // fund and progress calls take the id first; the argument order must match
                        // each `SetBo` method.
                        SetBo.editEmployeeType(userId, organizationId, name,
                                intent.getStringExtra("roleId"), new NewResultCallBack(){
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()){
                                    PrintUtil.toastMakeText("修改成功");
                                    // Closing returns to the list screen, which for roles
                                    // refetches in its `onResume`.
                                    finish();
                                }else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }else if ("请输入款项构成名称".equals(editEt.getHint())){
                        waitDialog.show();
                        // The id is read from the "contractId" extra, which the launching screen
                        // must supply along with "formName".
                        SetBo.editContractType(userId, organizationId, intent.getStringExtra("contractId"),
                                name, new NewResultCallBack(){
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()){
                                    PrintUtil.toastMakeText("修改成功");
                                    finish();
                                }else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }else if ("请输入收款状态名称".equals(editEt.getHint())){
                        waitDialog.show();
                        SetBo.editFundType(userId, organizationId, intent.getStringExtra("fundId"),
                                name, new NewResultCallBack(){
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()){
                                    PrintUtil.toastMakeText("修改成功");
                                    finish();
                                }else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }else if ("请输入建材类型".equals(editEt.getHint())){
                        waitDialog.show();
                        // Only the material id and the name are sent, without user or organisation
                        // ids.
                        SetBo.editMaterialsType(intent.getStringExtra("materialId"),
                                name, new NewResultCallBack(){
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()){
                                    PrintUtil.toastMakeText("修改成功");
                                    finish();
                                }else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }else if ("请输入建材品牌".equals(editEt.getHint())){
                        // The brand id comes from the "materialBrandId" extra, paired with the
                        // "materialBrandName" extra that chose this mode.
                        String materialBrandId = intent.getStringExtra("materialBrandId");
                        waitDialog.show();
                        SetBo.editMaterialsBrand(materialBrandId, name, new NewResultCallBack(){
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()){
                                    PrintUtil.toastMakeText("修改成功");
                                    finish();
                                }else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }else if ("请输入进度名称".equals(editEt.getHint())){
                        // Reads the "progressId" extra, supplied together with "progressName".
                        String progressId = intent.getStringExtra("progressId");
                        waitDialog.show();
                        SetBo.editScheduleType(userId, organizationId, progressId, name,
                                new NewResultCallBack(){
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()){
                                    PrintUtil.toastMakeText("修改成功");
                                    finish();
                                }else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }else if ("请输入渠道来源".equals(editEt.getHint())){
                        // The extra key is "channelId", not "channelSourceId".
                        String channelSourceId = intent.getStringExtra("channelId");
                        waitDialog.show();
                        // Like the role call, the name is passed before the id here.
                        SetBo.editChannelSource(userId, organizationId, name, channelSourceId,
                                new NewResultCallBack(){
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()){
                                    PrintUtil.toastMakeText("修改成功");
                                    finish();
                                }else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }
                }
            }


        }
    };

}
