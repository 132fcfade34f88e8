/*
 * Lists the organization's material types in a full-width popup and reports the tapped type's name
 * and id through PickMaterialListener. The constructor wires the adapter and item listener, then
 * at once starts SetBo.gainMaterialsType behind a WaitDialog. The callback swaps in the returned
 * list and refreshes the adapter. Until that reply arrives the list is empty, and after a failed
 * reply it stays as it was.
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
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.entity.Company;

import java.util.ArrayList;
import java.util.List;

public class PickMaterialPopupWindow extends GeekPopupWindow {

    private PickMaterialListener mListener;
    @FindViewById(id = R.id.pop_listview)
    private ListView popListView;

    /**
     * Starts empty so getCount returns 0 before the request completes; the callback replaces this
     * reference rather than filling the list.
     */
    private List<Company> materialList = new ArrayList<Company>();
    private WaitDialog waitDialog;

    public PickMaterialPopupWindow(GeekActivity mActivity) {
        super(mActivity);
        setContentView(R.layout.popupwindow_project,
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popListView.setAdapter(adapter);
        popListView.setOnItemClickListener(onItemClickListener);
        waitDialog = new WaitDialog(mActivity);

        // Called from the constructor, so each new popup sends exactly one request for the types.
        initData();
    }

    private void initData() {
        waitDialog.show();
        SetBo.gainMaterialsType(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    materialList = result.getListObj(Company.class);
                    adapter.notifyDataSetChanged();

                } else {
                    result.printErrorMsg();
                }
                // Dismissed after both success and failure, so the wait dialog never stays up once
                // the reply has arrived.
                waitDialog.dismiss();
            }
        });
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener != null) {
                // position indexes materialList directly; this holds because the adapter shows
                // that same list in the same order, with no header rows.
                mListener.pickMaterial(materialList.get(position).getOrganizationMaterialsTypeName(), materialList.get(position).getOrganizationMaterialsTypeId());
            }
            dismiss();
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return materialList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Company; code that needs the item reads
            // materialList, as the click listener does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row recycling: a new row is inflated and its ViewHolder stored as the tag only when
            // convertView is null; a reused row gets its holder back from the tag, so only its
            // text is updated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_role, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Company company = materialList.get(position);
            viewHolder.nameTv.setText(company.getOrganizationMaterialsTypeName());

            return convertView;
        }

        class ViewHolder {
            TextView nameTv;

            public ViewHolder(View view) {
                nameTv = (TextView) view.findViewById(R.id.name);
            }
        }
    };

    public void setOnPickMaterialListener(PickMaterialListener listener) {
        mListener = listener;
    }

    public interface PickMaterialListener {
        /**
         * pickMaterial:材料类型
         *
         * @param name 类型名称
         * @param id   类型id
         */
        void pickMaterial(String name, String id);
    }
}
