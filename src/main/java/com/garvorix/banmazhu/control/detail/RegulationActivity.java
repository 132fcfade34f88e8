/*
 * Lists a project's increase and decrease items together with a total, and supports adding and
 * deleting items. initData calls ProjectBo.gainMoreLess, replaces regulationList and sets the
 * total text. A swipe reveals a delete action, which opens a confirm dialog before
 * deleteRegulation calls delMoreLess and removes the row locally. initData runs from onCreate and
 * again from onResume, so the list is also fetched again after returning from
 * AddRegulationActivity. initView must run first, because it builds the dialogs and adapter
 * binding that initData uses.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.utils.Window;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.Detail;
import com.garvorix.banmazhu.popup.TipPopupWindow;
import com.garvorix.banmazhu.view.ImagePageActivity;
import com.garvorix.banmazhu.view.ImgGridLayout;

import java.util.ArrayList;
import java.util.List;

public class RegulationActivity extends BaseActivity {

    @FindViewById(id = R.id.add)
    private TextView addTv;

    @FindViewById(id = R.id.count)
    private TextView countTv;

    @FindViewById(id = R.id.listview)
    private SwipeMenuListView listView;

    @FindViewById(id = R.id.tip)
    private TextView tipTv;

    /**
     * Created in initView; the tip text is set each time the popup is opened.
     */
    private TipPopupWindow tipPopupWindow;

    private WaitDialog waitDialog;

    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regulation);
        // initView must come first, because initData immediately shows the waitDialog that
        // initView creates.
        initView();
        initData();
    }

    /**
     * Replaced on each load by the list from the response, and trimmed by position when a delete
     * succeeds.
     */
    private List<Detail.ListBean> regulationList = new ArrayList<>();
    private Detail detail;

    private void initView() {
        // The add button is hidden only when the flag is exactly the string "true"; any other
        // value leaves it visible.
        if (UserCache.getUser().getIsMaster().equals("true")) {
            addTv.setVisibility(View.GONE);
        }
        tipPopupWindow = new TipPopupWindow(mActivity);
        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);
        listView.setAdapter(adapter);
        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, AddRegulationActivity.class);
                // The project id is passed on so that a new item is recorded against the same
                // project.
                intent.putExtra("projectId", getIntent().getStringExtra("projectId"));
                startActivity(intent);
            }
        });
        tipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tip toggles the popup, which is placed at top centre with a 70 dp
                // vertical offset converted to pixels.
                if (!tipPopupWindow.isShowing()) {
                    tipPopupWindow.setText("1、实时记录每个工地的每一笔增减项，避免后期业主、工人、工长、公司扯皮。\n2、记录的增减项金额会自动在公司收款状态中进行提示。");
                    tipPopupWindow.showAtLocation(tipTv, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Window.toPx(70));
                } else {
                    tipPopupWindow.dismiss();
                }
            }
        });
    }

    private void initData() {
        waitDialog.show();
        // Runs on every load, so the menu creator and listeners are set again and replace the
        // earlier ones.
        initListView();
        String projectId = getIntent().getStringExtra("projectId");
        ProjectBo.gainMoreLess(projectId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    detail = result.getObj(Detail.class);
                    regulationList = detail.getList();
                    adapter.notifyDataSetChanged();
                    // The total is shown as the server's string, without any local calculation.
                    countTv.setText(detail.getTotal());
                } else {
                    result.printErrorMsg();
                }
                // Dismissed after both success and error, so the dialog never stays on screen
                // after a reply.
                waitDialog.dismiss();
            }
        });
    }

    private void initListView() {
        // Each row's swipe menu holds a single red delete item, 150 px wide.
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
                deleteItem.setWidth(150);
                deleteItem.setBackground(R.color.color_red);
                deleteItem.setTitleColor(Color.parseColor("#ffffff"));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(14);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(swipeMenuCreator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItem(int position, SwipeMenu menu) {

            }

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The swiped position is captured so that the confirm button deletes the same row.
                confirmDialog.setTitleAndConfirmListener("删除确认", "确认删除该增减项？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteRegulation(position);
                    }
                });
                confirmDialog.show();
                // Returning false lets SwipeMenuListView close the open menu while the dialog is
                // shown.
                return false;
            }
        });

        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }

            @Override
            public void onItemClick(int position) {

            }

        });

    }

    /**
     * Reads the item at position when called and sends its id together with the project id.
     */
    private void deleteRegulation(final int position) {
        waitDialog.show();
        Detail.ListBean regulation = regulationList.get(position);
        String projectId = getIntent().getStringExtra("projectId");
        ProjectBo.delMoreLess(projectId, regulation.getId(), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("删除成功");
                    // On success the row is removed at the same index it was read from, so the
                    // list is updated without another fetch.
                    regulationList.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });
    }


    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return regulationList.size();
        }

        @Override
        public Object getItem(int i) {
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
                view = mInflater.inflate(R.layout.item_regulation, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final Detail.ListBean listBean = regulationList.get(i);

            viewHolder.nameTv.setTag(i);

            viewHolder.moreLessTv.setText(listBean.getMoreOrLessItem());

            viewHolder.priceTv.setText(listBean.getMoney());

            viewHolder.timeTv.setText(listBean.getCreateTime());

            viewHolder.nameTv.setText(listBean.getUserName());

            // A recycled row still holds the previous item's images, so they are cleared before
            // any new ones are added.
            viewHolder.gridLayout.removeAllViews();

            // An empty photo string hides both the grid and its divider; otherwise the
            // comma-separated names are split, for example "a.jpg,b.jpg" gives two images at
            // indices 0 and 1, each prefixed with the image host.
            if (listBean.getPhoto().equals("")) {
                viewHolder.gridLayout.setVisibility(View.GONE);
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.gridLayout.setVisibility(View.VISIBLE);
                viewHolder.line.setVisibility(View.VISIBLE);
                String[] url = listBean.getPhoto().split(",");
                for (int j = 0; j < url.length; j++) {
                    viewHolder.gridLayout.addImgView("http://images.example/" + url[j], j);
                }
            }
            // A tap passes the whole comma-separated photo string and the tapped index to
            // ImagePageActivity, marked as network images.
            viewHolder.gridLayout.setOpenListenerListener(new ImgGridLayout.OpenListenerListener() {
                @Override
                public void onClick(View v, int index) {
                    Intent intent = new Intent(mActivity, ImagePageActivity.class);
                    intent.putExtra("type", "net");
                    intent.putExtra("INDEX", index);
                    intent.putExtra("PICLIST", listBean.getPhoto());
                    startActivity(intent);
                }
            });

            return view;
        }

        class ViewHolder {
            TextView nameTv, moreLessTv, priceTv, timeTv;
            ImgGridLayout gridLayout;
            View line;

            public ViewHolder(View itemView) {
                nameTv = (TextView) itemView.findViewById(R.id.name);
                priceTv = (TextView) itemView.findViewById(R.id.price);
                timeTv = (TextView) itemView.findViewById(R.id.time);
                moreLessTv = (TextView) itemView.findViewById(R.id.moreLess);
                gridLayout = (ImgGridLayout) itemView.findViewById(R.id.gridLayout);
                line = itemView.findViewById(R.id.line);
            }
        }
    };

    /**
     * Reloading here refreshes the list and total after the add screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

}
