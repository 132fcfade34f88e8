/*
 * Shows the members of one project in a list and lets an admin grant or withdraw, per member, the
 * right the confirm prompt describes as managing internal-control projects. onResume calls
 * initData, which first asks the server whether the current user is admin and stores the answer in
 * isAdmin. It then reads the project id from the intent and loads the member list into memberList,
 * which the adapter reads. A checkbox change goes through a confirm dialog to
 * ProjectBo.setProjectVisible, and every dismissal of that dialog reloads the list. The adjust
 * button opens AdjustMemberActivity for the same project.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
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
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class MemberFragment extends BaseActivity {

    @FindViewById(id = R.id.empty)
    private TextView emptyTv;
    @FindViewById(id = R.id.adjust)
    private TextView adjustTv;
    @FindViewById(id = R.id.listview)
    private ListView listView;
    /**
     * Rows shown by the adapter. On success initData swaps in a whole new list, and getCount and
     * getView always read this field, so the new list appears after notifyDataSetChanged.
     */
    private List<Project> memberList = new ArrayList<>();
    private WaitDialog waitDialog;
    private ConfirmDialog confirmDialog;
    /**
     * Project id from the "projectId" extra. It is assigned only inside initData's admin callback
     * and is then used by the adjust button and by the checkbox requests.
     */
    private String id;
    /**
     * String flag from gainIsOrNotAdmin. Only the exact value "true" counts as admin, both in
     * getView and in initData.
     */
    private String isAdmin;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == adjustTv){
               Intent intent = new Intent(mActivity,AdjustMemberActivity.class);
               // Passes the same project id so the adjust screen edits this project's members. On
               // return, onResume reloads the list.
               intent.putExtra("projectId",id);
               startActivity(intent);
            }
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return memberList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Project, so any caller must index memberList to
            // get the row data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A row is inflated only when no recycled view is offered. A recycled row reuses its
            // ViewHolder from the tag, so listeners are attached once per row view rather than
            // once per bind.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.item_member, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Project bean = memberList.get(position);

            // Stores the current position on the name view. The ViewHolder's listeners were
            // created for whichever row first used this view, so they read this tag at click time
            // to find the member now shown.
            viewHolder.nameTv.setTag(position);
            viewHolder.nameTv.setText(bean.getName());
            viewHolder.mobileTv.setText(bean.getMobile());
            viewHolder.roleTv.setText(bean.getRoleName());
            // Hides the divider under the last row only. For example, with 3 members, position 2
            // gets GONE while positions 0 and 1 get VISIBLE.
            if (position == memberList.size()-1){
                viewHolder.line.setVisibility(View.GONE);
            }else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            // The checkbox mirrors the member's isVisible flag, and only the exact string "true"
            // checks it.
            if (bean.getIsVisible().equals("true")){
                viewHolder.checkBox.setChecked(true);
            }else {
                viewHolder.checkBox.setChecked(false);
            }
            // Only an admin viewer sees checkboxes. Admin members get INVISIBLE, so the box keeps
            // its space but cannot be tapped. Non-admin viewers get GONE, so the column
            // disappears.
            if (isAdmin.equals("true")){
                if (bean.getIsAdmin().equals("true")){
                    viewHolder.checkBox.setVisibility(View.INVISIBLE);
                }else {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                }
            }else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            return convertView;
        }
        class ViewHolder {
            CheckBox checkBox;
            TextView nameTv;
            TextView mobileTv;
            TextView roleTv;
            View line;
            public ViewHolder(View view) {
                checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                nameTv = (TextView) view.findViewById(R.id.name);
                mobileTv = (TextView) view.findViewById(R.id.mobile);
                roleTv = (TextView) view.findViewById(R.id.role);
                line = view.findViewById(R.id.line);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The CheckBox has already toggled by the time onClick runs, so isChecked
                        // gives the requested new state: checked sends oper "1" and unchecked
                        // sends "0".
                        if (checkBox.isChecked()){

                            String oper = "1";
                            confirmDialog.setMiniConfirmListener("确认允许管理内控项目？",
                                    new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            // Reads the position when the user confirms, from the
                                            // tag set in getView, so the request targets the
                                            // member currently bound to this row view.
                                            int position = (int) nameTv.getTag();
                                            ProjectBo.setProjectVisible(id,memberList.get(position).getUserId(), oper, new NewResultCallBack() {
                                                @Override
                                                public void onResultSuccess(int what, Result result) {
                                                    if (result.isSuccess()){
                                                        PrintUtil.toastMakeText("设置成功");
                                                    }else{
                                                        result.printErrorMsg();
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }else {
                            String oper = "0";
                            confirmDialog.setMiniConfirmListener("确认取消管理内控项目？",
                                    new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            int position = (int) nameTv.getTag();
                                            ProjectBo.setProjectVisible(id,memberList.get(position).getUserId(), oper, new NewResultCallBack() {
                                                @Override
                                                public void onResultSuccess(int what, Result result) {
                                                    if (result.isSuccess()){
                                                        PrintUtil.toastMakeText("设置成功");
                                                    }else{
                                                        result.printErrorMsg();
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                        // Any dismissal of the dialog reloads admin status and members through
                        // initData. The checkbox then shows the server's value again, whether or
                        // not the change was sent.
                        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                initData();
                            }
                        });
                        confirmDialog.show();
                    }
                });

                mobileTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the tapped member's mobile number
                        // filled in; it does not place the call.
                        int position = (int) nameTv.getTag();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + memberList.get(position).getMobile()));
                        startActivity(intent);
                    }
                });

            }
        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_member);
        listView.setAdapter(adapter);
        adjustTv.setOnClickListener(clickListener);
        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);

        // Hides the adjust button when the cached user's isMaster flag is "true"; otherwise it
        // stays visible.
        if (UserCache.getUser().getIsMaster().equals("true")){
            adjustTv.setVisibility(View.GONE);
        }

    }

    /**
     * Runs two requests in sequence. The admin check comes first so isAdmin is set before members
     * are bound, and the member request is issued only when the admin check succeeds.
     */
    private void initData(){
        waitDialog.show();
        ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()){
                    Project bean = result.getObj(Project.class);
                    isAdmin = bean.getIsAdmin();

                    // Missing user or organization ids from the cache are sent as empty strings
                    // instead of null.
                    String userId = "";
                    if (UserCache.getUser().getUserId()!= null){
                        userId = UserCache.getUser().getUserId();
                    }
                    String organizationId = "";
                    if (UserCache.getUser().getOrganizationId() != null){
                        organizationId = UserCache.getUser().getOrganizationId();
                    }
                    waitDialog.show();
                    id = getIntent().getStringExtra("projectId");
                    ProjectBo.gainProjectMember(userId,organizationId,id, null, new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            if (result.isSuccess()) {
                                memberList = result.getListObj(Project.class);
                                adapter.notifyDataSetChanged();
                            }else if ("10030".equals(result.getCode())){
                                if (listView.getEmptyView() == null) {
                                    EmptyView emptyView = new EmptyView(mActivity);
                                    ((ViewGroup)listView.getParent()).addView(emptyView);
                                    listView.setEmptyView(emptyView);
                                }
                                memberList.clear();
                                adapter.notifyDataSetChanged();
                            } else {
                                result.printErrorMsg();
                            }
                            waitDialog.dismiss();
                        }

                    });

                    // emptyTv is shown only to admins. It is set as soon as the admin answer
                    // arrives, without waiting for the member list.
                    if (isAdmin.equals("true")){
                        emptyTv.setVisibility(View.VISIBLE);
                    }else {
                        emptyTv.setVisibility(View.GONE);
                    }

                }else {
                    result.printErrorMsg();
                }
                // Dismisses the wait dialog for the admin request. The member request's callback
                // dismisses it again when that request completes.
                waitDialog.dismiss();
            }
        });



    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume loads the list for the first time after onCreate and refreshes
        // it after returning from AdjustMemberActivity.
        initData();
    }


}
