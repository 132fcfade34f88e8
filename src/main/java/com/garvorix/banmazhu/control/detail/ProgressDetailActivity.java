/*
 * Shows one schedule step of a project and lets non-master users edit it. onCreate reads projectId
 * and projectScheduleId from the intent and wires four rows to one click listener. onResume then
 * fetches the step from the server with those ids, stores it in project, and fills in the
 * completion state, planned date, photo grid and notify list. Row taps open other screens with ids
 * and names taken from project. The planned-date row instead opens a date picker; the chosen date
 * is saved to the server and written straight into the date label.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.view.ImagePageActivity;
import com.garvorix.banmazhu.view.ImgGridLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProgressDetailActivity extends BaseActivity {

    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.done)
    private TextView doneTv;
    @FindViewById(id = R.id.will_time)
    private TextView willTime;
    @FindViewById(id = R.id.gridLayout)
    private ImgGridLayout gridLayout;
    @FindViewById(id = R.id.photo_layout)
    private View takeLayout;
    @FindViewById(id = R.id.arrange_layout)
    private View arrangeLayout;
    @FindViewById(id = R.id.will_layout)
    private View willLayout;
    @FindViewById(id = R.id.remind_layout)
    private View remindLayout;
    @FindViewById(id = R.id.edit)
    private TextView editTv;
    @FindViewById(id = R.id.upload_photo)
    private TextView uploadTv;
    @FindViewById(id = R.id.name_hide)
    private TextView nameTv;
    @FindViewById(id = R.id.remind_person)
    private TextView remindPerson;
    @FindViewById(id = R.id.arrow_1)
    private ImageView arrow1;
    @FindViewById(id = R.id.arrow_2)
    private ImageView arrow2;
    @FindViewById(id = R.id.arrow_3)
    private ImageView arrow3;

    private WaitDialog waitDialog;
    /**
     * Null until the first successful load; the click listener checks it before every action that
     * reads from it.
     */
    private Project project;
    private String projectId;
    /**
     * Taken from the intent rather than from project, so the date picker can work before the step
     * has loaded.
     */
    private String projectScheduleId;
    /**
     * Rebuilt every time the planned-date row is tapped.
     */
    private TimePickerView timePickerView;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                // Users whose isMaster is "true" get a read-only screen. Every click is ignored,
                // and initView hides the edit label and arrows for them. Until the step has
                // loaded, only the planned date, which needs no loaded data, can be set.
                if (!UserCache.getUser().getIsMaster().equals("true")) {
                if (view == arrangeLayout && project != null) {
                    Intent intent = new Intent(mActivity, ArrangeActivity.class);
                    intent.putExtra("name", project.getOrganizationScheduleName());
                    intent.putExtra("projectId", projectId);
                    intent.putExtra("projectScheduleId", project.getProjectScheduleId());
                    // Passes whatever the done label shows at that moment, which is the completion
                    // text set in initData.
                    intent.putExtra("state", doneTv.getText());
                    startActivity(intent);
                } else if (view == willLayout) {
                    initTimePicker(willTime, projectScheduleId);
                } else if (view == remindLayout && project != null) {
                    Intent intent = new Intent(mActivity, AdjustMemberActivity.class);
                    intent.putExtra("type", "choose");
                    intent.putExtra("projectId", projectId);
                    intent.putExtra("projectScheduleId", project.getProjectScheduleId());
                    startActivity(intent);
                } else if (view == takeLayout && project != null) {
                    Intent intent = new Intent(mActivity, TakePhotoActivity.class);
                    intent.putExtra("name", project.getOrganizationScheduleName());
                    intent.putExtra("photo", project.getPhoto());
                    intent.putExtra("projectId", projectId);
                    intent.putExtra("id", project.getProjectScheduleId());
                    intent.putExtra("type", "progress");
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_detail);
        initView();
    }

    private void initView() {
        if (UserCache.getUser().getIsMaster().equals("true")){
            editTv.setVisibility(View.GONE);
            arrow1.setVisibility(View.GONE);
            arrow2.setVisibility(View.GONE);
            arrow3.setVisibility(View.GONE);
        }
        projectId = getIntent().getStringExtra("projectId");
        projectScheduleId = getIntent().getStringExtra("projectScheduleId");
        arrangeLayout.setOnClickListener(clickListener);
        willLayout.setOnClickListener(clickListener);
        remindLayout.setOnClickListener(clickListener);
        takeLayout.setOnClickListener(clickListener);

        waitDialog = new WaitDialog(mActivity);
    }

    /**
     * Runs on every resume, so all labels and the photo grid are rebuilt from the server each
     * time.
     */
    private void initData() {
        waitDialog.show();
        ProjectBo.gainProjectScheduleDetail(projectId, projectScheduleId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    // Replaced on each successful load; the listeners read it later, so they
                    // always see the most recently loaded step.
                    project = result.getObj(Project.class);
                    titleTv.setText(project.getOrganizationScheduleName());
                    nameTv.setText(project.getOrganizationScheduleName());
                    // A finished step shows its finish time and a done label in the primary color.
                    // Any other state, including null, shows the not-done label in black.
                    if ("true".equals(project.getState())) {
                        doneTv.setText(project.getOverTime() + " 已完成");
                        doneTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        doneTv.setText("未完成");
                        doneTv.setTextColor(Color.BLACK);
                    }
                    // isEmpty treats both null and "" as unset.
                    if (!TextUtils.isEmpty(project.getScheduleTime())) {
                        willTime.setText(project.getScheduleTime());
                    } else {
                        willTime.setText("未设置");
                    }
                    // Only an exactly empty photo string counts as having no photos; in that case
                    // the edit label reads add instead of edit.
                    if ("".equals(project.getPhoto())) {
                        uploadTv.setText("未上传照片");
                        editTv.setText("添加");
                    } else {
                        uploadTv.setText("已上传照片");
                        editTv.setText("编辑");
                    }
                    // Cleared first so that a reload on resume does not add the same images a
                    // second time.
                    gridLayout.removeAllViews();
                    // The photo field is a comma-separated list of names, and each name is joined
                    // to a fixed base URL and added with its index. For example, "a.jpg,b.jpg"
                    // adds two images at indexes 0 and 1. An empty field still yields one empty
                    // entry, but the grid is hidden further down in that case.
                    String[] url = project.getPhoto().split(",");
                    for (int j = 0; j < url.length; j++) {
                        gridLayout.addImgView("http://oss-bucket.example/" + url[j], j);
                    }
                    // The viewer is given the raw comma list, the tapped index and the type net.
                    gridLayout.setOpenListenerListener(new ImgGridLayout.OpenListenerListener() {
                        @Override
                        public void onClick(View v, int index) {
                            Intent intent = new Intent(mActivity, ImagePageActivity.class);
                            intent.putExtra("type", "net");
                            intent.putExtra("INDEX", index);
                            intent.putExtra("PICLIST", project.getPhoto());
                            startActivity(intent);
                        }
                    });

                    // Shows the notify list as the server sends it, or a prompt to choose one when
                    // it is null or empty.
                    if (!TextUtils.isEmpty(project.getNotifyUsers())) {
                        remindPerson.setText(project.getNotifyUsers());
                    } else {
                        remindPerson.setText("请选择");
                    }
                    // This runs after the grid is filled, so an empty photo field leaves the grid
                    // hidden.
                    if (project.getPhoto().equals("")) {
                        gridLayout.setVisibility(View.GONE);
                    } else {
                        gridLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Builds and shows a year-month-day picker set to today. Choosing a date saves it for the
     * given step and, on success, writes it into view.
     */
    private void initTimePicker(TextView view, String projectScheduleId) {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January and 11 is December. The allowed range
        // therefore covers whole years at both ends, up to twenty years after the current one.
        startDate.set(2013, 0, 1);
        // If the current year is Y, the latest day that can be picked is December 31 of Y plus 20.
        endDate.set(endDate.get(Calendar.YEAR) + 20, 11, 31);
        // The builder keeps only the year, month and day columns and makes them non-cyclic. It
        // also stops an outside tap from closing the picker and limits the choice to startDate
        // through endDate.
        timePickerView = new TimePickerView.Builder(mActivity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The user and organization ids are read when the date is chosen, with empty
                // strings in place of null.
                String userId = "";
                if (UserCache.getUser().getUserId() != null) {
                    userId = UserCache.getUser().getUserId();
                }
                String organizationId = "";
                if (UserCache.getUser().getOrganizationId() != null) {
                    organizationId = UserCache.getUser().getOrganizationId();
                }
                // The server receives the dash form and the label shows the dotted form of the
                // same day, so a day sent as yyyy-MM-dd appears as yyyy.MM.dd.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String time = sdf.format(date);
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
                String time2 = sdf2.format(date);
                waitDialog.show();
                ProjectBo.setProjectScheduleTime(time, projectScheduleId, organizationId, userId, projectId, new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            PrintUtil.toastMakeText("修改成功");
                            // Only the label changes; project keeps its old scheduleTime until the
                            // next reload.
                            view.setText(time2);
                        } else {
                            result.printErrorMsg();
                        }
                        waitDialog.dismiss();
                    }
                });
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确认")
                .setContentSize(18)
                .setTitleSize(20)
                .setTitleText("")
                .setOutSideCancelable(false)
                .isCyclic(false)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.parseColor("#333333"))
                .setCancelColor(Color.parseColor("#777777"))
                .setTitleBgColor(Color.parseColor("#f8f8f8"))
                .setBgColor(Color.WHITE)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build();
        // Sets the wheels to the current moment again just before the picker is shown.
        timePickerView.setDate(Calendar.getInstance());
        timePickerView.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the step whenever the user comes back
        // from the screens that the click listener opens.
        initData();
    }
}
