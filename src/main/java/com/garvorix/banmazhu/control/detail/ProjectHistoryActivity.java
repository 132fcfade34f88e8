/*
 * Shows a project's operation history as a paged list that reloads from page one on every resume
 * and grows by one page when the list is scrolled to its end. initData and the load-more callback
 * call ProjectBo.gainProjectHistory with the same user, organization and project ids and a page
 * size of 10. The shared pageNum field holds the next page to ask for. Both paths share
 * historyList: initData replaces it and loadMore appends to it, while the adapter reads whichever
 * list the field holds at draw time.
 */
package com.garvorix.banmazhu.control.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.manggeek.android.geek.view.listener.LoadMoreListener;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class ProjectHistoryActivity extends BaseActivity {

    /**
     * Read by the adapter through the field, so swapping in a new list and then calling
     * notifyDataSetChanged is enough to redraw.
     */
    private List<Project> historyList = new ArrayList<>();

    @FindViewById(id = R.id.title)
    private TextView titleTv;

    @FindViewById(id = R.id.listview)
    private ListView listView;

    /**
     * Next page to request; it stays 0 until the first initData sets it to 1, and it advances only
     * after a page returns at least one item.
     */
    private int pageNum = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // No data is requested here; onResume runs after onCreate and calls initData, so the first
        // page loads there.
        listView.setOnScrollListener(new LoadMoreListener(listView, mInflater, loadMoreCallBack));
        listView.setAdapter(adapter);
        titleTv.setText("当前项目操作历史");
    }

    private void initData() {
        // Reset on every resume so the list is rebuilt from the first page, for example after
        // returning from another screen.
        pageNum = 1;
        String projectId = getIntent().getStringExtra("projectId");
        String userId = "";
        // Missing ids are sent as empty strings rather than null.
        if (UserCache.getUser().getUserId() != null) {
            userId = UserCache.getUser().getUserId();
        }
        String organizationId = "";
        if (UserCache.getUser().getOrganizationId() != null) {
            organizationId = UserCache.getUser().getOrganizationId();
        }
        ProjectBo.gainProjectHistory(userId, organizationId, projectId, 10, pageNum, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    // The whole list is replaced rather than appended to, so rows loaded by
                    // earlier scrolling are dropped.
                    historyList = result.getListObj(Project.class);
                    if (historyList == null) {
                        historyList = new ArrayList<>();
                    }
                    adapter.notifyDataSetChanged();
                    // Trace: a first page with 10 rows moves pageNum from 1 to 2, so the next
                    // scroll asks for page 2; an empty first page leaves it at 1.
                    if (historyList != null && historyList.size() > 0) {
                        pageNum++;
                    }
                } else {
                    // Only the code "10030" clears the list and shows an EmptyView, which is added
                    // to the list's parent the first time only.
                    if ("10030".equals(result.getCode())) {
                        if (listView.getEmptyView() == null) {
                            EmptyView emptyView = new EmptyView(mActivity);
                            ((ViewGroup) listView.getParent()).addView(emptyView);
                            listView.setEmptyView(emptyView);
                        }
                        // A ListView shows its empty view only when the adapter count is 0, so
                        // rows from an earlier load are cleared here.
                        historyList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                }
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
            return historyList.size();
        }

        @Override
        public Object getItem(int i) {
            // The position itself is returned in place of the Project, and it also serves as the
            // row id.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                // Rows are inflated once and then recycled through the ViewHolder kept in the tag.
                view = mInflater.inflate(R.layout.item_message, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            Project project = historyList.get(i);
            // The operation text is parsed as HTML, so markup sent by the server is rendered and
            // not shown as raw text.
            viewHolder.nameTv.setText(Html.fromHtml(project.getOperContent()));
            viewHolder.dateTv.setText(project.getCreateTime());
            viewHolder.addressTv.setText("操作人" + project.getUserName());
            // The divider is hidden only on the last row; the else branch is needed because a
            // recycled row may arrive with it already hidden.
            if (i == historyList.size() - 1) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }

            // The row layout is shared with another list, and its in view is always hidden on this
            // screen.
            viewHolder.in.setVisibility(View.GONE);
            return view;
        }

        class ViewHolder {
            TextView nameTv, addressTv, dateTv, in;
            View line;

            public ViewHolder(View itemView) {
                nameTv = (TextView) itemView.findViewById(R.id.name);
                addressTv = (TextView) itemView.findViewById(R.id.address);
                dateTv = (TextView) itemView.findViewById(R.id.date);
                line = itemView.findViewById(R.id.line);
                in = (TextView) itemView.findViewById(R.id.in);
            }
        }
    };

    /**
     * Each call requests the current pageNum with the same ids and page size as initData.
     */
    private LoadMoreListener.LoadMoreCallBack loadMoreCallBack = new LoadMoreListener.LoadMoreCallBack() {
        @Override
        public void loadMore(final View footerView) {
            String userId = "";
            if (UserCache.getUser().getUserId() != null) {
                userId = UserCache.getUser().getUserId();
            }
            String organizationId = "";
            String projectId = getIntent().getStringExtra("projectId");
            if (UserCache.getUser().getOrganizationId() != null) {
                organizationId = UserCache.getUser().getOrganizationId();
            }
            ProjectBo.gainProjectHistory(userId, organizationId, projectId, 10, pageNum, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        List<Project> moreList = result.getListObj(Project.class);
                        if (moreList != null && moreList.size() > 0) {
                            // pageNum moves on only when rows arrived, so an empty or failed page
                            // is requested again on the next scroll.
                            historyList.addAll(moreList);
                            pageNum++;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The footer is hidden whether the request succeeded or not.
                    if (footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onScroll(int i) {

        }
    };

}
