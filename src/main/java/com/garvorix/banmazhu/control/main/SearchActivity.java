/*
 * Searches projects and organization members as the user types, and lists the matches as rows
 * built by hand inside two linear layouts. The intent extra "flag" picks the scope: 1 searches
 * projects, 2 searches members, and 3 searches both. With the default -1, no request is sent. Each
 * text change sends the requests through ProjectBo, stores the result in projectList or staffList,
 * and rebuilds the matching layout from that list. Member rows let the user toggle another
 * member's admin role or open ModifyMemberActivity; isAdmin, which the toggle checks, is filled
 * only when a member row is tapped and the admin check succeeds.
 */
package com.garvorix.banmazhu.control.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.garvorix.banmazhu.entity.Project;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    @FindViewById(id = R.id.project)
    private TextView projectTv;
    @FindViewById(id = R.id.staff)
    private TextView staffTv;
    @FindViewById(id = R.id.cancel)
    private TextView cancelTv;
    @FindViewById(id=R.id.input)
    private EditText inputEt;
    @FindViewById(id = R.id.project_layout)
    private LinearLayout projectLayout;
    @FindViewById(id = R.id.staff_layout)
    private LinearLayout staffLayout;
    /**
     * Results of the last member search; the rows in staffLayout are built from it in order, and
     * their click handlers look members up in it again by index.
     */
    private List<Project> staffList=new ArrayList<>();
    /**
     * Results of the last project search, drawn into projectLayout by initProjectLayout.
     */
    private List<Project> projectList=new ArrayList<>();
    /**
     * Search scope read once from the intent in onCreate: 1 projects, 2 members, 3 both; any other
     * value, including the default -1, makes text changes send nothing.
     */
    private int flag=-1;
    /**
     * Admin status of the current user as reported on the last member-row tap; it stays null until
     * such a tap, and only the exact value "false" blocks the admin toggle.
     */
    private String isAdmin;
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        waitDialog=new WaitDialog(mActivity);
        cancelTv.setOnClickListener(clickListener);
        flag = getIntent().getIntExtra("flag", -1);
        // Every edit, including each typed character or deletion, fires afterTextChanged and so
        // sends a fresh request.
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The user and organization ids below fall back to empty strings when the cached
                // user has none, so the requests never get null for them.
                String text=inputEt.getText().toString();
                String userId="";
                if(UserCache.getUser().getUserId()!=null){
                    userId=UserCache.getUser().getUserId();
                }
                String organizationId="";
                if(UserCache.getUser().getOrganizationId()!=null){
                    organizationId=UserCache.getUser().getOrganizationId();
                }
                if(text!=null){
                    // With flag 3 both this block and the member block below run, so one edit
                    // sends two requests.
                    if(flag==1||flag==3){
                        ProjectBo.showProject(2,null,userId,text,organizationId,0, new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                // On a failed result nothing is changed, so the rows from the
                                // previous search stay on screen.
                                if(result.isSuccess()){
                                    projectList=result.getListObj(Project.class);
                                    // Both scopes rebuild the same layout; the combined search
                                    // also makes the project heading visible first.
                                    if(flag==1){
                                        initProjectLayout();
                                    }else if(flag==3){
                                        if(projectLayout!=null){
                                            projectTv.setVisibility(View.VISIBLE);
                                        }
                                        initProjectLayout();
                                    }
                                }
                            }
                        });

                    }
                    if(flag==2||flag==3){
                        ProjectBo.gainOrganizationUser2(text,null, new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if(result.isSuccess()){
                                    // Replacing the list and then rebuilding the rows keeps the
                                    // indexes captured by the row listeners in step with
                                    // staffList.
                                    staffList=result.getListObj(Project.class);
                                    if(flag==2){
                                        initStaffLayout();
                                    }else if(flag==3){
                                        // In the combined search the member section becomes
                                        // visible only once a successful member result has
                                        // arrived.
                                        if(staffLayout!=null){
                                            staffLayout.setVisibility(View.VISIBLE);
                                        }
                                        initStaffLayout();
                                    }

                                }
                            }
                        });

                    }
                }


            }
        });


    }
    /**
     * Re-runs only the member search with the current text and rebuilds the member rows. It is
     * called after a successful admin change so the labels show the new roles. Projects are not
     * reloaded, and with flag 1 the list is refreshed but no rows are redrawn.
     */
    private void initData(){
        String text=inputEt.getText().toString();
        if(text!=null){
            ProjectBo.gainOrganizationUser2(text,null, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if(result.isSuccess()){
                        staffList=result.getListObj(Project.class);
                        if(flag==2){
                            initStaffLayout();
                        }else if(flag==3){
                            if(staffLayout!=null){
                                staffLayout.setVisibility(View.VISIBLE);
                            }
                            initStaffLayout();
                        }

                    }
                }
            });

        }
    }

    /**
     * Rebuilds the project rows from scratch. It clears the layout, then for each project inflates
     * an item row and a separator, adding the separator only between rows; 3 projects give 3 rows
     * and 2 lines. A null or empty list leaves the layout empty.
     */
    private void initProjectLayout() {
        projectLayout.removeAllViews();
        if(projectList!=null&&projectList.size()>0){
            int size=projectList.size();
            for (int i=0;i<size;i++){
                final Project project=projectList.get(i);
                View view=mInflater.inflate(R.layout.item_project,null);
                View line=mInflater.inflate(R.layout.line,null);
                TextView date=view.findViewById(R.id.date);
                TextView avg=view.findViewById(R.id.avg);
                TextView address=view.findViewById(R.id.address);
                TextView already=view.findViewById(R.id.already);
                TextView tardy=view.findViewById(R.id.tardy);
                TextView red=view.findViewById(R.id.red);
                address.setText(project.getName());
                // The average is shown as sent with a percent sign appended.
                avg.setText(project.getOveravg()+"%");
                // A null amount would concatenate as the text "null", so both money fields show
                // ¥0.0 in that case instead.
                if(project.getAlreadypayMoney()==null){
                    already.setText("已收款 ¥0.0");
                }else {
                    already.setText("已收款 ¥"+project.getAlreadypayMoney());
                }
                if(project.getTardyMoney()==null){
                    tardy.setText("待收款 ¥0.0");
                }else {
                    tardy.setText("待收款 ¥"+project.getTardyMoney());
                }
                date.setText(project.getCreateTime()+" "+project.getUserName());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening a project also finishes the search screen, so going back from
                        // the details skips it.
                        Intent intent=new Intent(mActivity,ProjectDetailActivity.class);
                        intent.putExtra("projectId",project.getId());
                        startActivity(intent);
                        finish();
                    }
                });
                //是否是三次及以上更新项目单价 false为没有，true为有
                if("true".equals(project.getIsUpdateThree())){
                    red.setVisibility(View.VISIBLE);
                }else{
                    red.setVisibility(View.GONE);
                }
                projectLayout.addView(view);
                // Skipping the separator after the last row keeps lines only between items.
                if(i<size-1){
                    projectLayout.addView(line);
                }

            }
        }
    }

    /**
     * Rebuilds the member rows the same way as the project rows, with one separator between each
     * pair. The admin label's text is both what the row shows and what later decides which request
     * the label's click sends.
     */
    private void initStaffLayout() {
        staffLayout.removeAllViews();
        if(staffList!=null&&staffList.size()>0){
            int size=staffList.size();
            for (int i=0;i<size;i++){
                final Project project=staffList.get(i);
                View view=mInflater.inflate(R.layout.item_staff,null);
                View line=mInflater.inflate(R.layout.line,null);
                TextView name=view.findViewById(R.id.name);
                TextView mobile=view.findViewById(R.id.mobile);
                TextView role=view.findViewById(R.id.role);
                TextView part=view.findViewById(R.id.part);
                TextView admin=view.findViewById(R.id.admin);
                name.setText(project.getOrganizationUserName());
                mobile.setText(project.getMobile());
                part.setText(project.getDepartName());
                role.setText(project.getRoleName());
                // Only the exact string "true" marks an admin; any other value, null included,
                // shows the set-as-admin label in the primary color.
                if("true".equals(project.getIsAdmin())){
                    admin.setText("管理员");
                    admin.setTextColor(Color.BLACK);
                }else{
                    admin.setText("设置为管理员");
                    admin.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                // Captured so the listeners can look the member up in staffList again at click
                // time.
                final int index=i;
                admin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String organizationId="";
                        if(UserCache.getUser().getOrganizationId()!=null){
                            organizationId=UserCache.getUser().getOrganizationId();
                        }
                        String userId="";
                        if(UserCache.getUser().getUserId()!=null){
                            userId=UserCache.getUser().getUserId();
                        }
                        // A member cannot change their own role; the row's user id is compared
                        // with the cached user's id, which is empty when the cache has none.
                        if(userId.equals(staffList.get(index).getUserId())){
                            PrintUtil.toastMakeText("不能修改自己的权限");
                        }else {
                            // isAdmin is null until a row has been tapped, so before that this
                            // check does not stop the request.
                            if("false".equals(isAdmin)){
                                PrintUtil.toastMakeText("权限不足，请联系管理员");
                            }else {
                                // The label text picks the last argument of setOrganizationMaster:
                                // 0 when the member currently shows as admin, 1 when the row shows
                                // the set-as-admin label. The wait dialog is dismissed after both
                                // success and failure.
                                if("管理员".equals(admin.getText())){
                                    waitDialog.show();
                                    ProjectBo.setOrganizationMaster(organizationId, userId,staffList.get(index).getUserId(), 0, new NewResultCallBack() {
                                        @Override
                                        public void onResultSuccess(int what, Result result) {
                                            if (result.isSuccess()) {
                                                PrintUtil.toastMakeText("修改成功");
                                                // Reloading the members rebuilds every row, which
                                                // redraws the labels from the fresh isAdmin values.
                                                initData();
                                            } else {
                                                result.printErrorMsg();
                                            }
                                            waitDialog.dismiss();
                                        }
                                    });
                                }else if("设置为管理员".equals(admin.getText())){
                                    waitDialog.show();
                                    ProjectBo.setOrganizationMaster(organizationId, userId,staffList.get(index).getUserId(), 1, new NewResultCallBack() {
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
                            }
                        }
                    }
                });
                // Tapping the row asks the server again whether the current user is an admin. The
                // answer is kept in isAdmin for the label toggle, and ModifyMemberActivity is
                // opened with the member's fields only when that answer is "true".
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if(result.isSuccess()){
                                    // This local project is the admin-check answer and hides the
                                    // row's member, so the member's fields are read through
                                    // staffList and index instead.
                                    Project project=result.getObj(Project.class);
                                    isAdmin = project.getIsAdmin();
                                    if("true".equals(isAdmin)){
                                        Intent intent=new Intent(mActivity,ModifyMemberActivity.class);
                                        intent.putExtra("name",staffList.get(index).getName());
                                        intent.putExtra("role",staffList.get(index).getRoleName());
                                        intent.putExtra("roleId",staffList.get(index).getRoleId());
                                        intent.putExtra("userId",staffList.get(index).getUserId());
                                        intent.putExtra("mobile",staffList.get(index).getMobile());
                                        intent.putExtra("admin",staffList.get(index).getIsAdmin());
                                        startActivity(intent);
                                    }else{
                                        PrintUtil.toastMakeText("权限不足，请联系管理员");
                                    }
                                }else{
                                    result.printErrorMsg();
                                }

                            }
                        });
                    }
                });

                staffLayout.addView(view);
                if(i<size-1){
                    staffLayout.addView(line);
                }
            }
        }
    }

    /**
     * Shared click listener; only the cancel text is registered with it, and that click closes the
     * screen.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==cancelTv){
                finish();
            }
        }
    };

}
