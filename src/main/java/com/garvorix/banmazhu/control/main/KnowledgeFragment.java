/*
 * Shows a paged list of decoration-knowledge messages with pull-to-refresh and
 * scroll-to-load-more. initData resets pageNum to 1, replaces messageList and advances pageNum to
 * 2 when the first page is non-empty. loadMoreCallBack then appends the page at pageNum and
 * advances it again. Both requests send page size 10, type 2, and the cached user's id and
 * organization id, with an empty string for either when it is null. initData runs from
 * onCreateView, on refresh, and from lazyLoad once the fragment is both created and visible to the
 * user. Tapping a row with a non-empty messageId opens KnowledgeH5Activity with type "know".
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

/**
 * 装修知识
 */

public class KnowledgeFragment extends GeekFragment {

    // 列表控件
    @FindViewById(id = R.id.listview)
    private ListView listView;

    // 下拉刷新布局
    @FindViewById(id = R.id.swipe)
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in onCreateView before the first initData call, which shows it.
     */
    private WaitDialog waitDialog;

    //列表数据
    private List<Project.Item> messageList = new ArrayList<>();

    // 页数
    private int pageNum = 0;

    // 空布局
    private EmptyView emptyView;

    /**
     * Mirrors the last user-visible hint. lazyLoad requires it to be true.
     */
    protected boolean isVisible;

    /**
     * Becomes true in onActivityCreated. Visibility hints that arrive before that point are
     * ignored by lazyLoad.
     */
    private boolean isPrepared;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // After the super call this returns the value just passed in, so the flag tracks the
        // latest hint.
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
        isPrepared = true;
        lazyLoad();
    }

    protected void lazyLoad() {
        // Loading happens only when the fragment is both prepared and visible. Whichever of
        // onActivityCreated or setUserVisibleHint completes the pair is the one that triggers
        // initData.
        if (!isPrepared || !isVisible) {
            return;
        }
        PrintUtil.log("TAG",getClass().getName()+"->initData()");
        initData();
    }

    /**
     * Intentionally empty hook, called whenever the fragment becomes invisible.
     */
    protected void onInvisible() {
    }

    // 适配器
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the message. Callers needing the data read messageList
            // directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row and its cached ViewHolder when one is passed in, and
            // inflates a new one otherwise.
            ViewHolder viewHolder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_knowledge, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            Project.Item item = messageList.get(i);

            viewHolder.nameTv.setText(item.getContent());

            viewHolder.addressTv.setText(item.getOperName());

            viewHolder.dateTv.setText("发布时间 " + item.getCreateTime() + " ");

            // The image is shown only for a non-null, non-empty photo URL, and it is loaded
            // through GeekBitmap.
            if (item.getPhoto() != null && !item.getPhoto().equals("")) {
                viewHolder.photo.setVisibility(View.VISIBLE);
                GeekBitmap.display(mActivity, viewHolder.photo, item.getPhoto());
            } else {
                viewHolder.photo.setVisibility(View.GONE);
            }

            // A row with an empty messageId has no full text, so its divider and the "read full
            // text" link are hidden.
            if (item.getMessageId().equals("")) {
                viewHolder.line.setVisibility(View.GONE);
                viewHolder.detail.setVisibility(View.GONE);
            }

            return view;
        }

        class ViewHolder {
            // 标题
            TextView nameTv;

            // 项目名称
            TextView addressTv;

            // 时间
            TextView dateTv;

            // 图片
            ImageView photo;

            // 横线
            View line;

            // 查看全文
            TextView detail;

            public ViewHolder(View view) {
                nameTv = (TextView) view.findViewById(R.id.name);
                addressTv = (TextView) view.findViewById(R.id.address);
                dateTv = (TextView) view.findViewById(R.id.date);
                photo = (ImageView) view.findViewById(R.id.photo);
                line = view.findViewById(R.id.line);
                detail = (TextView) view.findViewById(R.id.detail);
            }
        }
    };

    // 上拉加载更多
    private LoadMoreListener.LoadMoreCallBack loadMoreCallBack = new LoadMoreListener.LoadMoreCallBack() {

        @Override
        public void loadMore(final View footerView) {

            // Empty strings are sent when the cached user lacks an organization or user id.
            String orgId = "";
            String userId = "";
            if (UserCache.getUser().getOrganizationId() != null) {
                orgId = UserCache.getUser().getOrganizationId();
            }
            if (UserCache.getUser().getUserId() != null) {
                userId = UserCache.getUser().getUserId();
            }

            // Requests the page at pageNum, 10 items, type 2.
            ProjectBo.gainOfficialMessage(pageNum, 10, userId, orgId, 2, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        Project project = result.getObj(Project.class);
                        List<Project.Item> moreList = project.getItems();
                        // pageNum advances only when items arrive. An empty or null page leaves it
                        // unchanged, so the next scroll requests the same page again.
                        if (moreList != null && moreList.size() > 0) {
                            messageList.addAll(moreList);
                            pageNum++;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The loading footer is hidden after every response, including failed ones.
                    if (footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onScroll(int scrollY) {
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view fields are used immediately after this call, so setContentView must run before
        // any list or refresh setup.
        View view = setContentView(inflater, R.layout.fragment_knowledge, container, false);
        // Watches the list's scrolling and calls loadMoreCallBack with a footer view when more
        // data is wanted.
        LoadMoreListener loadMoreListener = new LoadMoreListener(listView, mInflater, loadMoreCallBack);
        listView.setOnScrollListener(loadMoreListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks on rows with an empty messageId are ignored, matching the rows whose
                // detail link getView hides.
                if (!messageList.get(i).getMessageId().equals("")) {
                    Intent intent = new Intent(mActivity, KnowledgeH5Activity.class);
                    intent.putExtra("type", "know");
                    intent.putExtra("id", messageList.get(i).getMessageId());
                    intent.putExtra("title", messageList.get(i).getContent());
                    intent.putExtra("photo", messageList.get(i).getPhoto());
                    startActivity(intent);
                }
            }
        });

        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 获取数据 下拉刷新
                initData();
            }
        });

        waitDialog = new WaitDialog(mActivity);
        initData();
        return view;
    }

    /**
     * Reloads from page 1. It serves the first load, pull-to-refresh and lazyLoad.
     */
    public void initData() {

        // Empties the children of an empty view added by a previous load.
        if (emptyView != null) {
            emptyView.removeAllViews();
        }

        // Page numbering starts at 1. For example, a non-empty first page moves pageNum to 2, and
        // load-more then asks for page 2, then 3.
        pageNum = 1;

        String orgId = "";
        String userId = "";
        if (UserCache.getUser().getOrganizationId() != null) {
            orgId = UserCache.getUser().getOrganizationId();
        }
        if (UserCache.getUser().getUserId() != null) {
            userId = UserCache.getUser().getUserId();
        }

        waitDialog.show();
        ProjectBo.gainOfficialMessage(pageNum, 10, userId, orgId, 2, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    Project project = result.getObj(Project.class);
                    // Replaces the list reference rather than its contents. The adapter reads the
                    // field on each call, so it picks up the new list.
                    messageList = project.getItems();
                    if (messageList == null) {
                        messageList = new ArrayList<>();
                    }
                    adapter.notifyDataSetChanged();

                    if (messageList != null && messageList.size() > 0) {
                        pageNum++;
                    }
                } else {
                    // For result code "10030", an EmptyView is attached to the list's parent as
                    // its empty view and the list is cleared. Any other failure only prints the
                    // error.
                    if ("10030".equals(result.getCode())) {
                        emptyView = new EmptyView(mActivity);
                        ((ViewGroup) (listView.getParent())).addView(emptyView);
                        listView.setEmptyView(emptyView);
                        messageList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                }
                // The dialog is dismissed and the refresh spinner stopped for every outcome, so a
                // pull-to-refresh never stays spinning.
                waitDialog.dismiss();
                // 返回结果后 取消刷新进度条
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

}
