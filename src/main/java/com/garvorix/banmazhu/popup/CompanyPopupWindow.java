/*
 * Lists the user's organizations in a popup and switches the cached user to the tapped one.
 * initData runs from the constructor, and popRefresh can run again later. Both fetch the list
 * through ProjectBo, replace companyList and refresh the adapter. Each row shows an organization
 * name, with its check box ticked when the name equals companyName, and the last row hides its
 * divider. A tap ticks that row, writes the chosen organization id into the user in UserCache,
 * then tells the ChangeCompanyListener and closes; with no listener set, the popup stays open.
 */
package com.garvorix.banmazhu.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekPopupWindow;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bean.User;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司切换
 */
public class CompanyPopupWindow extends GeekPopupWindow {
	
	@FindViewById(id = R.id.pop_listview)
	private ListView popListView;
	
	private List<User> companyList =new ArrayList<User>();
	private ChangeCompanyListener mListener;
	/**
	 * Name of the current organization, compared with each row's text in getView; while it is
	 * null, no row is ticked.
	 */
	private String companyName;
	
	public CompanyPopupWindow(GeekActivity mActivity) {
		super(mActivity);
		setContentView(R.layout.popupwindow_project, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
		popListView.setAdapter(adapter);
		popListView.setOnItemClickListener(onItemClickListener);
		
		initData();
	}
	
	private void initData() {
		ProjectBo.gainOrganizationList(new NewResultCallBack() {
			
			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					companyList =result.getListObj(User.class);
					adapter.notifyDataSetChanged();
				} else {
					result.printErrorMsg();
				}
			}
		});
	}
	
	/**
	 * Same request and handling as initData, used to reload the list while the popup already
	 * exists.
	 */
	public void popRefresh() {
		ProjectBo.gainOrganizationList(new NewResultCallBack() {
			
			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					companyList =result.getListObj(User.class);
					adapter.notifyDataSetChanged();
				} else {
					result.printErrorMsg();
				}
			}
		});
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ticks the tapped row at once; other rows keep their tick until getView runs again,
			// which compares against companyName and not the chosen id.
			CheckBox cb =(CheckBox) view.findViewById(R.id.checkBox);
			cb.setChecked(true);
			// The cached user is read, changed and stored back, so later UserCache.getUser calls
			// see the new organization id even if no listener is set.
			User user =UserCache.getUser();
			user.setOrganizationId(companyList.get(position).getOrganizationId());
			UserCache.putUser(user);
			if(mListener!=null){
				mListener.changeCompany();
				dismiss();
			}
		}
	};
	
	/**
	 * Read only when rows are bound, so a new name shows on the list's next redraw.
	 */
	public void setCompanyName(String companyName) {
		this.companyName =companyName;
	}
	
	private BaseAdapter adapter =new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder =null;
			if(convertView ==null){
				convertView =mInflater.inflate(R.layout.item_pop, null);
				viewHolder =new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else{
				viewHolder =(ViewHolder) convertView.getTag();
			}
			User user =companyList.get(position);
			viewHolder.nameTv.setText(user.getName());
			// Recycled rows must have the check box set both ways, or a reused row would keep its
			// old tick.
			if(viewHolder.nameTv.getText().equals(companyName)){
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
			// Same reason for the divider: it is set explicitly for every row, and only the last
			// row hides it.
			if(position  ==(companyList.size()-1)){
				viewHolder.line.setVisibility(View.GONE);
			} else{
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public int getCount() {
			return companyList.size();
		}
		
		class ViewHolder {
			TextView nameTv;
			private CheckBox checkBox;
			private View line;

			public ViewHolder(View convertView) {
				nameTv = (TextView) convertView.findViewById(R.id.item);
				checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				line = convertView.findViewById(R.id.line);
			}
		}
	};
	
	public void setChangeCompanyListener(ChangeCompanyListener listener) {
		mListener = listener;
	}

	public interface ChangeCompanyListener {
		public void changeCompany();
	}
	
	
}
