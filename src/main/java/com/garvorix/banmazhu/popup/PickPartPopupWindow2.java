/*
 * Shows a popup list of departments fetched through ProjectBo.gainDepartInfo, with an extra first
 * row labelled "全部员工" that is built with only a name. The constructor inflates the layout,
 * attaches the adapter and click listener to the list view, and starts the first fetch. popRefresh
 * repeats the same fetch later. Each successful response replaces partList and notifies the
 * adapter, which reads partList for both its row count and its rows. Tapping a row passes that
 * row's department name and id to the listener registered through setOnPickPartListener, if one is
 * set, and then closes the popup.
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

public class PickPartPopupWindow2 extends GeekPopupWindow {

    /**
     * Starts empty so getCount returns 0 until the first successful response. Each success
     * replaces this list with a new one rather than editing it in place.
     */
    private List<Company> partList = new ArrayList<>();

    @FindViewById(id = R.id.pop_listview)
    private ListView popListView;

    private PickPartListener mListener;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener != null){
                // The position indexes partList directly because the adapter shows partList in the
                // same order. Position 0 is therefore the added "全部员工" row, and the listener
                // receives whatever id that unset Company returns.
                mListener.pickPart(partList.get(position).getDepartName(),partList.get(position).getId());
            }
            // Runs whether or not a listener is set, so any tap closes the popup.
            dismiss();
        }
    };

    public PickPartPopupWindow2(GeekActivity mActivity) {
        super(mActivity);
        setContentView(R.layout.popupwindow_project, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // adapter is a field initializer, so it is already set here although it is declared
        // further down. popListView is bound by setContentView just above.
        popListView.setAdapter(adapter);
        popListView.setOnItemClickListener(onItemClickListener);
        // The list stays empty until the callback delivers a successful result.
        initData();
    }

    private void initData(){
        ProjectBo.gainDepartInfo(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                // On failure, partList keeps its earlier content and the error is only printed.
                if (result.isSuccess()){
                    partList = result.getListObj(Company.class);
                    Company company = new Company();
                    company.setDepartName("全部员工");
                    // Inserting at index 0 shifts the fetched entries down by one. A response with
                    // 3 departments therefore shows 4 rows, and row 0 is this placeholder.
                    partList.add(0,company);
                    // Required because partList now refers to a new list; without this call the
                    // ListView keeps its old count and rows.
                    adapter.notifyDataSetChanged();
                }else {
                    result.printErrorMsg();
                }
            }
        });
    }

    public void setOnPickPartListener(PickPartListener listener){
        this.mListener = listener;
    }

    /**
     * getItem and getItemId both return the position, not a Company. The click listener reads
     * partList itself instead of using getItem.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return partList.size();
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
            // Reuses a recycled row when one is given. The ViewHolder stored as the tag avoids a
            // findViewById call on every bind.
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
                this.nameTv = (TextView) view.findViewById(R.id.name);
            }
        }
    };

    public interface PickPartListener{
        void pickPart(String departName, String departId);
    }

    /**
     * Repeats initData step for step, so a change to one should be mirrored in the other.
     */
    public void popRefresh(){
        ProjectBo.gainDepartInfo(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()){
                    partList = result.getListObj(Company.class);
                    Company company = new Company();
                    company.setDepartName("全部员工");
                    partList.add(0,company);
                    adapter.notifyDataSetChanged();
                }else {
                    result.printErrorMsg();
                }
            }
        });
    }
}
