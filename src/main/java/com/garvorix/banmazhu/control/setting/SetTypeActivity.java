/*
 * Lists the organization's decoration types and, when opened with a "modifyType" extra, lets the
 * user tick one and assign it to the project named by the "projectId" extra. onResume reloads the
 * list through SetBo.gainDecorateType every time the screen returns, so a type added in
 * AddRoleActivity shows up afterwards. The list, the adapter and the click listener share typeList
 * and tempPosition, which is the position of the one ticked row or -1. A "type" extra preselects
 * the row whose name equals it, until the user ticks a row by hand.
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
import com.garvorix.banmazhu.entity.Company;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置装修类型(组的名称)
 */
public class SetTypeActivity extends BaseActivity {
    @FindViewById(id=R.id.title)
    private TextView titleTv;
    @FindViewById(id=R.id.add)
    private TextView addTv;
    @FindViewById(id=R.id.done)
    private TextView doneTv;
    @FindViewById(id=R.id.listview)
    private ListView listView;

    /**
     * Each successful load replaces this list outright. The adapter reads it for the row count and
     * the rows, so a new list is shown only after notifyDataSetChanged.
     */
    List<Company> typeList = new ArrayList<>();
    private WaitDialog waitDialog;
    /**
     * 1 puts the screen in modify mode, which makes the row checkboxes visible; 0 keeps them
     * hidden.
     */
    private int tag = 0;
    private int pageNum = 0;
    /**
     * -1 means nothing is ticked. Submit returns early in that case, and also when the value falls
     * outside typeList.
     */
    private int tempPosition = -1;        //临时进行处理item的位置

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_type);

        listView.setAdapter(adapter);
        addTv.setOnClickListener(clickListener);
        doneTv.setOnClickListener(clickListener);
        waitDialog = new WaitDialog(mActivity);
    }

    /*加载数据  修改装修类型*/
    private void initData() {
        // Modify mode starts only when "modifyType" is present: its value becomes the title, and
        // Done replaces Add.
        Intent intent = getIntent();
        if (intent.getStringExtra("modifyType")!=null) {
            titleTv.setText(intent.getStringExtra("modifyType"));
            doneTv.setVisibility(View.VISIBLE);
            addTv.setVisibility(View.GONE);
            tag = 1;
        }
        waitDialog.show();
        // A null user id or organization id is sent as an empty string, not as null.
        String userId = "";
        if (UserCache.getUser().getUserId() != null){
            userId = UserCache.getUser().getUserId();
        }
        String organizationId = "";
        if (UserCache.getUser().getOrganizationId() != null){
            organizationId = UserCache.getUser().getOrganizationId();
        }
        SetBo.gainDecorateType(userId, organizationId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    // The adapter is notified before the dialog closes; a failed result keeps the
                    // previous list on screen.
                    typeList = result.getListObj(Company.class);
                    adapter.notifyDataSetChanged();
                    if (typeList != null && typeList.size() > 0) {
                        pageNum += 1;
                    }
                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the screen comes back
        // to the foreground, for example after adding a type.
        initData();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == addTv) {                    //增加类型
                Intent intent = new Intent(mActivity, AddRoleActivity.class);
                intent.putExtra("addType","addType");
                startActivity(intent);
            }
            else if (view == doneTv) {              //修改自定义的类型
                // Submission sends the chosen row's organizationDecorationTypeId with the
                // projectId extra. On success the screen finishes; on failure it stays open and
                // shows the error.
                String projectId = getIntent().getStringExtra("projectId");

                String organizationId = "";
                if (UserCache.getUser().getOrganizationId() != null){
                    organizationId = UserCache.getUser().getOrganizationId();
                }
                String userId = "";
                if (UserCache.getUser().getUserId() != null){
                    userId = UserCache.getUser().getUserId();
                }
                // 未选中任何类型时不提交
                if (typeList == null || tempPosition < 0 || tempPosition >= typeList.size()) {
                    return;
                }
                String decorateId = typeList.get(tempPosition).getOrganizationDecorationTypeId();
                waitDialog.show();
                ProjectBo.setProjectDecorateType(userId, decorateId, organizationId, projectId, new NewResultCallBack() {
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
    };

    /*列表适配器*/
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself; rows are read straight from typeList.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A recycled row reuses the ViewHolder stored in its view tag, so every field below is
            // reset for position i.
            ViewHolder viewHolder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_set_type,null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final Company company = typeList.get(i);
            Intent intent = getIntent();
            viewHolder.nameTv.setTag(i);
            viewHolder.nameTv.setText(company.getOrganizationDecorationTypeName());
            // When the row's name equals the "type" extra, that row becomes the ticked one. For
            // example, with type "X" and rows [A, X], tempPosition becomes 1 while row 1 is drawn.
            if (intent.getStringExtra("type") != null) {
                if (intent.getStringExtra("type").equals(viewHolder.nameTv.getText())) {
                    tempPosition = i;
                }
            }
            if (tag == 1) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
            //可以改变默认的position
            viewHolder.checkBox.setId(i);
            // The listener is attached before the setChecked calls below, so restoring a recycled
            // row's state also runs through it.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        if (tempPosition != -1) {
                            CheckBox tempCheckBox = (CheckBox) mActivity.findViewById(tempPosition);
                            if (tempCheckBox != null) tempCheckBox.setChecked(false);
                        }
                        tempPosition = compoundButton.getId();  //这个只改变position
                        // A check ends the preselection, so drawing that row later does not undo
                        // the choice.
                        getIntent().removeExtra("type");
                    } else if (tempPosition == i) {
                        tempPosition = -1;
                    }
                }
            });
            // Only the row at tempPosition is ticked, so a recycled view does not carry over
            // another row's tick.
            if (i == tempPosition) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            // Tapping anywhere on a row ticks its checkbox if it is unticked, which runs the
            // listener above; tapping a row that is already ticked changes nothing.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    if (!holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(true);
                    }
                }
            });
            // Only the last row hides its divider; for example, with 3 types, row 2 has none.
            if ( i == typeList.size() - 1) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            return view;
        }
        class ViewHolder {
            TextView nameTv;
            CheckBox checkBox;
            View line;

            public ViewHolder(View v) {
                nameTv = (TextView) v.findViewById(R.id.name);
                checkBox = (CheckBox) v.findViewById(R.id.checkBox);
                line = v.findViewById(R.id.line);
            }
        }
    };
}
