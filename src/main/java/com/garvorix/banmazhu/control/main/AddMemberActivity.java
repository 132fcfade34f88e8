/*
 * Collects a new contact's name, mobile number, role, department part and admin choice, and
 * submits them through ProjectBo.addContactsInfo. Three popup pickers report choices back through
 * pickRole, pickPart and pickAdmin, which update the labels and store orgRoleId, departId and
 * isAdmin. The confirm click then reads those fields together with the two text inputs. One shared
 * click listener picks its action by comparing the clicked view with each bound field, and the
 * wait dialog stays up until the network callback arrives.
 */
package com.garvorix.banmazhu.control.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.garvorix.banmazhu.popup.PickAdminPopupWindow;
import com.garvorix.banmazhu.popup.PickPartPopupWindow;
import com.garvorix.banmazhu.popup.PickRolePopupWindow;
import com.garvorix.banmazhu.util.SoftUtil;

public class AddMemberActivity extends BaseActivity implements PickRolePopupWindow.PickRoleListener, PickPartPopupWindow.PickPartListener, PickAdminPopupWindow.PickAdminListener{
    @FindViewById(id = R.id.cancel)
    private ImageView cancelIv;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTv;
    @FindViewById(id = R.id.mobile)
    private EditText mobileEt;
    @FindViewById(id = R.id.name)
    private EditText nameEt;
    @FindViewById(id = R.id.role_layout)
    private View roleLayout;
    @FindViewById(id = R.id.part_layout)
    private View partLayout;
    @FindViewById(id = R.id.role)
    private TextView roleTv;
    @FindViewById(id = R.id.part)
    private TextView partTv;
    @FindViewById(id = R.id.admin)
    private TextView adminTv;
    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.tip)
    private TextView tipTv;


    /**
     * Ids reported by the pickers; each stays null until its picker fires, and is passed to
     * addContactsInfo as it then stands.
     */
    private String orgRoleId;
    private String departId;

    /**
     * Sent to the server as the text "true" or "false", not as a boolean; pickAdmin sets it from
     * the admin label.
     */
    private String isAdmin = "false";

    private PickRolePopupWindow pickRolePopupWindow;
    private PickPartPopupWindow pickPartPopupWindow;
    private PickAdminPopupWindow pickAdminPopupWindow;

    private WaitDialog waitDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);
        pickRolePopupWindow = new PickRolePopupWindow(mActivity);
        pickPartPopupWindow = new PickPartPopupWindow(mActivity);
        pickPartPopupWindow.setOnPickPartListener(this);
        // Each popup is sized to Window.getWith() minus Window.toPx(30), and each registers this
        // activity as its listener so a pick lands in the matching callback below.
        pickPartPopupWindow.setWidth(Window.getWith() - Window.toPx(30));
        pickRolePopupWindow.setWidth(Window.getWith() - Window.toPx(30));
        pickRolePopupWindow.setOnPickRoleListener(this);
        pickAdminPopupWindow = new PickAdminPopupWindow(mActivity);
        pickAdminPopupWindow.setWidth(Window.getWith() - Window.toPx(30));
        pickAdminPopupWindow.setOnPickAdminListener(this);


        // clickListener is assigned when the activity object is constructed, before onCreate runs,
        // even though it is declared further down.
        roleLayout.setOnClickListener(clickListener);
        adminTv.setOnClickListener(clickListener);
        partLayout.setOnClickListener(clickListener);
        confirmTv.setOnClickListener(clickListener);
        cancelIv.setOnClickListener(clickListener);
        waitDialog = new WaitDialog(mActivity);

        // Each of the nine views gets its own animation resource, from activity_open on the title
        // to view_9x on the cancel icon, attached with setAnimation.
        Animation open1x = AnimationUtils.loadAnimation(this, R.anim.activity_open);
        Animation open2x = AnimationUtils.loadAnimation(this, R.anim.view_2x);
        Animation open3x = AnimationUtils.loadAnimation(this, R.anim.view_3x);
        Animation open4x = AnimationUtils.loadAnimation(this, R.anim.view_4x);
        Animation open5x = AnimationUtils.loadAnimation(this, R.anim.view_5x);
        Animation open6x = AnimationUtils.loadAnimation(this, R.anim.view_6x);
        Animation open7x = AnimationUtils.loadAnimation(this, R.anim.view_7x);
        Animation open8x = AnimationUtils.loadAnimation(this, R.anim.view_8x);
        Animation open9x = AnimationUtils.loadAnimation(this, R.anim.view_9x);


        titleTv.setAnimation(open1x);
        mobileEt.setAnimation(open2x);
        nameEt.setAnimation(open3x);
        roleLayout.setAnimation(open4x);
        partLayout.setAnimation(open5x);
        adminTv.setAnimation(open6x);
        tipTv.setAnimation(open7x);
        confirmTv.setAnimation(open8x);
        cancelIv.setAnimation(open9x);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Matching is by identity against the bound views, and a view matched by no branch is
            // ignored. Only the role picker hides the soft keyboard before dropping down.
            if (v == roleLayout) {
                SoftUtil.hideKeyboard(mActivity);
                pickRolePopupWindow.showAsDropDown(roleTv);
            } else if (v == partLayout) {
                pickPartPopupWindow.showAsDropDown(partTv);
            } else if (v == confirmTv) {
                String name = nameEt.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    PrintUtil.toastMakeText("请输入名字");
                } else {
                    String mobile = mobileEt.getText().toString();

                    // Only the length is checked: "12345" is rejected, while any text of 11 or
                    // more characters passes, digits or not.
                    if (mobile.length() < 11) {
                        PrintUtil.toastMakeText("请输入正确的手机号码");
                    } else {


                        String role = roleTv.getText().toString();
                        // The role label still showing this prompt text means no role has been
                        // picked.
                        if ("请选择角色".equals(role)) {
                            PrintUtil.toastMakeText("请选择角色");
                        } else {





                            // The department and admin choices are not checked: departId may still
                            // be null, and isAdmin stays "false" unless changed. The role is sent
                            // both as its label text and as orgRoleId.
                            waitDialog.show();
                            ProjectBo.addContactsInfo(departId, mobile, name, orgRoleId, role, isAdmin,new NewResultCallBack() {
                                @Override
                                public void onResultSuccess(int what, Result result) {
                                    if (result.isSuccess()) {
                                        PrintUtil.toastMakeText("添加成功");
                                        finish();
                                    } else {
                                        result.printErrorMsg();
                                    }
                                    // Dismissed on both outcomes: after finish() on success and
                                    // after printErrorMsg on failure.
                                    waitDialog.dismiss();
                                }
                            });
                        }
                    }
                }
            } else if (v == cancelIv) {
                finish();
            } else if (v == adminTv) {
                pickAdminPopupWindow.showAsDropDown(adminTv);
            }
        }
    };

    @Override
    public void pickRole(String role, String roleId) {
        roleTv.setText(role);
        orgRoleId = roleId;
    }

    @Override
    public void pickPart(String part, String partId) {
        partTv.setText(part);
        departId = partId;
    }

    @Override
    public void pickAdmin(String admin) {
        adminTv.setText(admin);
        // The comparison reads back the label just set, so isAdmin becomes "true" only when the
        // chosen text equals this string; any other choice sets it back to "false".
        if ("设置为管理员".equals(adminTv.getText())) {
            isAdmin = "true";
        } else {
            isAdmin = "false";
        }

    }
}
