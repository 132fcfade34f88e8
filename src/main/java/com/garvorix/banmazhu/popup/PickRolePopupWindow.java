/*
 * Shows a popup list of roles fetched through SetBo.gainEmployeeType for the cached user's id and
 * organization id. The constructor inflates the layout, attaches the adapter and click listener,
 * and fetches once. There is no refresh method, so the list reflects only that first response. A
 * successful response replaces roleList with no extra row added, and the adapter redraws. Tapping
 * a row hands its role name and organization role id to the listener, then closes the popup.
 */
package com.garvorix.banmazhu.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekPopupWindow;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.entity.Company;

import java.util.ArrayList;
import java.util.List;

public class PickRolePopupWindow extends GeekPopupWindow {

    /**
     * Empty until the fetch succeeds, so the popup can open with no rows.
     */
    private List<Company> roleList = new ArrayList<>();

    @FindViewById(id = R.id.pop_listview)
    private ListView popListView;

    private PickRoleListener mListener;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener != null){
                // Positions map one to one onto roleList because no placeholder row is inserted
                // here.
                mListener.pickRole(roleList.get(position).getRoleName(),roleList.get(position).getOrganizationRoleId());
            }
            // Closes the popup even when no listener is registered.
            dismiss();
        }
    };

    public PickRolePopupWindow(GeekActivity mActivity) {
        super(mActivity);
        setContentView(R.layout.popupwindow_project, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // adapter is assigned by its field initializer before this constructor body runs.
        // popListView is bound by setContentView just above.
        popListView.setAdapter(adapter);
        popListView.setOnItemClickListener(onItemClickListener);
        initData();
    }

    private void initData(){

        // Null ids from UserCache are replaced with empty strings, so neither request argument is
        // null.
        String userId="";
        // Requires UserCache.getUser() to return a user; only its fields are null-checked here.
        if (UserCache.getUser().getUserId()!=null){
            userId=UserCache.getUser().getUserId();
        }
        String organizationId="";
        if (UserCache.getUser().getOrganizationId()!=null){
            organizationId=UserCache.getUser().getOrganizationId();
        }

        SetBo.gainEmployeeType(userId, organizationId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()){
                    // Used exactly as returned, with no "all" entry prepended, unlike the
                    // department and staff popups.
                    roleList = result.getListObj(Company.class);
                    adapter.notifyDataSetChanged();
                }else {
                    // On failure, the previously shown roleList stays in place.
                    result.printErrorMsg();
                }
            }
        });
    }

    public void setOnPickRoleListener(PickRoleListener listener){
        this.mListener = listener;
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return roleList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the role; callers needing the data read roleList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Recycles row views and keeps the looked-up TextView in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_role, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Company company = roleList.get(position);
            // Rows show the role name, and the click listener passes the same name to the
            // listener.
            viewHolder.nameTv.setText(company.getRoleName());

            return convertView;
        }

        class ViewHolder {
            TextView nameTv;

            public ViewHolder(View view) {
                this.nameTv = (TextView) view.findViewById(R.id.name);
            }
        }
    };

    public interface PickRoleListener{
        void pickRole(String roleName,String roleId);
    }
}
