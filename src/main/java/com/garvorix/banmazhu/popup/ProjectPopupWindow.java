/*
 * Shows a popup list of staff fetched through ProjectBo.gainIndexUser, with a "查看全部" row prepended
 * that carries only a name. The constructor inflates the layout, attaches the adapter and click
 * listener, and fetches. popRefresh repeats the same fetch. Each successful response is stored in
 * staff; its list becomes staffList, the placeholder is inserted at index 0, and the adapter is
 * notified. Rows show a name, a role name and a checkbox driven by isCheck. Tapping a row reports
 * its user id and name to the listener and closes the popup.
 */
package com.garvorix.banmazhu.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekPopupWindow;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.entity.Staff;

import java.util.ArrayList;
import java.util.List;

public class ProjectPopupWindow extends GeekPopupWindow {

    private List<Staff.ListBean> staffList = new ArrayList<>();
    /**
     * Holds the latest successful response; only its list is read in this class.
     */
    private Staff staff;

    @FindViewById(id = R.id.pop_listview)
    private ListView popListView;

    private ChangeStaffListener mListener;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener != null){
                // Argument order here is user id first, then name. For position 0 these come from
                // the placeholder, which has only a name set.
                mListener.changeStaff(staffList.get(position).getUserId(),staffList.get(position).getName());
            }
            // Closes the popup whether or not a listener is registered.
            dismiss();
        }
    };

    public ProjectPopupWindow(GeekActivity mActivity) {
        super(mActivity);
        setContentView(R.layout.popupwindow_project, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // adapter is already set by its field initializer. popListView is bound by setContentView
        // above.
        popListView.setAdapter(adapter);
        popListView.setOnItemClickListener(onItemClickListener);
        // Rows appear only after the callback reports success.
        initData();
    }

    private void initData(){
        ProjectBo.gainIndexUser(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()){
                    staff = result.getObj(Staff.class);
                    staffList = staff.getList();
                    Staff.ListBean listBean = new Staff.ListBean();
                    listBean.setName("查看全部");
                    // A response with 5 staff yields 6 rows, with this placeholder at position 0
                    // so the list shows it first.
                    staffList.add(0,listBean);
                    adapter.notifyDataSetChanged();
                }else {
                    // On failure, staffList and staff keep their earlier values.
                    result.printErrorMsg();
                }
            }
        });
    }

    public void setOnChangeStaffListener(ChangeStaffListener listener){
        this.mListener = listener;
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Counts the placeholder as well, so after a success the count is at least 1.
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_pop, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Staff.ListBean listBean = staffList.get(position);
            //姓名
            viewHolder.nameTv.setText(listBean.getName());
            //角色
            viewHolder.roleTv.setVisibility(View.VISIBLE);
            viewHolder.roleTv.setText(listBean.getRoleName());
            //选中状态
            if ("true".equals(listBean.getIsCheck())){
                viewHolder.checkBox.setChecked(true);
            }else {
                // Needed because a recycled row may still show the checked state of the row it
                // displayed before.
                viewHolder.checkBox.setChecked(false);
            }
            //监听
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView nameTv;
            TextView roleTv;
            CheckBox checkBox;
            View line;

            public ViewHolder(View view) {
                this.nameTv = (TextView) view.findViewById(R.id.item);
                this.roleTv = (TextView) view.findViewById(R.id.role);
                this.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                this.line = view.findViewById(R.id.line);
            }
        }
    };

    public interface ChangeStaffListener{
        void changeStaff(String userId, String name);
    }

    /**
     * Same steps as initData; keep the two in step when changing either.
     */
    public void popRefresh(){
        ProjectBo.gainIndexUser(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()){
                    staff = result.getObj(Staff.class);
                    staffList = staff.getList();
                    Staff.ListBean listBean = new Staff.ListBean();
                    listBean.setName("查看全部");
                    staffList.add(0,listBean);
                    adapter.notifyDataSetChanged();
                }else {
                    result.printErrorMsg();
                }
            }
        });
    }
}
