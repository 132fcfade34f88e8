/*
 * Shows the organisation's payment collection states (fund types) for the cached user and lets the
 * user move one up, rename it in SetEditActivity, delete it after confirming, or add one through
 * AddRoleActivity. SetBo results fill stateList, which backs the adapter. The list is fetched
 * again in every onResume, so edits made in the screens it starts appear on return. The tag field
 * selects whether each row's edit controls are visible, and waitDialog wraps each network request
 * until its callback runs.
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

/**
 * 设置收款状态
 */
public class SetStateActivity extends BaseActivity {
    @FindViewById(id = R.id.add)
    private TextView addTv;
    @FindViewById(id = R.id.edit)
    private TextView editTV;
    @FindViewById(id = R.id.listview)
    private ListView listView;
    /**
     * Created in onCreate and used by the load, reorder and delete requests alike.
     */
    private WaitDialog waitDialog;
    /**
     * Backs the adapter's count. It is replaced by a successful load, cleared on a "10030" result
     * code, and loses one entry per successful delete.
     */
    private List<Company> stateList = new ArrayList<>();
    private ConfirmDialog confirmDialog;
    private Company company;
    /**
     * 0 hides each row's edit controls and 1 shows them. Only the edit button changes it.
     */
    private int tag = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_state);
        editTV.setOnClickListener(clickListener);
        addTv.setOnClickListener(clickListener);
        listView.setAdapter(adapter);
        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);
    }

    /**
     * A null user or organisation id is replaced by an empty string before the request. Success
     * replaces the list, result code "10030" empties it and shows the empty view, and any other
     * failure prints the error. The dialog is dismissed in all three cases.
     */
    private void initData() {
        waitDialog.show();
        String userId = "";
        if (UserCache.getUser().getUserId() != null) {
            userId = UserCache.getUser().getUserId();
        }
        String organizationId = "";
        if (UserCache.getUser().getOrganizationId() != null) {
            organizationId = UserCache.getUser().getOrganizationId();
        }
        SetBo.gainFundType(userId, organizationId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    stateList = result.getListObj(Company.class);
                    adapter.notifyDataSetChanged();
                } else {
                    if ("10030".equals(result.getCode())) {
                        // This check keeps the empty view from being added to the parent again on
                        // later reloads.
                        if (listView.getEmptyView() == null) {
                            EmptyView emptyView = new EmptyView(mActivity);
                            ((ViewGroup) listView.getParent()).addView(emptyView);
                            listView.setEmptyView(emptyView);
                        }
                        // Clearing the list removes rows from a previous load and lets the
                        // ListView show its empty view, which it only does when the adapter is
                        // empty.
                        stateList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }                }
                waitDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on each resume refreshes the list after returning from the add or edit screen.
        initData();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == addTv) {
                Intent intent = new Intent(mActivity, AddRoleActivity.class);
                // The request is marked with the extra key and value "addState".
                intent.putExtra("addState", "addState");
                startActivity(intent);
            } else if (view == editTV) {
                // The mode is read from the button text: "编辑" (edit) turns editing on with tag 1
                // and shows "完成" (done), which turns it off again. Redrawing makes every visible
                // row pick up the new mode.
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
     * getItem returns the position rather than the Company, so rows read stateList by index.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return stateList.size();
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_set_state, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The visibility is reapplied on every bind, because recycled rows keep the state from
            // their last use.
            if (tag == 1) {
                holder.editLayout.setVisibility(View.VISIBLE);
            } else if (tag == 0) {
                holder.editLayout.setVisibility(View.GONE);
            }
            Company company = stateList.get(position);
            // Click listeners are attached only when a row is inflated. Storing the position here
            // on every bind lets them find the row's current item even after the view is reused.
            holder.nameTv.setTag(position);
            holder.nameTv.setText(company.getOrganizationFundName());
            // Only the last row has no divider. For 4 items, rows 0 to 2 show it and row 3 hides
            // it.
            if (position == stateList.size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            // Disabling the button on row 0 means the move-up handler never runs for it, so
            // position - 1 stays valid.
            if (position == 0) {
                holder.topIv.setImageResource(R.mipmap.ic_notop);
                holder.topIv.setEnabled(false);
            } else {
                holder.topIv.setImageResource(R.mipmap.ic_top);
                holder.topIv.setEnabled(true);
            }
            return convertView;
        }

        // Holds a row's child views and sets its click handlers once, when the row view is first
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
                // Sends the ids of this state and the one above it to setFundPrev. On success the
                // list is reloaded from the server instead of being swapped locally.
                topIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) nameTv.getTag();
                        waitDialog.show();
                        SetBo.setFundPrev(stateList.get(position).getOrganizationFundId(), stateList.get(position - 1).getOrganizationFundId(),
                                new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int what, Result result) {
                                        if (result.isSuccess()) {
                                            initData();
                                        } else {
                                            result.printErrorMsg();
                                        }
                                        waitDialog.dismiss();
                                    }
                                });
                    }
                });
                editIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reading the tag here gives the position the row was most recently bound
                        // to.
                        int position = (int) nameTv.getTag();
                        Company company = stateList.get(position);
                        String fundId = company.getOrganizationFundId();
                        Intent intent = new Intent(mActivity, SetEditActivity.class);
                        intent.putExtra("fundId", fundId);
                        // The name comes from the displayed text, which getView set from this
                        // row's Company.
                        intent.putExtra("stateName", nameTv.getText());
                        startActivity(intent);
                    }
                });
                // Each delete click replaces the single shared dialog's confirm listener, so
                // confirming deletes the row that opened the dialog most recently.
                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.setTitle("确认删除该收款状态？");
                        confirmDialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The index is fixed at the moment of confirmation. On success
                                // that entry is removed locally without reloading the list.
                                final int position = (int) nameTv.getTag();
                                Company company = stateList.get(position);
                                String fundId = company.getOrganizationFundId();
                                waitDialog.show();
                                String userId = "";
                                if (UserCache.getUser().getUserId() != null) {
                                    userId = UserCache.getUser().getUserId();
                                }
                                String organizationId = "";
                                if (UserCache.getUser().getOrganizationId() != null) {
                                    organizationId = UserCache.getUser().getOrganizationId();
                                }
                                SetBo.deleteFundType(userId, organizationId, fundId, new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int what, Result result) {
                                        if (result.isSuccess()) {
                                            PrintUtil.toastMakeText("删除成功");
                                            stateList.remove(position);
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
}
