/*
 * Shows the organisation's role list, lets the user reorder, rename and delete roles, and links to
 * adding a new one. Data comes from `SetBo.gainEmployeeType` into `roleList`, which the anonymous
 * adapter reads directly on every redraw. The Edit/Done button flips the shared `tag` field and
 * redraws, so each row shows or hides its action icons. Move-to-top reloads the whole list. Delete
 * removes the row locally. Rename and add open other screens, and the list is fetched again in
 * `onResume` when the user comes back.
 */
package com.garvorix.banmazhu.control.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.Company;
import com.garvorix.banmazhu.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class SetCompanyRoleActivity extends BaseActivity {
    @FindViewById(id = R.id.listview)
    private ListView listView;
    private int tag = 0;  //判断是编辑还是完成的标识符:0表示编辑,1表示完成
    @FindViewById(id = R.id.edit)
    private TextView editTV;
    @FindViewById(id = R.id.add)
    private TextView addTv;
    private int pageNum = 0;
    private WaitDialog waitDialog;
    private ConfirmDialog confirmDialog;
    /**
     * Backing data for the adapter; it is replaced wholesale on a successful fetch, and
     * `getCount`/`getView` read this field each time, so the adapter sees the new list without
     * being recreated.
     */
    private List<Company> roleList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_company_role);

        editTV.setOnClickListener(clickListener);
        addTv.setOnClickListener(clickListener);

        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);

        listView.setAdapter(adapter);  //设置适配器
    }

    /**
     * Fetches the role list for the cached user and organisation; it is run from `onResume` and
     * after a successful move-to-top, and shows the wait dialog until the callback arrives.
     */
    private void initData() {
        waitDialog.show();
        // Missing ids are sent as empty strings rather than null.
        String userId = "";
        if (UserCache.getUser().getUserId() != null) {
            userId = UserCache.getUser().getUserId();
        }
        String organizationId = "";
        if (UserCache.getUser().getOrganizationId() != null) {
            organizationId = UserCache.getUser().getOrganizationId();
        }
        SetBo.gainEmployeeType(userId, organizationId, new NewResultCallBack(){
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    // Replaces the list object instead of filling it, so the adapter must be
                    // notified after this assignment.
                    roleList = result.getListObj(Company.class);
                    adapter.notifyDataSetChanged();
                } else if("10030".equals(result.getCode())){
                    // The empty view is created and attached to the ListView's parent only once;
                    // later empty results reuse the view already registered with the ListView.
                    if (listView.getEmptyView() == null) {
                        EmptyView emptyView = new EmptyView(mActivity);
                        ((ViewGroup)listView.getParent()).addView(emptyView);
                        listView.setEmptyView(emptyView);
                    }
                    roleList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
                // Dismissed on every outcome, including errors, so the dialog opened at the start
                // of the fetch always closes.
                waitDialog.dismiss();
            }
        });
    }

    /**
     * One listener serves both header buttons, telling them apart by view identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == addTv) {
                Intent intent = new Intent(mActivity, AddRoleActivity.class);
                intent.putExtra("addRole", "addRole");
                startActivity(intent);
            } else if (v == editTV) {
                // The button's current label decides the next state: "编辑" switches to edit mode
                // (tag 1) and "完成" switches back (tag 0); redrawing applies the new visibility to
                // every row.
                if ("编辑".equals(editTV.getText())) {
                    tag = 1;
                    editTV.setText("完成");
                    adapter.notifyDataSetChanged();
                } else if ("完成".equals(editTV.getText())) {
                    tag = 0;
                    editTV.setText("编辑");
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Positions double as item ids and items; callers look up the `Company` through `roleList`
     * rather than through `getItem`.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return roleList.size();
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Rows are recycled, so every visual property set below is assigned on both branches
            // to clear state left by the row's previous position.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_role, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            if (tag == 1) { //编辑状态
                viewHolder.editLayout.setVisibility(View.VISIBLE);
            } else if (tag == 0) { //完成状态
                viewHolder.editLayout.setVisibility(View.GONE);
            }
            Company company = roleList.get(position);
            // The row position is stored on the name view so the listeners, created once per
            // holder, can read the row they currently belong to when clicked.
            viewHolder.nameTv.setTag(position);
            viewHolder.nameTv.setText(company.getRoleName());
            //隐藏和显示线
            if (position == roleList.size() - 1) {
                // For example, with 3 roles only the row at position 2 hides its divider.
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            //第一项已在最前,置顶按钮变为灰色,不可点击
            if (position == 0) {
                // Disabling the top icon at position 0 also keeps the click handler from reading
                // `position - 1` as -1.
                viewHolder.topIv.setImageResource(R.mipmap.ic_notop);
                viewHolder.topIv.setEnabled(false);
            } else {
                viewHolder.topIv.setImageResource(R.mipmap.ic_top);
                viewHolder.topIv.setEnabled(true);
            }
            return view;
                }

        // Holds a row's views and wires its three action icons once, when the row view is first
        // inflated.
        class ViewHolder {
            TextView nameTv;
            LinearLayout editLayout;
            ImageView topIv;
            ImageView editIv;
            ImageView deleteIv;
            View line;

            public ViewHolder(View view) {
                nameTv = (TextView) view.findViewById(R.id.name);
                editLayout = (LinearLayout) view.findViewById(R.id.edit_layout);
                topIv = (ImageView) view.findViewById(R.id.top);
                editIv = (ImageView) view.findViewById(R.id.edit);
                deleteIv = (ImageView) view.findViewById(R.id.delete);
                line = view.findViewById(R.id.line);

                //置顶操作
                topIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not when the holder is built,
                        // because the recycled view may now show another row.
                        int position = (int) nameTv.getTag();
                        waitDialog.show();
                        // Sends the clicked role's id and the id of the role just above it; for
                        // example, clicking row 3 passes the ids at positions 3 and 2.
                        SetBo.setRolePrev(roleList.get(position).getOrganizationRoleId(), roleList.get(position-1).getOrganizationRoleId(), new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()) {
                                    // The order is taken from the server by reloading the list,
                                    // rather than being rearranged locally.
                                    initData();
                                } else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }
                });

                //编辑操作
                editIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The role id and the current name go to the edit screen; passing a
                        // non-null "roleName" extra is what puts that screen into role-name mode.
                        int position = (int) nameTv.getTag();
                        Company company = roleList.get(position);
                        String roleId = company.getOrganizationRoleId();
                        Intent intent = new Intent(mActivity, SetEditActivity.class);
                        intent.putExtra("roleId", roleId);
                        intent.putExtra("roleName", nameTv.getText());
                        startActivity(intent);
                    }
                });

                //删除操作
                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog is shared by all rows, so its confirm listener is
                        // replaced each time before showing, and only the row last clicked is
                        // acted on.
                        confirmDialog.setTitle("确认删除该成员角色？");
                        confirmDialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Position and role are resolved when the user confirms, not when
                                // the delete icon was pressed.
                                int position = (int) nameTv.getTag();
                                Company company = roleList.get(position);
                                String roleId = company.getOrganizationRoleId();
                                waitDialog.show();
                                String userId = "";
                                if (UserCache.getUser().getUserId() != null) {
                                    userId = UserCache.getUser().getUserId();
                                }
                                String organizationId = "";
                                if (UserCache.getUser().getOrganizationId() != null) {
                                    organizationId = UserCache.getUser().getOrganizationId();
                                }
                                SetBo.deleteEmployeeType(userId, organizationId, roleId, new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int what, Result result) {
                                        if (result.isSuccess()) {
                                            PrintUtil.toastMakeText("删除成功");
                                            // On success the row is removed locally without
                                            // refetching, using the position captured at
                                            // confirmation.
                                            roleList.remove(position);
                                            adapter.notifyDataSetChanged();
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
                });

            }
        }
    };
    /**
     * Refetches on every resume, so the list reflects changes made on the add or edit screens once
     * they close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();   //重新获取服务器数据,刷新页面内容
    }
}
