/*
 * Shows a small wrap-content menu with history, delete and quit entries for one project. The
 * caller passes the project id in through setProjectId before the user chooses. History forwards
 * the click to the listener set through setHistoryListener and closes the menu. Delete and quit
 * both go through the shared ConfirmDialog, then show the shared WaitDialog while a ProjectBo
 * request runs. On success the menu closes and every activity except MainActivity is finished, and
 * the wait dialog is dismissed on each reply path.
 */
package com.garvorix.banmazhu.popup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekPopupWindow;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.manager.ActivityManager;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.main.MainActivity;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.Project;

public class MorePopupWindow extends GeekPopupWindow {
    @FindViewById(id = R.id.quit)
    private TextView quitTv;
    @FindViewById(id = R.id.delete)
    private TextView deleteTv;
    @FindViewById(id = R.id.history)
    private TextView historyTv;
    /**
     * Built once in the constructor and reused by delete and quit; each click sets its title and
     * confirm listener again before showing it, so confirming runs whichever action was tapped
     * last.
     */
    private ConfirmDialog confirmDialog;
    private WaitDialog waitDialog;
    private View.OnClickListener historyListener;

    public MorePopupWindow(GeekActivity mActivity) {
        super(mActivity);
        setContentView(R.layout.pop_more,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // clickListener is a field initialiser, and Java runs those before the constructor body,
        // so it is already non-null when it is attached here.
        historyTv.setOnClickListener(clickListener);
        deleteTv.setOnClickListener(clickListener);
        quitTv.setOnClickListener(clickListener);

        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);
    }

    /**
     * All three menu rows share this listener, which tells them apart by comparing the clicked
     * view with the three fields.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userId = "";
            if (UserCache.getUser().getUserId() != null) {
                userId = UserCache.getUser().getUserId();
            }
            String organizationId = "";
            if (UserCache.getUser().getOrganizationId() != null) {
                organizationId = UserCache.getUser().getOrganizationId();
            }
            // History needs no confirmation: the optional listener runs, and the menu closes even
            // when no listener was set.
            if (v == historyTv) {
                if (historyListener != null) {
                    historyListener.onClick(v);
                }
                dismiss();
            } else if (v == deleteTv) {
                confirmDialog.setTitle("确定删除该项目？");
                // Confirming does not delete straight away: it first asks the server for the
                // current user's admin flag, and the delete request is sent only on an admin
                // answer.
                confirmDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        waitDialog.show();
                        // only an admin may delete the project
                        ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()) {

                                    Project p = result.getObj(Project.class);
                                    // The flag arrives as a string and is kept in the isAdmin
                                    // field; only the exact text "true" allows the delete, so
                                    // null, "false" or "TRUE" all lead to the permission toast.
                                    isAdmin = p.getIsAdmin();
                                    if ("true".equals(isAdmin)) {
                                        waitDialog.show();
                                        // Reads the projectId field when the user confirms, not
                                        // when the menu was shown, so a later setProjectId call
                                        // changes which project is deleted.
                                        ProjectBo.deleteProject(projectId, new NewResultCallBack() {
                                            @Override
                                            public void onResultSuccess(int what, Result result) {
                                                if (result.isSuccess()) {
                                                    dismiss();
                                                    // Leaves the project's screens by finishing every
                                                    // activity except MainActivity, through the activity
                                                    // that ActivityManager currently reports.
                                                    ActivityManager.getActivity().finishExceptOne(MainActivity.class);

                                                } else {
                                                    result.printErrorMsg();
                                                }
                                                waitDialog.dismiss();
                                            }
                                        });
                                    } else {
                                        // The toast asks the user to contact an admin; the wait
                                        // dialog must be closed here because no delete request
                                        // follows to close it.
                                        PrintUtil.toastMakeText("权限不足,请联系管理员");
                                        waitDialog.dismiss();
                                    }

                                } else {
                                    result.printErrorMsg();
                                    waitDialog.dismiss();
                                }

                            }
                        });

                    }
                });
                confirmDialog.show();
            } else if (v == quitTv) {
                // This call sets the title and message together; confirming sends the user id,
                // project id and organization id to the server.
                confirmDialog.setTitleAndConfirmListener("退出确认", "确认退出该项目？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing user id or organization id is sent as an empty string rather
                        // than null.
                        String userId = "";
                        if (UserCache.getUser().getUserId() != null) {
                            userId = UserCache.getUser().getUserId();
                        }
                        String organizationId = "";
                        if (UserCache.getUser().getOrganizationId() != null) {
                            organizationId = UserCache.getUser().getOrganizationId();
                        }
                        waitDialog.show();
                        ProjectBo.quitProject(userId, projectId, organizationId, new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()) {
                                    dismiss();
                                    // Same exit as a successful delete: the menu closes and all
                                    // activities except MainActivity are finished.
                                    ActivityManager.getActivity().finishExceptOne(MainActivity.class);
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
    };
    /**
     * Read only when a delete or quit request is sent, so it can be set any time before the user
     * confirms.
     */
    private String projectId;
    /**
     * Holds the last admin flag returned by the server; it is written and compared only inside the
     * delete flow.
     */
    private String isAdmin;

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * setHistoryListener:查看历史
     */
    public void setHistoryListener(View.OnClickListener listener) {
        historyListener = listener;
    }
}
