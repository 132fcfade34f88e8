/*
 * Lists contract entries loaded from SetBo.gainContractType and lets the user reorder, edit or
 * delete them, or add a new one. onResume reloads the list each time the screen comes back to the
 * front, so changes made in AddRoleActivity or SetEditActivity show up on return. The adapter
 * reads exampleList and the shared tag field. Each row stores its position in the name view's tag,
 * so listeners bound once per recycled row act on the entry it currently shows. Every server call
 * shows the wait dialog first and dismisses it in its callback.
 */
package com.garvorix.banmazhu.control.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.Company;
import com.garvorix.banmazhu.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class SetExampleActivity extends BaseActivity {

    @FindViewById(id = R.id.add)
    private TextView addTv;
    @FindViewById(id = R.id.edit)
    private TextView editTV;
    @FindViewById(id = R.id.listview)
    private ListView listView;

    /**
     * Backing data for the adapter. A successful load replaces the whole list object, so the
     * adapter must read this field on each call rather than keep its own reference.
     */
    private List<Company> exampleList = new ArrayList<>();
    private Company company;
    /**
     * Edit-mode flag read by getView: 1 shows each row's edit controls and 0 hides them. Only the
     * edit button changes it.
     */
    private int tag=0;
    /**
     * Reset to 0 at the start of each load and incremented once when rows come back, so after a
     * load it is 0 or 1.
     */
    private int pageNum=0;

    /**
     * Both dialogs are created once in onCreate and shared by every row's move-up and delete
     * actions.
     */
    private ConfirmDialog confirmDialog;
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_example);
        editTV.setOnClickListener(clickListener);
        addTv.setOnClickListener(clickListener);
        listView.setAdapter(adapter);
        // onResume runs after onCreate, so the wait dialog already exists when initData first
        // shows it.
        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);


    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==addTv){

                // When the opened screen closes, onResume reloads the list, so a newly added entry
                // appears without extra code here.
                Intent intent = new Intent(mActivity, AddRoleActivity.class);
                intent.putExtra("addForm","addForm");
                startActivity(intent);

            }else if(v==editTV){

                // The button switches between its two fixed labels. Each switch sets tag and calls
                // notifyDataSetChanged so the visible rows rerun getView and show or hide their
                // edit layout. Text matching neither label leaves the state unchanged.
                if("编辑".equals(editTV.getText())){

                    tag=1;
                    editTV.setText("完成");
                    adapter.notifyDataSetChanged();

                }else if("完成".equals(editTV.getText())){

                    tag=0;
                    editTV.setText("编辑");
                    adapter.notifyDataSetChanged();

                }
            }
        }
    };
    /**
     * Fetches the list for the cached user and organization and sets the screen from the result.
     */
    private void initData(){
        pageNum=0;
        waitDialog.show();
        // A null id from the cache is sent as an empty string instead of null. The organization id
        // below is handled the same way.
        String userId="";
        if (UserCache.getUser().getUserId()!=null){
            userId=UserCache.getUser().getUserId();
        }

        String organizationId="";
        if (UserCache.getUser().getOrganizationId()!=null){
            organizationId=UserCache.getUser().getOrganizationId();
        }

        SetBo.gainContractType(userId, organizationId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int flag, Result result) {
                // There are three outcomes. Success replaces the list. Code 10030 empties the list
                // and shows the empty view. Any other failure prints the error and keeps the
                // current rows.
                if (result.isSuccess()) {
                    exampleList = result.getListObj(Company.class);
                    adapter.notifyDataSetChanged();
                    if (exampleList!=null&&exampleList.size()>0){
                        pageNum++;
                    }
                }else if("10030".equals(result.getCode())){

                    // The empty view is added to the list's parent only once. Later 10030 results
                    // reuse it instead of stacking more views.
                    if (listView.getEmptyView() == null) {
                        EmptyView emptyView = new EmptyView(mActivity);
                        ((ViewGroup) listView.getParent()).addView(emptyView);
                        listView.setEmptyView(emptyView);
                    }
                    exampleList.clear();
                    adapter.notifyDataSetChanged();

                }else {
                    result.printErrorMsg();
                }
                // Runs after every branch, so the dialog closes whatever the server returned.
                waitDialog.dismiss();
            }


        });



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not only in onCreate, keeps the list current after returning from the
        // add or edit screens.
        initData();

    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return exampleList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the Company at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder in its tag. Only a new inflation
            // builds one and attaches its listeners.
            if(convertView==null){
                convertView = mInflater.inflate(R.layout.item_set_form,null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Visibility is set on every bind, because a recycled row may still show the state
            // from the last mode.
            if(tag==1){
                viewHolder.editLayout.setVisibility(View.VISIBLE); //显示编辑页面

            }else if(tag==0){
                viewHolder.editLayout.setVisibility(View.GONE);  //隐藏编辑页面

            }

            Company contract = exampleList.get(position);
            // The listeners read this tag when clicked, because a recycled view moves between
            // positions after its listeners are bound.
            viewHolder.nameTv.setTag(position);
            viewHolder.nameTv.setText(contract.getOrganizationContractName());

            // The divider is hidden only on the last row. For example, with 3 rows the row at
            // position 2 has no line.
            if(position==exampleList.size()-1){
                viewHolder.line.setVisibility(View.GONE);
            }else{
                viewHolder.line.setVisibility(View.VISIBLE);
            }

            // Disabling the first row's move-up control keeps its click from running, where pos-1
            // would be -1.
            if (position==0){
                viewHolder.topIv.setImageResource(R.mipmap.ic_notop);
                viewHolder.topIv.setEnabled(false);
            }else {
                viewHolder.topIv.setImageResource(R.mipmap.ic_top);
                viewHolder.topIv.setEnabled(true);
            }

            return convertView;
        }
        class ViewHolder{
            TextView nameTv;
            LinearLayout editLayout;
            ImageView topIv,editIv,deleteIv;
            View line;

            public ViewHolder(View convertView){
                nameTv = (TextView) convertView.findViewById(R.id.name);
                editLayout = (LinearLayout) convertView.findViewById(R.id.edit_layout);
                topIv = (ImageView) convertView.findViewById(R.id.top);
                editIv = (ImageView) convertView.findViewById(R.id.edit);
                deleteIv = (ImageView) convertView.findViewById(R.id.delete);
                line = convertView.findViewById(R.id.line);

                topIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time from the tag set in getView, not when
                        // the holder was built.
                        int pos = (int) nameTv.getTag();
                        waitDialog.show();
                        // Sends this row's id and the id of the row above. On success the whole
                        // list is reloaded so the order matches the server.
                        SetBo.setContractPrev(exampleList.get(pos).getOrganizationContractId(), exampleList.get(pos-1).getOrganizationContractId(), new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int flag, Result result) {
                                if(result.isSuccess()){
                                    initData();
                                }else{
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }
                });

                editIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) nameTv.getTag();
                        Company contract = exampleList.get(pos);
                        String contractId = contract.getOrganizationContractId();

                        Intent intent = new Intent(mActivity, SetEditActivity.class);
                        intent.putExtra("contractId",contractId);
                        // Passes the name shown in the row along with the contract id to the edit
                        // screen.
                        intent.putExtra("formName",nameTv.getText());
                        startActivity(intent);
                    }
                });

                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared confirm dialog gets a new title and listener on each press,
                        // so the last delete tapped decides what is confirmed.
                        confirmDialog.setTitle("确认删除该项目模板？");
                        confirmDialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The position is read when the user confirms, so it is the row
                                // the view shows at that moment.
                                int pos = (int) nameTv.getTag();
                                Company contract = exampleList.get(pos);
                                String contractId = contract.getOrganizationContractId();

                                waitDialog.show();
                                String organizationId="";
                                if (UserCache.getUser().getOrganizationId()!=null){
                                    organizationId=UserCache.getUser().getOrganizationId();
                                }

                                String userId="";
                                if (UserCache.getUser().getUserId()!=null){
                                    userId=UserCache.getUser().getUserId();
                                }
                                // The argument order here is organization id, then user id. This
                                // is the reverse of gainContractType.
                                SetBo.deleteContractType(organizationId,userId, contractId, new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int flag, Result result) {
                                        if (result.isSuccess()){
                                            PrintUtil.toastMakeText("删除成功");
                                            // On success the entry is removed locally instead of
                                            // reloading, and the pos captured at confirm time
                                            // picks the row.
                                            exampleList.remove(pos);
                                            adapter.notifyDataSetChanged();
                                        }else{
                                            result.printErrorMsg();
                                        }
                                        waitDialog.dismiss();
                                    }


                                });

                            }

                        });
                        confirmDialog.show();



                    }
                });
            }
        }
    };
    }
