/*
 * Lets the current user edit or remove one organization member. It loads the member's name,
 * mobile, department, role and admin flag from the server, lets the user change department, role
 * and admin flag through drop-down popups, then sends the edited record back or deletes the
 * member. The popups report choices through the three listener callbacks, which store the chosen
 * department id, role id and admin flag in fields that the save request later reads. The member id
 * comes from the intent extra "userId", or from the cached user's id when that extra is absent.
 * Admin changes and deletion are both refused when that id equals the cached user's id.
 */
package com.garvorix.banmazhu.control.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.popup.PickAdminPopupWindow;
import com.garvorix.banmazhu.popup.PickPartPopupWindow;
import com.garvorix.banmazhu.popup.PickRolePopupWindow;

/**
 * Registers itself as the listener on all three popups, so their picks come back to pickRole,
 * pickAdmin and pickPart.
 */
public class ModifyMemberActivity extends BaseActivity implements PickRolePopupWindow.PickRoleListener, PickAdminPopupWindow.PickAdminListener, PickPartPopupWindow.PickPartListener {

    private PickRolePopupWindow pickRolePopupWindow;
    private WaitDialog waitDialog;
    private ConfirmDialog confirmDialog;

    @FindViewById(id = R.id.mobile)
    private EditText mobileEt;
    @FindViewById(id = R.id.name)
    private EditText nameEt;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTv;
    @FindViewById(id = R.id.role)
    private TextView roleTv;
    @FindViewById(id = R.id.admin)
    private TextView adminTv;
    @FindViewById(id = R.id.delete)
    private TextView deleteTv;
    @FindViewById(id = R.id.part)
    private TextView partTv;

    private PickAdminPopupWindow pickAdminPopupWindow;
    private PickPartPopupWindow pickPartPopupWindow;

    /**
     * Ids sent with the save request; they are filled first from the loaded member record and
     * replaced whenever a popup pick arrives.
     */
    private String orgRoleId;
    private String partId;
    /**
     * Kept as the string "true" or "false" and passed as is to editContactsInfo; it stays "false"
     * until the member record or a pick sets it.
     */
    private String isAdmin = "false";
    /**
     * Id of the member being edited; it is also the target of delete and is compared with the
     * cached user's id to block self-edits.
     */
    private String sUserId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_member);

        // Each popup gets this activity as its listener before any click can open it.
        pickRolePopupWindow = new PickRolePopupWindow(mActivity);
        pickRolePopupWindow.setOnPickRoleListener(this);
        pickAdminPopupWindow = new PickAdminPopupWindow(mActivity);
        pickAdminPopupWindow.setOnPickAdminListener(this);
        pickPartPopupWindow = new PickPartPopupWindow(mActivity);
        pickPartPopupWindow.setOnPickPartListener(this);


        confirmTv.setOnClickListener(clickListener);
        roleTv.setOnClickListener(clickListener);
        adminTv.setOnClickListener(clickListener);
        deleteTv.setOnClickListener(clickListener);
        partTv.setOnClickListener(clickListener);

        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);

        // initData runs last, so the views, dialogs and popups it touches already exist.
        initData();
    }

    private void initData() {
        //从intent中获得成员的userId，没有则用当前用户
        Intent intent = getIntent();
        // The intent extra wins; if both it and the cached id are null, sUserId stays null.
        if (intent.getStringExtra("userId") != null) {
            sUserId = intent.getStringExtra("userId");
        } else if (UserCache.getUser().getUserId() != null) {
            sUserId = UserCache.getUser().getUserId();
        }
        String organizationId = "";
        if (UserCache.getUser().getOrganizationId() != null) {
            organizationId = UserCache.getUser().getOrganizationId();
        }
        // The reply fills the visible labels and the hidden ids together, so saving without new
        // picks resends the member's current department and role ids.
        SetBo.gainUserInfo(sUserId, organizationId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    Project project = result.getObj(Project.class);
                    nameEt.setText(project.getName());
                    mobileEt.setText(project.getMobile());
                    partTv.setText(project.getDepartName());
                    partId = project.getDepartId();
                    orgRoleId = project.getRoleId();
                    roleTv.setText(project.getRoleName());
                    // Only the exact string "true" counts as admin; any other value, including
                    // null, shows the non-admin label and sets "false".
                    if ("true".equals(project.getIsAdmin())) {
                        adminTv.setText("设置为管理员");
                        isAdmin = "true";
                    } else {
                        adminTv.setText("不设置为管理员");
                        isAdmin = "false";
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On confirm, the fields are checked in the order name, mobile, role, department; the
            // first failing check shows a toast and returns, so no request is sent.
            if (v == confirmTv) {
                String mobile = mobileEt.getText().toString().trim();
                String name = nameEt.getText().toString().trim();
                // Department and role are sent as their label text as well as their ids; the
                // popups and the loaded record always set label and id together.
                String part = partTv.getText().toString();
                String role = roleTv.getText().toString();
                if (name.isEmpty()) {
                    PrintUtil.toastMakeText("请输入姓名");
                    return;
                }
                if (mobile.isEmpty()) {
                    PrintUtil.toastMakeText("请输入手机号");
                    return;
                }
                // A role label still equal to this fixed text means no role has been loaded or
                // picked yet.
                if (role.equals("设置成员角色")) {
                    PrintUtil.toastMakeText("请设置成员角色");
                    return;
                }
                if (part.equals("设置成员部门")) {
                    PrintUtil.toastMakeText("请设置成员部门");
                    return;
                }
                // The wait dialog is closed inside the callback on both success and failure.
                waitDialog.show();
                ProjectBo.editContactsInfo(partId, part, mobile, name, role, orgRoleId, isAdmin, sUserId, new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            PrintUtil.toastMakeText("修改成功");
                            // The screen closes only on success; on failure the user stays on it
                            // with the edited values.
                            finish();
                        } else {
                            result.printErrorMsg();
                        }
                        waitDialog.dismiss();
                    }
                });

            } else if (v == roleTv) {
                pickRolePopupWindow.showAsDropDown(roleTv);
            } else if (v == adminTv) {
                String userId = "";
                if (UserCache.getUser().getUserId() != null) {
                    userId = UserCache.getUser().getUserId();
                }
                // Changing one's own admin flag is stopped here, before the popup opens.
                if (sUserId.equals(userId)) {
                    PrintUtil.toastMakeText("不能修改自己的权限");
                } else {
                    pickAdminPopupWindow.showAsDropDown(adminTv);
                }
            } else if (v == deleteTv) {
                // The listener passed here runs from the confirm dialog, so deletion starts only
                // when the dialog invokes it.
                confirmDialog.setCancelListener("确定删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        waitDialog.show();
                        String userId = "";
                        if (UserCache.getUser().getUserId() != null) {
                            userId = UserCache.getUser().getUserId();
                        }
                        // The self-delete check happens inside the dialog action, so the wait
                        // dialog just shown is dismissed at once in this branch.
                        if (userId.equals(sUserId)) {
                            PrintUtil.toastMakeText("不能删除自己");
                            waitDialog.dismiss();
                        } else {
                            ProjectBo.delContactsInfo(sUserId, new NewResultCallBack() {
                                @Override
                                public void onResultSuccess(int what, Result result) {
                                    if (result.isSuccess()) {
                                        PrintUtil.toastMakeText("删除成功");
                                        finish();
                                    } else {
                                        result.printErrorMsg();
                                    }
                                    waitDialog.dismiss();
                                }
                            });
                        }
                    }
                });
                confirmDialog.show();
            } else if (v == partTv) {
                pickPartPopupWindow.showAsDropDown(partTv);
            }
        }
    };

    @Override
    public void pickRole(String role, String id) {
        roleTv.setText(role);
        orgRoleId = id;
    }

    @Override
    public void pickAdmin(String admin) {
        // The label is written first and then read back to derive isAdmin. isAdmin becomes "true"
        // only when the picked text equals the admin label exactly.
        adminTv.setText(admin);
        if ("设置为管理员".equals(adminTv.getText())) {
            isAdmin = "true";
        } else {
            isAdmin = "false";
        }
    }

    @Override
    public void pickPart(String part, String partId) {
        partTv.setText(part);
        this.partId = partId;
    }
}
