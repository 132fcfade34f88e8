/*
 * Lists contract payment audit records from the server, can filter them by payment state and audit
 * state, and loads further pages while scrolling. initData fetches page 1 with the current
 * fundType and auditStatus and replaces contractList, and loadMoreCallBack fetches pageNum and
 * appends to it. Both filter pop-ups store the chosen value and call initData. onResume calls it
 * too, so returning from the detail or search screen reloads the first page. Tapping a row opens
 * ContractConfirmDetailActivity with that record as the "audit" extra.
 */
package com.garvorix.banmazhu.control.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.TimeUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.manggeek.android.geek.view.listener.LoadMoreListener;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.entity.Audit;
import com.garvorix.banmazhu.popup.CheckStatePopupWindow;
import com.garvorix.banmazhu.popup.PayStatePopupWindow;
import com.garvorix.banmazhu.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 合同收款确认
 */

public class ContractConfirmActivity extends BaseActivity {

    @FindViewById(id = R.id.search)
    private ImageView searchIv;
    @FindViewById(id = R.id.pay_layout)
    private View payLayout;
    @FindViewById(id = R.id.pay)
    private TextView payTv;
    @FindViewById(id = R.id.check_layout)
    private View checkLayout;
    @FindViewById(id = R.id.check)
    private TextView checkTv;
    @FindViewById(id = R.id.listview)
    private ListView listView;

    private WaitDialog waitDialog;

    /**
     * Backing data for the adapter. initData replaces the reference, and the adapter reads the
     * field on each call, so it always sees the current list.
     */
    private List<Audit> contractList = new ArrayList<>();

    // 分页
    private int pageNum = 0;
    // 收款
    private int fundType = 0;
    // 审核
    private int auditStatus = 0;

    /**
     * Both pop-ups are created once in initView and reused. Each click sets a new listener on the
     * pop-up before showing it.
     */
    private CheckStatePopupWindow checkStatePopupWindow;
    private PayStatePopupWindow payStatePopupWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contract_confirm);

        // initView must run first because initData shows waitDialog, which initView creates.
        // onResume follows onCreate in the lifecycle and also calls initData.
        initView();
        initData();
    }

    private void initView() {
        checkStatePopupWindow = new CheckStatePopupWindow(mActivity);
        payStatePopupWindow = new PayStatePopupWindow(mActivity);

        waitDialog = new WaitDialog(mActivity);

        listView.setAdapter(adapter);
        // The callback given here hides the footer view it receives once its request returns.
        LoadMoreListener loadMoreListener = new LoadMoreListener(listView, mInflater, loadMoreCallBack);
        listView.setOnScrollListener(loadMoreListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(mActivity, ContractConfirmDetailActivity.class);
                // The selected Audit is passed as an extra, so Audit must be Serializable or
                // Parcelable for this putExtra call to compile.
                it.putExtra("audit", contractList.get(position));
                startActivity(it);
            }
        });

        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStatePopupWindow.setCheckStateListener(new CheckStatePopupWindow.StateListener() {
                    @Override
                    public void state(int state) {
                        // The state number is stored as-is and sent as the audit filter. 1, 2 and
                        // 3 set the matching label; any other value restores the prompt text.
                        auditStatus = state;
                        if (state == 1) {
                            checkTv.setText("待审核");
                        } else if (state == 2) {
                            checkTv.setText("已审核");
                        } else if (state == 3) {
                            checkTv.setText("审核不通过");
                        } else {
                            checkTv.setText("按审核状态");
                        }
                        // A new filter reloads from page 1 instead of appending.
                        initData();
                    }
                });
                checkStatePopupWindow.showAsDropDown(checkLayout);
            }
        });
        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payStatePopupWindow.setPayStateListener(new PayStatePopupWindow.StateListener() {
                    @Override
                    public void state(int state) {
                        // The state number is stored as the payment filter. 1 and 2 label paid and
                        // receivable; any other value restores the prompt text.
                        fundType = state;
                        if (state == 1) {
                            payTv.setText("已收款");
                        } else if (state == 2) {
                            payTv.setText("应收款");
                        } else {
                            payTv.setText("按收款状态");
                        }
                        initData();
                    }
                });
                payStatePopupWindow.showAsDropDown(payLayout);
            }
        });
        searchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, ContractSearchActivity.class));
            }
        });
    }

    private void initData() {
        // Page size is fixed at 10 both here and in loadMore, and the same empty string argument
        // is passed in both calls.
        pageNum = 1;
        waitDialog.show();
        SetBo.gainContractFundAudit(pageNum, 10, fundType, auditStatus, "", new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {

                    // The fetched page replaces contractList outright, so no old rows remain after
                    // a filter change.
                    contractList = result.getListObj(Audit.class);
                    adapter.notifyDataSetChanged();

                    // A non-empty first page sets pageNum to 2, so the next loadMore asks for page
                    // 2.
                    if (contractList != null && contractList.size() > 0) {
                        pageNum = 2;
                    } else {
                        // The EmptyView is added to the list's parent and registered only the
                        // first time. Later empty results find it through getEmptyView and do not
                        // add a second one.
                        if (listView.getEmptyView() == null) {
                            EmptyView emptyView = new EmptyView(mActivity);
                            ((ViewGroup) listView.getParent()).addView(emptyView);
                            listView.setEmptyView(emptyView);
                        }
                        contractList.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
                // Both branches of the callback dismiss the dialog.
                waitDialog.dismiss();
            }
        });
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return contractList.size();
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_contract_confirm,null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row shows the project name, the fund type name, the explanation followed by the
            // amount and "元" (for example, explanation X and money 500 give "X500元"), the
            // formatted operTime, and the audit state text.
            holder.nameTv.setText(contractList.get(position).getProjectName());
            holder.contractTv.setText(contractList.get(position).getFundTypeName());
            holder.moneyTv.setText(contractList.get(position).getFundTypeExplain() + contractList.get(position).getMoney() + "元");
            holder.timeTv.setText(TimeUtil.getDateToStringss(contractList.get(position).getOperTime()));
            // Only state text that equals 待审核 (pending) exactly gets the red colour; every other
            // state gets dark grey. The colour is set on every bind, so a recycled row never keeps
            // the colour of its previous record.
            if (contractList.get(position).getAuditStatusExplain().equals("待审核")) {
                holder.stateTv.setTextColor(Color.parseColor("#f64e3c"));
            } else {
                holder.stateTv.setTextColor(Color.parseColor("#333333"));
            }
            holder.stateTv.setText(contractList.get(position).getAuditStatusExplain());

            return convertView;
        }

        class ViewHolder {
            TextView nameTv;
            TextView contractTv;
            TextView stateTv;
            TextView timeTv;
            TextView moneyTv;

            public ViewHolder(View convertView) {
                nameTv = convertView.findViewById(R.id.name);
                contractTv = convertView.findViewById(R.id.contract);
                stateTv = convertView.findViewById(R.id.state);
                timeTv = convertView.findViewById(R.id.time);
                moneyTv = convertView.findViewById(R.id.money);
            }
        }
    };

    private LoadMoreListener.LoadMoreCallBack loadMoreCallBack = new LoadMoreListener.LoadMoreCallBack() {
        @Override
        public void loadMore(final View footerView) {
            // Uses the current pageNum with the same filters, so the results continue the filtered
            // list.
            SetBo.gainContractFundAudit(pageNum, 10, fundType, auditStatus, "", new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        List<Audit> audits = result.getListObj(Audit.class);

                        // pageNum advances only when a non-empty page arrives. An empty or failed
                        // page leaves it unchanged, so the next scroll asks for the same page
                        // again.
                        if (audits != null && audits.size() > 0) {
                            contractList.addAll(audits);
                            pageNum ++;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The footer is hidden whether or not the page loaded.
                    if (footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onScroll(int y) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the screen returns to the foreground, it reloads page 1 with the current
        // filters, so data changed on the detail or search screen shows up.
        initData();
    }
}
