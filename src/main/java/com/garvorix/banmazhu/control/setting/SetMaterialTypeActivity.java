/*
 * Lists the brands of one material type. The type's name and id arrive as the "name" and "id"
 * intent extras. A brand can be added, edited, deleted, moved up, or marked as default. Each
 * onResume leaves edit mode and calls initData, which loads the brands for id through SetBo into
 * brandList; the adapter reads that field on every call. The tag field chooses whether each row
 * shows its editLayout or its doneLayout. Row listeners are attached once per inflated view and
 * find their item through the position stored in the name view's tag.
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
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.Company;
import com.garvorix.banmazhu.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class SetMaterialTypeActivity extends BaseActivity {

    @FindViewById(id = R.id.add)
    private TextView addTv;
    @FindViewById(id = R.id.edit)
    private TextView editTV;
    @FindViewById(id = R.id.listview)
    private ListView listView;
    @FindViewById(id = R.id.title)
    private TextView titleTv;
    /**
     * The type id from the intent. It is sent with the add, edit, list and delete requests.
     */
    private String id;

    /**
     * 0 shows each row's doneLayout, 1 shows its editLayout. onResume resets it to 0.
     */
    private int tag = 0;
    private List<Company> brandList = new ArrayList<>();
    private String beforeId;
    private WaitDialog waitDialog;
    private ConfirmDialog confirmDialog;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == addTv) {
                Intent intent = new Intent(mActivity, AddMaterialBrandActivity.class);
                // AddMaterialBrandActivity is opened here with type "add", and from a row's edit
                // icon with type "edit".
                intent.putExtra("type", "add");
                intent.putExtra("materialTypeId", id);
                startActivity(intent);
            } else if (v == editTV) {
                // The button's text holds the mode. Rows are redrawn so each one swaps its layouts
                // to match the new tag.
                if ("编辑".equals(editTV.getText())) {
                    tag = 1;
                    editTV.setText("完成");
                    adapter.notifyDataSetChanged();
                } else if ("完成".equals(editTV.getText())) {
                    tag = 0;
                    editTV.setText("编辑");
                    adapter.notifyDataSetChanged();
                }

            }
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return brandList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the Company. Callers read brandList directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates only when no recycled view is offered. The found views are kept in the
            // ViewHolder through setTag.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_material_type, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }
            // Both layouts are set on every bind, because a recycled view may carry the opposite
            // mode.
            if (tag == 1) {
                viewHolder.editLayout.setVisibility(View.VISIBLE);
                viewHolder.doneLayout.setVisibility(View.GONE);
            } else if (tag == 0) {
                viewHolder.editLayout.setVisibility(View.GONE);
                viewHolder.doneLayout.setVisibility(View.VISIBLE);
            }
            Company company = brandList.get(i);
            // Listeners read this tag at click time, so they act on the position the recycled view
            // currently shows.
            viewHolder.nameTv.setTag(i);
            viewHolder.nameTv.setText(company.getOrganizationMaterialsBrandName());
            viewHolder.priceTv.setText(company.getSupplyPrice());
            viewHolder.unitTv.setText(company.getSupplyUnit());
            // The flag is compared as the string "true". Any other value, null included, shows the
            // set-as-default label in the primary color.
            if ("true".equals(company.getDefaultValue())) {
                viewHolder.defaultTv.setText("已为默认");
                viewHolder.defaultTv.setTextColor(getResources().getColor(R.color.colorText));
            } else {
                viewHolder.defaultTv.setText("设为默认");
                viewHolder.defaultTv.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            // Only the last row hides its divider.
            if (i == brandList.size() - 1) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            // The move-up listener reads item i - 1, so it must not fire for row 0.
            // setClickable(false) runs here, after the constructor's setOnClickListener has made
            // the view clickable, so the false stays in effect.
            if (i == 0) {
                beforeId = company.getOrganizationMaterialsBrandId();
                viewHolder.topIv.setImageResource(R.mipmap.ic_notop);
                viewHolder.topIv.setClickable(false);
            } else {
                viewHolder.topIv.setImageResource(R.mipmap.ic_top);
                viewHolder.topIv.setClickable(true);
            }
            return view;
        }

        class ViewHolder {
            TextView nameTv;
            TextView priceTv;
            TextView unitTv;
            LinearLayout editLayout;
            LinearLayout doneLayout;
            ImageView editIv;
            ImageView deleteIv;
            ImageView topIv;
            TextView defaultTv;
            View line;

            public ViewHolder(View view) {
                nameTv = view.findViewById(R.id.name);
                priceTv = view.findViewById(R.id.price);
                unitTv = view.findViewById(R.id.unit);
                editLayout = view.findViewById(R.id.edit_layout);
                doneLayout = view.findViewById(R.id.done_layout);
                editIv = view.findViewById(R.id.edit);
                deleteIv = view.findViewById(R.id.delete);
                topIv = view.findViewById(R.id.top);
                defaultTv = view.findViewById(R.id.default_tv);
                line = view.findViewById(R.id.line);
                editIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int i = (int)(nameTv.getTag());
                        Company company = brandList.get(i);
                        Intent intent = new Intent(mActivity, AddMaterialBrandActivity.class);
                        intent.putExtra("type", "edit");
                        // Sends the whole row through the intent.
                        intent.putExtra("company", company);
                        // Also passes the type id and the displayed name alongside the row.
                        intent.putExtra("materialTypeId", id);
                        intent.putExtra("materialBrandName", nameTv.getText());
                        startActivity(intent);
                    }
                });
                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A single ConfirmDialog is shared by all rows. Each tap replaces its
                        // confirm listener, so only the latest tapped row is deleted.
                        confirmDialog.setTitle("确认删除该建材品牌？");
                        confirmDialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The position is read at confirm time and captured for the
                                // removal once the server replies.
                                int i = (int) (nameTv.getTag());
                                Company company = brandList.get(i);
                                String id = company.getOrganizationMaterialsBrandId();
                                waitDialog.show();
                                // The qualified field is needed because the local id, the brand
                                // id, hides the type id field.
                                SetBo.deleteMaterialsBrand(SetMaterialTypeActivity.this.id, id, new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int what, Result result) {
                                        if (result.isSuccess()) {
                                            PrintUtil.toastMakeText("删除成功");
                                            // The row is removed locally by the captured index,
                                            // with no reload.
                                            brandList.remove(i);
                                            adapter.notifyDataSetChanged();
                                        } else {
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
                topIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int i = (int)(nameTv.getTag());
                        waitDialog.show();
                        // Sends the ids of this brand and the one above. Tapping position 3 passes
                        // items 3 and 2. On success the list is fetched again, so the shown order
                        // matches the server.
                        SetBo.setMaterialBrandPrev(brandList.get(i).getOrganizationMaterialsBrandId(),
                                brandList.get(i - 1).getOrganizationMaterialsBrandId(), new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()) {
                                    initData();
                                } else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }
                });
                defaultTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No wait dialog is shown for this request.
                        int i = (int)(nameTv.getTag());
                        Company company = brandList.get(i);
                        String id = company.getOrganizationMaterialsBrandId();
                        SetBo.defaultMaterialsBrand(id, new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()) {
                                    // The tapped row's label is updated at once. initData then
                                    // refetches, so the default label of every row follows the
                                    // server's flags.
                                    defaultTv.setText("已为默认");
                                    defaultTv.setTextColor(getResources().getColor(R.color.colorText));
                                    initData();
                                } else {
                                    result.printErrorMsg();
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_material_type);
        editTV.setOnClickListener(clickListener);
        addTv.setOnClickListener(clickListener);
        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);
        // id must be set before onResume runs initData, because the list request depends on it.
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        titleTv.setText(name);
        id = intent.getStringExtra("id");
        listView.setAdapter(adapter);
    }

    /**
     * A request has three outcomes: success replaces brandList, code "10030" shows an empty view
     * with no rows, and anything else prints the error. The wait dialog closes after each one.
     */
    private void initData() {
        waitDialog.show();
        SetBo.gainOrganizationMaterialsTypeId(id, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    // Assigning a new list is enough, because the adapter reads the brandList
                    // field on every call.
                    brandList = result.getListObj(Company.class);
                    adapter.notifyDataSetChanged();
                } else if ("10030".equals(result.getCode())){
                    // The EmptyView is added to the list's parent only the first time. Later
                    // reloads reuse the registered one.
                    if (listView.getEmptyView() == null) {
                        EmptyView emptyView = new EmptyView(mActivity);
                        ((ViewGroup)listView.getParent()).addView(emptyView);
                        listView.setEmptyView(emptyView);
                    }
                    // Clears the current list so that rows from an earlier load disappear and the
                    // empty view can show.
                    brandList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen leaves edit mode and redraws the rows before reloading.
        editTV.setText("编辑");
        tag = 0;
        adapter.notifyDataSetChanged();
        initData();
    }
}
