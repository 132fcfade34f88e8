/*
 * Builds the four tab fragments once, shows the project tab first, and switches between them
 * through BaseActivity.switchFragment when the radio group changes. The index field is shared
 * state: the radio listener sets it from the checked button's position, and the click listener and
 * resetPage read it. The title is rebuilt from the UserCache user on start and after
 * CompanyPopupWindow reports a change. On start, a version check may offer an update once storage
 * write permission is granted.
 */
package com.garvorix.banmazhu.control.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bean.User;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.UserBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.dialog.UpdateDialog;
import com.garvorix.banmazhu.entity.InitAppEntity;
import com.garvorix.banmazhu.popup.CompanyPopupWindow;
import com.garvorix.banmazhu.util.VersionUtil;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * Main screen of a company member: tabs project, staff, message and mine in R.id.content. The
 * title shows the company and opens the company list; search and add act on the project or staff
 * tab.
 */
public class MainActivity extends BaseActivity implements CompanyPopupWindow.ChangeCompanyListener {
    @FindViewById(id = R.id.title_layout)
    private View titleLayout;
    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.search)
    private View searchView;
    @FindViewById(id = R.id.add)
    private View addView;
    @FindViewById(id = R.id.option)
    private RadioGroup optionRg;

    /**
     * Created once in onCreate and reused. switchFragment hides and shows them instead of
     * replacing them, so each stays added with its views between tab changes.
     */
    private ProjectFragment projectFragment;
    private StaffFragment staffFragment;
    private MessageFragment messageFragment;
    private MineFragment mineFragment;
    private CompanyPopupWindow companyPopupWindow;
    /**
     * Position of the checked tab within optionRg: 0 project, 1 staff, 2 message, 3 mine. It
     * starts at 0 and only onCheckedChangeListener changes it.
     */
    private int index;

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The index comes from the child's position, not its id, so the order of the buttons
            // in the layout decides which tab each opens. If no child matches, index keeps its old
            // value.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getId() == checkedId) {
                    index = i;
                }
            }
            // Search and add are shown only on the project (0) and staff (1) tabs; for example,
            // index 2 hides both.
            searchView.setVisibility(index < 2 ? View.VISIBLE : View.GONE);
            addView.setVisibility(index < 2 ? View.VISIBLE : View.GONE);
            if (index == 0) {
                switchFragment(projectFragment, R.id.content);
            } else if (index == 1) {
                switchFragment(staffFragment, R.id.content);
            } else if (index == 2) {
                switchFragment(messageFragment, R.id.content);
            } else {
                switchFragment(mineFragment, R.id.content);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == titleLayout) {
                // The popup is given the currently shown company name, refreshed, and then dropped
                // below the title bar.
                companyPopupWindow.setCompanyName(titleTv.getText().toString());
                companyPopupWindow.popRefresh();
                companyPopupWindow.showAsDropDown(titleLayout);
            } else if (v == searchView) {
                Intent intent = new Intent(mActivity, SearchActivity.class);
                // The search screen gets flag 1 for the project tab and 2 otherwise. Search is
                // visible only on tabs 0 and 1, so flag 2 means the staff tab.
                intent.putExtra("flag", index == 0 ? 1 : 2);
                startActivity(intent);
            } else if (v == addView) {
                // Follows the same rule as search: index 0 opens AddProjectActivity, and the only
                // other tab showing this button (staff) opens AddMemberActivity.
                startActivity(new Intent(mActivity, index == 0 ? AddProjectActivity.class : AddMemberActivity.class));
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        projectFragment = new ProjectFragment();
        staffFragment = new StaffFragment();
        messageFragment = new MessageFragment();
        mineFragment = new MineFragment();
        // The project fragment is added before the listener is set. Checking the first button then
        // runs the listener for index 0, which sets search/add visibility, while switchFragment
        // returns early because projectFragment is already current.
        setDefaultFragment(projectFragment, R.id.content);
        optionRg.setOnCheckedChangeListener(onCheckedChangeListener);
        ((RadioButton) optionRg.getChildAt(0)).setChecked(true);
        companyPopupWindow = new CompanyPopupWindow(mActivity);
        companyPopupWindow.setChangeCompanyListener(this);
        titleLayout.setOnClickListener(clickListener);
        searchView.setOnClickListener(clickListener);
        addView.setOnClickListener(clickListener);
        // showCompany calls methods on UserCache.getUser() without a null check, so a cached user
        // must exist when this screen opens.
        showCompany();
        gainVersion();
    }

    /**
     * The title shows the name of the company the cached user works in now.
     */
    private void showCompany() {
        User user = UserCache.getUser();
        // The user's own name is the fallback title when no organization matches the current
        // organizationId.
        titleTv.setText(user.getName());
        List<User.Organization> list = user.getOrganizations();
        // A null list leaves the fallback in place; the loop does not break, so if several entries
        // share the id, the last match wins.
        for (int i = 0; list != null && i < list.size(); i++) {
            // Each entry's organization id must be non-null, because equals is called on it.
            if (list.get(i).getOrganizationId().equals(user.getOrganizationId())) {
                titleTv.setText(list.get(i).getName());
            }
        }
    }

    /**
     * CompanyPopupWindow has put the chosen company into the cached user; the shown tab loads
     * that company's data again.
     */
    @Override
    public void changeCompany() {
        User user = UserCache.getUser();
        List<User.Organization> list = user.getOrganizations();
        // Every matching organization copies its name and master/admin flags into the user, which
        // is then written back to UserCache, so later getUser() calls see the new values.
        for (int i = 0; list != null && i < list.size(); i++) {
            User.Organization organization = list.get(i);
            if (organization.getOrganizationId().equals(user.getOrganizationId())) {
                user.setName(organization.getName());
                user.setIsMaster(organization.getIsMaster());
                user.setIsAdmin(organization.getIsAdmin());
                UserCache.putUser(user);
            }
        }
        // showCompany reads the user from the cache again, so the title picks up the new company
        // name.
        showCompany();
        // onHiddenChanged(false) is called directly, with no fragment transaction.
        // getCurrentFragment() is non-null here because setDefaultFragment ran in onCreate.
        getCurrentFragment().onHiddenChanged(false);
    }

    private void gainVersion() {
        UserBo.gainVersion(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                // A failed answer only prints its error, and no update is offered.
                if (!result.isSuccess()) {
                    result.printErrorMsg();
                    return;
                }
                final InitAppEntity initAppEntity = result.getObj(InitAppEntity.class);
                String versionName;
                try {
                    // The installed versionName comes from the package manager; if the package is
                    // not found, the check stops silently.
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    return;
                }
                // VersionUtil.isNewer receives the server version first and the installed version
                // second. Permission is requested only when it returns true.
                if (VersionUtil.isNewer(initAppEntity.getVersion(), versionName)) {
                    // Request code 142 identifies this permission request. The update dialog,
                    // carrying initAppEntity's download URL, opens only when the permission is
                    // granted.
                    AndPermission.with(mActivity)
                            .requestCode(142)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .callback(new PermissionListener() {
                                @Override
                                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                    UpdateDialog updateDialog = new UpdateDialog(mActivity);
                                    updateDialog.setDownloadURL(initAppEntity.getDownUrl());
                                    updateDialog.show();
                                }

                                // A denied permission ends the flow with no dialog or message.
                                @Override
                                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                }
                            })
                            .start();
                }
            }
        });
    }

    /**
     * Shows the tab at index: 0 project, 1 staff, 2 message, 3 mine.
     */
    public void choosePage(int index) {
        ((RadioButton) optionRg.getChildAt(index)).setChecked(true);
    }

    /**
     * Checks again the tab shown last.
     */
    public void resetPage() {
        ((RadioButton) optionRg.getChildAt(index)).setChecked(true);
    }
}
