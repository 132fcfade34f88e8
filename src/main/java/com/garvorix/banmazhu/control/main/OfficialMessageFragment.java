/*
 * Shows a paged list of official messages for the cached user's organization, loading only once
 * the fragment is both created and visible to the user. A first load or a pull-to-refresh fetches
 * page 1 with 10 rows and replaces the list. Scrolling fetches the page held in pageNum and
 * appends it, and each non-empty page advances pageNum. Both paths share messageList and pageNum,
 * and the adapter reads messageList directly. Tapping a row that has a message id opens a detail
 * screen with its id, text and photo.
 */
package com.garvorix.banmazhu.control.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.GeekFragment;
import com.manggeek.android.geek.bitmap.GeekBitmap;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.manggeek.android.geek.view.listener.LoadMoreListener;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class OfficialMessageFragment extends GeekFragment {

    @FindViewById(id = R.id.listview)
    private ListView listView;
    @FindViewById(id = R.id.swipe)
    private SwipeRefreshLayout swipeRefreshLayout;

    private WaitDialog waitDialog;

    /**
     * Replaced wholesale by initData and appended to by loadMore; the adapter reads it on every
     * call, so notifyDataSetChanged must follow each change.
     */
    private List<Project.Item> messageList = new ArrayList<Project.Item>();
    /**
     * Next page to request. initData resets it to 1, and each non-empty page adds one: if page 1
     * returns rows, pageNum becomes 2, the next scroll load asks for page 2, and on success it
     * becomes 3.
     */
    private int pageNum = 0;
    private EmptyView emptyView;
    /**
     * isVisible follows setUserVisibleHint and isPrepared turns true in onActivityCreated;
     * lazyLoad needs both.
     */
    protected boolean isVisible;
    private boolean isPrepared;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible again calls lazyLoad, so every return to the fragment reloads from page
        // 1 once the views are ready.
        if (this.getUserVisibleHint()) {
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
        // Handles visibility reported before the views existed: the earlier lazyLoad returned
        // early, and this call performs the load.
        isPrepared = true;
        lazyLoad();
    }

    protected void lazyLoad(){
        // The guard keeps initData from running before onCreateView has created waitDialog and set
        // up the list.
        if (!isPrepared || !isVisible) {
            return;
        }
        PrintUtil.log("TAG", this.getClass().getName() + "->initData()");
        initData();
    }

    /**
     * Nothing is done on hide; the method is protected, so subclasses may override it.
     */
    protected void onInvisible() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = this.setContentView(inflater, R.layout.fragment_official, container, false);
        // loadMoreCallBack is handed to the scroll listener, which drives loadMore; loadMore hides
        // the footer view it receives once its request returns.
        LoadMoreListener loadMoreListener = new LoadMoreListener(listView, mInflater, loadMoreCallBack);
        listView.setOnScrollListener(loadMoreListener);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with an empty message id do nothing on tap, and getView also hides their
                // detail label.
                if (!messageList.get(position).getMessageId().equals("")) {
                    Intent intent = new Intent(mActivity, KnowledgeH5Activity.class);
                    intent.putExtra("type","official");
                    intent.putExtra("id", messageList.get(position).getMessageId());
                    intent.putExtra("title", messageList.get(position).getContent());
                    intent.putExtra("photo", messageList.get(position).getPhoto());
                    startActivity(intent);
                }
            }
        });

        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);//背景
        swipeRefreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.colorPrimary));//圆圈颜色

        // Pull-to-refresh reuses initData, whose reply clears the spinner.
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
        // Clears the content of an empty view added by an earlier load before the fresh request.
        if (emptyView != null) {
            emptyView.removeAllViews();
        }
        // A refresh always restarts at page 1, and the reply then replaces every page loaded so
        // far.
        pageNum = 1;
        String organizationId = "";
        String userId = "";
        if (UserCache.getUser().getOrganizationId() != null) {
            organizationId = UserCache.getUser().getOrganizationId();
        }
        if (UserCache.getUser().getUserId() != null) {
            userId = UserCache.getUser().getUserId();
        }
        waitDialog.show();
        ProjectBo.gainOfficialMessage(pageNum, 10, userId, organizationId, 1,new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    Project project = result.getObj(Project.class);
                    // The reply's list replaces messageList rather than being merged into it; a
                    // null list becomes empty, so getCount never sees null.
                    messageList = project.getItems();
                    if (messageList == null) {
                        messageList = new ArrayList<Project.Item>();
                    }
                    adapter.notifyDataSetChanged();
                    // pageNum moves to 2 only when page 1 had rows, so an empty first page leaves
                    // the next scroll load asking for page 1 again.
                    if (messageList != null && messageList.size() > 0) {
                        pageNum++;
                    }
                } else {
                    // Result code "10030" is handled apart from other failures: a new EmptyView is
                    // added beside the list and set as its empty view, and the list is cleared so
                    // that view shows.
                    if ("10030".equals(result.getCode())) {
                        emptyView = new EmptyView(mActivity);
                        ((ViewGroup) listView.getParent()).addView(emptyView);
                        listView.setEmptyView(emptyView);
                        messageList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                }
                // The wait dialog and any pull-to-refresh spinner are closed on every reply,
                // success or failure.
                waitDialog.dismiss();
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private LoadMoreListener.LoadMoreCallBack loadMoreCallBack = new LoadMoreListener.LoadMoreCallBack() {
        @Override
        public void loadMore(final View footerView) {
            String organizationId = "";
            String userId = "";
            if (UserCache.getUser().getOrganizationId() != null) {
                organizationId = UserCache.getUser().getOrganizationId();
            }
            if (UserCache.getUser().getUserId() != null) {
                userId = UserCache.getUser().getUserId();
            }
            ProjectBo.gainOfficialMessage(pageNum, 10, userId, organizationId, 1,new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        Project project = result.getObj(Project.class);
                        List<Project.Item> moreList = project.getItems();
                        // Only a non-empty page is appended and advances pageNum; a failed or
                        // empty reply changes nothing except hiding the footer.
                        if (moreList != null && moreList.size() > 0) {
                            messageList.addAll(moreList);
                            pageNum++;
                            adapter.notifyDataSetChanged();
                        }
                    }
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

    /**
     * Reads the messageList field on every call, so a list reassigned by initData appears on the
     * next notifyDataSetChanged.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Project.Item; code that needs the row reads
            // messageList directly, as the click listener does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows reuse the ViewHolder stored in their tag, so every field below is set
            // again to overwrite the previous row's values.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_official, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Project.Item item = messageList.get(position);
            viewHolder.nameTv.setText(item.getContent());
            viewHolder.addressTv.setText(item.getOperName());
            viewHolder.dateTv.setText("发布时间 " + item.getCreateTime() + " ");
            // The photo view is hidden when the URL is null or empty; otherwise it is shown and
            // loaded through GeekBitmap.
            if (item.getPhoto() !=null && !item.getPhoto().equals("")) {
                viewHolder.photo.setVisibility(View.VISIBLE);
                GeekBitmap.display(mActivity, viewHolder.photo, item.getPhoto());
            } else {
                viewHolder.photo.setVisibility(View.GONE);
            }
            // Detail label visibility matches the click behaviour: it shows only when a message id
            // exists.
            if (item.getMessageId().equals("")) {
                viewHolder.detail.setVisibility(View.GONE);
            } else {
                viewHolder.detail.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        // Holds a row's child views, so findViewById runs once per inflated row rather than on
        // every bind.
        class ViewHolder {
            TextView nameTv;
            TextView addressTv;
            TextView dateTv;
            ImageView photo;
            TextView detail;

            public ViewHolder(View convertView) {
                nameTv = (TextView) convertView.findViewById(R.id.name);
                addressTv = (TextView) convertView.findViewById(R.id.address);
                dateTv = (TextView) convertView.findViewById(R.id.date);
                photo = (ImageView) convertView.findViewById(R.id.photo);
                detail = (TextView) convertView.findViewById(R.id.detail);
            }
        }
    };
}
