/*
 * A fragment that lists the current user's projects and opens ProjectDetailActivity for the tapped
 * row. initData reads the user and organization ids from UserCache, calls ProjectBo.showProject,
 * and on success swaps in the returned list and notifies the adapter. The adapter and the
 * item-click listener both index projectList by position, so they stay in step with each reload.
 * The list reloads on every resume and whenever the fragment is shown again.
 */
package com.garvorix.banmazhu.control.master;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.GeekFragment;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class MasterProjectFragment extends GeekFragment {

    @FindViewById(id = R.id.listview)
    private ListView listView;

    private EmptyView emptyView;

    /**
     * This is the adapter's only data source. A successful load replaces the list reference, and
     * notifyDataSetChanged makes the adapter read the new one.
     */
    private List<Project> projectList = new ArrayList<>();

    /**
     * Both values are passed unchanged to showProject as the sort type and the sign filter.
     */
    private int sortType = 0;
    private int isSign = 2;

    private String isSpecial;
    private String roleName;
    private String isAdmin;

    private boolean isRefresh = true;

    private WaitDialog waitDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_master_project, container, false);
        emptyView = new EmptyView(mActivity);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        waitDialog = new WaitDialog(mActivity);
        return view;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(mActivity, ProjectDetailActivity.class);
            // Row position i maps directly to projectList index i, since the list has no header
            // rows.
            intent.putExtra("projectId", projectList.get(i).getId());
            startActivity(intent);
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return projectList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the Project, so getItem must not be cast to
            // Project.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated once and recycled; the ViewHolder cached in the tag avoids
            // repeated findViewById calls.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_project, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Project project = projectList.get(i);
            holder.nameTv.setText(project.getName());
            holder.nameTv.setTag(i);
            holder.avgTv.setText(project.getOveravg() + "%");
            // A null amount is shown as the fixed text with 0.0; otherwise the value is appended
            // as is. The same applies to the tardy amount below.
            if (project.getAlreadypayMoney() == null) {
                holder.alreadyTv.setText("已收款 ¥0.0");
            } else {
                holder.alreadyTv.setText("已收款 ¥" + project.getAlreadypayMoney());
            }
            if (project.getTardyMoney() == null) {
                holder.tardyTv.setText("应收款 ¥0.0");
            } else {
                holder.tardyTv.setText("应收款 ¥" + project.getTardyMoney());
            }
            // Comparing from the literal means a null isUpdateThree counts as not "true". A "true"
            // value shows the red marker and colors the percentage #f64e3c; any other value hides
            // the marker and uses colorPrimary.
            if ("true".equals(project.getIsUpdateThree())) {
                holder.red.setVisibility(View.VISIBLE);
                holder.avgTv.setTextColor(Color.parseColor("#f64e3c"));
            } else {
                holder.red.setVisibility(View.GONE);
                holder.avgTv.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            // Creation time and user name are joined with a single space.
            holder.timeTv.setText(project.getCreateTime() + " " + project.getUserName());

            return view;
        }

        class ViewHolder {
            TextView timeTv;
            TextView avgTv;
            TextView nameTv;
            TextView alreadyTv;
            TextView tardyTv;
            TextView red;

            public ViewHolder(View view) {
                timeTv = (TextView) view.findViewById(R.id.date);
                avgTv = (TextView) view.findViewById(R.id.avg);
                nameTv = (TextView) view.findViewById(R.id.address);
                alreadyTv = (TextView) view.findViewById(R.id.already);
                tardyTv = (TextView) view.findViewById(R.id.tardy);
                red = (TextView) view.findViewById(R.id.red);
            }
        }
    };

    /**
     * Null user or organization ids are replaced with empty strings before the request, so the
     * request never receives null for them.
     */
    public void initData() {
        String userId = "";
        if (UserCache.getUser().getUserId() != null) {
            userId = UserCache.getUser().getUserId();
        }
        String companyId = "";
        if (UserCache.getUser().getOrganizationId() != null) {
            companyId = UserCache.getUser().getOrganizationId();
        }
        waitDialog.show();
        ProjectBo.showProject(isSign, isSpecial, userId, null, companyId, sortType, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    projectList = result.getListObj(Project.class);
                    adapter.notifyDataSetChanged();
                } else if ("10030".equals(result.getCode())) {
                    projectList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
                // The empty view is attached after every response, whichever branch ran. The wait
                // dialog is dismissed at the same point.
                listView.setEmptyView(emptyView);
                waitDialog.dismiss();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onResume() {
        // Reloads every time the fragment resumes, for example on returning from
        // ProjectDetailActivity.
        super.onResume();
        initData();
    }
}
