/*
 * Search screen over contract fund audits: typing reruns the query from page 1, scrolling to the
 * bottom appends the next page, and tapping a row opens ContractConfirmDetailActivity with that
 * Audit. All three fetch paths call SetBo.gainContractFundAudit with page size 10 and the fundType
 * and auditStatus fields, both 0, and share contractList and pageNum with the adapter. onStart
 * reloads the first page through initData, so coming back from the detail screen refreshes the
 * list after an approve or ignore.
 */
package com.garvorix.banmazhu.control.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.garvorix.banmazhu.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class ContractSearchActivity extends BaseActivity{
    @FindViewById(id = R.id.cancel)
    private TextView cancelTv;
    @FindViewById(id = R.id.input)
    private EditText inputEt;
    @FindViewById(id = R.id.listview)
    private ListView listView;

    private WaitDialog waitDialog;
    /**
     * Backing list for the adapter; replaced whole on a fresh query and appended to on load-more,
     * so each change is followed by adapter.notifyDataSetChanged.
     */
    private List<Audit> contractList = new ArrayList<>();
    /**
     * Next page to request. A fresh query resets it to 1 and bumps it only when the reply had
     * rows; for example a first page of 10 rows sets it to 2 so load-more asks for page 2, while
     * an empty reply leaves it at 1.
     */
    private int pageNum;
    /**
     * Starts false and is not set anywhere in this class, so onStart takes the reload branch each
     * time.
     */
    private boolean isFirst;

    /**
     * Both filters are sent as 0 on every request; nothing in this class changes them.
     */
    private int fundType = 0;
    private int auditStatus = 0;
    /**
     * Load-more sends this field, which stays null until the user first types. initData sends it
     * too, or "" before the first edit.
     */
    private String keyWord;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == cancelTv){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_search);
        listView.setAdapter(adapter);
        // Scrolling is handled by LoadMoreListener, which is handed loadMoreCallBack to fetch the
        // next page.
        LoadMoreListener loadMoreListener = new LoadMoreListener(listView, mInflater, loadMoreCallBack);
        listView.setOnScrollListener(loadMoreListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity,ContractConfirmDetailActivity.class);
                // The position indexes contractList directly, matching getView, which reads the
                // same list by position.
                intent.putExtra("audit",contractList.get(position));
                startActivity(intent);
            }
        });
        waitDialog = new WaitDialog(mActivity);
        cancelTv.setOnClickListener(clickListener);

        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit restarts the search with the full text from page 1. Unlike initData,
                // no wait dialog is shown and no empty view is added, and replies are applied as
                // they arrive, so several quick edits may each replace the list in turn.
                keyWord = inputEt.getText().toString();
                if(keyWord != null){
                    pageNum  = 1;
                    SetBo.gainContractFundAudit(pageNum, 10,fundType,auditStatus,keyWord, new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            if (result.isSuccess()){
                                contractList = result.getListObj(Audit.class);
                                // A null list from the reply becomes an empty one so getCount
                                // never reads null.
                                if (contractList == null) {
                                    contractList = new ArrayList<>();
                                }
                                adapter.notifyDataSetChanged();
                                if (contractList != null && contractList.size() > 0) {
                                    pageNum++;
                                }
                            }else {
                                result.printErrorMsg();
                            }
                        }
                    });
                }
            }
        });
    }

    private void initData(){
        pageNum = 1;
        waitDialog.show();
        SetBo.gainContractFundAudit(pageNum, 10,fundType,auditStatus,keyWord == null ? "" : keyWord, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()){
                    contractList = result.getListObj(Audit.class);
                    if (contractList == null) {
                        contractList = new ArrayList<>();
                    }
                    adapter.notifyDataSetChanged();
                    // A non-empty first page moves pageNum on to 2; an empty one shows the empty
                    // view instead.
                    if (contractList != null && contractList.size() > 0) {
                        pageNum++;
                    }else {
                        // The empty view is created and attached to the list's parent only once;
                        // later empty replies reuse the one already set.
                        if (listView.getEmptyView() == null) {
                            EmptyView emptyView = new EmptyView(mActivity);
                            ((ViewGroup) listView.getParent()).addView(emptyView);
                            listView.setEmptyView(emptyView);
                        }
                        contractList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    result.printErrorMsg();
                }
                // Dismissed after both success and failure, so the dialog shown above never stays
                // up.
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
            // Returns the position itself, not the Audit; the item click reads contractList
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView==null){
                // A row is inflated once and its child views cached in a ViewHolder tag, so
                // recycled rows skip findViewById.
                convertView = mInflater.inflate(R.layout.item_contract_confirm,null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.nameTv.setText(contractList.get(position).getProjectName());
            viewHolder.contractTv.setText(contractList.get(position).getFundTypeName());
            // The parts are joined without separators: an explanation "A" and money "500" show as
            // "A500元".
            viewHolder.moneyTv.setText(contractList.get(position).getFundTypeExplain()+contractList.get(position).getMoney()+"元");
            viewHolder.timeTv.setText(TimeUtil.getDateToStringss(contractList.get(position).getOperTime()));
            // Pending rows get a highlight color, any other status #333333.
            if(contractList.get(position).getAuditStatusExplain().equals("待审核")){
                viewHolder.stateTv.setTextColor(Color.parseColor("#f64e3c"));
            }else {
                viewHolder.stateTv.setTextColor(Color.parseColor("#333333"));
            }
            viewHolder.stateTv.setText(contractList.get(position).getAuditStatusExplain());
            return convertView;
        }

        class ViewHolder{
            TextView nameTv;
            TextView contractTv;
            TextView stateTv;
            TextView timeTv;
            TextView moneyTv;

            public ViewHolder(View v){
                nameTv = (TextView)v.findViewById(R.id.name);
                contractTv = (TextView)v.findViewById(R.id.contract);
                stateTv = (TextView)v.findViewById(R.id.state);
                timeTv = (TextView)v.findViewById(R.id.time);
                moneyTv = (TextView)v.findViewById(R.id.money);
            }
        }
    };

    /** 上拉加载的回调 */
    private LoadMoreListener.LoadMoreCallBack loadMoreCallBack = new LoadMoreListener.LoadMoreCallBack() {
        @Override
        public void loadMore(final View moreView) {
            // Requests page pageNum with the current keyWord; rows are appended and pageNum
            // advanced only when the reply is non-empty, so a failed or empty reply leaves the
            // page number unchanged for a later try.
            SetBo.gainContractFundAudit(pageNum, 10,fundType,auditStatus,keyWord, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()){
                        List<Audit> moreList = result.getListObj(Audit.class);
                        if(moreList != null && moreList.size() > 0){
                            contractList.addAll(moreList);
                            pageNum++;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The footer view passed in is hidden after every reply, whatever its outcome.
                    if (moreView != null){
                        moreView.setVisibility(View.GONE);
                    }

                }
            });
        }

        @Override
        public void onScroll(int scrollY) {

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        if(isFirst){
            isFirst = false;
        }else {
            initData();
        }
    }
}
