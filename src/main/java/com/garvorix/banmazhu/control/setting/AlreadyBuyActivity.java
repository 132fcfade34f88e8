/*
 * Shows purchased resources in a ListView whose row count is the size of resourceList. onCreate
 * adds three empty strings to that list before attaching the adapter, so three rows of
 * item_already_buy appear. The adapter inflates each row once and stores its views in a ViewHolder
 * tag so they can be reused.
 */
package com.garvorix.banmazhu.control.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购买资源
 */

public class AlreadyBuyActivity extends BaseActivity {

    @FindViewById(id = R.id.listview)
    private ListView listView;

    /**
     * The adapter reads only the size of this list; none of its string values is read in this
     * class.
     */
    private List<String> resourceList = new ArrayList<>();

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return resourceList.size();
        }

        // Returns the position itself, not the stored string.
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
            ViewHolder holder;
            // A null convertView means no recycled row is available, so one is inflated and its
            // holder is stored as the tag. Otherwise the holder is read back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_already_buy,null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameTv;
            TextView roleTv;
            TextView mobileTv;
            TextView adminTv;

            public ViewHolder(View view) {
                nameTv = view.findViewById(R.id.name);
                roleTv = view.findViewById(R.id.role);
                mobileTv = view.findViewById(R.id.mobile);
                adminTv = view.findViewById(R.id.admin);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_already_buy);

        resourceList.add("");
        resourceList.add("");
        resourceList.add("");

        // The adapter is set after the list is filled, so the first layout pass already counts
        // three rows.
        listView.setAdapter(adapter);
    }
}
