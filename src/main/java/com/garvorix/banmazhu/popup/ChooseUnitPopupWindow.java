/*
 * Lists unit names fetched from the server in a popup and hands the tapped one to a
 * ChooseUnitListener. The constructor wires the list to the adapter and then starts the request
 * through SetBo. Its callback replaces unitList with the returned data split into strings and
 * refreshes the adapter, so the list stays empty until the response arrives. Tapping a row reports
 * its string and closes the popup whether or not a listener is set.
 */
package com.garvorix.banmazhu.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.GeekActivity;
import com.manggeek.android.geek.GeekPopupWindow;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.ArrayUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.SetBo;

import java.util.ArrayList;
import java.util.List;

public class ChooseUnitPopupWindow extends GeekPopupWindow {
	
	@FindViewById(id = R.id.pop_listview)
	private ListView popListView;
	
	private List<String> unitList =new ArrayList<String>();
	private ChooseUnitListener cListener;

	public ChooseUnitPopupWindow(GeekActivity mActivity) {
		super(mActivity);
		setContentView(R.layout.popupwindow_project, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
		// adapter and onItemClickListener are field initializers, so they are already set when the
		// constructor body reaches here.
		popListView.setAdapter(adapter);
		popListView.setOnItemClickListener(onItemClickListener);
		
		initData();
	}
	
	private void initData() {
		SetBo.gainMaterialBrandUnit(new NewResultCallBack() {

			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					// The list is replaced, not appended, so a successful load shows only the
					// latest data; on failure the old list and its rows stay.
					unitList =ArrayUtil.strToList(result.getData());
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
			if(cListener!=null){
				// position indexes the same unitList the adapter reads, so the reported name
				// matches the row's text.
				cListener.chooseUnit(unitList.get(position));
			}
			dismiss();
		}
	};
	
	private BaseAdapter adapter =new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder =null;
			if(convertView ==null){
				// Rows are inflated once and then reused; the ViewHolder kept in the tag avoids
				// repeating findViewById for each bind.
				convertView =mInflater.inflate(R.layout.item_role, null);
				viewHolder =new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else{
				viewHolder =(ViewHolder) convertView.getTag();
			}
			viewHolder.nameTv.setText(unitList.get(position));
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the unit string; nothing here calls getItem.
			return position;
		}
		
		@Override
		public int getCount() {
			return unitList.size();
		}
		
		class ViewHolder {
			TextView nameTv;

			public ViewHolder(View convertView) {
				nameTv = (TextView) convertView.findViewById(R.id.name);
			}
		}
	};
	
	public void setChooseUnitListener(ChooseUnitListener listener) {
		cListener = listener;
	}
	
	public interface ChooseUnitListener {
		public void chooseUnit(String unit);
	}
}
