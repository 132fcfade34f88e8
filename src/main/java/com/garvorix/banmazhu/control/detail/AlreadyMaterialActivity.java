/*
 * Shows a project's material spending: the limit, the total spent, whether the total is over the
 * limit, and one row per supply record. It reloads through showMaterialRecord on every onResume,
 * so coming back from the add, modify or detail screens refreshes the data. Tapping a row opens
 * that record's detail screen. Tapping the limit area opens the modify screen with type, projectId
 * and the last loaded limit. The add button opens the new-material screen, and the tip label
 * toggles a help popup. projectId is read from the intent in initData, and type is read in
 * initView.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.Window;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.entity.Detail;
import com.garvorix.banmazhu.popup.TipPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class AlreadyMaterialActivity extends BaseActivity {
    @FindViewById(id = R.id.limit)
    private TextView limitTv;
    @FindViewById(id = R.id.already)
    private TextView alreadyTv;
    @FindViewById(id = R.id.is_beyond)
    private TextView isBeyondTv;
    @FindViewById(id = R.id.limit_layout)
    private View limitLayout;
    @FindViewById(id = R.id.listview)
    private ListView listView;
    @FindViewById(id = R.id.add)
    private TextView addTv;
    @FindViewById(id = R.id.tip)
    private TextView tipTv;
    @FindViewById(id = R.id.limit_name)
    private TextView limitNameTv;
    @FindViewById(id = R.id.already_name)
    private TextView alreadyNameTv;
    @FindViewById(id = R.id.title)
    private TextView titleTv;

    /**
     * Read once in initView and only passed on to the modify screen.
     */
    private String type;
    /**
     * Set from the intent on every resume, before the load request and before any click that
     * forwards it.
     */
    private String projectId;
    /**
     * Latest successful load; null until the first one succeeds.
     */
    private Detail detail;
    private WaitDialog waitDialog;

    private TipPopupWindow tipPopupWindow;
    /**
     * Replaced by each successful load; the adapter reads whichever list is current.
     */
    private List<Detail.ListBean> alreadyList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_material);
        initView();
    }

    private void initView() {
        tipPopupWindow = new TipPopupWindow(mActivity);
        waitDialog = new WaitDialog(mActivity);
        listView.setAdapter(adapter);
        // i is the row's position in alreadyList, used to pick which supplyId to open.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mActivity, AlreadyMaterialDetailActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("supplyId", alreadyList.get(i).getSupplyId());
                startActivity(intent);
            }
        });
        limitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ModifyMaterialActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("projectId", projectId);
                // Passes the limit from the most recent successful load, none before one.
                intent.putExtra("limit", detail == null ? null : detail.getLimitMoney());
                startActivity(intent);
            }
        });
        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, NewMaterialActivity.class).putExtra("projectId", projectId));
            }
        });
        tipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows the popup if it is hidden and hides it if it is showing.
                if (!tipPopupWindow.isShowing())  {
                    tipPopupWindow.setText("记录每一笔工长领取的建材金额，一旦超过内控最高限额会有提醒，仅管理员能添加和查看项目各支出记录");
                    // Anchored at top centre, with a 70 offset converted to pixels by Window.toPx.
                    tipPopupWindow.showAtLocation(tipTv, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Window.toPx(70));
                } else {
                    tipPopupWindow.dismiss();
                }
            }
        });
        type = getIntent().getStringExtra("type");
    }

    /**
     * Runs from onResume, so each return to this screen repeats the request and redraws every
     * field.
     */
    private void initData() {
        projectId = getIntent().getStringExtra("projectId");
        waitDialog.show();
        ProjectBo.showMaterialRecord(projectId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    detail = result.getObj(Detail.class);
                    limitTv.setText(detail.getLimitMoney());
                    alreadyTv.setText(detail.getTotalMoney());
                    // The over-limit flag arrives as a string. The exact value "true" gives bold
                    // red 16-size text; anything else gives 14-size grey text.
                    if (detail.getIsAbove().equals("true")) {
                        isBeyondTv.setText("已超额");
                        isBeyondTv.setTextSize(16);
                        isBeyondTv.setTypeface(Typeface.DEFAULT_BOLD);
                        isBeyondTv.setTextColor(Color.parseColor("#FF0000"));
                    } else {
                        isBeyondTv.setText("未超额");
                        isBeyondTv.setTextSize(14);
                        isBeyondTv.setTextColor(Color.parseColor("#333333"));
                    }
                    // The list is swapped for the server's list and then redrawn. On failure the
                    // previous list stays on screen.
                    alreadyList = detail.getList();
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
                // Dismissed in both branches so the dialog does not stay up after an error.
                waitDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return alreadyList.size();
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
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_already_material, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each row shows one supply record's material, brand, unit price, quantity and total,
            // all taken from the bean as-is.
            Detail.ListBean bean = alreadyList.get(position);

            viewHolder.type.setText(bean.getMaterialsName());
            viewHolder.brand.setText(bean.getBrandName());
            viewHolder.price.setText(bean.getSupplyPrice());
            viewHolder.count.setText(bean.getSupplyNum());
            viewHolder.amount.setText(bean.getTotalMoney());

            return convertView;
        }

        class ViewHolder {
            TextView type, brand, price, count, amount;
            public ViewHolder(View convertView) {
                type = (TextView) convertView.findViewById(R.id.type);
                brand = (TextView) convertView.findViewById(R.id.brand);
                price = (TextView) convertView.findViewById(R.id.price);
                count = (TextView) convertView.findViewById(R.id.count);
                amount = (TextView) convertView.findViewById(R.id.amount);
            }
        }
    };
}
