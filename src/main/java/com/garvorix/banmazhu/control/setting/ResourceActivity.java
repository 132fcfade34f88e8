/*
 * Resource list screen with a buy button that opens BuyResourceActivity; tapping any row opens
 * ResourceDetailActivity without extras. onCreate fills resourceList with three empty strings
 * before attaching the adapter, so three item_resource rows appear. The adapter reads its row
 * count from that list on every call.
 */
package com.garvorix.banmazhu.control.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;

import java.util.ArrayList;
import java.util.List;

public class ResourceActivity extends BaseActivity {
    @FindViewById(id = R.id.buy)
    private TextView buyTv;

    @FindViewById(id = R.id.listview)
    private ListView listView;

    private List<String> resourceList = new ArrayList<>();

    /**
     * Row count follows resourceList; row views are recycled through a ViewHolder kept as the
     * view's tag.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return resourceList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, boxed, rather than the list entry.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row inflates item_resource with no parent and gets a fresh holder; a recycled
            // row reuses the holder stored in its tag.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_resource, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            return view;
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
        setContentView(R.layout.activity_resource);
        resourceList.add("");
        resourceList.add("");
        resourceList.add("");
        buyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, BuyResourceActivity.class));
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the same detail screen for every row; the position is not passed along.
                startActivity(new Intent(mActivity, ResourceDetailActivity.class));
            }
        });
    }
}
