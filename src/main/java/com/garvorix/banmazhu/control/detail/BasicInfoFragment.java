/*
 * Shows and edits a project's basic details: name, area, creation line, signing date and operator,
 * decoration type, channel source, and the owner contact rows. initData loads the project for the
 * intent's "projectId" through ProjectBo.showProjectDetail, stores it in project and fills the
 * views. It runs on every onResume, so edits made in the screens launched from here appear on
 * return. Tapping a field either opens a settings screen with the project id and the current
 * value, or calls ProjectBo directly for the signing date and reset. The edit toggle switches
 * owner rows between a next arrow and a delete icon by rebuilding the list from project.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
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
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.setting.SetChannelActivity;
import com.garvorix.banmazhu.control.setting.SetCompanyNameActivity;
import com.garvorix.banmazhu.control.setting.SetTypeActivity;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.popup.CalendarPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class BasicInfoFragment extends BaseActivity {

    @FindViewById(id = R.id.address)private TextView addressTv;  //地址名称
    @FindViewById(id = R.id.area)private TextView areaTv;       //装修面积
    @FindViewById(id = R.id.date)private TextView dateTv;       //创建日期
    @FindViewById(id = R.id.sign)private TextView signTv;       //签约日期
    @FindViewById(id = R.id.edit)private TextView editTv;       //修改业主内容
    @FindViewById(id = R.id.operator)private TextView operatorTv; //操作人
    @FindViewById(id = R.id.add_layout)private LinearLayout addLayout; //动态添加业主布局
    @FindViewById(id = R.id.type)private TextView typeTv;      //修改装修类型
    @FindViewById(id = R.id.reset)private TextView resetTv;    //重新设置
    @FindViewById(id = R.id.channel)private TextView channelTv; //渠道来源
    @FindViewById(id = R.id.add)private TextView addTv;          //新增业主

    /**
     * Popup used to pick the signing date; it is created once in onCreate and reused for every tap
     * on the date.
     */
    private CalendarPopupWindow calendarPopupWindow;
    private WaitDialog waitDialog;                              //等待对话框
    private Project project;                                    //项目详情实体
    private ConfirmDialog confirmDialog;                        //确认对话框
    /**
     * Read from the intent in initData and used by the click handlers; it is null until the first
     * onResume runs initData.
     */
    private String id;                                          //项目id
    private List<Project> updateList = new ArrayList<Project>();



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_basic_info);
        addTv.setOnClickListener(clickListener);
        editTv.setOnClickListener(clickListener);
        typeTv.setOnClickListener(clickListener);
        addressTv.setOnClickListener(clickListener);
        signTv.setOnClickListener(clickListener);
        resetTv.setOnClickListener(clickListener);
        channelTv.setOnClickListener(clickListener);
        areaTv.setOnClickListener(clickListener);
        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);
        calendarPopupWindow = new CalendarPopupWindow(mActivity);
        calendarPopupWindow.setFlag(1);
    }

    /**
     * Only calls through to the superclass, so nothing extra is saved; onResume reloads the data
     * from the server anyway.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void initData(){
        // Shown before the request and dismissed in the callback after either success or failure.
        waitDialog.show();
        final Intent intent = getIntent();
        id = intent.getStringExtra("projectId");
        ProjectBo.showProjectDetail(id, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if(result.isSuccess()){
                    // Until a load succeeds project is null, and the click handlers below then
                    // pass the intent's id and no current values.
                    project = result.getObj(Project.class);
                    addressTv.setText(project.getProjectName());
                    // A missing area shows a prompt; otherwise the unit is appended, so an area of
                    // 120 shows as "120 ㎡".
                    if(project.getArea() == null){
                        areaTv.setText("请填写装修面积");
                    }else {
                        areaTv.setText(project.getArea()+" ㎡");
                    }
                    dateTv.setText(project.getProjectCreateTime()+" "+project.getProjectCreateName()+"创建");

                    // Only an empty signed time counts as unsigned here, whereas type and channel
                    // below test for null.
                    if("".equals(project.getSignedTime())){
                        signTv.setText("请选择签约时间");
                    }else {
                        signTv.setText(project.getSignedTime());
                    }
                    if("".equals(project.getSignedUserName())){
                        operatorTv.setText("");
                    }else {
                        operatorTv.setText(project.getSignedUserName()+"操作");
                    }
                    // Called only after project is set, because initAddLayout reads the owner list
                    // from that field.
                    initAddLayout();
                    if(project.getDecorationType() == null){
                        typeTv.setText("请选择装修类型");
                    }else{
                        typeTv.setText(project.getDecorationType());
                    }
                    if(project.getChannelSourceName() == null){
                        channelTv.setText("请选择渠道来源");
                    }else{
                        channelTv.setText(project.getChannelSourceName());
                    }

                }else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });
    }

    /**
     * 动态加载业主联系人列表
     */
    private void initAddLayout(){
        // A null project is treated like an empty owner list, which leaves only a single divider
        // line.
        List<Project.Master> masterList = project == null ? null : project.getMasters();
        // Cleared first so that repeated calls from initData and the edit toggle do not stack
        // duplicate rows.
        addLayout.removeAllViews();
        if(masterList != null && masterList.size() > 0){
            int size = masterList.size();
            for (int i=0; i<size;i++ ){
                final Project.Master master = masterList.get(i);
                View addView = mInflater.inflate(R.layout.add_view,null);
                View lineView = mInflater.inflate(R.layout.line,null);
                TextView nameTv = (TextView)addView.findViewById(R.id.name);   //姓名
                TextView phoneTv = (TextView)addView.findViewById(R.id.phone);  //手机号
                ImageView deleteIv = (ImageView)addView.findViewById(R.id.delete);
                ImageView nextIv = (ImageView) addView.findViewById(R.id.next);
                nameTv.setText(master.getMasterName());
                phoneTv.setText(master.getMobile());
                // The toggle's current text picks the row mode: "编辑" shows the next arrow and
                // hides delete, while "完成" shows the delete icon.
                if("编辑".equals(editTv.getText())){
                    nextIv.setVisibility(View.VISIBLE);
                    deleteIv.setVisibility(View.GONE);
                }else if("完成".equals(editTv.getText())){
                    nextIv.setVisibility(View.GONE);
                    deleteIv.setVisibility(View.VISIBLE);
                }

                //点击 - 删除该业主
                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // confirmDialog is shared by all rows, so each delete tap replaces its
                        // confirm listener with one bound to this row's master.
                        confirmDialog.setTitle("确定删除该业主？");
                        confirmDialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String managerId="";
                                if(UserCache.getUser().getUserId() != null){
                                    managerId = UserCache.getUser().getUserId();
                                }
                                String organizationId = "";
                                if(UserCache.getUser().getOrganizationId() != null){
                                    organizationId = UserCache.getUser().getOrganizationId();
                                }
                                final Intent intent = getIntent();
                                final String id = intent.getStringExtra("projectId");
                                waitDialog.show();
                                // Empty strings stand in for missing user ids. On success the
                                // whole project is reloaded through initData, which rebuilds the
                                // owner rows.
                                ProjectBo.delProjectMaster(master.getMasterId(),organizationId,id,managerId,new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int what, Result result) {
                                        if(result.isSuccess()){
                                            PrintUtil.toastMakeText("删除成功");
                                            initData();
                                        }else {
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

                
                // Tapping a row opens ModifyOwnerActivity with that owner's details; any change
                // shows after return because onResume reloads.
                addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, ModifyOwnerActivity.class);
                        intent.putExtra("projectId",getIntent().getStringExtra("projectId"));
                        intent.putExtra("id",master.getMasterId());
                        intent.putExtra("name",master.getMasterName());
                        intent.putExtra("mobile",master.getMobile());
                        intent.putExtra("isLogin",master.getIsLogin());
                        startActivity(intent);
                    }
                });

                addLayout.addView(addView);
                // Dividers go only between rows, so 3 owners give 3 rows and 2 dividers.
                if(i<(size-1)){
                    addLayout.addView(lineView);
                }

            }
        }else{
            View line = mInflater.inflate(R.layout.line,null);
            addLayout.addView(line);
        }
    }

    /**
     * Picks the action by comparing the tapped view with each view registered in onCreate.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == addTv){                               //新增业主
                Intent intent = new Intent(mActivity,AddOwnerActivity.class);
                // Uses the id read by the most recent initData call.
                intent.putExtra("projectId", id);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.activity_open, 0);

            }else if(v == typeTv){                        //修改装修类型
                Intent intent = new Intent(mActivity, SetTypeActivity.class);
                intent.putExtra("modifyType","修改装修类型");
                intent.putExtra("projectId",id);
                // Before a successful load the current type is sent as null.
                intent.putExtra("type",project == null ? null : project.getDecorationType());
                startActivity(intent);

            }else if(v == addressTv){                    //修改项目名称
                Intent intent = new Intent(mActivity, SetCompanyNameActivity.class);
                intent.putExtra("setAddress","setAddress");
                intent.putExtra("name",project == null ? null : project.getProjectName());
                intent.putExtra("projectId",id);
                startActivity(intent);

            }else if(v == signTv){                         //选择签约时间
                // Each tap shows the popup and replaces its date listener. Only the chosen start
                // time is sent; the end time is ignored.
                calendarPopupWindow.showAtLocation(signTv,Gravity.CENTER,0,100);
                calendarPopupWindow.setOnChangeDateListener(new CalendarPopupWindow.ChangeDateListener() {
                    @Override
                    public void changeDate(final String startTime, String endTime) {
                        waitDialog.show();
                        ProjectBo.setSignedTime(id,startTime, new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if(result.isSuccess()){
                                    Project project = result.getObj(Project.class);
                                    // Hyphens become dots, so a yyyy-MM-dd value shows as
                                    // yyyy.MM.dd. The operator text comes from the response
                                    // object, which is a local variable, so the project field is
                                    // left as it was.
                                    signTv.setText(startTime.replace("-","."));
                                    operatorTv.setText(project.getSignedName());
                                }else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }
                });



            }else if(v == resetTv){                       //重新设置
                // After confirmation the signing data is reset on the server, and a successful
                // reset reloads everything through initData so the date and operator views show
                // the unsigned state.
                confirmDialog.setMiniConfirmListener("确定重设为未签约?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        waitDialog.show();

                        ProjectBo.resetSignedTime(id, new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if(result.isSuccess()){
                                    initData();
                                }else{
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }
                });
                confirmDialog.show();

            }else if(v == channelTv){                    //修改渠道来源
                Intent intent = new Intent(mActivity, SetChannelActivity.class);
                intent.putExtra("modifyChannel","修改渠道来源");
                intent.putExtra("projectId",id);
                intent.putExtra("channel",project == null ? null : project.getChannelSourceName());
                startActivity(intent);

            }else if(v == editTv){                          //修改业主内容
                // The toggle's text is both its label and its mode. While it reads "完成", the add
                // view is hidden and the rows show delete icons.
                if("编辑".equals(editTv.getText())){
                    editTv.setText("完成");
                    addTv.setVisibility(View.GONE);        //当出现完成时，隐藏新增

                    initAddLayout();                      //删除按钮出现，编辑按钮消失

                }else if("完成".equals(editTv.getText())){
                    editTv.setText("编辑");
                    addTv.setVisibility(View.VISIBLE);     //当出现编辑时，显示新增


                    initAddLayout();                       //删除按钮消失，编辑按钮出现

                }
            }else if(v == areaTv){                          //装修面积
                // Only the project id is passed here, with no current value, unlike the type and
                // channel screens.
                Intent intent = new Intent(mActivity, ModifyAreaActivity.class);
                intent.putExtra("setArea","area");
                intent.putExtra("projectId", id);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // onCreate loads nothing, so this call also performs the first load as well as refreshing
        // on each return.
        initData();
    }
}
