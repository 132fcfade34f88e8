/*
 * Shows a two-row single-choice list for a project schedule item's state (not finished, finished)
 * and sends the chosen row to the server when the confirm view is tapped. The chosen row is kept
 * in tempPosition. initData seeds it from the launching intent on each onResume, the row check
 * boxes change it when ticked, and the confirm handler passes it to
 * ProjectBo.setProjectScheduleState. onResume must run initData before setting the adapter again,
 * so that the rows are drawn with the seeded selection. On success a toast is shown and the screen
 * closes.
 */
package com.garvorix.banmazhu.control.detail;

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
import com.garvorix.banmazhu.cache.UserCache;

public class ArrangeActivity extends BaseActivity {

    @FindViewById(id =R.id.title)private TextView titleTv;
    @FindViewById(id =R.id.listview)private ListView listView;
    @FindViewById(id =R.id.confirm)private TextView confirmTv;

    /**
     * Row labels, where the row index doubles as the state value sent on confirm: index 0 is not
     * finished and index 1 is finished.
     */
    private String []state = {"未完成","已完成"};
    private WaitDialog waitDialog;
    /**
     * Index of the selected row, 0 or 1, which is also the value sent as the new state.
     */
    private int tempPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_arrange);
        listView.setAdapter(adapter);
        confirmTv.setOnClickListener(clickListener);
        waitDialog = new WaitDialog(mActivity);
    }

    private void initData(){
        Intent intent = getIntent();
        titleTv.setText(intent.getStringExtra("name"));
        // String.valueOf turns a missing extra into "null", which does not end with the finished
        // label, so a missing state selects row 0. A state ending in "已完成" selects row 1.
        if(String.valueOf(intent.getStringExtra("state")).endsWith("已完成")){
            tempPosition = 1;
        }else{
            tempPosition = 0;
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == confirmTv){
                Intent intent = getIntent();
                final String projectScheduleId =intent.getStringExtra("projectScheduleId");
                final String projectId = intent.getStringExtra("projectId");
                // Missing user ids are sent as empty strings instead of null.
                String organizationId = "";
                String managerId = "";
                if(UserCache.getUser().getOrganizationId() != null){
                    organizationId = UserCache.getUser().getOrganizationId();
                }
                if(UserCache.getUser().getUserId() != null){
                    managerId = UserCache.getUser().getUserId();
                }
                waitDialog.show();
                // tempPosition is passed as the state argument, so whichever row was ticked last
                // decides the saved state.
                ProjectBo.setProjectScheduleState(projectScheduleId,managerId,projectId,tempPosition,organizationId, new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if(result.isSuccess()){
                            PrintUtil.toastMakeText("修改成功");
                            finish();
                        }else {
                            result.printErrorMsg();
                        }
                        // The wait dialog is dismissed after either outcome; on success the
                        // activity is already finishing.
                        waitDialog.dismiss();
                    }
                });
            }
        }
    };


    /**
     * One row per entry of state; getItem and getItemId both return the position itself.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return state.length;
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
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.item_arrange,null);
                holder = new ViewHolder(convertView);
                // The label is set only when a row view is first inflated, so a reused view keeps
                // the label it was given then.
                holder.nameTv.setText(state[position]);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // The check box id is set to the row index so that the listener below can find the
            // previously selected box with findViewById(tempPosition).
            holder.checkBox.setId(position);

            //每次重绘控件时候，自己首先回到原始状态，，然后找到自己单选的位置，然后将其选中
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        // Ticking a different row unticks the box whose id equals the old
                        // tempPosition, which keeps only one row ticked.
                        if(tempPosition != position){             //处理单选逻辑：取消之前选中的项
                            CheckBox cBox = (CheckBox)mActivity.findViewById(tempPosition);
                            if(cBox != null){
                                cBox.setChecked(false);
                            }
                        }
                        // buttonView is this row's box, whose id was set to position, so this
                        // records the newly ticked row.
                        tempPosition = buttonView.getId();
                    }else{
                        tempPosition = position;
                    }
                }
            });

            // The listener is attached before setChecked, so ticking the selected row runs the
            // callback. That callback leaves tempPosition unchanged, because it already equals
            // position.
            if(position == tempPosition){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }


            //处理点击其余地方也可以勾选checkbox。
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    if (!holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(true);
                    }
                }
            });

           return convertView;
        }

        class ViewHolder{
            TextView nameTv;
            CheckBox checkBox;
            public ViewHolder(View convertView){
                nameTv = (TextView)convertView.findViewById(R.id.name);
                checkBox =(CheckBox) convertView.findViewById(R.id.checkBox);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The title and selection are reloaded from the intent each time the screen comes back,
        // and the rows are made afresh so that their boxes show that selection.
        initData();
        listView.setAdapter(adapter);
    }
}
