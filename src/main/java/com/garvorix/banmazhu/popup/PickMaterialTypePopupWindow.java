/*
 * Lists the material brands under one material type and reports the tapped brand's name, id,
 * supply unit and supply price through PickMaterialListener. The type id must be given through
 * setId. The initData call in the constructor runs while id is still null and sends nothing. Each
 * setId call then fetches that type's brands behind a WaitDialog, and the callback replaces the
 * list and refreshes the adapter.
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

public class PickMaterialTypePopupWindow extends GeekPopupWindow {

    private PickMaterialListener mListener;
    @FindViewById(id = R.id.pop_listview)
    private ListView popListView;

    private List<Company> materialList = new ArrayList<Company>();
    private WaitDialog waitDialog;
    /**
     * The type id used by initData; it stays null until setId is called, and a null id skips
     * loading entirely.
     */
    private String id;

    public PickMaterialTypePopupWindow(GeekActivity mActivity) {
        super(mActivity);
        setContentView(R.layout.popupwindow_project,
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popListView.setAdapter(adapter);
        popListView.setOnItemClickListener(onItemClickListener);
        waitDialog = new WaitDialog(mActivity);

        initData();


    }

    // loads the brands of the material type set through setId
    private void initData() {
        // This check is what makes the call from the constructor do nothing, since no field
        // initialiser gives id a value.
        if (id != null) {
            waitDialog.show();
            SetBo.gainOrganizationMaterialsTypeId(id, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        // Replaces the list reference, so rows from an earlier type vanish on the
                        // refresh that follows.
                        materialList = result.getListObj(Company.class);
                        adapter.notifyDataSetChanged();

                    } else {
                        result.printErrorMsg();
                    }
                    // Closed on both success and failure so that it matches the show call above.
                    waitDialog.dismiss();
                }
            });
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener != null) {
                // All four values are read from the Company at the same position, so name, id,
                // unit and price always describe one brand.
                mListener.pickMaterial(materialList.get(position).getOrganizationMaterialsBrandName(), materialList.get(position).getOrganizationMaterialsBrandId(), materialList.get(position).getSupplyUnit(), materialList.get(position).getSupplyPrice());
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
            // Returns the position rather than the Company; item data is read from materialList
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
            // Inflates a row and stores its ViewHolder only when nothing can be recycled;
            // otherwise the holder kept in the tag is reused and only the brand name is set.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_role, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Company company = materialList.get(position);
            viewHolder.nameTv.setText(company.getOrganizationMaterialsBrandName());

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
         * pickMaterial:材料品牌
         *
         * @param name  品牌名称
         * @param id    品牌id
         * @param unit  供应单位
         * @param price 供应价格
         */
        void pickMaterial(String name, String id, String unit, String price);
    }

    /**
     * Stores the type and reloads at once. Calling again with another id sends a new request, and
     * whichever reply arrives last sets the list. Passing null stores it and loads nothing, so the
     * old rows stay shown.
     */
    public void setId(String id) {
        this.id = id;
        initData();
    }
}
