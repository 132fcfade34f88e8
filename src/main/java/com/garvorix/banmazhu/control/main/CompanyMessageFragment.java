/*
 * Shows a paged list of organization messages for the cached user, loading the first page lazily
 * once the fragment is both created and visible. setUserVisibleHint and onActivityCreated each
 * call lazyLoad, which goes on to initData only when isPrepared and isVisible are both true;
 * pull-to-refresh also calls initData. initData reloads page 1 and replaces messageList, while the
 * LoadMoreListener callback appends later pages using the shared pageNum counter. The adapter
 * renders messageList. Tapping an item opens the project detail screen or, for a project id of
 * "0", may switch MainActivity's page.
 */
package com.garvorix.banmazhu.control.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.GeekFragment;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.manager.ActivityManager;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.manggeek.android.geek.view.listener.LoadMoreListener;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.detail.ProjectDetailActivity;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class CompanyMessageFragment extends GeekFragment {
    @FindViewById(id = R.id.listview)
    private ListView listView;
    @FindViewById(id = R.id.swipe)
    private SwipeRefreshLayout swipeRefreshLayout;
    private WaitDialog waitDialog;
    private EmptyView emptyView;
    /**
     * Set in onActivityCreated, which follows onCreateView, so it also ensures waitDialog and the
     * list views exist before initData uses them.
     */
    private boolean isPrepared;
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before the view exists; the isPrepared check in lazyLoad keeps such
        // an early call from loading.
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        lazyLoad();
    }

    //需要懒加载的（比如显示数据）
    protected void lazyLoad() {
        // Either order works: whichever of onActivityCreated and setUserVisibleHint(true) comes
        // second triggers the load. Each later change to visible loads again, starting over from
        // page 1.
        if (!isPrepared || !isVisible) {
            return;
        }
        PrintUtil.log("TAG", this.getClass().getName() + "->" + "initData()");
        initData();
    }

    //相当于Fragment的onPause
    protected void onInvisible() {
    }

    private List<Project.Item> messageList = new ArrayList<Project.Item>();
    /**
     * Next page to request. It is 0 until initData sets it to 1; after a non-empty first page it
     * is 2, and each non-empty loadMore page adds one. Empty pages leave it unchanged, so the same
     * page is asked for again.
     */
    private int pageNum = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_company_message, container, false);
        // loadMoreCallBack.loadMore receives a view, which its callback hides once the response
        // arrives.
        LoadMoreListener loadMoreListener = new LoadMoreListener(listView, mInflater, loadMoreCallBack);
        listView.setOnScrollListener(loadMoreListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A project id other than "0" opens ProjectDetailActivity with that id, whatever
                // getIsMaster returns. For "0", only a user whose getIsMaster is not "true" is
                // sent to MainActivity page 3; for other users the tap does nothing.
                if(!messageList.get(position).getProjectId().equals("0")){
                if (UserCache.getUser().getIsMaster().equals("true")) {

                    Intent intent = new Intent(mActivity, ProjectDetailActivity.class);
                    intent.putExtra("projectId", messageList.get(position).getProjectId());
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(mActivity, ProjectDetailActivity.class);
                    intent.putExtra("projectId", messageList.get(position).getProjectId());
                    startActivity(intent);
                }
            }else {
                    if (!UserCache.getUser().getIsMaster().equals("true")) {
                        MainActivity mainActivity = (MainActivity)  ActivityManager.getActivity().get(MainActivity.class);
                        mainActivity.choosePage(3);
                    }

                }
            }
        });
        /**
         * 下拉刷新
         */
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        waitDialog = new WaitDialog(mActivity);

        return view;

    }

    public void initData() {
        // removeAllViews clears the children of an EmptyView added by an earlier 10030 response;
        // the EmptyView itself stays in the list's parent.
        if (emptyView != null) {

            emptyView.removeAllViews();

        }
        pageNum = 1;

        // Null ids from UserCache are sent as empty strings rather than null.
        String orgId = "";
        if (UserCache.getUser().getOrganizationId() != null) {
            orgId = UserCache.getUser().getOrganizationId();
        }
        String userId = "";
        if (UserCache.getUser().getUserId() != null) {
            userId = UserCache.getUser().getUserId();
        }
        waitDialog.show();
        // Always requests page 1, with a page size of 10.
        ProjectBo.gainOrganizationMessage(pageNum, 10, userId, orgId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    Project project = result.getObj(Project.class);
                    // The list is replaced, not merged, so a refresh drops any pages that loadMore
                    // added earlier. A null item list becomes an empty one.
                    messageList = project.getItems();
                    if (messageList == null) {
                        messageList = new ArrayList<Project.Item>();
                    }
                    adapter.notifyDataSetChanged();
                    // Example: 10 items back moves pageNum from 1 to 2, so the next loadMore asks
                    // for page 2; zero items leave it at 1.
                    if (messageList != null && messageList.size() > 0) {
                        pageNum++;
                    }
                } else if ("10030".equals(result.getCode())) {
                    emptyView = new EmptyView(mActivity);
                    ((ViewGroup) listView.getParent()).addView(emptyView);
                    listView.setEmptyView(emptyView);
                    messageList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
                // Runs for every outcome, so the dialog and the refresh spinner both stop whether
                // or not the call succeeded.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }


    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the message; onItemClick reads messageList.get(position)
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a row is inflated and tagged with a new ViewHolder only when
            // convertView is null.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_message, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Project.Item item = messageList.get(position);
            // Operation content is rendered as HTML. An empty operator name switches the second
            // line from operator name and time to project name and time.
            holder.nameTv.setText(Html.fromHtml(item.getOperContent()));

            if (!item.getOperName().equals("")) {

                holder.dateTv.setText("操作人：" + item.getOperName() + "  操作时间 " + item.getCreateTime() + " ");

            } else {
                holder.dateTv.setText(item.getProjectName() + "  " + item.getCreateTime() + " ");

            }
            return convertView;
        }

        class ViewHolder {
            TextView nameTv;
            TextView addressTv;
            TextView dateTv;
            View line;

            public ViewHolder(View itemView) {
                nameTv = itemView.findViewById(R.id.name);
                addressTv = itemView.findViewById(R.id.address);
                dateTv = itemView.findViewById(R.id.date);
                line = itemView.findViewById(R.id.line);
            }
        }
    };

    private LoadMoreListener.LoadMoreCallBack loadMoreCallBack = new LoadMoreListener.LoadMoreCallBack() {
        @Override
        public void loadMore(final View view) {
            // Ids get the same null-to-empty handling as in initData. No wait dialog is shown,
            // failures are not printed, and the footer view is hidden on every response.
            String orgId = "";
            if (UserCache.getUser().getOrganizationId() != null) {
                orgId = UserCache.getUser().getOrganizationId();
            }
            String userId = "";
            if (UserCache.getUser().getUserId() != null) {
                userId = UserCache.getUser().getUserId();
            }
            ProjectBo.gainOrganizationMessage(pageNum, 10, userId, orgId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        Project project = result.getObj(Project.class);
                        List<Project.Item> moreList = project.getItems();
                        // Appends rather than replaces. An empty or null page adds nothing and
                        // keeps pageNum, so the next scroll repeats the same page.
                        if (moreList != null && moreList.size() > 0) {
                            messageList.addAll(moreList);
                            pageNum++;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onScroll(int position) {
        }
    };
}
