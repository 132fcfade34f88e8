/*
 * Lets the user pick project members from a checkable list and returns the picks to the caller.
 * initData loads every member at start, and each edit of the search field reloads the list
 * filtered by keyword. Both loaders drop the member whose name matches the intent's "name" extra,
 * and initData also drops the current user when no name is given. After each load checkStates is
 * rebuilt from every member's isCheck flag. Send collects the checked rows, puts them on the
 * launching intent as "data" and finishes with RESULT_OK; cancel finishes without setting a
 * result.
 */
package com.garvorix.banmazhu.control.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.entity.Project;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends BaseActivity {
	/**
	 * Maps a row index to its checked flag. It is rebuilt from the server's isCheck flags whenever
	 * staffList is reloaded, so a new search drops earlier selections.
	 */
	private SparseArray<Boolean> checkStates;
	/**
	 * Replaced as a whole by each load; row indexes in checkStates follow its order.
	 */
	private List<Project> staffList = new ArrayList<>();
	@FindViewById(id = R.id.listview)
	private ListView listView;
	@FindViewById(id = R.id.cancel)
	private TextView cancelTv;
	@FindViewById(id = R.id.search)
	private EditText searchEt;
	@FindViewById(id = R.id.send)
	private TextView sendTv;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		cancelTv.setOnClickListener(clickListener);
		sendTv.setOnClickListener(clickListener);
		listView.setAdapter(adapter);
		initData();
		// Every edit sends a new member query with the full current text of the search field.
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String organizationId = "";
				if (UserCache.getUser().getOrganizationId() != null) {
					organizationId = UserCache.getUser().getOrganizationId();
				}
				String userId = "";
				if (UserCache.getUser().getUserId() != null) {
					userId = UserCache.getUser().getUserId();
				}
				
				// The project id and the name to exclude are read from the launching intent on
				// each search.
				final Intent intent = getIntent();
				final String projectId = intent.getStringExtra("projectId");
				final String name = intent.getStringExtra("name");
				String keyWord = searchEt.getText().toString();
				ProjectBo.gainProjectMember(userId, organizationId, projectId, keyWord, new NewResultCallBack() {
					@Override
					public void onResultSuccess(int what, Result result) {
						if (result.isSuccess()) {
							staffList = result.getListObj(Project.class);
							for (int i = 0; i < staffList.size(); i++) {
								// Drops the member whose name equals the "name" extra.
								if (staffList.get(i).getName().equals(name)) {
									staffList.remove(i);
								}
							}
							adapter.notifyDataSetChanged();
							checkStates = new SparseArray<>();
							for (int i = 0; i < staffList.size(); i++) {
								// A member starts checked only when its isCheck value is exactly
								// the string "true".
								checkStates.put(i, "true".equals(staffList.get(i).getIsCheck()));
							}
						}
					}
				});
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == cancelTv) {
				finish();
			} else if (view == sendTv) {
				// Walks staffList by index and keeps the rows whose state is true, so states
				// {0:false, 1:true, 2:true} return rows 1 and 2 in that order.
				List<Project> list = new ArrayList<Project>();
				for (int i = 0; i < staffList.size(); i++) {
					if (checkStates.get(i).equals(true)) {
						list.add(staffList.get(i));
					}
				}
				final Intent intent = getIntent();
				if (list != null) {
					// The list is sent back on the same intent that started this screen.
					intent.putExtra("data", (Serializable) list);
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
			}
		}
	};

	/**
	 * Initial load with a null keyword, which the search later replaces with the typed text.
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
		final Intent intent = getIntent();
		final String projectId = intent.getStringExtra("projectId");
		final String name = intent.getStringExtra("name");
		ProjectBo.gainProjectMember(userId, organizationId, projectId, null , new NewResultCallBack() {
			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					String userId = "";
					if (UserCache.getUser().getUserId() != null) {
						userId = UserCache.getUser().getUserId();
					}

					staffList = result.getListObj(Project.class);
					for (int i = 0; i < staffList.size(); i++) {
						if (staffList.get(i).getName().equals(name)) {
							staffList.remove(i);
						}
						// without a name filter, the current user is left out
						if (intent.getStringExtra("name") == null) {
							if (staffList.get(i).getUserId().equals(userId)) {
								staffList.remove(i);
							}
						}
					}


					adapter.notifyDataSetChanged();
					checkStates = new SparseArray<>();
					for (int i = 0; i < staffList.size(); i++) {
						checkStates.put(i, "true".equals(staffList.get(i).getIsCheck()));
					}

				} else  {
					result.printErrorMsg();
				}
			}
		});
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return staffList.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the row index, not the Project.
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
				view = mInflater.inflate(R.layout.item_pop, null);
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			final Project project = staffList.get(i);

			final Intent intent = getIntent();
			// A member matching the "name" extra that is still in the list at bind time is removed
			// there and the list is refreshed.
			if (project.getName().equals(intent.getStringExtra("name"))) {
				staffList.remove(i);
				adapter.notifyDataSetChanged();
			}
			viewHolder.nameTv.setText(project.getName());
			viewHolder.checkBox.setId(i);
			// A reused view still holds the listener of its former row, so it is dropped before
			// the check state is restored.
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			// Keys 0 to n-1 are put in order, and SparseArray keeps its keys sorted, so valueAt(i)
			// reads the state for row i.
			viewHolder.checkBox.setChecked(checkStates.valueAt(i));
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					// Writes the state back by the same index, so the state survives when the row
					// is scrolled away and rebound.
					checkStates.setValueAt(i, isChecked);
				}
			});

			// Tapping anywhere on the row toggles its checkbox, which fires the listener above and
			// updates checkStates.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					ViewHolder viewHolder = (ViewHolder) view.getTag();
					if (!viewHolder.checkBox.isChecked()) {
						viewHolder.checkBox.toggle();
					} else  {
						viewHolder.checkBox.toggle();
					}
				}
			});
			// The separator is hidden under the last row only.
			if (i == staffList.size() -1) {
				viewHolder.line.setVisibility(View.GONE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			return view;
		}
		class ViewHolder {
			CheckBox checkBox;
			TextView nameTv;
			View line;

			public ViewHolder(View view) {
				checkBox = (CheckBox) view.findViewById(R.id.checkBox);
				nameTv = (TextView) view.findViewById(R.id.item);
				line = view.findViewById(R.id.line);
			}
		}
	};
}
