/*
 * Shows the company's departments and their members and lets the user add, rename, delete and
 * reorder departments, and grant or revoke supervisor and admin roles. onCreate wires the fixed
 * header controls once through initView. onResume calls initData, which fetches the current user's
 * admin flag and the department list, then rebuilds every department row through initPartLayout.
 * initPartLayout fills each row's member list through initStaffLayout. Every successful server
 * change calls initData again, so the screen is always redrawn from a fresh fetch rather than
 * patched in place.
 */
package com.garvorix.banmazhu.control.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.utils.Window;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.main.ModifyMemberActivity;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.Member;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.popup.TipPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置部门管理
 */

public class SetMemberActivity extends BaseActivity {

    @FindViewById(id = R.id.parent)
    private LinearLayout parent;    //公共部门

    @FindViewById(id = R.id.public_layout)
    private LinearLayout publicLayout;
    @FindViewById(id = R.id.name)
    private TextView nameTv;    //名称
    @FindViewById(id = R.id.add)
    private ImageView addIv;
    @FindViewById(id = R.id.part_layout)
    private LinearLayout partLayout;  //部门列表

    @FindViewById(id = R.id.tip)
    private TextView tipTv;

    /**
     * Popup holding the usage notes; the tip label toggles it open and closed.
     */
    private TipPopupWindow tipPopupWindow;

    private WaitDialog waitDialog;

    /**
     * One confirm dialog is shared by delete, supervisor and admin actions; each action sets its
     * own text and listener just before calling show.
     */
    private ConfirmDialog confirmDialog;

    private List<Member.GroupsBean> staffList = new ArrayList<>();
    private List<Member.GroupsBean> publicList = new ArrayList<>();
    /**
     * Department list from the last successful fetch; row listeners read it by index when tapped,
     * so it must match the rows currently drawn.
     */
    private List<Member> partList = new ArrayList<>();

    /**
     * Starts as "true" and is only overwritten when the admin check succeeds; only the exact value
     * "false" blocks admin changes later.
     */
    private String isAdmin = "true";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_member);

        initView();
    }

    /**
     * Called once from onCreate; these listeners belong to views that are never rebuilt, unlike
     * the department rows.
     */
    private void initView() {
        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);
        tipPopupWindow = new TipPopupWindow(mActivity);

        tipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same label both opens and closes the popup, depending on whether it is already
                // showing.
                if (!tipPopupWindow.isShowing()) {
                    tipPopupWindow.setText("1、点击选中成员后，在成员的详细页面可以调整他所在的部门。\n" +
                            "2、可设置多个部门主管和管理员。\n" +
                            "3、部门主管仅有查看部门员工工作情况权限。\n" +
                            "4、管理员有查看、修改公司所有数据权限，请谨慎。");
                    // Anchored at the top, horizontally centred, 70 dp down, converted to pixels
                    // for the popup API.
                    tipPopupWindow.showAtLocation(tipTv, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Window.toPx(70));
                } else {
                    tipPopupWindow.dismiss();
                }
            }
        });

        addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //添加部门
                Intent intent = new Intent(mActivity, AddPartActivity.class);
                intent.putExtra("name", UserCache.getUser().getName()); // the company's name
                startActivity(intent);
            }
        });

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is also false when an ancestor is hidden, so a hidden parent counts as
                // collapsed and the next tap expands it.
                if (publicLayout.isShown()) {
                    publicLayout.setVisibility(View.GONE);
                } else {
                    publicLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs on every onResume and after each successful change, so the screen reloads whenever the
     * user returns from an editing screen.
     */
    private void initData() {
        // Runs at the same time as the department fetch, with no ordering; until it answers, admin
        // clicks are judged by the previous or default isAdmin value.
        ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    Project project = result.getObj(Project.class);
                    isAdmin = project.getIsAdmin();
                } else {
                    result.printErrorMsg();
                }
            }
        });

        // Shown only for the department fetch and dismissed in its callback whether or not it
        // succeeded, so a failed fetch does not leave the dialog up.
        waitDialog.show();
        ProjectBo.showDepartInfo(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    // On failure partList and the drawn rows stay as they were, so a failed reload
                    // leaves the old list visible.
                    partList = result.getListObj(Member.class);
                    initPartLayout();
                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Clears and redraws all rows, so calling it repeatedly never duplicates rows; an empty or
     * null list leaves the area blank.
     */
    private void initPartLayout() {
        partLayout.removeAllViews();
        if (partList != null && partList.size() > 0) {
            int size = partList.size();
            for (int j = 0; j < size; j++) {
                View view = mInflater.inflate(R.layout.item_part, null);
                LinearLayout parent = view.findViewById(R.id.parent);
                TextView nameTv = view.findViewById(R.id.name);
                ImageView editIv = view.findViewById(R.id.edit);
                ImageView deleteIv = view.findViewById(R.id.delete);
                ImageView topIv = view.findViewById(R.id.top);

                // Move-up arrow by position: with four departments, index 0 is hidden, index 1
                // shows the disabled icon, and indices 2 and 3 can move up, so nothing can be
                // moved into position 0.
                if (j == 0) {
                    topIv.setVisibility(View.INVISIBLE);
                    topIv.setEnabled(false);
                } else if (j == 1) {
                    topIv.setImageResource(R.mipmap.ic_notop);
                    topIv.setEnabled(false);
                } else {
                    topIv.setImageResource(R.mipmap.ic_top);
                    topIv.setEnabled(true);
                }
                ImageView addIv = view.findViewById(R.id.add);
                LinearLayout partStaffLayout = view.findViewById(R.id.part_staff_layout);
                // Member list for this department; it is handed to initStaffLayout and also kept
                // by that method's item click listeners.
                List<Member.GroupsBean> memberList = partList.get(j).getGroups();
                addIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, AddPartActivity.class);
                        // Always passes the first department's name, whichever row's add button
                        // was tapped.
                        intent.putExtra("name", partList.get(0).getDepartName());
                        startActivity(intent);
                    }
                });
                // Copies the loop index into a final variable so the anonymous listeners below can
                // capture it.
                final int finalJ = j;
                // Parent department members are drawn with flag 0, which hides the supervisor
                // control; every other department uses flag 1.
                if ("true".equals(partList.get(finalJ).getIsParent())) {
                    initStaffLayout(0, memberList, partStaffLayout);
                } else {
                    initStaffLayout(1, memberList, partStaffLayout);
                }

                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the department header collapses or expands only that row's
                        // member list.
                        if (partStaffLayout.isShown()) {
                            partStaffLayout.setVisibility(View.GONE);
                        } else {
                            partStaffLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // A parent department is labelled as the public default and loses its edit and
                // delete buttons; the add button is only made visible here, so other rows keep the
                // layout's default.
                if ("true".equals(partList.get(j).getIsParent())) {
                    nameTv.setText(partList.get(j).getDepartName() + "公共(默认)");
                    addIv.setVisibility(View.VISIBLE);
                    editIv.setVisibility(View.GONE);
                    deleteIv.setVisibility(View.GONE);
                } else {
                    nameTv.setText(partList.get(j).getDepartName());
                }

                editIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {   //编辑部门名称
                        Intent intent = new Intent(mActivity, SetCompanyNameActivity.class);
                        intent.putExtra("setPartName", "setPartName");
                        intent.putExtra("departId", partList.get(finalJ).getDepartId());
                        // Passes the label text, which for a parent row would include the
                        // public-default suffix; edit is hidden there, though.
                        intent.putExtra("name", nameTv.getText().toString());
                        startActivity(intent);
                    }
                });

                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {   //删除部门
                        // Confirm text names the department; the delete request only runs after
                        // the user accepts.
                        confirmDialog.setCancelListener("确定删除" + partList.get(finalJ).getDepartName(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                waitDialog.show();
                                ProjectBo.delDepart(partList.get(finalJ).getDepartId(), new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int what, Result result) {
                                        if (result.isSuccess()) {
                                            PrintUtil.toastMakeText("删除成功");
                                            // Removes the entry locally before initData refetches
                                            // the list, which then replaces partList when the
                                            // fetch succeeds.
                                            partList.remove(finalJ);
                                            initData();
                                        } else {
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
                topIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {   //部门上移
                        waitDialog.show();
                        // Sends this department's id and the one just above it; for index 3 that
                        // is the ids at 3 and 2. The top arrow is enabled only from index 2 up, so
                        // finalJ - 1 is always a valid index here.
                        ProjectBo.setDepartPrev(partList.get(finalJ).getDepartId(), partList.get(finalJ - 1).getDepartId(), new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()) {
                                    // The new order is not applied locally; it only appears after
                                    // the list is fetched again.
                                    initData();
                                } else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }
                });
                partLayout.addView(view);
            }
        }
    }

    /**
     * flag 0 hides the supervisor control while keeping its space (INVISIBLE), any other value
     * shows it. Clears the layout first, so it can be called again for the same row.
     */
    private void initStaffLayout(int flag, List<Member.GroupsBean> memberList, final LinearLayout staffLayout) {
        staffLayout.removeAllViews();
        if (memberList != null && memberList.size() > 0) {
            int size = memberList.size();
            for (int j = 0; j < size; j++) {
                final Member.GroupsBean groupsBean = memberList.get(j);
                // One member row, with name, role, supervisor control and admin control.
                View view = mInflater.inflate(R.layout.item_public, null);
                TextView nameTv = view.findViewById(R.id.name);
                TextView roleTv = view.findViewById(R.id.role);
                TextView chargeTv = view.findViewById(R.id.charge);
                final TextView adminTv = view.findViewById(R.id.admin);

                if (flag == 0) {
                    chargeTv.setVisibility(View.INVISIBLE);
                } else {
                    chargeTv.setVisibility(View.VISIBLE);
                }
                nameTv.setText(groupsBean.getOrganizationUserName());
                roleTv.setText(groupsBean.getRoleName());
                // The label shows this member's own admin flag. It is also read back as text in
                // the admin click handler below, so both must change together.
                if (!"true".equals(groupsBean.getIsAdmin())) {
                    adminTv.setText("设为管理员");
                    adminTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    adminTv.setText("管理员");
                    adminTv.setTextColor(Color.parseColor("#808083"));
                }

                // setOrCancel is the value sent to setDepartMaster. "1" makes the member a
                // supervisor and "0" removes the role. It also picks the confirm text.
                final String setOrCancel;
                // isSupervisor "true" draws a greyed "部门主管" label and prepares a revoke request
                // ("0"); any other value draws the primary-coloured set action and a grant request
                // ("1").
                if (groupsBean.getIsSupervisor().equals("true")) {
                    chargeTv.setText("部门主管");
                    setOrCancel = "0";
                    chargeTv.setTextColor(Color.parseColor("#808083"));
                } else {
                    chargeTv.setText("设为部门主管");
                    setOrCancel = "1";
                    chargeTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                chargeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm text depends on setOrCancel; the member and department names
                        // come from the member entry itself.
                        String content = "";
                        if (setOrCancel.equals("1")) {    //设为部门主管
                            content = "确定设置" + groupsBean.getOrganizationUserName() + "为" + groupsBean.getDepartName() + "部门主管？";
                        } else if (setOrCancel.equals("0")) {  //取消部门主管
                            content = "确定取消" + groupsBean.getOrganizationUserName() + "的" + groupsBean.getDepartName() + "部门主管？";
                        }
                        confirmDialog.setMiniConfirmListener(content, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                waitDialog.show();
                                // Sends the grant or revoke flag with the member's user and
                                // department ids; the roles are redrawn from the refetch in
                                // initData.
                                ProjectBo.setDepartMaster(setOrCancel, groupsBean.getUserId(), groupsBean.getDepartId(), new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int what, Result result) {
                                        if (result.isSuccess()) {
                                            initData();
                                        } else {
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

                adminTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current user's ids, with null replaced by an empty string so the
                        // equals call below cannot fail.
                        String organizationId = "";
                        if (UserCache.getUser().getOrganizationId() != null) {
                            organizationId = UserCache.getUser().getOrganizationId();
                        }
                        String userId = "";
                        if (UserCache.getUser().getUserId() != null) {
                            userId = UserCache.getUser().getUserId();
                        }
                        // The self check comes before the permission check, so users always see
                        // the self message when tapping their own row, even if they are not
                        // admins.
                        if (userId.equals(groupsBean.getUserId())) {
                            PrintUtil.toastMakeText("不能修改自己的权限");
                        } else if ("false".equals(isAdmin)) {
                            PrintUtil.toastMakeText("权限不足，请联系管理员");
                        } else {
                            // The action is chosen by the label text set above: "管理员" revokes with
                            // 0 and "设为管理员" grants with 1. Any other text does nothing.
                            if ("管理员".equals(adminTv.getText())) {
                                confirmDialog.setTitleAndConfirmListener("更改成员权限", "确认更改" + groupsBean.getOrganizationUserName() + "的权限？", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reads the ids again from UserCache at confirm time
                                        // instead of reusing the values read on the first tap.
                                        String organizationId = "";
                                        if (UserCache.getUser().getOrganizationId() != null) {
                                            organizationId = UserCache.getUser().getOrganizationId();
                                        }
                                        String userId = "";
                                        if (UserCache.getUser().getUserId() != null) {
                                            userId = UserCache.getUser().getUserId();
                                        }
                                        waitDialog.show();
                                        // 0 revokes admin rights for the tapped member; the
                                        // caller's organization and user ids go with the request.
                                        ProjectBo.setOrganizationMaster(organizationId, userId, groupsBean.getUserId(), 0, new NewResultCallBack() {
                                            @Override
                                            public void onResultSuccess(int what, Result result) {
                                                if (result.isSuccess()) {
                                                    PrintUtil.toastMakeText("修改成功");
                                                    initData();
                                                } else {
                                                    result.printErrorMsg();
                                                }
                                                waitDialog.dismiss();
                                            }
                                        });
                                    }
                                });
                                confirmDialog.show();
                            } else if ("设为管理员".equals(adminTv.getText())) {
                                confirmDialog.setTitleAndConfirmListener("更改成员权限", "确认更改" + groupsBean.getOrganizationUserName() + "的权限？", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The wait dialog is shown before the ids are read here,
                                        // unlike the revoke branch; both dismiss it in the
                                        // callback.
                                        waitDialog.show();
                                        String organizationId = "";
                                        if (UserCache.getUser().getOrganizationId() != null) {
                                            organizationId = UserCache.getUser().getOrganizationId();
                                        }
                                        String userId = "";
                                        if (UserCache.getUser().getUserId() != null) {
                                            userId = UserCache.getUser().getUserId();
                                        }
                                        // 1 grants admin rights; on success initData redraws the
                                        // label from the fetched admin flag.
                                        ProjectBo.setOrganizationMaster(organizationId, userId, groupsBean.getUserId(), 1, new NewResultCallBack() {
                                            @Override
                                            public void onResultSuccess(int what, Result result) {
                                                if (result.isSuccess()) {
                                                    PrintUtil.toastMakeText("修改成功");
                                                    initData();
                                                } else {
                                                    result.printErrorMsg();
                                                }
                                                waitDialog.dismiss();
                                            }
                                        });
                                    }
                                });
                                confirmDialog.show();
                            }
                        }
                    }
                });

                // Captured so the row click can look up the member in memberList when tapped.
                final int finalJ = j;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {   //点击item
                        Intent intent = new Intent(mActivity, ModifyMemberActivity.class);
                        // Opens the member detail screen by user id; changes made there show up
                        // when this screen resumes and initData reloads.
                        intent.putExtra("userId", memberList.get(finalJ).getUserId());
                        startActivity(intent);
                    }
                });
                staffLayout.addView(view);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }
}
