/*
 * Shows one project's expense record for a single cost category, picked by the "type" extra: a
 * limit, a running total, an over-limit flag and a list of entries. onCreate calls initView, which
 * binds the list adapter, wires click handlers and sets the category texts and tip. The handlers
 * open the entry-detail, limit-editing and new-entry screens, each with the same type and
 * projectId. Each onResume calls initData, which reads projectId and asks ProjectBo for that
 * category's record; its callback stores detail and alreadyList, updates the header views and
 * refreshes the adapter, which renders alreadyList.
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

public class ManPowerCostActivity extends BaseActivity {

    /**
     * These annotated fields are read in initView right after setContentView, so the view binding
     * must already be done by then.
     */
    @FindViewById(id = R.id.title)
    private TextView titleTv;

    @FindViewById(id = R.id.limit_layout)
    private View limitLayout;

    @FindViewById(id = R.id.limit)
    private TextView limitTv;

    @FindViewById(id = R.id.limit_name)
    private TextView limitNameTv;

    @FindViewById(id = R.id.already)
    private TextView alreadyTv;

    @FindViewById(id = R.id.already_name)
    private TextView alreadyNameTv;

    @FindViewById(id = R.id.is_beyond)
    private TextView isBeyondTv;

    @FindViewById(id = R.id.add)
    private TextView addTv;

    @FindViewById(id = R.id.listview)
    private ListView listView;

    @FindViewById(id = R.id.tip)
    private TextView tipTv;

    /**
     * Created in initView and shown or hidden from the tip view's click handler with the
     * category's help text.
     */
    private TipPopupWindow tipPopupWindow;

    // Cost category: "material", "water", "mud", "wood", "paint" or "else"
    private String type;

    private WaitDialog waitDialog;

    /**
     * Starts empty so the adapter reports zero rows before the first load; each successful load
     * swaps in the list from detail rather than adding to this one.
     */
    private List<Detail.ListBean> alreadyList = new ArrayList<>();

    /**
     * Last loaded record; null until a load succeeds, which is why the limit click handler checks
     * it before reading the limit.
     */
    private Detail detail;

    /**
     * Set in initData, not initView, so it is null until the first onResume; the click handlers
     * read the field at click time, not when they are created.
     */
    private String projectId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which uses the bound views at once.
        setContentView(R.layout.activity_man_power_cost);
        initView();
    }

    /**
     * Sets up listeners and category-specific texts once per activity instance; data loading is
     * left to initData so it can repeat on every resume.
     */
    private void initView() {
        tipPopupWindow = new TipPopupWindow(mActivity);
        waitDialog = new WaitDialog(mActivity);

        // adapter is a field initializer, so it already exists here even though it is declared
        // further down; field initializers run before onCreate.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, ManPowerCostDetailActivity.class);
                intent.putExtra("type", type);
                // The bean is put as an extra, so Detail.ListBean must be Serializable or
                // Parcelable; it is taken from alreadyList by position because the adapter's
                // getItem returns only the position.
                intent.putExtra("list", alreadyList.get(position));
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            }
        });

        limitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ModifyMaterialActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("projectId", projectId);
                // Before the first successful load detail is null, and the limit extra is then
                // passed as null.
                intent.putExtra("limit", detail == null ? null : detail.getLimitMoney());
                startActivity(intent);
            }
        });

        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, NewCostActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            }
        });

        // Reading type after the listeners are created does not matter to them, since they read
        // the field only when clicked.
        type = getIntent().getStringExtra("type");
        // A type outside the five branches below, such as "material", matches none of them: the
        // layout's own texts stay and the tip text stays empty.
        String tipText = "";
        if (type.equals("water")) {
            titleTv.setText("水电人工支出记录");
            limitNameTv.setText("水电人工支出限额");
            alreadyNameTv.setText("水电人工支出总计");
            addTv.setText("新增水电人工支出");
            tipText = "记录每一笔工长开个水电工的工资金额，一旦超过内控最高限额会有提醒，仅管理员能添加和查看项目各支出记录";
        } else if (type.equals("mud")) {
            titleTv.setText("泥瓦人工支出记录");
            limitNameTv.setText("泥瓦人工支出限额");
            alreadyNameTv.setText("泥瓦人工支出总计");
            addTv.setText("新增泥瓦人工支出");
            tipText = "记录每一笔工长开个泥瓦工的工资金额，一旦超过内控最高限额会有提醒，仅管理员能添加和查看项目各支出记录";
        } else if (type.equals("wood")) {
            titleTv.setText("木作人工支出记录");
            limitNameTv.setText("木作人工支出限额");
            alreadyNameTv.setText("木作人工支出总计");
            addTv.setText("新增木作人工支出");
            tipText = "记录每一笔工长开个木作工的工资金额，一旦超过内控最高限额会有提醒，仅管理员能添加和查看项目各支出记录";
        } else if (type.equals("paint")) {
            titleTv.setText("油漆人工支出记录");
            limitNameTv.setText("油漆人工支出限额");
            alreadyNameTv.setText("油漆人工支出总计");
            addTv.setText("新增油漆人工支出");
            tipText = "记录每一笔工长开个油漆工的工资金额，一旦超过内控最高限额会有提醒，仅管理员能添加和查看项目各支出记录";
        } else if (type.equals("else")) {
            titleTv.setText("其他支出记录");
            limitNameTv.setText("其他支出限额");
            alreadyNameTv.setText("其他支出总计");
            addTv.setText("新增其他支出");
            tipText = "非常规的项目支出费用，可以支出在这里，仅管理员能添加和查看项目各支出记录";
        }


        // tipText is reassigned above, so the anonymous listener needs this effectively final copy
        // to capture it.
        String finalTipText = tipText;
        tipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One click toggles the popup: show it at the top, centred horizontally and offset
                // down by Window.toPx(70), or dismiss it if it is already up.
                if (!tipPopupWindow.isShowing()) {
                    tipPopupWindow.setText(finalTipText);
                    tipPopupWindow.showAtLocation(tipTv, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Window.toPx(70));
                } else {
                    tipPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Fetches the record for the current type and fills the header and list; it runs on every
     * onResume, so a request can start again while the screen is reopened.
     */
    private void initData() {
        projectId = getIntent().getStringExtra("projectId");
        // Each category maps to its own ProjectBo call, but all six callback bodies are identical,
        // so a change to how the header or list is filled has to be repeated in every branch.
        if (type.equals("material")) {
            waitDialog.show();
            ProjectBo.showMaterialRecord(projectId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    // On failure only the error is printed; the header, detail and list keep
                    // whatever the previous load set.
                    if (result.isSuccess()) {
                        detail = result.getObj(Detail.class);
                        limitTv.setText(detail.getLimitMoney());
                        alreadyTv.setText(detail.getTotalMoney());
                        // The flag is a string compared with "true" exactly; "false", "TRUE" or an
                        // empty value all take the not-over-limit styling.
                        if (detail.getIsAbove().equals("true")) {
                            // Over the limit the text is drawn bold, red and at size 16; otherwise
                            // it is drawn at size 14 in dark grey.
                            isBeyondTv.setText("已超额");
                            isBeyondTv.setTextSize(16f);
                            isBeyondTv.setTypeface(Typeface.DEFAULT_BOLD);
                            isBeyondTv.setTextColor(Color.RED);
                        } else {
                            isBeyondTv.setText("未超额");
                            isBeyondTv.setTextSize(14f);
                            isBeyondTv.setTextColor(Color.parseColor("#333333"));
                        }
                        // The field is replaced and then the adapter is notified; the adapter
                        // reads alreadyList on each call, so it sees the new list after
                        // notifyDataSetChanged.
                        alreadyList = detail.getList();
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    // Dismissed after both the success and the failure branch, so the dialog shown
                    // before the request closes once this callback runs.
                    waitDialog.dismiss();
                }
            });
        } else if (type.equals("water")) {
            waitDialog.show();
            ProjectBo.showWaterRecord(projectId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        detail = result.getObj(Detail.class);
                        limitTv.setText(detail.getLimitMoney());
                        alreadyTv.setText(detail.getTotalMoney());
                        if (detail.getIsAbove().equals("true")) {
                            isBeyondTv.setText("已超额");
                            isBeyondTv.setTextSize(16f);
                            isBeyondTv.setTypeface(Typeface.DEFAULT_BOLD);
                            isBeyondTv.setTextColor(Color.RED);
                        } else {
                            isBeyondTv.setText("未超额");
                            isBeyondTv.setTextSize(14f);
                            isBeyondTv.setTextColor(Color.parseColor("#333333"));
                        }
                        alreadyList = detail.getList();
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    waitDialog.dismiss();
                }
            });
        } else if (type.equals("mud")) {
            waitDialog.show();
            ProjectBo.showMudRecord(projectId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        detail = result.getObj(Detail.class);
                        limitTv.setText(detail.getLimitMoney());
                        alreadyTv.setText(detail.getTotalMoney());
                        if (detail.getIsAbove().equals("true")) {
                            isBeyondTv.setText("已超额");
                            isBeyondTv.setTextSize(16f);
                            isBeyondTv.setTypeface(Typeface.DEFAULT_BOLD);
                            isBeyondTv.setTextColor(Color.RED);
                        } else {
                            isBeyondTv.setText("未超额");
                            isBeyondTv.setTextSize(14f);
                            isBeyondTv.setTextColor(Color.parseColor("#333333"));
                        }
                        alreadyList = detail.getList();
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    waitDialog.dismiss();
                }
            });
        } else if (type.equals("wood")) {
            waitDialog.show();
            ProjectBo.showWoodRecord(projectId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        detail = result.getObj(Detail.class);
                        limitTv.setText(detail.getLimitMoney());
                        alreadyTv.setText(detail.getTotalMoney());
                        if (detail.getIsAbove().equals("true")) {
                            isBeyondTv.setText("已超额");
                            isBeyondTv.setTextSize(16f);
                            isBeyondTv.setTypeface(Typeface.DEFAULT_BOLD);
                            isBeyondTv.setTextColor(Color.RED);
                        } else {
                            isBeyondTv.setText("未超额");
                            isBeyondTv.setTextSize(14f);
                            isBeyondTv.setTextColor(Color.parseColor("#333333"));
                        }
                        alreadyList = detail.getList();
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    waitDialog.dismiss();
                }
            });
        } else if (type.equals("paint")) {
            waitDialog.show();
            ProjectBo.showPaintRecord(projectId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        detail = result.getObj(Detail.class);
                        limitTv.setText(detail.getLimitMoney());
                        alreadyTv.setText(detail.getTotalMoney());
                        if (detail.getIsAbove().equals("true")) {
                            isBeyondTv.setText("已超额");
                            isBeyondTv.setTextSize(16f);
                            isBeyondTv.setTypeface(Typeface.DEFAULT_BOLD);
                            isBeyondTv.setTextColor(Color.RED);
                        } else {
                            isBeyondTv.setText("未超额");
                            isBeyondTv.setTextSize(14f);
                            isBeyondTv.setTextColor(Color.parseColor("#333333"));
                        }
                        alreadyList = detail.getList();
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    waitDialog.dismiss();
                }
            });
        } else if (type.equals("else")) {
            // Last branch: for a type outside these six no request is made, the wait dialog never
            // shows, and the header and list keep their current values.
            waitDialog.show();
            ProjectBo.showOtherRecord(projectId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        detail = result.getObj(Detail.class);
                        limitTv.setText(detail.getLimitMoney());
                        alreadyTv.setText(detail.getTotalMoney());
                        if (detail.getIsAbove().equals("true")) {
                            isBeyondTv.setText("已超额");
                            isBeyondTv.setTextSize(16f);
                            isBeyondTv.setTypeface(Typeface.DEFAULT_BOLD);
                            isBeyondTv.setTextColor(Color.RED);
                        } else {
                            isBeyondTv.setText("未超额");
                            isBeyondTv.setTextSize(14f);
                            isBeyondTv.setTextColor(Color.parseColor("#333333"));
                        }
                        alreadyList = detail.getList();
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    waitDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate means the record is fetched again each time the
        // user comes back from the detail, limit or new-entry screens started above.
        initData();
    }

    /**
     * Renders alreadyList as rows of name and amount using item_cost; its row count and contents
     * follow the field as it is at the time of each call.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reads the field each time, so after a load replaces the list the count follows the
            // new one.
            return alreadyList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the bean; the item click handler looks the
            // bean up in alreadyList instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view is inflated and tagged with a ViewHolder only when
            // none is passed in, otherwise the cached holder is taken from the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated with a null root, so the layout_* attributes on item_cost's root view
                // are not applied from the list.
                convertView = mInflater.inflate(R.layout.item_cost, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position comes from the list, which sized itself from getCount, so it indexes
            // alreadyList within range as long as the list has been notified of each replacement.
            Detail.ListBean listBean = alreadyList.get(position);
            holder.name.setText(listBean.getName());
            holder.price.setText(listBean.getMoney());
            return convertView;
        }

        // Caches the two text views of a row so that recycled rows skip findViewById on every
        // bind.
        class ViewHolder {
            TextView name;
            TextView price;

            public ViewHolder(View itemView) {
                name = (TextView) itemView.findViewById(R.id.name);
                price = (TextView) itemView.findViewById(R.id.price);
            }
        }
    };
}
