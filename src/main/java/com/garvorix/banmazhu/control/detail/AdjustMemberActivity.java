/*
 * Lets the user tick members in a list loaded for one project and submits the ticked ids, in one
 * of two modes picked by the "type" intent extra. With "choose", it loads notify members for a
 * projectScheduleId, saves user ids through setProjectNotifyMember, and hides the select-all box;
 * with any other value, it loads project members for a projectId and saves organization user ids
 * through addProjectMember. memberList and checkStates are rebuilt together in the load callback
 * and indexed by list position. The adapter, the select-all box and the done button all read that
 * shared state. User and organization ids come from UserCache, with null replaced by an empty
 * string.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.garvorix.banmazhu.entity.Project;

import java.util.ArrayList;
import java.util.List;

public class AdjustMemberActivity extends BaseActivity{

    @FindViewById(id = R.id.select_all)
    private CheckBox selectAllCb;
    @FindViewById(id = R.id.listview)
    private ListView listView;
    /**
     * Keys are list positions 0..n-1, put in ascending order, so a key equals its index.
     * valueAt(position) and setValueAt(position) rely on this. The array is rebuilt on every
     * successful load, and is empty until one.
     */
    private SparseArray<Boolean> checkStates = new SparseArray<>();

    /**
     * Created in initView, so initData and the done button can only use it after initView has run.
     */
    private WaitDialog waitDialog;
    /**
     * Replaced by each successful load; stays empty if loading fails, so the done loop then checks
     * nothing.
     */
    private List<Project> memberList = new ArrayList<>();

    @FindViewById(id = R.id.done)
    private TextView doneTv;
    @FindViewById(id = R.id.title)
    private TextView title;
    /**
     * Comma-joined ids of the ticked rows, rebuilt on each tap of the done button.
     */
    private String ids = "";

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A CheckBox flips its own state before the click listener runs, so isChecked here is
            // the state the user just chose, and every row is set to match it.
            if (v == selectAllCb) {
                if (!selectAllCb.isChecked()) {
                    for (int i = 0; i < checkStates.size(); i++) {
                        checkStates.setValueAt(i, false);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < checkStates.size(); i++) {
                        checkStates.setValueAt(i, true);
                    }
                    adapter.notifyDataSetChanged();
                }
            }  else if (v == doneTv) {
                // Reset first so that repeated taps on done do not keep appending to the ids from
                // an earlier tap.
                ids = "";
                for (int i = 0; i < memberList.size(); i++) {
                    // Ticked rows at positions 0 and 2, with ids a and c, build "a,c,". The
                    // trailing comma is trimmed below to give "a,c".
                    if (checkStates.get(i).equals(true)) {
                        if ("choose".equals(getIntent().getStringExtra("type"))) {
                            ids += memberList.get(i).getUserId() + ",";
                        } else {
                            ids += memberList.get(i).getOrganizationUserId() + ",";
                        }
                    }
                }
                // If no row was ticked, ids still refers to the literal assigned above. Any append
                // creates a new string, so this reference test is only true when nothing was
                // added.
                if (ids == "") {
                    PrintUtil.toastMakeText("至少选一名成员");
                    return;
                } else {
                    ids = ids.substring(0, ids.length() - 1);
                }
                Intent intent = getIntent();
                String organizationId = "";
                if (UserCache.getUser().getOrganizationId() != null) {
                    organizationId = UserCache.getUser().getOrganizationId();
                }
                String userId = "";
                if (UserCache.getUser().getUserId() != null) {
                    userId = UserCache.getUser().getUserId();
                }
                // Both branches show the wait dialog and dismiss it in the callback. On success
                // they toast and close the screen; on failure they print the error and keep the
                // screen open so the user can retry.
                if (getIntent().getStringExtra("type") != null && "choose".equals(getIntent().getStringExtra("type"))) {
                    waitDialog.show();
                    ProjectBo.setProjectNotifyMember(ids, getIntent().getStringExtra("projectScheduleId"), organizationId, userId, new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            if (result.isSuccess()) {
                                PrintUtil.toastMakeText("修改成功");
                                finish();
                            } else {
                                result.printErrorMsg();
                            }
                            waitDialog.dismiss();
                        }
                    });
                } else {
                    waitDialog.show();
                    ProjectBo.addProjectMember(userId, intent.getStringExtra("projectId"), ids, organizationId, new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            if (result.isSuccess()) {
                                PrintUtil.toastMakeText("修改成功");
                                finish();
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData shows the waitDialog that initView
        // creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_member);
        initView();
        initData();
    }

    private void initView() {
        selectAllCb.setOnClickListener(clickListener);
        doneTv.setOnClickListener(clickListener);
        waitDialog = new WaitDialog(mActivity);
        listView.setAdapter(adapter);
        // Choose mode has no select-all box and uses its own title. Its done button also sends
        // user ids instead of organization user ids.
        if (getIntent().getStringExtra("type") != null && "choose".equals(getIntent().getStringExtra("type"))) {
            selectAllCb.setVisibility(View.GONE);
            title.setText("选择人员");
        }
    }

    /**
     * Loads the member list for the current mode and seeds each row's check state from the
     * server's isCheck value.
     */
    private void initData() {
        Intent intent = getIntent();
        String userId = "";
        if (UserCache.getUser().getUserId() != null) {
            userId = UserCache.getUser().getUserId();
        }
        String organizationId = "";
        if (UserCache.getUser().getOrganizationId() != null) {
            organizationId = UserCache.getUser().getOrganizationId();
        }
        if (getIntent().getStringExtra("type") != null && "choose".equals(getIntent().getStringExtra("type"))) {
            waitDialog.show();
            ProjectBo.editProjectNotifyMember(getIntent().getStringExtra("projectScheduleId"), organizationId, userId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        // memberList is replaced before checkStates is rebuilt, so both end up
                        // with the same length and positions.
                        memberList = result.getListObj(Project.class);
                        adapter.notifyDataSetChanged();
                        // Keys are put as 0..n-1 in order, which keeps the key equal to its index.
                        // For example, isCheck values "true" and "false" give {0: true, 1: false}.
                        // Any isCheck value other than the exact string "true" counts as
                        // unchecked.
                        checkStates = new SparseArray<>();
                        for (int i = 0; i < memberList.size(); i++) {
                            if ("true".equals(memberList.get(i).getIsCheck())) {
                                checkStates.put(i, true);
                            } else {
                                checkStates.put(i, false);
                            }
                        }
                    } else {
                        result.printErrorMsg();
                    }
                    waitDialog.dismiss();
                }
            });
        } else {
            waitDialog.show();
            ProjectBo.editProjectMember(userId, intent.getStringExtra("projectId"), organizationId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        memberList = result.getListObj(Project.class);
                        adapter.notifyDataSetChanged();
                        checkStates = new SparseArray<>();
                        for (int i = 0; i < memberList.size(); i++) {
                            if ("true".equals(memberList.get(i).getIsCheck())) {
                                checkStates.put(i, true);
                            } else {
                                checkStates.put(i, false);
                            }
                        }
                    } else {
                        result.printErrorMsg();
                    }
                    waitDialog.dismiss();
                }
            });
        }
    }

    /**
     * Number of stored check states; after a successful load this equals the member count.
     */
    public int getItemCount() {
        return checkStates.size();
    }

    /**
     * Rows are keyed by position: getItem and getItemId both return the position itself.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return memberList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_adjust_member, null);
                viewHolder = new ViewHolder(convertView);
                // The select-all box is brought in line with the rows only when a new row view is
                // inflated here, or after a row click below.
                if (isAllCheck()) {
                    selectAllCb.setChecked(true);
                } else {
                    selectAllCb.setChecked(false);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Project project = memberList.get(position);
            viewHolder.nameTv.setText(project.getName());
            viewHolder.mobileTv.setText(project.getMobile());
            viewHolder.roleTv.setText(project.getRoleName());
            viewHolder.checkBox.setId(position);
            // valueAt(position) works only because each key equals its index. Reading it before a
            // load has filled checkStates would go past the end.
            viewHolder.checkBox.setChecked(checkStates.valueAt(position));
            // Each getView call installs a new listener on the whole list, replacing the previous
            // one. The listener uses its own clicked-row position argument, so it does not matter
            // which getView call installed it.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    // Flips the row's box and stores the new value at the clicked position, so the
                    // state survives view recycling.
                    if (!holder.checkBox.isChecked()) {
                        holder.checkBox.toggle();
                        checkStates.setValueAt(position, true);
                    } else {
                        holder.checkBox.toggle();
                        checkStates.setValueAt(position, false);
                    }
                    // After a single-row change, the select-all box is re-synced and the list
                    // redrawn.
                    if (isAllCheck()) {
                        selectAllCb.setChecked(true);
                        notifyDataSetChanged();
                    } else {
                        selectAllCb.setChecked(false);
                        notifyDataSetChanged();
                    }
                }
            });
            // The last row hides its divider, and every other row shows it again because recycled
            // views keep the old visibility.
            if (position == memberList.size() - 1) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            CheckBox checkBox;
            TextView nameTv, roleTv, mobileTv;
            View line;
            public ViewHolder(View convertView) {
                checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                nameTv = (TextView) convertView.findViewById(R.id.name);
                roleTv = (TextView) convertView.findViewById(R.id.role);
                mobileTv = (TextView) convertView.findViewById(R.id.mobile);
                line = convertView.findViewById(R.id.line);
            }
        }
    };

    /**
     * Reads by key, which equals the index here. An empty checkStates returns true.
     */
    private boolean isAllCheck() {
        boolean isAllCheck = true;
        for (int i = 0; i < checkStates.size(); i++) {
            if (!checkStates.get(i)) {
                return isAllCheck = false;
            }
        }
        return isAllCheck;
    }
}
