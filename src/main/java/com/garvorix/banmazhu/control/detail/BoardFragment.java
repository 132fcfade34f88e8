/*
 * Shows a project's internal message board as a swipeable list, each row showing the author, an
 * optional reply target, the content, the time and a photo grid. Every onResume calls initData,
 * which fetches the board for the intent's projectId and replaces boardList, and the adapter reads
 * that field directly. Swiping a row reveals a delete item that asks for confirmation, calls the
 * server and removes the row on success. Tapping add or a row's time opens LeaveMessageActivity in
 * add or reply mode. Tapping a photo opens ImagePageActivity and clears isRefresh so the next
 * resume skips one reload.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.garvorix.banmazhu.entity.Board;
import com.garvorix.banmazhu.popup.TipPopupWindow;
import com.garvorix.banmazhu.view.EmptyView;
import com.garvorix.banmazhu.view.ImagePageActivity;
import com.garvorix.banmazhu.view.ImgGridLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BoardFragment extends BaseActivity{
	@FindViewById(id = R.id.add)
	private TextView addTv;
	private Adapter mAdapter;
	@FindViewById(id = R.id.listview)
	private SwipeMenuRecyclerView recyclerView;
	private List<Board> boardList = new ArrayList<>();
	private EmptyView emptyView;
	/**
	 * Set from the launching intent by initData on each reload, and passed on by add, reply and
	 * delete.
	 */
	private String projectId;
	private WaitDialog waitDialog;
	private ConfirmDialog confirmDialog;
	/**
	 * Cleared when a photo is opened so that returning from the image viewer does not reload the
	 * board; initData sets it back to true on that skipped call, so only one resume is skipped.
	 */
	private boolean isRefresh = true;
	@FindViewById(id = R.id.tip)
	private TextView tipTv;
	private TipPopupWindow tipPopupWindow;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.fragment_board);
		emptyView = new EmptyView(mActivity);
		addTv.setOnClickListener(clickListener);
		waitDialog = new WaitDialog(mActivity);
		confirmDialog = new ConfirmDialog(mActivity);
		tipPopupWindow = new TipPopupWindow(mActivity);
		initRecycler();
		tipTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same label both opens and closes the tip; it is shown near the top, centred,
				// with a vertical offset of 70 converted by Window.toPx.
				if (!tipPopupWindow.isShowing()) {
					tipPopupWindow.setText("1、项目成员记录本工地需要相互配合或待处理的工作，不会像在微信中会找不到、忘记。\n2、建议至少每10天自己复查一次。\n3、内部沟通备忘录的信息不会对业主公开。");
					tipPopupWindow.showAtLocation(tipTv, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Window.toPx(70));
				} else {
					tipPopupWindow.dismiss();
				} 
			}
		});
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == addTv) {
				Intent intent = new Intent(mActivity, LeaveMessageActivity.class);
				// Opens the editor in add mode for the current project; the new entry shows up
				// through the reload in onResume on return.
				intent.putExtra("projectId", projectId);
				intent.putExtra("type", "add");
				startActivity(intent);
			}
		}
	};

	/**
	 * Runs once, from onCreate: the swipe menu must be set before the adapter. Rows read boardList
	 * directly, so the adapter itself holds no data.
	 */
	private void initRecycler() {
		mAdapter = new Adapter();
		recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		recyclerView.setSwipeMenuCreator(swipeCreator);
		recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
			@Override
			public void onItemClick(SwipeMenuBridge menuBridge) {
				// The adapter position is captured when the menu item is tapped and used later,
				// after the user confirms.
				final int position = menuBridge.getAdapterPosition();
				confirmDialog.setTitle("确定删除该留言？");
				// The one shared dialog gets a fresh confirm listener on every swipe tap, so it
				// always deletes the row that was last chosen.
				confirmDialog.setConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteBoard(position);
					}
				});
				confirmDialog.show();
			}
		});
		recyclerView.setAdapter(mAdapter);
	}
	
	/**
	 * Shows the wait dialog, then asks the server to delete the board entry, sending the cached
	 * user and organization ids, or empty strings when they are null.
	 */
	private void deleteBoard(final int position) {
		waitDialog.show();
		Board board = boardList.get(position);
		String organizationId = "";
		if (UserCache.getUser().getOrganizationId() != null) {
			organizationId = UserCache.getUser().getOrganizationId();
		}
		String userId = "";
		if (UserCache.getUser().getUserId() != null) {
			userId = UserCache.getUser().getUserId();
		}
		
		ProjectBo.delProjectBoard(userId, organizationId, board.getId(), projectId, new NewResultCallBack() {
			@Override
			public void onResultSuccess(int what,Result result) {
				// On failure the list is left as it was and only the error is printed; the wait
				// dialog is closed in both cases.
				if (result.isSuccess()) {
					PrintUtil.toastMakeText("删除成功");
					
					// Removes the row at the captured position, and the full refresh rebinds every
					// row so the positions stored in the tags stay current.
					boardList.remove(position);
					mAdapter.notifyDataSetChanged();
				} else {
					result.printErrorMsg();
				}
				waitDialog.dismiss();
			}
		});
	}

	class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(mInflater.inflate(R.layout.item_board, parent, false));
		}

		@Override
		public void onBindViewHolder(final MyViewHolder holder, final int position) {
			Board board = boardList.get(position);
			// The row's position is stored in the name view's tag because the reply listener on
			// timeTv is attached once per holder and must look up whichever row the holder shows
			// now.
			holder.nameTv.setTag(position);
			holder.nameTv.setText(board.getUserName());
			
			// An empty reply name marks a top-level message; otherwise the content is prefixed
			// with a reply label and the name of the person replied to.
			if (!"".equals(board.getReplyName())) {
				holder.contentTv.setText("回复" + board.getReplyName() + ": " + board.getContent());
			} else {
				holder.contentTv.setText(board.getContent());
			}
			// The time view also carries a reply label on a second line, and tapping it opens the
			// reply editor.
			holder.timeTv.setText(board.getCreateTime() + "\n回复");
			
			// Recycled holders still hold the images of their previous row, so the grid is cleared
			// before being refilled.
			holder.gridLayout.removeAllViews();
			// The photo field is a comma-separated list of names, each prefixed with the image
			// host, so "a.jpg,b.jpg" adds two views with indexes 0 and 1. An empty field still
			// splits into one element, which is why the grid is hidden further down in that case.
			String[] url = boardList.get(position).getPhoto().split(",");
			for (int j=0; j < url.length; j++) {
				holder.gridLayout.addImgView("http://images.example/" + url[j], j);
			}
			holder.gridLayout.setOpenListenerListener(new ImgGridLayout.OpenListenerListener() {
				@Override
				public void onClick(View view, int index) {
					// Stops the reload that onResume would otherwise do when the image viewer
					// closes.
					isRefresh = false;
					Intent intent = new Intent(mActivity, ImagePageActivity.class);
					intent.putExtra("type", "net");
					intent.putExtra("INDEX", index);
					// The viewer gets the whole comma-separated list and opens it at the tapped
					// index.
					intent.putExtra("PICLIST", boardList.get(position).getPhoto());
					startActivity(intent);
				}
			});
			if (boardList.get(position).getPhoto().equals("")) {
				holder.gridLayout.setVisibility(View.GONE);
			} else {
				holder.gridLayout.setVisibility(View.VISIBLE);
			}
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			TextView nameTv;
			TextView contentTv;
			TextView timeTv;
			ImgGridLayout gridLayout;
			View line;

			public MyViewHolder(View view) {
				super(view);
				nameTv = (TextView) view.findViewById(R.id.name);
				contentTv = (TextView) view.findViewById(R.id.content);
				timeTv  = (TextView) view.findViewById(R.id.time);
				gridLayout = (ImgGridLayout) view.findViewById(R.id.gridLayout);
				line = view.findViewById(R.id.line);
				timeTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Reads the position that onBindViewHolder stored in the tag.
						int position = (int) nameTv.getTag();
						Intent intent = new Intent(mActivity, LeaveMessageActivity.class);
						intent.putExtra("type", "reply");
						intent.putExtra("name", boardList.get(position).getUserName());
						intent.putExtra("content", boardList.get(position).getContent());
						intent.putExtra("projectId", projectId);
						intent.putExtra("boardId", boardList.get(position).getId());
						// The author's user id is passed as the reply target.
						intent.putExtra("replyId", boardList.get(position).getUserId());
						startActivity(intent);
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return boardList.size();
		}
	}

	/**
	 * Every row, whatever its view type, gets one right-side delete item 250 pixels wide and as
	 * tall as the row.
	 */
	private SwipeMenuCreator swipeCreator = new SwipeMenuCreator() {
		@Override
		public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
			deleteItem.setWidth(250);
			deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			deleteItem.setBackground(R.color.color_red);
			deleteItem.setTextColor(Color.parseColor("#ffffff"));
			deleteItem.setText("删除");
			deleteItem.setTextSize(14);
			swipeRightMenu.addMenuItem(deleteItem);
		}
	};

	
	/**
	 * Reloads the board unless isRefresh was cleared, in which case it only resets the flag and
	 * returns.
	 */
	private void initData() {
		String userId = "";
		if (UserCache.getUser().getUserId() != null) {
			userId = UserCache.getUser().getUserId();
		}
		String organizationId = "";
		if (UserCache.getUser().getOrganizationId() != null) {
			organizationId = UserCache.getUser().getOrganizationId();
		}
		if (!isRefresh) {
			isRefresh = true;
			return;
		}
		waitDialog.show();
		
		// The project id is read from the intent again on every real reload.
		projectId = getIntent().getStringExtra("projectId");
		ProjectBo.gainProjectBoard(userId,organizationId, projectId, new NewResultCallBack() {
			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					// The server's list replaces the field itself, and the adapter picks it up
					// because it always reads boardList.
					boardList = result.getListObj(Board.class);
					mAdapter.notifyDataSetChanged();
				} else if ("11000".equals(result.getCode())) {
					boardList.clear();
					mAdapter.notifyDataSetChanged();
				} else {
					result.printErrorMsg();
				}
				waitDialog.dismiss();
			}
		});
	}

	/**
	 * Reloading here makes entries added or replied to in LeaveMessageActivity appear when the
	 * user comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
}
