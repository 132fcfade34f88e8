/*
 * Shows the organisation's schedule stages for the cached user and lets the user move a stage up,
 * rename it in SetEditActivity, delete it after confirming, or add one through AddRoleActivity.
 * Data flows from SetBo into progressList, which the adapter reads directly and redraws after
 * every change. The list is reloaded in onResume, so returning from the add or edit screens shows
 * fresh data. The tag field holds the editing mode that getView uses to show or hide each row's
 * controls, and every network call shows waitDialog and dismisses it in its callback.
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
 * 设置项目进度
 */
public class SetProgressActivity extends BaseActivity {
    @FindViewById(id = R.id.add)
    private TextView addTv;
    @FindViewById(id = R.id.edit)
    private TextView editTV;
    @FindViewById(id = R.id.listview)
    private ListView listView;
    /**
     * Shared by the load, move and delete requests. It is created in onCreate, which the lifecycle
     * runs before the first onResume call to initData.
     */
    private WaitDialog waitDialog;
    private ConfirmDialog confirmDialog;
    /**
     * Editing mode: 0 hides each row's edit controls and 1 shows them. The click listener only
     * ever sets these two values.
     */
    private int tag = 0;
    /**
     * The adapter's count is the size of this list. It is replaced on a successful load, cleared
     * on a "10030" result code, and shrunk by one on a successful delete.
     */
    private List<Company> progressList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_progress);
        editTV.setOnClickListener(clickListener);
        addTv.setOnClickListener(clickListener);
        listView.setAdapter(adapter);
        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);
    }

    /**
     * Missing user or organisation ids are sent as empty strings, never as null. On success the
     * list is replaced with the parsed Company objects. On result code "10030" the list is
     * emptied, and other failures print the server's message. The dialog is dismissed on every
     * path of the callback.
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
        SetBo.gainScheduleType(userId, organizationId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    progressList = result.getListObj(Company.class);
                    adapter.notifyDataSetChanged();
                } else {
                    if ("10030".equals(result.getCode())) {
                        // The empty view is attached to the list's parent only once, so repeated
                        // reloads do not stack extra views.
                        if (listView.getEmptyView() == null) {
                            EmptyView emptyView = new EmptyView(mActivity);
                            ((ViewGroup) listView.getParent()).addView(emptyView);
                            listView.setEmptyView(emptyView);
                        }
                        // Without this clear, rows from an earlier load would stay on screen. A
                        // ListView only shows its empty view when the adapter has no items.
                        progressList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                }
                waitDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up stages added or renamed in the screens this activity
        // starts.
        initData();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == addTv) {
                Intent intent = new Intent(mActivity, AddRoleActivity.class);
                // The request is marked with the extra key and value "addProgress".
                intent.putExtra("addProgress", "addProgress");
                startActivity(intent);
            } else if (view == editTV) {
                // The button's own text holds the mode: "编辑" (edit) switches to editing with tag
                // 1, and "完成" (done) switches back with tag 0. Any other text changes nothing.
                // notifyDataSetChanged makes getView reapply the visibility to every visible row.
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
     * getItem and getItemId both return the position itself, not the Company; rows read
     * progressList directly.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return progressList.size();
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
                convertView = mInflater.inflate(R.layout.item_set_progress, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The visibility is set on every bind, because a recycled row may still carry the
            // other mode's visibility.
            if (tag == 1) {
                holder.editLayout.setVisibility(View.VISIBLE);
            } else if (tag == 0) {
                holder.editLayout.setVisibility(View.GONE);
            }
            Company company = progressList.get(position);
            // The row's click listeners are attached once, when the row is created, but the view
            // is reused for other positions. Storing the current position here lets them read the
            // right index when clicked.
            holder.nameTv.setTag(position);
            holder.nameTv.setText(company.getOrganizationScheduleName());
            // The divider is hidden only under the last row. With 3 items, positions 0 and 1 show
            // it and position 2 hides it.
            if (position == progressList.size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            // The first row cannot move up. Disabling it keeps position - 1 in the move handler at
            // 0 or above.
            if (position == 0) {
                holder.topIv.setImageResource(R.mipmap.ic_notop);
                holder.topIv.setEnabled(false);
            } else {
                holder.topIv.setImageResource(R.mipmap.ic_top);
                holder.topIv.setEnabled(true);
            }
            return convertView;
        }

        // Caches the row's child views and wires the move, edit and delete actions once for each
        // inflated row view.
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
                // Moving up sends the ids of this stage and the stage above it. On success the
                // whole list is reloaded, so the order shown comes from the server rather than a
                // local swap.
                topIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) nameTv.getTag();
                        waitDialog.show();
                        SetBo.setSchedulePrev(progressList.get(position).getOrganizationScheduleId(), progressList.get(position-1).getOrganizationScheduleId(),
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
                        // The position is read at click time, so it reflects the row's latest
                        // binding.
                        int position = (int) nameTv.getTag();
                        Company company = progressList.get(position);
                        String progressId = company.getOrganizationScheduleId();
                        Intent intent = new Intent(mActivity, SetEditActivity.class);
                        intent.putExtra("progressId", progressId);
                        // The name is taken from the displayed text, which getView set from this
                        // row's Company.
                        intent.putExtra("progressName", nameTv.getText());
                        startActivity(intent);
                    }
                });
                // confirmDialog is shared by all rows, and each delete click replaces its confirm
                // listener, so confirming acts on the row that opened the dialog last.
                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.setTitle("确认删除该项目进度？");
                        confirmDialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is captured when the user confirms. The success
                                // callback removes that index locally instead of reloading.
                                final int position = (int) nameTv.getTag();
                                Company company = progressList.get(position);
                                String progressId = company.getOrganizationScheduleId();
                                waitDialog.show();
                                String userId = "";
                                if (UserCache.getUser().getUserId() != null) {
                                    userId = UserCache.getUser().getUserId();
                                }
                                String organizationId = "";
                                if (UserCache.getUser().getOrganizationId() != null) {
                                    organizationId = UserCache.getUser().getOrganizationId();
                                }
                                SetBo.deleteScheduleType(userId, organizationId, progressId, new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int what, Result result) {
                                        if (result.isSuccess()) {
                                            PrintUtil.toastMakeText("删除成功");
                                            progressList.remove(position);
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
