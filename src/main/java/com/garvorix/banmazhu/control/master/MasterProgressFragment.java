/*
 * Shows a project's schedule entries as expandable list rows, each with a photo grid that opens a
 * full-screen image viewer. Each onResume calls initData, which reads projectId from the fragment
 * arguments and fetches the entries through ProjectBo, then replaces progressList and refreshes
 * the list adapter. Tapping a row header toggles its photo grid, which is built from the entry's
 * comma-separated photo names. Tapping an image clears isRefresh, so the next resume skips one
 * reload and the rows keep their expanded state. A RecyclerView adapter renders a single photo
 * string as grid cells in the same way.
 */
package com.garvorix.banmazhu.control.master;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.manggeek.android.geek.GeekFragment;
import com.manggeek.android.geek.bitmap.GeekBitmap;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.view.ImagePageActivity;
import com.garvorix.banmazhu.view.ImgGridLayout;

import java.util.ArrayList;
import java.util.List;

public class MasterProgressFragment extends GeekFragment {
	
	@FindViewById(id=R.id.listview)
	private ListView listView;
	
	private Adapter mAdapter;
	
    private WaitDialog waitDialog;
    
    /**
     * Each successful load replaces this list as a whole rather than appending to it; the adapter
     * reads the field on every call, so notifyDataSetChanged picks up the new list.
     */
    private List<Project> progressList = new ArrayList<Project>();
    
    private String projectId;
    
    /**
     * One-shot flag: image taps set it to false so the resume after the viewer skips the fetch,
     * because a refresh would collapse every row.
     */
    private boolean isRefresh = true;
    
    public MasterProgressFragment() {
	}
    
    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View contentView = setContentView(inflater, R.layout.fragment_master_progress, container, false);
		
		listView.setAdapter(adapter);
		// onResume runs after onCreateView in the fragment lifecycle, so the dialog exists before
		// initData shows it.
		waitDialog = new WaitDialog(mActivity);
		return contentView;
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return progressList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as a boxed Integer, not the Project, so callers must index
			// progressList themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_master_progress, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled views keep their old expanded state, so every bind collapses the row and
			// resets the arrow before filling it.
			holder.llayout.setVisibility(View.GONE);
			holder.selectorIv.setSelected(false);
			holder.selectorIv.setImageResource(R.mipmap.ic_in2x);
			
			Project pro = progressList.get(position);
			// The click listener is created once per holder, so it reads this tag at click time to
			// find the row's current position after reuse.
			holder.nameTv.setTag(position);
					
			holder.categoryTv.setText(pro.getOrganizationScheduleName());
			holder.nameTv.setText(pro.getOrganizationScheduleName());
			// Only the exact string "true" counts as completed; null or any other value takes the
			// incomplete branch.
			if("true".equals(pro.getState())){
				holder.stateTv.setText("已完成");
				holder.stateTv.setTextColor(getResources().getColor(R.color.colorPrimary));
				holder.doneTv.setText(pro.getOverTime() + " 已完成");
				holder.doneTv.setTextColor(getResources().getColor(R.color.colorPrimary));
			}else{
				holder.stateTv.setText("未完成");
				holder.stateTv.setTextColor(Color.BLACK);
				holder.doneTv.setText("未完成");
				holder.doneTv.setTextColor(Color.BLACK);
			}
			holder.operatorTv.setText(pro.getUserName());
			// Only an exactly empty photo string counts as no photos; a null value takes the
			// uploaded branch.
			if("".equals(pro.getPhoto())){
				holder.uploadTv.setText("未上传照片");
				holder.editTv.setText("添加");
			}else{
				holder.uploadTv.setText("已上传照片");
				holder.editTv.setText("编辑");
			}
			// TextUtils.isEmpty treats both null and "" as an unset time.
			if(!TextUtils.isEmpty(pro.getScheduleTime())){
				holder.time.setText(pro.getScheduleTime());
			}else{
				holder.time.setText("未设置");
			}
			return convertView;
		}
		
		// Caches a row's child views and owns the expand listener, which reads progressList
		// through the position tag.
		class ViewHolder{
			TextView nameTv;
			TextView categoryTv;
			TextView stateTv;
			TextView operatorTv;
			TextView doneTv;
			TextView uploadTv;
			TextView editTv;
			TextView time;
			ImageView selectorIv;
			RelativeLayout rlayout;
			LinearLayout llayout;
			LinearLayout arrangeLayout;
			LinearLayout takeLayout;
			LinearLayout willLayout;
			LinearLayout remindLayout;
			ImgGridLayout gridLayout;
						
			public ViewHolder(View v){
				nameTv = (TextView) v.findViewById(R.id.name_hide);
				categoryTv = (TextView) v.findViewById(R.id.category);
				stateTv = (TextView) v.findViewById(R.id.state);
				operatorTv = (TextView) v.findViewById(R.id.operator);
				doneTv = (TextView) v.findViewById(R.id.done);
				uploadTv = (TextView) v.findViewById(R.id.upload_photo);
				editTv = (TextView) v.findViewById(R.id.edit);
				// These views are hidden once, when the holder is created; getView never shows
				// them, so they stay hidden through reuse.
				editTv.setVisibility(View.GONE);
				selectorIv = (ImageView) v.findViewById(R.id.selector);
				rlayout = (RelativeLayout) v.findViewById(R.id.rlayout);
				llayout = (LinearLayout) v.findViewById(R.id.llayout);
				arrangeLayout = (LinearLayout) v.findViewById(R.id.arrange_layout);
				arrangeLayout.setVisibility(View.GONE);
				takeLayout = (LinearLayout) v.findViewById(R.id.photo_layout);
				gridLayout = (ImgGridLayout) v.findViewById(R.id.gridLayout);
				willLayout = (LinearLayout) v.findViewById(R.id.will_layout);
				willLayout.setVisibility(View.GONE);
				remindLayout = (LinearLayout) v.findViewById(R.id.remind_layout);
				remindLayout.setVisibility(View.GONE);
				time = (TextView) v.findViewById(R.id.time);
				
				rlayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final int position = (int) nameTv.getTag();
						if(selectorIv.isSelected()){
							selectorIv.setSelected(false);
							selectorIv.setImageResource(R.mipmap.ic_in2x);
							llayout.setVisibility(View.GONE);
						}else{
							selectorIv.setSelected(true);
							selectorIv.setImageResource(R.mipmap.ic_drop_down2x_1);
							llayout.setVisibility(View.VISIBLE);
							gridLayout.removeAllViews();
							// Splitting on commas gives one cell per name, so "a.jpg,b.jpg" adds
							// two images at indices 0 and 1. An empty string still yields one
							// empty entry, which is why the grid is hidden below in that case.
							String url[] = progressList.get(position).getPhoto().split(",");
							for (int i = 0; i < url.length; i++){
								gridLayout.addImgView("http://images.example/" + url[i], i);
							}
							gridLayout.setOpenListenerListener(new ImgGridLayout.OpenListenerListener() {
								@Override
								public void onClick(View view, int pos) {
									// Lets the return from the viewer keep this row expanded
									// instead of reloading the list.
									isRefresh = false;
									Intent intent = new Intent(mActivity,ImagePageActivity.class);
									intent.putExtra("type",    "net");
									intent.putExtra("INDEX",   pos);
									// The viewer gets the whole comma-separated string plus the
									// tapped index, not a single URL.
									intent.putExtra("PICLIST", progressList.get(position).getPhoto());
									startActivity(intent);
								}
							});
							
							if(progressList.get(position).getPhoto().equals("")){
								gridLayout.setVisibility(View.GONE);
							}else{
								gridLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
		}
	};
				
	/**
	 * When isRefresh is false, this only resets it to true, so exactly one resume skips the fetch.
	 * Otherwise it shows the wait dialog and fetches the entries for projectId.
	 */
	private void initData() {
		projectId = getArguments().getString("projectId");
		if(!isRefresh){
			isRefresh = true;
		}else{
			waitDialog.show();
			// 获取项目进度信息
	        ProjectBo.gainProjectSchedule(projectId, new NewResultCallBack() {
	            @Override
	            public void onResultSuccess(int what, Result result) {
	                if (result.isSuccess()) {
	                	// The dialog is dismissed after both the success and failure branches, so
	                	// it never stays open once a result arrives.
	                	progressList = result.getListObj(Project.class);
	                    adapter.notifyDataSetChanged();
	                } else {
	                    result.printErrorMsg();
	                }
	                waitDialog.dismiss();
	            }
	        });
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so data is fetched whenever the fragment
		// returns to the foreground unless an image tap cleared isRefresh.
		initData();
	}
	
	/**
	 * RecyclerView adapter over one comma-separated photo string: there is one cell per
	 * comma-separated piece, and each cell opens the viewer at its own index.
	 */
	class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        private final String photo;

        public Adapter(String photo) {
            this.photo = photo;
        }

        @Override
        public Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        	View view = LayoutInflater.from(mActivity).inflate(R.layout.grid_item, parent, false);
            return new Adapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Adapter.MyViewHolder holder, final int position) {
        	// The string is split again on each bind. The position is always a valid index,
        	// because getItemCount counts the same split.
        	String url[] = photo.split(",");
        	
        	// Cells here are view-only, so the delete icon is hidden.
        	holder.del.setVisibility(View.GONE);
            GeekBitmap.display(mActivity, holder.img, "http://images.example/" + url[position]);
            
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	// Same one-shot skip as the list grid: returning from the viewer does not
                	// reload.
                	isRefresh = false;
                    Intent intent = new Intent(mActivity,ImagePageActivity.class);
                    intent.putExtra("type",    "net");
                    intent.putExtra("INDEX",   position);
                    intent.putExtra("PICLIST", photo);
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
        	// For "a,b,c" this gives 3; an empty string gives 1.
        	String url[] = photo.split(",");
        	return url.length;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView img,del;
            public MyViewHolder(View itemView) {
                super(itemView);
                img = (ImageView) itemView.findViewById(R.id.add);
                del = (ImageView) itemView.findViewById(R.id.delete);
            }
        }
    }
}
