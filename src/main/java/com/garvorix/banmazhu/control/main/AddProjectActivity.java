/*
 * Takes a project address, creates the project through ProjectBo.addProject under the cached
 * user's id and organization id, and opens ProjectDetailActivity for the new project. The confirm
 * click checks the address, shows the wait dialog and hands control to the callback, which
 * branches on the result code. Whenever this activity is destroyed, MainActivity.resetPage runs.
 */
package com.garvorix.banmazhu.control.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.manggeek.android.geek.manager.ActivityManager;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.garvorix.banmazhu.dialog.ChangeNameDialog;
import com.garvorix.banmazhu.entity.Project;

public class AddProjectActivity extends BaseActivity {
    @FindViewById(id = R.id.cancel)
    private ImageView cancelIv;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTv;
    @FindViewById(id = R.id.example)
    private TextView exampleTv;
    @FindViewById(id = R.id.address)
    private EditText addressEt;
    @FindViewById(id = R.id.tip2)
    private TextView tip2Tv;
    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.tip)
    private TextView tipTv;


    private WaitDialog waitDialog;

    private ChangeNameDialog changeNameDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_project);
        cancelIv.setOnClickListener(clickListener);
        confirmTv.setOnClickListener(clickListener);
        // exampleTv shares the listener, but onClick has no branch for it, so its clicks do
        // nothing.
        exampleTv.setOnClickListener(clickListener);
        waitDialog = new WaitDialog(mActivity);

        changeNameDialog = new ChangeNameDialog(mActivity);


        // Animations go to the title, address field, tip, confirm button and cancel icon in that
        // order, one resource each.
        Animation open1x = AnimationUtils.loadAnimation(this, R.anim.activity_open);
        Animation open2x = AnimationUtils.loadAnimation(this, R.anim.view_2x);
        Animation open3x = AnimationUtils.loadAnimation(this, R.anim.view_3x);
        Animation open4x = AnimationUtils.loadAnimation(this, R.anim.view_4x);
        Animation open5x = AnimationUtils.loadAnimation(this, R.anim.view_5x);
        Animation open6x = AnimationUtils.loadAnimation(this, R.anim.view_6x);
        Animation open7x = AnimationUtils.loadAnimation(this, R.anim.view_7x);

        titleTv.setAnimation(open1x);
        addressEt.setAnimation(open2x);
        tipTv.setAnimation(open3x);
        confirmTv.setAnimation(open4x);
        cancelIv.setAnimation(open5x);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cancelIv) {
                finish();
            } else if (v == confirmTv) {
                final String address = addressEt.getText().toString();
                // User and organization ids are read from UserCache before the address check, so
                // they are fetched even when the check fails.
                String userId = UserCache.getUser().getUserId();
                String org = UserCache.getUser().getOrganizationId();

                if (TextUtils.isEmpty(address)) {
                    PrintUtil.toastMakeText("请输入项目地址");
                } else {


                    waitDialog.show();
                    ProjectBo.addProject(userId, org, address, new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            // On success the detail screen starts 500 ms later, while
                            // waitDialog.dismiss below runs at once. The Runnable captures
                            // project, and its projectId goes into the projectId extra.
                            if (result.isSuccess()) {
                                Project project = result.getObj(Project.class);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(mActivity, ProjectDetailActivity.class);
                                        intent.putExtra("projectId", project.getProjectId());
                                        startActivity(intent);
                                        // After the detail screen is started, finish() is called
                                        // on the object that ActivityManager.getActivity()
                                        // returns.
                                        ActivityManager.getActivity().finish();

                                    }
                                }, 500);

                            } else if (result.getCode().equals("12000")) {
                                changeNameDialog.show();
                            } else {
                                result.printErrorMsg();
                            }
                            waitDialog.dismiss();
                        }
                    });
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity mainActivity = (MainActivity) ActivityManager.getActivity().get(MainActivity.class);
        mainActivity.resetPage();
    }
}
