/*
 * Shows contract entries from SetBo.gainContractType in a list with an edit mode that reveals
 * move-up, edit and delete controls on each row, plus a button that opens AddRoleActivity. Every
 * onResume refetches the data, so edits made on other screens appear when the user comes back. The
 * list field formList and the mode flag tag are shared between the click handlers and the adapter.
 * Rows keep their current position in the name view's tag, so the per-row listeners, bound only
 * when a row is inflated, always act on the shown entry.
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

public class SetFormActivity extends BaseActivity {

    @FindViewById(id = R.id.add)
    private TextView addTv;
    @FindViewById(id = R.id.edit)
    private TextView editTV;
    @FindViewById(id = R.id.listview)
    private ListView listView;

    /**
     * A successful load assigns a new list object here, so the adapter reads this field on each
     * call instead of holding a reference of its own.
     */
    private List<Company> formList = new ArrayList<>();
    private Company company;
    /**
     * Read by getView for each row. A value of 1 makes the edit layout visible and 0 hides it.
     * Only the edit button's handler writes it.
     */
    private int tag=0;
    /**
     * Set to 0 when a load starts and raised by one if that load returns rows, so it ends each
     * load at 0 or 1.
     */
    private int pageNum=0;

    /**
     * Built once in onCreate and reused by all rows for move-up and delete.
     */
    private ConfirmDialog confirmDialog;
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_form);
        editTV.setOnClickListener(clickListener);
        addTv.setOnClickListener(clickListener);
        listView.setAdapter(adapter);
        // onCreate runs before onResume, so initData can show this dialog on the first load.
        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);


    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==addTv){

                // Closing the opened screen triggers onResume and a reload, so a new entry shows
                // up here.
                Intent intent = new Intent(mActivity, AddRoleActivity.class);
                intent.putExtra("addForm","addForm");
                startActivity(intent);

            }else if(v==editTV){

                // Each press swaps the label for the other fixed label, updates tag and refreshes
                // the visible rows so their edit controls match. Any other label text does
                // nothing.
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
     * Loads the list for the cached user and organization and updates the rows, the empty view and
     * the dialog from the result.
     */
    private void initData(){
        pageNum=0;
        waitDialog.show();
        // Null ids in the user cache are replaced by empty strings before the request. The
        // organization id gets the same treatment.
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
                // A successful result replaces formList. Code 10030 clears it and shows the empty
                // view. Other failures print the error and leave the rows as they were.
                if (result.isSuccess()) {
                    formList = result.getListObj(Company.class);
                    adapter.notifyDataSetChanged();
                    if (formList!=null&&formList.size()>0){
                        pageNum++;
                    }
                }else if("10030".equals(result.getCode())){

                    // The empty view is attached once. A repeated 10030 result finds it already
                    // set and only clears the rows.
                    if (listView.getEmptyView() == null) {
                        EmptyView emptyView = new EmptyView(mActivity);
                        ((ViewGroup) listView.getParent()).addView(emptyView);
                        listView.setEmptyView(emptyView);
                    }
                    formList.clear();
                    adapter.notifyDataSetChanged();

                }else {
                    result.printErrorMsg();
                }
                // Runs at the end of every branch, so the dialog never stays open after a reply.
                waitDialog.dismiss();
            }


        });



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on each resume keeps the rows in step with changes made on the add and edit
        // screens.
        initData();

    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return formList.size();
        }

        @Override
        public Object getItem(int position) {
            // Gives back the position itself, boxed, rather than the row's Company.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view gets a fresh ViewHolder with its listeners. A recycled one reuses the
            // holder kept in its tag.
            if(convertView==null){
                convertView = mInflater.inflate(R.layout.item_set_form,null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind, since a reused row could still show the previous mode.
            if(tag==1){
                viewHolder.editLayout.setVisibility(View.VISIBLE); //显示编辑页面

            }else if(tag==0){
                viewHolder.editLayout.setVisibility(View.GONE);  //隐藏编辑页面

            }

            Company contract = formList.get(position);
            // The row's listeners read this value when clicked, because the view may be bound to
            // another position by then.
            viewHolder.nameTv.setTag(position);
            viewHolder.nameTv.setText(contract.getOrganizationContractName());

            // Only the last row loses its divider. With 5 rows, position 4 hides the line and
            // positions 0 to 3 show it.
            if(position==formList.size()-1){
                viewHolder.line.setVisibility(View.GONE);
            }else{
                viewHolder.line.setVisibility(View.VISIBLE);
            }

            // The first row's move-up control is disabled with its own icon, so the click that
            // reads pos-1 cannot run there.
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
                        // The current position comes from the tag at click time and not from when
                        // the holder was created.
                        int pos = (int) nameTv.getTag();
                        waitDialog.show();
                        // Pairs this row's id with the previous row's id. After a successful reply
                        // the list is fetched again to show the server's new order.
                        SetBo.setContractPrev(formList.get(pos).getOrganizationContractId(), formList.get(pos-1).getOrganizationContractId(), new NewResultCallBack() {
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
                        Company contract = formList.get(pos);
                        String contractId = contract.getOrganizationContractId();

                        Intent intent = new Intent(mActivity, SetEditActivity.class);
                        intent.putExtra("contractId",contractId);
                        // The edit screen receives the displayed name as well as the contract id.
                        intent.putExtra("formName",nameTv.getText());
                        startActivity(intent);
                    }
                });

                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title and confirm listener are replaced on each press of the shared
                        // dialog, so the most recent delete tap is the one confirmed.
                        confirmDialog.setTitle("确认删除该款项构成？");
                        confirmDialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Read when confirm is pressed, giving the row the view shows at
                                // that moment.
                                int pos = (int) nameTv.getTag();
                                Company contract = formList.get(pos);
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
                                // The organization id comes before the user id here.
                                // gainContractType takes them the other way round.
                                SetBo.deleteContractType(organizationId,userId, contractId, new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int flag, Result result) {
                                        if (result.isSuccess()){
                                            PrintUtil.toastMakeText("删除成功");
                                            // On success only the local entry at the captured pos
                                            // is removed and the rows are redrawn. No reload is
                                            // made.
                                            formList.remove(pos);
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
