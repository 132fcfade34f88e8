/*
 * Stand-in for the app framework's load-more scroll listener: when a list is scrolled to its last
 * row it shows a footer and asks its callback for more; the callback hides the footer when done.
 */
package com.manggeek.android.geek.view.listener;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

public class LoadMoreListener implements AbsListView.OnScrollListener {
    private final LoadMoreCallBack callBack;
    private final View footerView;

    public LoadMoreListener(ListView listView, LayoutInflater inflater, LoadMoreCallBack callBack) {
        this.callBack = callBack;
        footerView = new ProgressBar(inflater.getContext());
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView, null, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && footerView.getVisibility() != View.VISIBLE
                && view.getCount() > 1 && view.getLastVisiblePosition() >= view.getCount() - 1) {
            footerView.setVisibility(View.VISIBLE);
            callBack.loadMore(footerView);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        callBack.onScroll(firstVisibleItem);
    }

    public interface LoadMoreCallBack {
        void loadMore(View footerView);

        void onScroll(int position);
    }
}
