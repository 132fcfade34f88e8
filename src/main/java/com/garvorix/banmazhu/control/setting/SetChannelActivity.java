/*
 * Shows the organization's channel sources in a list and lets the user reorder, edit, delete or
 * add them, or, when opened with a "modifyChannel" extra, pick one for a project. Each onResume
 * runs initData, which fetches the list into channelList and redraws the adapter. The edit
 * button's text and the tag field together choose the mode, and each getView pass reads tag to
 * show either the edit icons or the check boxes. In pick mode, tempPosition tracks the single
 * checked row, and the confirm button sends that row's name for the project. Row actions read
 * their row index from the name view's tag and call SetBo or open other screens.
 */
package com.garvorix.banmazhu.control.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.Company;
import com.garvorix.banmazhu.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道来源
 */
public class SetChannelActivity extends BaseActivity {

    @FindViewById(id = R.id.edit)
    private TextView editTV;//编辑
    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.listview)
    private ListView listView;
    @FindViewById(id = R.id.add)
    private TextView addTv;//添加
    private int tag = 0; //标记,0表示普通Item状态,1表示编辑状态,3表示选择渠道来源状态
    /**
     * Index of the checked row in pick mode, or -1 when nothing is checked. It is also set while
     * rows are bound, when a row's name matches the "channel" extra, until a row is checked.
     */
    private int tempPosition = -1;
    /**
     * Backing list for the adapter: replaced whole on a successful fetch, cleared when the fetch
     * returns code "10030", and shortened by one on a successful delete. Row indexes stored in
     * views and in tempPosition index into it.
     */
    private List<Company> channelList = new ArrayList<>();

    /**
     * Shared by every row's delete icon; each tap installs a new confirm listener before showing
     * it.
     */
    private ConfirmDialog confirmDialog;
    /**
     * One dialog is shared by every request in this screen; each callback dismisses it.
     */
    private WaitDialog waitDialog;

    /**
     * No data is loaded here; onResume does it, so the list is also fetched on first start.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_channel);

        editTV.setOnClickListener(clickListener);
        addTv.setOnClickListener(clickListener);
        listView.setAdapter(adapter);

        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);
    }

    /**
     * Sets pick mode from the intent, then fetches the channel list and refreshes the adapter when
     * the reply arrives. Runs on every resume, so the list is current after returning from the add
     * or edit screens.
     */
    private void initData() {
        Intent intent = getIntent();
        // Pick mode is only entered through this extra; its value becomes the title, and the edit
        // button turns into the confirm button handled in clickListener.
        if (intent.getStringExtra("modifyChannel") != null) {
            titleTv.setText(intent.getStringExtra("modifyChannel"));
            editTV.setText("确定");
            addTv.setVisibility(View.GONE);
            tag = 3;
        }

        waitDialog.show();

        // A missing user or organization id is sent as an empty string rather than null.
        String userId = "";
        if(UserCache.getUser().getUserId() != null){
            userId = UserCache.getUser().getUserId();
        }

        String companyID = "";
        if(UserCache.getUser().getOrganizationId() != null){
            companyID = UserCache.getUser().getOrganizationId();
        }

        SetBo.gainChannelSource(userId, companyID, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    channelList = result.getListObj(Company.class);
                    adapter.notifyDataSetChanged();
                } else if ("10030".equals(result.getCode())) {
                    // The empty view is added to the list's parent only once; later resumes reuse
                    // it.
                    if (listView.getEmptyView() == null) {
                        EmptyView emptyView = new EmptyView(mActivity);
                        ((ViewGroup) listView.getParent()).addView(emptyView);
                        listView.setEmptyView(emptyView);
                    }
                    channelList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
                // Reached on every branch, so the dialog shown before the request is always
                // closed.
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Reloading here means changes made in AddRoleActivity or SetEditActivity show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // AddRoleActivity is told by the "addChannel" extra to add a channel; the new entry
            // appears through the reload in onResume.
            if (view == addTv) {
                Intent intent = new Intent(mActivity, AddRoleActivity.class);
                intent.putExtra("addChannel", "addChannel");
                startActivity(intent);
            } else if (view == editTV) {
                // The button's current text is the mode switch: "编辑" enters edit mode (tag 1),
                // "完成" returns to normal (tag 0), and "确定" exists only in pick mode. Redrawing the
                // adapter applies the new tag to every visible row.
                if ("编辑".equals(editTV.getText())) {
                    tag = 1;
                    editTV.setText("完成");
                    adapter.notifyDataSetChanged();
                } else if ("完成".equals(editTV.getText())) {
                    tag = 0;
                    editTV.setText("编辑");
                    adapter.notifyDataSetChanged();
                } else if ("确定".equals(editTV.getText())) {
                    String projectId = getIntent().getStringExtra("projectId");
                    // Nothing is sent while no channel is checked or preselected.
                    if (tempPosition < 0) {
                        return;
                    }
                    // The chosen channel is sent by name, not by id.
                    String channelName = channelList.get(tempPosition).getChannelsourceName();
                    waitDialog.show();
                    String userID = "";
                    if(UserCache.getUser().getUserId() != null){
                        userID = UserCache.getUser().getUserId();
                    }

                    String companyID = "";
                    if(UserCache.getUser().getOrganizationId() != null){
                        companyID = UserCache.getUser().getOrganizationId();
                    }
                    // On success the screen closes; on failure it stays open with the same
                    // selection.
                    ProjectBo.setChannelSource(userID, channelName, companyID, projectId, new NewResultCallBack() {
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

    /**
     * Binds channelList rows and, through ViewHolder, wires each row's move-up, edit, delete and
     * check-box actions.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return channelList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the Company.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_set_channel, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Company item = channelList.get(i);

            Intent intent = getIntent();
            // Storing the position on the name view lets the ViewHolder's click handlers act on
            // the row this view currently shows, even after the view is recycled for another
            // position.
            viewHolder.nameTv.setTag(i);
            viewHolder.nameTv.setText(item.getChannelsourceName());

            // Preselects the row whose name equals the "channel" extra. The extra is removed once
            // the user checks a row, so this stops overriding the choice.
            if (intent.getStringExtra("channel") != null) {

                if (intent.getStringExtra("channel").equals(viewHolder.nameTv.getText())) {
                    tempPosition = i;
                }
            }

            // Only tag 3 shows the check boxes; tags 1 and 0 only toggle the edit icons and leave
            // the check box as the layout or an earlier bind left it.
            if (tag == 3) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.editLayout.setVisibility(View.GONE);
            } else if (tag == 1) {
                viewHolder.editLayout.setVisibility(View.VISIBLE);
            } else if (tag == 0) {
                viewHolder.editLayout.setVisibility(View.GONE);
            }

            // 复选框的id即为其位置,便于取消上一个选中项
            viewHolder.checkBox.setId(i);
            // The listener is replaced before setChecked below, because setChecked fires it when
            // the state changes. A recycled view's old listener holds its old index and could
            // otherwise clear tempPosition when this bind unchecks it.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                    if (ischecked) {
                        if (tempPosition != -1) {
                            // The lookup goes by the id given above, so it finds the previous
                            // row's check box only while that row is on screen; otherwise it
                            // returns null and only tempPosition moves.
                            CheckBox tempCheckBox = (CheckBox) mActivity.findViewById(tempPosition);
                            if (tempCheckBox != null) {
                                tempCheckBox.setChecked(false);
                            }
                        }
                        tempPosition = compoundButton.getId();
                        // A check ends the preselection, so binding that row later does not undo
                        // the choice.
                        getIntent().removeExtra("channel");
                    } else if (tempPosition == i) {
                        tempPosition = -1;
                    }
                }
            });

            // Restores the checked state from tempPosition, since recycled views keep whatever
            // state their last row had.
            if (i == tempPosition) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }

            // Replaced on every bind; tapping a row only checks its box, never unchecks it, so a
            // tap always moves the selection to that row.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                    ViewHolder vh = (ViewHolder) v.getTag();
                    if (!vh.checkBox.isChecked()) {
                        vh.checkBox.setChecked(true);
                    }
                }
            });

            // The divider is hidden under the last row only.
            if (i == channelList.size() - 1) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }

            // The first row cannot move up. This also keeps position - 1 in the move-up handler
            // from going below 0.
            if (i == 0) {
                viewHolder.topIv.setImageResource(R.mipmap.ic_notop);
                viewHolder.topIv.setEnabled(false);
            } else {
                viewHolder.topIv.setImageResource(R.mipmap.ic_top);
                viewHolder.topIv.setEnabled(true);
            }

            return view;
        }

        // Looks up a row's views once per inflated view and attaches the row actions; each action
        // reads the current position from nameTv's tag.
        class ViewHolder {
            TextView nameTv;
            LinearLayout editLayout;
            ImageView topIv, editIv, deleteIv;
            View line;
            CheckBox checkBox;

            public ViewHolder(View convertView) {
                //初始化控件

                nameTv = (TextView) convertView.findViewById(R.id.name);
                editLayout = (LinearLayout) convertView.findViewById(R.id.edit_layout);
                topIv = (ImageView) convertView.findViewById(R.id.top);
                editIv = (ImageView) convertView.findViewById(R.id.edit);
                deleteIv = (ImageView) convertView.findViewById(R.id.delete);
                line = convertView.findViewById(R.id.line);
                checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

                // Swaps this row with the one above on the server, then refetches the whole list
                // rather than reordering locally.
                topIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int position = (int) nameTv.getTag();

                        waitDialog.show();
                        // Sends this row's id first, then the id of the row above. For example,
                        // tapping row 2 sends the ids of rows 2 and 1.
                        SetBo.setSourcePrev(channelList.get(position).getOrganizationChannelsourceId(),
                                channelList.get(position - 1).getOrganizationChannelsourceId(),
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

                // Opens SetEditActivity with this row's id and current name; the new name appears
                // through the reload in onResume.
                editIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) nameTv.getTag();
                        Company company = channelList.get(position);
                        String channelId = company.getOrganizationChannelsourceId();
                        Intent intent = new Intent(mActivity, SetEditActivity.class);
                        intent.putExtra("channelId", channelId);
                        intent.putExtra("channelName", nameTv.getText());
                        startActivity(intent);
                    }
                });

                // Asks for confirmation first; the delete request is only sent from the dialog's
                // confirm listener.
                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.setTitle("确认删除该渠道来源？");
                        confirmDialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The position is read when the user confirms, not when the icon
                                // was tapped.
                                final int position = (int) nameTv.getTag();
                                Company company = channelList.get(position);
                                String channelId = company.getOrganizationChannelsourceId();

                                waitDialog.show();
                                String userID = "";
                                if(UserCache.getUser().getUserId() != null){
                                    userID = UserCache.getUser().getUserId();
                                }

                                String organizationId = "";
                                if(UserCache.getUser().getOrganizationId() != null){
                                    organizationId = UserCache.getUser().getOrganizationId();
                                }
                                SetBo.deleteChannelSource(userID, organizationId, channelId, new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int what, Result result) {
                                        if (result.isSuccess()) {
                                            PrintUtil.toastMakeText("删除成功");
                                            // On success the row is removed locally by index
                                            // instead of refetching the list.
                                            channelList.remove(position);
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
