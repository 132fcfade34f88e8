/*
 * Shows one project's details, chosen by the "projectId" intent extra, as a set of read-only
 * labels. Each onResume reloads the project through ProjectBo.showProjectDetail while a wait
 * dialog is up. The callback fills the address, area, creation, signing, operator and
 * decoration-type labels, and uses placeholder texts where a value is null or empty.
 */
package com.garvorix.banmazhu.control.master;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.popup.CalendarPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class MasterBasicInfoFragment extends BaseActivity {
    @FindViewById(id = R.id.reset)
    private TextView resetTv;
    @FindViewById(id = R.id.add)
    private TextView addTv;
    @FindViewById(id = R.id.address)
    private TextView addressTv;
    @FindViewById(id = R.id.area)
    private TextView areaTv;
    @FindViewById(id = R.id.date)
    private TextView dateTv;
    @FindViewById(id = R.id.sign)
    private TextView signTv;
    @FindViewById(id = R.id.operator)
    private TextView operatorTv;
    @FindViewById(id = R.id.type)
    private TextView typeTv;
    @FindViewById(id = R.id.edit)
    private TextView editTv;
    private ConfirmDialog confirmDialog;
    private WaitDialog waitDialog;
    private List<Project> updateList = new ArrayList<>();
    private CalendarPopupWindow calendarPopupWindow;
    private String id;
    private Project project;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_master_basic_info);
        // Created here because initData, called from onResume, shows this dialog, and onResume
        // always runs after onCreate.
        waitDialog=new WaitDialog(mActivity);
        calendarPopupWindow=new CalendarPopupWindow(mActivity);
        calendarPopupWindow.setFlag(1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void initData() {
        waitDialog.show();
        // The id is read again from the launching intent on every load and passed unchanged to
        // showProjectDetail.
        id = getIntent().getStringExtra("projectId");

        ProjectBo.showProjectDetail(id, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                // On success the label texts are replaced, so only a successful response changes
                // what is shown.
                if (result.isSuccess()) {
                    project = result.getObj(Project.class);
                    addressTv.setText(project.getProjectName());
                    // Only a null area gets the placeholder; any other value gets the square-metre
                    // suffix, so an area of 120 shows as "120 ㎡".
                    if (project.getArea()==null) {
                        areaTv.setText("未填写装修面积");
                    }
                    else {
                        areaTv.setText(project.getArea() + " ㎡");
                    }
                    // Joins creation time, creator name and 创建 with spaces, e.g. a time T and
                    // creator N give "T N创建".
                    dateTv.setText(project.getProjectCreateTime()+ " " + project.getProjectCreateName() + "创建");
                    // Only an exactly empty signed time gets the placeholder; any other value is
                    // shown as returned.
                    if ("".equals(project.getSignedTime())) {
                        signTv.setText("未选择签约时间");
                    }
                    else {
                        signTv.setText(project.getSignedTime());
                    }
                    // An empty operator name blanks the label; otherwise the name is followed by
                    // 操作.
                    if ("".equals(project.getSignedUserName())) {
                        operatorTv.setText("");
                    }
                    else {
                        operatorTv.setText(project.getSignedUserName() + "操作");
                    }
                    if (project.getDecorationType()==null) {
                        typeTv.setText("未选择装修类型");
                    }
                    else {
                        typeTv.setText(project.getDecorationType());
                    }
                } else {
                    result.printErrorMsg();
                }
                // Dismissed after both the success and the error branch, so the dialog closes
                // whatever the outcome.
                waitDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to this screen fetches the project again.
        initData();
    }
}
