/*
 * Lets the user pick one material brand for a project item from a server-loaded list and save it.
 * Each time the screen resumes, initData requests the brands, stores them in brandList and sets
 * tempPosition to the row flagged as checked; the adapter draws one row per brand and ticks only
 * the row at tempPosition. Checkbox and row taps move tempPosition. The confirm button sends the
 * brand at that position, the user and organization ids from UserCache, and the id and projectId
 * extras, then closes the screen once the server reports success.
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
import com.garvorix.banmazhu.entity.Project;

import java.util.ArrayList;
import java.util.List;

public class PickMaterialBrandActivity extends BaseActivity {

    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.listview)
    private ListView listView;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTv;
    /**
     * Replaced as a whole by each successful load; until the first load it is empty, so the list
     * shows no rows.
     */
    private List<Project> brandList = new ArrayList<>();
    /**
     * Index into brandList of the selected brand, or -1 when none is selected; the loader, the row
     * listeners and the confirm button all read or write it.
     */
    private int tempPosition = -1;
    private WaitDialog waitDialog;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = getIntent();
            // Missing user and organization ids are sent as empty strings rather than null.
            String organizationId = "";
            if(UserCache.getUser().getOrganizationId() != null){
                organizationId = UserCache.getUser().getOrganizationId();
            }
            String userId = "";
            if(UserCache.getUser().getUserId() != null){
                userId = UserCache.getUser().getUserId();
            }
            String projectId = intent.getStringExtra("projectId");
            String id = intent.getStringExtra("id");
            // nothing selected yet
            if (tempPosition < 0 || tempPosition >= brandList.size()) {
                return;
            }
            // The range check above guarantees this index is valid: with three brands, only
            // positions 0 to 2 get this far.
            String brandId = brandList.get(tempPosition).getOrganizationMaterialsBrandId();
            // The wait dialog is dismissed in the callback whether the save succeeds or fails;
            // only success closes the activity.
            waitDialog.show();
            ProjectBo.setProjectDecorateBrand(userId, brandId, id, projectId, organizationId, new NewResultCallBack() {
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
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_brand);

        // The adapter field is initialized with the instance, so it already exists here even
        // though it is declared further down. It reads brandList on every call, which is why
        // replacing the list and then notifying redraws the rows.
        listView.setAdapter(adapter);
        confirmTv.setOnClickListener(clickListener);


        // Created here because onResume, which always follows onCreate, calls initData, and
        // initData shows this dialog.
        waitDialog = new WaitDialog(mActivity);
    }

    /**
     * Loads the brand list with each brand's isCheck flag, which sets the ticked row. Replacing
     * brandList and then notifying the adapter is what redraws the rows.
     */
    private void initData() {
        Intent intent = getIntent();
        titleTv.setText(intent.getStringExtra("name"));
        waitDialog.show();
        String userId = "";
        if (UserCache.getUser().getUserId() != null){
            userId = UserCache.getUser().getUserId();
        }
        String organizationId = "";
        if(UserCache.getUser().getOrganizationId() != null){
            organizationId = UserCache.getUser().getOrganizationId();
        }
        ProjectBo.editDecorateBrand(organizationId, userId, intent.getStringExtra("id"), intent.getStringExtra("projectId"), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    brandList = result.getListObj(Project.class);
                    tempPosition = -1;
                    // If several brands are flagged, the last one wins: flags false, true, true
                    // give tempPosition 2, and no flag leaves it at -1.
                    for (int i = 0; i < brandList.size(); i++) {
                        if ("true".equals(brandList.get(i).getIsCheck())) {
                            tempPosition = i;
                        }
                    }
                    adapter.notifyDataSetChanged();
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
        // Reloading on every resume resets the selection to the server's flags, so any tick that
        // was not confirmed is lost.
        initData();
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return brandList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Rows are reused through the tag holder, so each call must reset the name, id,
            // listener and checked state of a recycled view.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_pick_brand, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
              Project project = brandList.get(i);
              viewHolder.nameTv.setText(project.getOrganizationMaterialsBrandName());
              // The checkbox id is set to the row position for two reasons: the listener below can
              // find the previously ticked checkbox with findViewById(tempPosition), and getId
              // returns this row's position.
              viewHolder.checkBox.setId(i);
              // No listener is attached while the checked state is restored, so restoring it
              // changes no selection.
              viewHolder.checkBox.setOnCheckedChangeListener(null);
              if (i == tempPosition){
                  viewHolder.checkBox.setChecked(true);
              }else {
                  viewHolder.checkBox.setChecked(false);
              }
              viewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                  @Override
                  public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                      if (b){
                          if (tempPosition != i){
                              // Unticks the old row's checkbox in place. If no view carries that
                              // id, nothing is unticked and only tempPosition changes.
                              CheckBox tempCheckBox = (CheckBox) mActivity.findViewById(tempPosition);
                              if(tempCheckBox != null){
                                  tempCheckBox.setChecked(false);
                              }
                          }
                          tempPosition = compoundButton.getId();
                      }else {
                          tempPosition = i;
                      }
                  }
              });

            // Tapping anywhere on a row ticks its checkbox, which runs the checkbox listener
            // above; a row that is already ticked is left as it is.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    final ViewHolder viewHolder = (ViewHolder) view.getTag();
                    if (!viewHolder.checkBox.isChecked()){
                        viewHolder.checkBox.setChecked(true);
                    }
                }
            });
            return view;
        }

        class ViewHolder {
            TextView nameTv;
            CheckBox checkBox;

            public ViewHolder(View view) {
                nameTv = view.findViewById(R.id.name);
                checkBox = view.findViewById(R.id.checkBox);
            }
        }
    };

}
