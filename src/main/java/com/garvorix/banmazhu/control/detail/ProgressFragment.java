/*
 * Shows a project's progress entries as a list and reloads them from the server through
 * ProjectBo.gainProjectSchedule. Loading is lazy: initData runs from lazyLoad only once the view
 * exists (isPrepared) and the page is visible to the user (isVisible). onResume also calls
 * initData directly. The isRefresh flag lets one resume be skipped after the image viewer was
 * opened. Tapping a row opens ProgressDetailActivity with that entry's schedule id and the project
 * id. The list adapter reads the shared progressList field, so replacing that field and then
 * notifying the adapter is enough to redraw.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.manggeek.android.geek.GeekFragment;
import com.manggeek.android.geek.bitmap.GeekBitmap;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.entity.Progress;
import com.garvorix.banmazhu.view.ImagePageActivity;

import java.util.ArrayList;
import java.util.List;

public class ProgressFragment extends GeekFragment {
    @FindViewById(id = R.id.listview)
    private ListView listView;
    /**
     * Starts empty so getCount returns 0 before the first response arrives; the callback then
     * swaps in a new list rather than filling this one.
     */
    private List<Progress.VosBean> progressList = new ArrayList<>();
    private Adapter mAdapter;
    private String projectId;
    /**
     * Mirrors the user-visible hint; together with isPrepared it gates lazyLoad.
     */
    protected    boolean    isVisible;
    //Fragment的View加载完毕的标记
    private      boolean    isPrepared;
    /**
     * 从大图页面返回时 onResume 不刷新
     */
    private boolean isRefresh = true;
    private WaitDialog waitDialog;
    /**
     * The pager can call this before the view exists, so lazyLoad checks isPrepared itself instead
     * of loading straight away.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
            onInvisible();
        }
    }
    /**
     * Marks the view as ready and retries lazyLoad, which covers a page that was already visible
     * before its view was built.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        lazyLoad();
    }
    /**
     * Loads only when both flags are true, whichever of the two callbacks comes second.
     */
    protected void lazyLoad() {
        if (isPrepared && isVisible) {
            PrintUtil.log("TAG",getClass().getName()+"->"+"initData()");
            initData();
        }
    }
    protected void onInvisible() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_progress, container, false);
        // `adapter` is the anonymous BaseAdapter field, set up when the fragment is constructed,
        // so it already exists here; mAdapter is a different field.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i indexes progressList directly, because getItem and getItemId
                // simply return the position.
                Intent intent = new Intent(mActivity, ProgressDetailActivity.class);
                intent.putExtra("projectScheduleId", progressList.get(i).getProjectScheduleId());
                intent.putExtra("projectId", projectId);
                startActivity(intent);
            }
        });
        waitDialog = new WaitDialog(mActivity);
        return view;
    }

    //访问网络正在加载
    private void initData() {
        // Needs an arguments bundle holding "projectId"; ProjectDetailActivity supplies one when
        // it creates this fragment.
        projectId = getArguments().getString("projectId");
        // A false flag means the last exit was into the image viewer, so this call only re-arms
        // the flag and skips the reload; the next call fetches again.
        if (!isRefresh) {
            isRefresh = true;
        } else {
            waitDialog.show();
            ProjectBo.gainProjectSchedule(projectId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        Progress progress = result.getObj(Progress.class);
                        // Assigns a new list reference; the adapter reads the field on every call,
                        // so the notify below picks it up.
                        progressList = progress.getVos();
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    // Runs on success and on failure, so the dialog shown before the request is
                    // always closed by this callback.
                    waitDialog.dismiss();
                }
            });
        }
    }

    /**
     * Rows are built from progressList by position; each row shows the category, state, operator
     * and time.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return progressList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses a recycled row's holder from its tag, so every field set below must be set
            // again on each bind.
            if(convertView==null){
                convertView = mInflater.inflate(R.layout.item_progress,null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Resets the selector image because a recycled row may carry a previous state.
            viewHolder.selectorIv.setSelected(false);
            viewHolder.selectorIv.setImageResource(R.mipmap.ic_in2x);

            Progress.VosBean progress = progressList.get(position);
            viewHolder.categoryTv.setText(progress.getOrganizationScheduleName());
            // Compares from the literal side, so a null state falls into the not-completed branch.
            if ("true".equals(progress.getState())) {
                viewHolder.stateTv.setText("已完成");
                viewHolder.stateTv.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                viewHolder.stateTv.setText("未完成");
                viewHolder.stateTv.setTextColor(Color.BLACK);
            }
            viewHolder.operatorTv.setText(progress.getUserName());
            // An empty or null schedule time shows the fixed not-set label instead of blank text.
            if(!TextUtils.isEmpty(progress.getScheduleTime())){
                viewHolder.time.setText(progress.getScheduleTime());
            }else {
                viewHolder.time.setText("未设置");
            }

            //是否延迟
            if(progress.getIsDelay().equals("true")){
                // Delay takes precedence over the new flag. Each of the three branches recolors
                // all four texts, including the state color chosen above. getIsDelay and getIsNew
                // are called on the value directly, so both must be non-null.
                viewHolder.categoryTv.setTextColor(Color.parseColor("#f64e3c"));
                viewHolder.stateTv.setTextColor(Color.parseColor("#f64e3c"));
                viewHolder.operatorTv.setTextColor(Color.parseColor("#f64e3c"));
                viewHolder.time.setTextColor(Color.parseColor("#f64e3c"));

            }else if(progress.getIsNew().equals("true")){//是否为创建进度
                viewHolder.categoryTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                viewHolder.stateTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                viewHolder.operatorTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                viewHolder.time.setTextColor(getResources().getColor(R.color.colorPrimary));

            }else{
                viewHolder.categoryTv.setTextColor(Color.parseColor("#333333"));
                viewHolder.stateTv.setTextColor(Color.parseColor("#333333"));
                viewHolder.operatorTv.setTextColor(Color.parseColor("#333333"));
                viewHolder.time.setTextColor(Color.parseColor("#333333"));
            }
            return convertView;
        }

        // Caches the row's child views once per inflated row, so rebinding does not search the
        // view tree again.
        class ViewHolder {
            TextView categoryTv;
            TextView stateTv;
            TextView operatorTv;
            ImageView selectorIv;
            RelativeLayout rlayout;
            TextView time;

            public ViewHolder(View convertView) {
                categoryTv = (TextView) convertView.findViewById(R.id.category);
                stateTv = (TextView) convertView.findViewById(R.id.state);
                operatorTv = (TextView) convertView.findViewById(R.id.operator);
                selectorIv = (ImageView) convertView.findViewById(R.id.selector);
                rlayout = (RelativeLayout) convertView.findViewById(R.id.rlayout);
                time = (TextView) convertView.findViewById(R.id.time);
            }

        }

    };
    /**
     * Fetches again on every resume unless isRefresh was cleared by an image tap.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Shows the images listed in one comma-separated string, one cell per entry. For example,
     * "a.jpg,b.jpg" gives two cells, and position 1 loads "b.jpg".
     */
    class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {
        /**
         * The comma-separated image list; it is split again in both getItemCount and
         * onBindViewHolder.
         */
        private final String photo;
        public Adapter(String photo){
            this.photo = photo;

        }

        @Override
        public Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(mInflater.inflate(R.layout.grid_item,parent,false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Position indexes the split array, and getItemCount is that array's length, so the
            // index is always in range.
            String[] url = photo.split(",");
            // The delete icon is always hidden because these cells only display images.
            holder.del.setVisibility(View.GONE);
            GeekBitmap.display(mActivity, holder.img, "http://oss-bucket.example/" + url[position]);
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //记录进入ImagePageActivity的状态
                    isRefresh = false;

                    // Passes the whole comma-separated string plus the tapped index, so the viewer
                    // can page through all images starting at this one.
                    Intent intent = new Intent(mActivity, ImagePageActivity.class);
                    intent.putExtra("type", "net");
                    intent.putExtra("INDEX", position);
                    intent.putExtra("PICLIST", photo);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty string still splits into one element, so it gives a count of 1.
            String[] url = photo.split(",");
            return url.length;
        }

      class MyViewHolder extends RecyclerView.ViewHolder{
          ImageView img;
          ImageView del;
          public MyViewHolder(View convertView) {
              super(convertView);
              img = (ImageView) convertView.findViewById(R.id.add);
              del = (ImageView) convertView.findViewById(R.id.delete);
          }
      }
    }
}
