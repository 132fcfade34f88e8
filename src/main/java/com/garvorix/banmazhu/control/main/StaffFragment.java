/*
 * Shows the organization's members in a swipeable list, filtered by department through a drop-down
 * popup. The user can delete a member by swiping, dial a member's number, or open
 * ModifyMemberActivity after an admin check. The list reloads on every resume and each time the
 * fragment is unhidden, both of which reset the filter to all staff. It also reloads when a
 * department is picked in the popup. initData fetches the members into staffList, which the
 * adapter reads by position, and refreshes isAdmin from the server.
 */
package com.garvorix.banmazhu.control.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.manggeek.android.geek.GeekFragment;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.popup.PickPartPopupWindow2;

import java.util.ArrayList;
import java.util.List;

public class StaffFragment extends GeekFragment implements PickPartPopupWindow2.PickPartListener {

    @FindViewById(id = R.id.sort_layout)
    private View sortLayout;
    @FindViewById(id = R.id.sort)
    private TextView sortTv;
    @FindViewById(id = R.id.listview)
    private SwipeMenuListView listView;
    private WaitDialog waitDialog;
    private PickPartPopupWindow2 pickPartPopupWindow;
    /**
     * Backing data for the adapter. It is replaced on each successful load, cleared on result code
     * 10030, and shrunk by one member after a successful delete.
     */
    private List<Project> staffList = new ArrayList<>();
    private ConfirmDialog confirmDialog;
    /**
     * Department filter sent with the member request; initData empties it whenever the sort label
     * reads the all-staff text.
     */
    private String partId;
    /**
     * Compared with the member's isAdmin and isSupervisor strings in the adapter; only an exact
     * "true" matches.
     */
    private static String IS_ADMIN = "true";
    /**
     * Last answer of the admin check, written both by initData and by each item tap.
     */
    private String isAdmin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_staff, container, false);
        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);
        pickPartPopupWindow = new PickPartPopupWindow2(mActivity);
        pickPartPopupWindow.setOnPickPartListener(this);
        listView.setAdapter(adapter);
        // Each tap checks admin status again before opening the editor; position is kept final so
        // the callback can read staffList when the answer arrives.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            Project project = result.getObj(Project.class);
                            isAdmin = project.getIsAdmin();
                            if("true".equals(isAdmin)){
                                Intent intent=new Intent(mActivity,ModifyMemberActivity.class);
                                intent.putExtra("name",(staffList.get(position).getName()));
                                intent.putExtra("role",(staffList.get(position).getRoleName()));
                                intent.putExtra("roleId",(staffList.get(position).getRoleId()));
                                intent.putExtra("userId",(staffList.get(position).getUserId()));
                                intent.putExtra("mobile",(staffList.get(position).getMobile()));
                                intent.putExtra("admin",(staffList.get(position).getIsAdmin()));
                                startActivity(intent);
                            }else {
                                PrintUtil.toastMakeText("权限不足，请联系管理员");
                            }
                        } else {
                            result.printErrorMsg();
                        }
                    }
                });


            }
        });
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup drops down under the sort label; picking a department there calls back
                // into pickPart.
                pickPartPopupWindow.showAsDropDown(sortTv);
            }
        });
        return view;
    }

    /**
     * 左滑删除具体代码
     */
    private void initListView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
                // set item width
                deleteItem.setWidth(150);
                // set item background
                deleteItem.setBackground(R.color.color_red);
                deleteItem.setTitleColor(Color.parseColor("#ffffff"));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(14);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItem(int position, SwipeMenu menu) {
            }

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                confirmDialog.setTitleAndConfirmListener("删除确认", "确认删除该成员？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteStaff(position);
                    }
                });
                confirmDialog.show();
                return false;
            }
        });


        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }

            @Override
            public void onItemClick(int position) {

            }
        });
    }

    /**
     * getItem returns the position itself rather than the member, so any code that needs the
     * member must read staffList.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return staffList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled through a ViewHolder kept in the view's tag, so the holder and its
            // phone listener are created once per inflated row, not once per bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_staff, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Project project = staffList.get(position);
            // The current position is stored on the name view so the phone listener, set only once
            // per holder, dials the member the recycled row now shows.
            viewHolder.nameTv.setTag(position);
            viewHolder.nameTv.setText(project.getOrganizationUserName());
            viewHolder.partTv.setText(project.getDepartName());
            viewHolder.roleTv.setText(project.getRoleName());
            viewHolder.mobileTv.setText(project.getMobile());
            // Non-admin rows set the label to empty text so a recycled view does not keep a label
            // from its previous member; the supervisor label below works the same way.
            if (IS_ADMIN.equals(project.getIsAdmin())) {
                viewHolder.adminTv.setText("管理员");
            } else {
                viewHolder.adminTv.setText("");
            }

            if (IS_ADMIN.equals(project.getIsSupervisor())) {
                viewHolder.chargeTv.setText("部门主管");
            } else {
                viewHolder.chargeTv.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameTv;
            TextView partTv;
            TextView roleTv;
            TextView mobileTv;
            TextView adminTv;
            TextView chargeTv;//部门主管

            public ViewHolder(View convertView) {
                nameTv = (TextView) convertView.findViewById(R.id.name);
                partTv = (TextView) convertView.findViewById(R.id.part);
                roleTv = (TextView) convertView.findViewById(R.id.role);
                mobileTv = (TextView) convertView.findViewById(R.id.mobile);
                adminTv = (TextView) convertView.findViewById(R.id.admin);
                chargeTv = (TextView) convertView.findViewById(R.id.charge);
                mobileTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) nameTv.getTag();
                        // ACTION_DIAL opens the dialer with the member's number filled in; it does
                        // not place the call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + staffList.get(position).getMobile()));
                        startActivity(intent);
                    }
                });
            }
        }
    };

    /**
     * 删除成员
     */
    private void deleteStaff(final int position) {
        // The wait dialog is shown before the self-check, so both branches below have to dismiss
        // it.
        waitDialog.show();
        // The position comes from the swipe menu. The row is removed locally on success rather
        // than reloading the list; it is removed by the member, as a reload meanwhile may have
        // moved the rows.
        final Project project = staffList.get(position);
        String userId = "";
        if (UserCache.getUser().getUserId() != null) {
            userId = UserCache.getUser().getUserId();
        }
        // Deleting yourself is refused by comparing the row's user id with the cached user's id,
        // which falls back to empty.
        if (userId.equals(staffList.get(position).getUserId())) {
            PrintUtil.toastMakeText("不能删除自己");
            waitDialog.dismiss();
        } else {
            ProjectBo.delContactsInfo(project.getUserId(), new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        PrintUtil.toastMakeText("删除成功");
                        staffList.remove(project);
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    waitDialog.dismiss();
                }
            });
        }
    }

    /**
     * Reloads the member list for the current filter. When the sort label shows the all-staff text
     * the filter is cleared; otherwise partId keeps the department set by pickPart.
     */
    private void initData() {
        if (sortTv.getText().equals("全部员工")) {
            partId = "";
        }
        pickPartPopupWindow.popRefresh();
        waitDialog.show();
        initListView();
        // Requests members with an empty keyword and the current department filter.
        ProjectBo.gainOrganizationUser2("", partId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    staffList = result.getListObj(Project.class);
                    adapter.notifyDataSetChanged();
                } else {
                    // Result code 10030 is handled as an empty result: the rows are cleared rather
                    // than an error being shown.
                    if("10030".equals(result.getCode())) {
                        staffList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                }
                waitDialog.dismiss();
            }
        });
        // Sent alongside the member request; its answer only updates isAdmin and does not touch
        // the wait dialog.
        ProjectBo.gainIsOrNotAdmin(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    Project project = result.getObj(Project.class);
                    isAdmin = project.getIsAdmin();
                } else {
                    result.printErrorMsg();
                }

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            partId = "";
            sortTv.setText("全部员工");
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        partId = "";
        sortTv.setText("全部员工");
        initData();
    }

    @Override
    public void pickPart(String part, String partId) {
        sortTv.setText(part);
        this.partId = partId;
        initData();
    }
}
