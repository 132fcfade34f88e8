/*
 * Shows a list of projects that the user can filter by staff member and sign state and sort in
 * four orders, then opens a project's detail screen on tap. Each header row opens its own popup,
 * and each popup reports a choice back through the listener methods here. Those methods update the
 * shared filter fields (sortType, isSign, staffId) and call initData. initData reads the user
 * cache, requests the filtered list through ProjectBo, swaps projectList and refreshes the
 * adapter. It also asks the server whether the staff filter should be shown at all. The staff
 * label text is shared state too, because initData checks it to decide whether to clear staffId.
 */
package com.garvorix.banmazhu.control.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.garvorix.banmazhu.entity.Staff;
import com.garvorix.banmazhu.popup.ProjectPopupWindow;
import com.garvorix.banmazhu.popup.SignStatePopupWindow;
import com.garvorix.banmazhu.popup.SortPopupWindow;
import com.garvorix.banmazhu.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements all three popup listener interfaces, so a choice in any popup calls sort, state or
 * changeStaff on this fragment.
 */
public class ProjectFragment extends GeekFragment implements SignStatePopupWindow.StateListener, SortPopupWindow.SortListener, ProjectPopupWindow.ChangeStaffListener {

    @FindViewById(id = R.id.listview)
    private ListView listView;
    /**
     * Built in code, not injected, and attached as the list's empty view only after the first
     * response arrives.
     */
    private EmptyView emptyView;
    @FindViewById(id = R.id.staff_layout)
    private View staffLayout;
    @FindViewById(id = R.id.sort_layout)
    private View sortLayout;
    @FindViewById(id = R.id.state_layout)
    private View stateLayout;
    @FindViewById(id = R.id.staff)
    private TextView staffTv;
    @FindViewById(id = R.id.arrow_staff)
    private ImageView staffIv;
    @FindViewById(id = R.id.sort)
    private TextView sortTv;
    @FindViewById(id = R.id.arrow_sort)
    private ImageView sortIv;
    @FindViewById(id = R.id.state)
    private TextView stateTv;
    @FindViewById(id = R.id.arrow_state)
    private ImageView stateIv;
    @FindViewById(id = R.id.line)
    private View lineView;

    /**
     * The three popups are created once in onCreateView and reused for every open, each keeping
     * this fragment as its listener.
     */
    private ProjectPopupWindow projectPopupWindow;
    private SortPopupWindow sortPopupWindow;
    private SignStatePopupWindow signStatePopupWindow;

    private WaitDialog waitDialog;
    /**
     * Replaced as a whole on each successful load; the adapter reads this field on every call, so
     * a reassignment shows after notifyDataSetChanged.
     */
    private List<Project> projectList = new ArrayList<>();
    /**
     * The staff id used to filter projects; null means the current user's own projects.
     */
    private String staffId, isAdmin, staffName;
    /**
     * Values 0 to 3 each pick one of four labels in the sort popup's dismiss listener; any other
     * value leaves the label as it was.
     */
    private int sortType = 0;
    /**
     * Starts at 2, which the state popup's dismiss listener shows as "全部"; 1 and 0 map to the
     * other two labels.
     */
    private int isSign = 2;
    /**
     * Sent as the string "true" or "false", not as a boolean.
     */
    private String isSpecial;

    private boolean isRefresh = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The annotated view fields are used from the next line onward, so they must already be
        // bound when this call returns.
        View view = setContentView(inflater, R.layout.fragment_project, container, false);
        emptyView = new EmptyView(mActivity);
        ((ViewGroup)listView.getParent()).addView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        staffLayout.setOnClickListener(clickListener);
        sortLayout.setOnClickListener(clickListener);
        stateLayout.setOnClickListener(clickListener);

        waitDialog = new WaitDialog(mActivity);
        projectPopupWindow = new ProjectPopupWindow(mActivity);
        projectPopupWindow.setOnChangeStaffListener(this);
        // Resets the header's highlight and arrow, and puts the default label back if the text was
        // left empty.
        projectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                staffTv.setTextColor(Color.BLACK);
                staffIv.setImageResource(R.mipmap.ic_drop_down2x_2);
                if(TextUtils.isEmpty(staffTv.getText())){
                    staffTv.setText("关联员工");
                }
            }
        });

        sortPopupWindow = new SortPopupWindow(mActivity);
        sortPopupWindow.setSortListener(this);
        // The label is rebuilt from sortType when the popup closes, so it shows whatever value
        // sort() stored while the popup was open.
        sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(sortType == 0) {
                    sortTv.setText("按时间降序");
                } else if(sortType == 1) {
                    sortTv.setText("按完成度降序");
                } else if(sortType == 2) {
                    sortTv.setText("按时间升序");
                } else if(sortType == 3) {
                    sortTv.setText("按完成度升序");
                }
                sortTv.setTextColor(Color.BLACK);
                sortIv.setImageResource(R.mipmap.ic_drop_down2x_2);
            }
        });

        signStatePopupWindow = new SignStatePopupWindow(mActivity);
        signStatePopupWindow.setStateListener(this);
        signStatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(isSign == 1) {
                    stateTv.setText("已签约");
                } else if(isSign == 0) {
                    stateTv.setText("未签约");
                } else if(isSign == 2) {
                    stateTv.setText("全部");
                }
                stateTv.setTextColor(Color.BLACK);
                stateIv.setImageResource(R.mipmap.ic_drop_down2x_2);
            }
        });
        return view;
    }

    /**
     * Runs on resume, on becoming visible and after every filter change. Each run sends two
     * requests with the current field values.
     */
    public void initData() {

        // The label doubles as a mode flag: while it reads "查看全部" the list shows the signed-in
        // user's own projects, so staffId is cleared and rebuilt from the cache below. A name picked in
        // the staff popup replaces this label, so a chosen staff id survives later reloads.
        if(staffTv.getText().equals("查看全部")){
            resetId();
        }

        projectPopupWindow.popRefresh();

        String userId = "";
        if(UserCache.getUser().getUserId() != null){
            userId = UserCache.getUser().getUserId();
        }

        // Falls back to an empty string, so the request never gets a null organization id.
        String organizationId = "";
        if(UserCache.getUser().getOrganizationId() != null){
            organizationId = UserCache.getUser().getOrganizationId();
        }
        // A null staffId means "own projects": it takes the cached user id and isSpecial "false". Any
        // other staffId came from changeStaff and is sent with isSpecial "true". With no cached user
        // id, staffId stays null and isSpecial keeps its previous value.
        if(staffId==null){
            if(UserCache.getUser().getUserId() == null){
            }else{
                staffId = UserCache.getUser().getUserId();
                isSpecial = "false";
                staffTv.setText("查看全部");
            }
        }else{
            isSpecial = "true";
        }
        // Dismissed only inside the showProject callback, after either a success or a failure.
        waitDialog.show();
        // Arguments go in this order: sign state, isSpecial flag, staff id, a null fourth value,
        // organization id, then sort type.
        ProjectBo.showProject(isSign,isSpecial, staffId, null,organizationId, sortType, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    projectList = result.getListObj(Project.class);
                    adapter.notifyDataSetChanged();
                } else {
                    // Code "10030" is handled as an empty result and clears the list, so old
                    // projects don't stay on screen. Any other failure only prints the error and
                    // keeps the previous list.
                    if("10030".equals(result.getCode())){
                        projectList.clear();
                        adapter.notifyDataSetChanged();
                    }else{
                        result.printErrorMsg();
                    }
                }
                // Attached only after a response, so the empty view doesn't flash while the first
                // load is still running.
                listView.setEmptyView(emptyView);
                waitDialog.dismiss();
            }
        });

        //判断用户级别
        ProjectBo.gainIndexUser(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if(result.isSuccess()){
                    Staff staff = result.getObj(Staff.class);
                    if(staff.getList().size() > 0){
                        staffLayout.setVisibility(View.VISIBLE);
                        lineView.setVisibility(View.VISIBLE);
                    }else {
                        staffLayout.setVisibility(View.GONE);
                        lineView.setVisibility(View.GONE);
                    }
                }else{
                    result.printErrorMsg();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched by show and hide get this call instead of onResume, so the data is
        // reloaded here too.
        if(!hidden) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all three headers and tells them apart by comparing view
            // identity.
            if(v == staffLayout) {
                // Stays highlighted until that popup's dismiss listener sets the text back to
                // black.
                staffTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                staffIv.setImageResource(R.mipmap.ic_pull2x);
                projectPopupWindow.showAsDropDown(staffLayout);
            } else if(v == sortLayout) {
                sortTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sortIv.setImageResource(R.mipmap.ic_pull2x);
                sortPopupWindow.showAsDropDown(sortLayout);
            } else if(v == stateLayout) {
                stateTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                stateIv.setImageResource(R.mipmap.ic_pull2x);
                signStatePopupWindow.showAsDropDown(stateLayout);
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mActivity, ProjectDetailActivity.class);
            // The click position is used directly as an index into projectList, so the list must
            // match what is on screen.
            intent.putExtra("projectId", projectList.get(position).getId());
            startActivity(intent);
        }
    };

    @Override
    public void sort(int sort) {
        // Only the field is stored here. The header label changes later, when the popup's dismiss
        // listener runs.
        sortType = sort;
        initData();
    }

    @Override
    public void state(int state) {
        // Same pattern as sort: store the value, reload, and let the dismiss listener update the
        // label.
        isSign = state;
        initData();
    }

    @Override
    public void changeStaff(String userId, String name) {
        // A non-null staffId makes the next initData send isSpecial "true" for this staff member.
        this.staffId = userId;
        this.staffName = name;
        staffTv.setText(this.staffName);
        initData();
    }

    /**
     * Clearing staffId makes the next initData fall back to the cached user's own id, with
     * isSpecial set to "false".
     */
    public void resetId(){
        this.staffId = null;
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return projectList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Project. Callers that need the project read
            // projectList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the holder stored in the tag, so findViewById runs only once per
            // inflated row.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.item_project, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Project project = projectList.get(position);
            viewHolder.nameTv.setText(project.getName());
            viewHolder.nameTv.setTag(position);
            // The completion value is shown with a percent sign; for example, 75 becomes "75%".
            viewHolder.avgTv.setText(project.getOveravg() + "%");
            // A null amount shows as "¥0.0". Otherwise the raw value is appended, so 1200.5 shows
            // as "已收款 ¥1200.5".
            if(project.getAlreadypayMoney() == null){
                viewHolder.alreadyTv.setText("已收款 ¥0.0");
            }else{
                viewHolder.alreadyTv.setText("已收款 ¥"+project.getAlreadypayMoney());
            }
            if(project.getTardyMoney() == null){
                viewHolder.tardyTv.setText("应收款 ¥0.0");
            }else{
                viewHolder.tardyTv.setText("应收款 ¥"+project.getTardyMoney());
            }
            //判断是否达到预警线
            if("true".equals(project.getIsUpdateThree())){
                viewHolder.red.setVisibility(View.VISIBLE);
                viewHolder.avgTv.setTextColor(Color.parseColor("#f64e3c"));
            }else{
                viewHolder.red.setVisibility(View.GONE);
                viewHolder.avgTv.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            // Creation time and user name share one view, separated by a single space.
            viewHolder.timeTv.setText(project.getCreateTime() + " " + project.getUserName());
            return convertView;
        }

        class ViewHolder {

            TextView timeTv;
            TextView avgTv;
            TextView nameTv;
            TextView alreadyTv;
            TextView tardyTv;
            TextView red;

            public ViewHolder(View convertView) {
                timeTv = (TextView) convertView.findViewById(R.id.date);
                avgTv = (TextView) convertView.findViewById(R.id.avg);
                nameTv = (TextView) convertView.findViewById(R.id.address);
                alreadyTv = (TextView) convertView.findViewById(R.id.already);
                tardyTv = (TextView) convertView.findViewById(R.id.tardy);
                red = (TextView) convertView.findViewById(R.id.red);
            }
        }
    };

}
