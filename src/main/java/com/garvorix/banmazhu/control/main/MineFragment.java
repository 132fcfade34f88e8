/*
 * Builds the personal settings screen. onCreateView attaches one shared click listener to every
 * tappable row and creates the wait and share dialogs, then initData fills the profile. initData
 * sends four independent requests, for user info, the audit count, admin status and VIP info, and
 * each callback writes its views and fields whenever it arrives, in any order. The name, role,
 * mobile and roleId stored by the user-info callback are later forwarded by the header click.
 * initData runs again on each resume and each time the fragment is unhidden, and several rows ask
 * the server for admin status again before opening an admin-only screen.
 */
package com.garvorix.banmazhu.control.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manggeek.android.geek.GeekFragment;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.manager.ActivityManager;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bean.User;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.bo.UserBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.login.LoginActivity;
import com.garvorix.banmazhu.control.setting.AddUserActivity;
import com.garvorix.banmazhu.control.setting.CompanySetActivity;
import com.garvorix.banmazhu.control.setting.ContractConfirmActivity;
import com.garvorix.banmazhu.control.setting.FeedBackActivity;
import com.garvorix.banmazhu.control.setting.MessageTip;
import com.garvorix.banmazhu.control.setting.NewRegisterActivity;
import com.garvorix.banmazhu.control.setting.ResourceActivity;
import com.garvorix.banmazhu.control.setting.SetMaterialActivity;
import com.garvorix.banmazhu.control.setting.SetMemberActivity;
import com.garvorix.banmazhu.control.setting.StartAdActivity;
import com.garvorix.banmazhu.control.setting.TeachVideoActivity;
import com.garvorix.banmazhu.dialog.ShareDialog;
import com.garvorix.banmazhu.entity.Project;

public class MineFragment extends GeekFragment {
    @FindViewById(id = R.id.member)
    private TextView memberTv;
    @FindViewById(id = R.id.start_ad)
    private TextView startAdTv;
    @FindViewById(id = R.id.vip)
    private TextView vipTv;
    @FindViewById(id = R.id.agency)
    private TextView agencyTv;
    @FindViewById(id = R.id.count)
    private TextView countTv;
    @FindViewById(id = R.id.contract_confirm_layout)
    private View contractConfirmLayout;
    @FindViewById(id = R.id.resource)
    private TextView resourceTv;
    @FindViewById(id = R.id.name)
    private TextView nameTv;
    @FindViewById(id = R.id.role)
    private TextView roleTv;
    @FindViewById(id = R.id.feedback_layout)
    private View feedbackLayout;
    @FindViewById(id = R.id.mobile)
    private TextView mobileTv;
    @FindViewById(id = R.id.audit_count)
    private TextView auditCountTv;
    @FindViewById(id = R.id.setting_layout)
    private View settingLayout;
    @FindViewById(id = R.id.set_company_layout)
    private View companyLayout;
    @FindViewById(id = R.id.logout)
    private TextView logoutTv;
    @FindViewById(id = R.id.material_store)
    private TextView materialStore;
    @FindViewById(id = R.id.head_layout)
    private View headLayout;
    @FindViewById(id = R.id.add_user_layout)
    private View addUserLayout;
    @FindViewById(id = R.id.add_owner_layout)
    private View addOwnerLayout;
    @FindViewById(id = R.id.teach_layout)
    private View teachLayout;
    @FindViewById(id = R.id.share_layout)
    private View shareLayout;
    @FindViewById(id = R.id.new_company_layout)
    private View newCompanyLayout;
    /**
     * Shared by all four requests in initData and by the admin-checked clicks. Each callback
     * dismisses it whether the result succeeded or not.
     */
    private WaitDialog waitDialog;
    private MainActivity mainActivity;
    /**
     * Holds -1 until the admin-status response arrives. After that it is 2 when isAdmin is the
     * string false and 1 for any other value.
     */
    private int flag = -1;
    /**
     * role, roleId, name and mobile hold the last user-info response and stay null until one
     * arrives. The header click forwards all four.
     */
    private String role;
    private String roleId;
    /**
     * The last admin value from the server, overwritten by initData and by every admin-checked
     * click.
     */
    private String isAdmin;
    private String name;
    private String mobile;
    private ShareDialog shareDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = setContentView(inflater, R.layout.fragment_mine, container, false);

        // Every row shares clickListener, which tells the rows apart by comparing the clicked view
        // with each field.
        materialStore.setOnClickListener(clickListener);
        countTv.setOnClickListener(clickListener);
        agencyTv.setOnClickListener(clickListener);
        contractConfirmLayout.setOnClickListener(clickListener);
        memberTv.setOnClickListener(clickListener);
        startAdTv.setOnClickListener(clickListener);
        companyLayout.setOnClickListener(clickListener);
        logoutTv.setOnClickListener(clickListener);
        feedbackLayout.setOnClickListener(clickListener);
        settingLayout.setOnClickListener(clickListener);
        headLayout.setOnClickListener(clickListener);
        addUserLayout.setOnClickListener(clickListener);
        addOwnerLayout.setOnClickListener(clickListener);
        resourceTv.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        teachLayout.setOnClickListener(clickListener);
        newCompanyLayout.setOnClickListener(clickListener);


        // Both dialogs are built on mActivity, and they are created before initData because its
        // first step shows waitDialog.
        waitDialog = new WaitDialog(mActivity);
        shareDialog = new ShareDialog(mActivity);
        initData();
        return view;
    }

    public void initData(){
        // When the cache has no id, an empty string is sent instead of null. organizationId below
        // gets the same default.
        String userId = "";
        if(UserCache.getUser().getUserId()!=null) {
            userId = UserCache.getUser().getUserId();
        }

        String organizationId = "";

        if(UserCache.getUser().getOrganizationId()!=null) {
            organizationId = UserCache.getUser().getOrganizationId();
        }

        // Each request shows the same dialog and dismisses it in its own callback. The requests
        // are not chained, so their results can land in any order.
        waitDialog.show();
        SetBo.gainUserInfo(userId, organizationId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {

                    // The user-info reply is parsed as a Project. The values saved here are what
                    // the header click later passes on.
                    Project project = result.getObj(Project.class);
                    name = project.getName();
                    nameTv.setText(project.getName());
                    role = project.getRoleName();
                    roleTv.setText(project.getRoleName());
                    mobile = project.getMobile();
                    mobileTv.setText(project.getMobile());
                    roleId = project.getRoleId();


                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });

        //获取审批数
        waitDialog.show();
        SetBo.gainAuditCount(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    // The count arrives as text and is shown as it is. For example, 5 shows a
                    // badge reading 5, while exactly 0 hides the badge.
                    auditCountTv.setText(result.getData());
                    if(result.getData().equals("0")){
                        auditCountTv.setVisibility(View.GONE);
                    }else{
                        auditCountTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });

        waitDialog.show();
        ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    Project project = result.getObj(Project.class);
                    isAdmin = project.getIsAdmin();
                    // Only the exact string false counts as non-admin.
                    if ("false".equals(isAdmin)) {
                        flag = 2;
                    } else {
                        flag = 1;
                    }
                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });

        waitDialog.show();
        UserBo.gainVIPInfo(userId, organizationId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    User user = result.getObj(User.class);
                    // Puts a star in front of the VIP text the server returns.
                    vipTv.setText("*"+user.getVipInfo());
                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });

    }
    /**
     * Picks the action by comparing the clicked view against each field. Admin-only rows do not
     * rely on the stored isAdmin: they ask the server again on every tap and open the screen only
     * when the reply is not the string false; otherwise they show a toast.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read at click time, so logout sends the id cached at that moment, or an empty string
            // when none is cached.
            String userId = "";
            if (UserCache.getUser().getUserId() != null) {
                userId = UserCache.getUser().getUserId();
            }
            if (view == countTv) {
                startActivity(new Intent(mActivity, CountActivity.class));
            } else if (view == agencyTv) {
                startActivity(new Intent(mActivity, AgencyActivity.class));
            } else if (view == contractConfirmLayout) {
                waitDialog.show();
                ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            Project project = result.getObj(Project.class);
                            isAdmin = project.getIsAdmin();
                            if ("false".equals(isAdmin)) {

                                PrintUtil.toastMakeText("权限不足,仅对管理员开放");
                            } else {
                                startActivity(new Intent(mActivity, ContractConfirmActivity.class));
                            }
                        } else {
                            result.printErrorMsg();
                        }
                        waitDialog.dismiss();
                    }
                });


            } else if (view == materialStore) {
                waitDialog.show();
                ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            Project project = result.getObj(Project.class);
                            isAdmin = project.getIsAdmin();
                            if ("false".equals(isAdmin)) {

                                PrintUtil.toastMakeText("权限不足,仅对管理员开放");
                            } else {
                                startActivity(new Intent(mActivity, SetMaterialActivity.class));
                            }
                        } else {
                            result.printErrorMsg();
                        }
                        waitDialog.dismiss();
                    }
                });

            } else if (view == memberTv) {
                waitDialog.show();
                ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            Project project = result.getObj(Project.class);
                            isAdmin = project.getIsAdmin();
                            if ("false".equals(isAdmin)) {

                                PrintUtil.toastMakeText("权限不足,仅对管理员开放");
                            } else {
                                startActivity(new Intent(mActivity, SetMemberActivity.class));
                            }
                        } else {
                            result.printErrorMsg();
                        }
                        waitDialog.dismiss();
                    }
                });

            } else if (view == startAdTv) {
                waitDialog.show();
                ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            Project project = result.getObj(Project.class);
                            isAdmin = project.getIsAdmin();
                            if ("false".equals(isAdmin)) {

                                PrintUtil.toastMakeText("权限不足,仅对管理员开放");
                            } else {
                                startActivity(new Intent(mActivity, StartAdActivity.class));
                            }
                        } else {
                            result.printErrorMsg();
                        }
                        waitDialog.dismiss();
                    }
                });

            } else if (view == companyLayout) {
                waitDialog.show();
                ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            Project project = result.getObj(Project.class);
                            isAdmin = project.getIsAdmin();
                            if ("false".equals(isAdmin)) {
                                PrintUtil.toastMakeText("权限不足,仅对管理员开放");
                            } else {
                                startActivity(new Intent(mActivity, CompanySetActivity.class));
                            }
                        } else {
                            result.printErrorMsg();
                        }
                        waitDialog.dismiss();
                    }
                });


            } else if (view == logoutTv) {
                //注销
                UserBo.logout(userId, new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        // On success the cache is cleared before every activity is finished and
                        // the login screen is started. On failure only the error is printed and
                        // nothing is cleared. No wait dialog is shown for this request.
                        if (result.isSuccess()) {
                            UserCache.clean();
                            ActivityManager.getActivity().finishAll();
                            startActivity(new Intent(mActivity, LoginActivity.class));
                        } else {
                            result.printErrorMsg();
                        }
                    }
                });

            } else if (view == feedbackLayout) {

                Intent intent = new Intent(mActivity, FeedBackActivity.class);
                startActivity(intent);

            } else if (view == settingLayout) {
                startActivity(new Intent(mActivity, MessageTip.class));
            } else if (view == addUserLayout) {
                Intent intent = new Intent(mActivity, AddUserActivity.class);
                // AddUserActivity serves both rows, and the type extra, 1 here and 2 for
                // addOwnerLayout, is what tells them apart.
                intent.putExtra("type", 1);
                startActivity(intent);
            } else if (view == addOwnerLayout) {
                Intent intent = new Intent(mActivity, AddUserActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            } else if (view == headLayout) {
                waitDialog.show();
                ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            Project project = result.getObj(Project.class);
                            isAdmin = project.getIsAdmin();
                            if ("false".equals(isAdmin)) {
                                PrintUtil.toastMakeText("权限不足,仅对管理员开放");
                            } else {
                                // userId is read again inside the callback, so it reflects the
                                // cache when the reply arrives, not when the row was tapped.
                                String userId = "";
                                if (UserCache.getUser().getUserId() != null) {
                                    userId = UserCache.getUser().getUserId();
                                }
                                Intent intent = new Intent(mActivity, ModifyMemberActivity.class);
                                // These extras come from the last user-info response and are null
                                // if that response never arrived.
                                intent.putExtra("name", name);
                                intent.putExtra("mobile", mobile);
                                intent.putExtra("role", role);
                                intent.putExtra("roleId", roleId);
                                intent.putExtra("userId", userId);
                                // admin is sent as the string true, not as a boolean.
                                intent.putExtra("admin", "true");
                                startActivity(intent);
                            }
                        } else {
                            result.printErrorMsg();
                        }
                        waitDialog.dismiss();
                    }
                });




            } else if (view == shareLayout) {
                // Sets the share title and link on the dialog before showing it.
                shareDialog.setUrl("分享装内助","","http://a.app.qq.com/o/simple.jsp?pkgname=com.garvorix.banmazhu");
                shareDialog.show();
            } else if (view == teachLayout) {
                startActivity(new Intent(mActivity, TeachVideoActivity.class));
            } else if (view == resourceTv) {
                startActivity(new Intent(mActivity, ResourceActivity.class));
            } else if (view == newCompanyLayout) {
                startActivity(new Intent(mActivity, NewRegisterActivity.class));
            }

        }

    };


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Hiding and showing a fragment does not pass through onResume, so this call refreshes
            // the screen when the user switches back to it.
            initData();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs after onCreateView on first display, when initData has already run once from
        // onCreateView.
        initData();
    }

}
