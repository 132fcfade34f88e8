/*
 * Lists departments in a full-width popup and reports the tapped department's name and id through
 * PickPartListener. The constructor wires the list and immediately requests
 * ProjectBo.gainDepartInfo. popRefresh sends the same request again, and either reply replaces
 * partList and refreshes the adapter. Unlike the material pickers it shows no wait dialog, so the
 * list is simply empty until the first successful reply.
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
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.entity.Company;

import java.util.ArrayList;
import java.util.List;

public class PickPartPopupWindow extends GeekPopupWindow {

    private PickPartListener mListener;
    @FindViewById(id = R.id.pop_listview)
    private ListView popListView;

    /**
     * Empty until a reply arrives, so getCount is 0 and no row can be tapped before then; each
     * successful reply replaces this list rather than filling it.
     */
    private List<Company> partList = new ArrayList<Company>();

    public PickPartPopupWindow(GeekActivity mActivity) {
        super(mActivity);
        setContentView(R.layout.popupwindow_project,
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popListView.setAdapter(adapter);
        popListView.setOnItemClickListener(onItemClickListener);

        // Runs while the constructor is still executing, but the rows change only later, when the
        // callback arrives.
        initData();


    }

    private void initData() {

        // Nothing blocks the screen during this request; the popup can already be shown, and its
        // rows appear when the reply lands.
        ProjectBo.gainDepartInfo(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    partList = result.getListObj(Company.class);
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure partList is left untouched, so the popup keeps showing the
                    // departments it had before.
                    result.printErrorMsg();
                }
            }
        });

    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener != null) {
                // Name and id come from the same entry at position, so they always describe one
                // department.
                mListener.pickPart(partList.get(position).getDepartName(), partList.get(position).getId());
            }
            dismiss();
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return partList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Company; department data is taken from partList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated and given a ViewHolder tag only when convertView is null; recycled
            // rows reuse that holder, and only the department name is set.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_role, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Company company = partList.get(position);
            viewHolder.nameTv.setText(company.getDepartName());

            return convertView;
        }

        class ViewHolder {
            TextView nameTv;

            public ViewHolder(View view) {
                nameTv = (TextView) view.findViewById(R.id.name);
            }
        }
    };

    public void setOnPickPartListener(PickPartListener listener) {
        mListener = listener;
    }

    public interface PickPartListener {
        /**
         * pickPart:部门
         *
         * @param name 部门名称
         * @param id   部门id
         */
        void pickPart(String name, String id);
    }

    /**
     * Fetches the departments again and handles the reply exactly as initData does: success swaps
     * in the new list and refreshes the adapter, and failure prints the error and keeps the old
     * rows.
     */
    public void popRefresh() {
        ProjectBo.gainDepartInfo(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    partList = result.getListObj(Company.class);
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }
}
