/*
 * Lists the members of one project, read from the fragment's "projectId" argument, showing each
 * member's name, phone number and role. On every onResume, gainProjectMember is called with the
 * cached user and organization ids, with empty strings used when either is null. The response
 * either replaces the list, clears it and shows an empty view, or is reported as an error. Tapping
 * a phone number opens the dialer with that number.
 */
package com.garvorix.banmazhu.control.master;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class MasterMemberFragment extends GeekFragment {
    @FindViewById(id = R.id.adjust)
    private TextView adjustTv;
    @FindViewById(id = R.id.listview)
    private ListView listView;
    /**
     * The adapter reads this list directly, so each replacement or clear is followed by
     * notifyDataSetChanged.
     */
    private List<Project> memberList = new ArrayList<>();
    private WaitDialog waitDialog;
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return memberList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the member at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view gets a ViewHolder stored in its tag, and a reused view
            // gets its holder back from the tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_member, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Project project = memberList.get(position);
            // The phone click listener is made once per holder, but a recycled row can later show
            // another member. It reads this tag when tapped, so it dials the member now shown in
            // that row.
            viewHolder.nameTv.setTag(position);
            viewHolder.nameTv.setText(project.getName());
            viewHolder.mobileTv.setText(project.getMobile());
            viewHolder.roleTv.setText(project.getRoleName());
            // The divider is hidden on the last row only. The else branch is needed because a
            // recycled view may have been the last row before.
            if(position==memberList.size()-1){
                viewHolder.line.setVisibility(View.GONE);
            }
            else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameTv, mobileTv, roleTv;
            View line;

            public ViewHolder(View view) {
                nameTv = (TextView) view.findViewById(R.id.name);
                mobileTv = (TextView) view.findViewById(R.id.mobile);
                roleTv = (TextView) view.findViewById(R.id.role);
                line = view.findViewById(R.id.line);
                mobileTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) nameTv.getTag();
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + memberList.get(position).getMobile()));
                        startActivity(intent);
                    }
                });
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_master_member, container, false);
        listView.setAdapter(adapter);
        // Created here because initData, run from onResume after this, shows it.
        waitDialog = new WaitDialog(mActivity);
        return view;
    }


    private void initData() {
        // Empty strings are sent when the cached user or organization id is null.
        String userId = "";
        if (UserCache.getUser().getUserId() != null) {
            userId = UserCache.getUser().getUserId();
        }
        String organizationId = "";
        if (UserCache.getUser().getOrganizationId() != null) {
            organizationId = UserCache.getUser().getOrganizationId();
        }
        // The fragment must be created with arguments, because "projectId" is read from this
        // bundle.
        Bundle bundle = getArguments();
        waitDialog.show();
        String id = bundle.getString("projectId");
        ProjectBo.gainProjectMember(userId, organizationId, id, null, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    // The list is replaced by the parsed members, not merged with the old ones.
                    memberList = result.getListObj(Project.class);
                    adapter.notifyDataSetChanged();
                } else {
                    // Result code "10030" is handled as an empty member list: an empty view is
                    // attached beside the list once and the old rows are cleared.
                    if ("10030".equals(result.getCode())) {
                        // The empty view is added only when none is set, so repeated empty
                        // responses on later resumes do not stack up extra views.
                        if (listView.getEmptyView() == null) {
                            EmptyView emptyView = new EmptyView(mActivity);
                            ((ViewGroup) listView.getParent()).addView(emptyView);
                            listView.setEmptyView(emptyView);
                        }
                        memberList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        // Other failures print the error and leave the current rows in place.
                        result.printErrorMsg();
                    }
                }
                // Dismissed after every outcome, so the dialog closes even after an error.
                waitDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the members on every resume, so returning to this screen fetches the list again.
        initData();
    }
}
