/*
 * Lists the material types, which can be moved up, edited, deleted after confirmation, or opened
 * to show their brands. Every onResume calls initData, which fetches the types through SetBo and
 * puts them into materialList. The adapter reads that field on each call, so replacing the list
 * and calling notifyDataSetChanged is enough to redraw it. The tag field, switched by the
 * edit/done text button, decides whether each row shows its edit controls. Row actions find their
 * item through the position stored on the row's name view, because row views are recycled across
 * positions.
 */
package com.garvorix.banmazhu.control.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.utils.Window;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.Company;
import com.garvorix.banmazhu.popup.TipPopupWindow;
import com.garvorix.banmazhu.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class SetMaterialActivity extends BaseActivity {

    @FindViewById(id = R.id.add)
    private TextView addTv;
    @FindViewById(id = R.id.edit)
    private TextView editTV;
    @FindViewById(id = R.id.tip)
    private TextView tipTv;
    @FindViewById(id = R.id.listview)
    private ListView listView;
    private TipPopupWindow tipPopupWindow;
    /**
     * 0 hides each row's editLayout and 1 shows it. The edit button flips it and getView reads it.
     * Edit mode is kept across onResume here.
     */
    private int tag = 0;
    private ConfirmDialog confirmDialog;
    /**
     * initData replaces this list object when a load succeeds. Delete removes an entry from it in
     * place, by position.
     */
    private List<Company> materialList = new ArrayList<>();
    private Company company;
    private WaitDialog waitDialog;
    /**
     * The three header views share this listener, and it picks a branch by comparing the view's
     * identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == addTv) {
                Intent intent = new Intent(mActivity, AddRoleActivity.class);
                intent.putExtra("addMaterial", "addMaterial");
                startActivity(intent);
            } else if (v == editTV) {
                // The button's own text holds the edit-mode state. notifyDataSetChanged is needed
                // so the visible rows run getView again and pick up the new tag.
                if ("编辑".equals(editTV.getText())) {
                    tag = 1;
                    editTV.setText("完成");
                    adapter.notifyDataSetChanged();
                } else if ("完成".equals(editTV.getText())) {
                    tag = 0;
                    editTV.setText("编辑");
                    adapter.notifyDataSetChanged();
                }

            } else if (v == tipTv) {
                // Tapping the tip again while the popup is showing dismisses it instead of showing
                // it twice.
                if (!tipPopupWindow.isShowing()) {
                    tipPopupWindow.setText("设置好的建材库，可以在领用建材、人工成本核算、增减项核算等地方直接调用、统计，非常实用方便");
                    tipPopupWindow.showAtLocation(tipTv, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Window.toPx(70));
                } else {
                    tipPopupWindow.dismiss();
                }
            }
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return materialList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the Company. Callers read materialList directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // The row layout is inflated only when no recycled view is offered. Its views are
            // found once and kept in the ViewHolder through setTag.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_material, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }
            // Visibility is set on every bind, because a recycled view may still carry the state
            // of its previous position.
            if (tag == 1) {
                viewHolder.editLayout.setVisibility(View.VISIBLE);
            } else if (tag == 0) {
                viewHolder.editLayout.setVisibility(View.GONE);
            }
            Company company = materialList.get(i);
            // The listeners are attached once in the holder constructor and read this tag at click
            // time. That way they act on the position the view currently shows, not the one it was
            // created for.
            viewHolder.nameTv.setTag(i);
            viewHolder.nameTv.setText(company.getOrganizationMaterialsTypeName());
            viewHolder.numberTv.setText(company.getOrganizationMaterialsTypeBrandNum());
            // Only the last row hides its divider. With 3 items, positions 0 and 1 show the line
            // and position 2 hides it.
            if (i == materialList.size() - 1) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            // The top row cannot move up. Its icon is swapped and the view is disabled, so the
            // move-up listener, which reads item i - 1, cannot run with i = 0.
            if (i == 0) {
                viewHolder.topIv.setImageResource(R.mipmap.ic_notop);
                viewHolder.topIv.setEnabled(false);
            } else {
                viewHolder.topIv.setImageResource(R.mipmap.ic_top);
                viewHolder.topIv.setEnabled(true);
            }
            return view;
        }

        class ViewHolder {
            TextView nameTv;
            TextView numberTv;
            ImageView topIv;
            ImageView editIv;

            ImageView deleteIv;
            LinearLayout editLayout;
            View line;

            public ViewHolder(View view) {
                nameTv = view.findViewById(R.id.name);
                editLayout = view.findViewById(R.id.edit_layout);
                topIv = view.findViewById(R.id.top);
                editIv = view.findViewById(R.id.edit);
                deleteIv = view.findViewById(R.id.delete);
                numberTv = view.findViewById(R.id.number);
                line = view.findViewById(R.id.line);
                topIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int i = (int)(nameTv.getTag());
                        waitDialog.show();
                        // Sends the ids of this row and of the row above it. Tapping position 2
                        // passes the ids of items 2 and 1. On success the whole list is fetched
                        // again rather than swapped locally, so the shown order matches the
                        // server.
                        SetBo.setMaterialPrev(materialList.get(i).getOrganizationMaterialsTypeId(),
                                materialList.get(i - 1).getOrganizationMaterialsTypeId(), new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int what, Result result) {
                                        if (result.isSuccess()) {
                                            initData();
                                        } else {
                                            result.printErrorMsg();
                                        }
                                        // Dismissed in both branches, so a failed request does not
                                        // leave the wait dialog up.
                                        waitDialog.dismiss();
                                    }
                                });
                    }
                });
                editIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int i = (int)(nameTv.getTag());
                        Company company = materialList.get(i);
                        String id = company.getOrganizationMaterialsTypeId();
                        Intent intent = new Intent(mActivity, SetEditActivity.class);
                        intent.putExtra("materialId", id);
                        // Passes the displayed name together with the type id.
                        intent.putExtra("materialName", nameTv.getText());
                        startActivity(intent);
                    }
                });
                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A single ConfirmDialog is shared by all rows. Each delete tap replaces
                        // its confirm listener, so only the most recently tapped row is deleted.
                        confirmDialog.setTitle("确认删除该建材？");
                        confirmDialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The position is read when the user confirms, then captured by
                                // the callback, which removes that index once the server replies.
                                int i = (int) (nameTv.getTag());

                                Company company = materialList.get(i);
                                String id = company.getOrganizationMaterialsTypeId();
                                waitDialog.show();
                                // If the cached user has no user id or organization id, an empty
                                // string is sent instead of null.
                                String userId = "";
                                if (UserCache.getUser().getUserId() != null) {
                                    userId = UserCache.getUser().getUserId();
                                }
                                String organizationId = "";
                                if (UserCache.getUser().getOrganizationId() != null) {
                                    organizationId = UserCache.getUser().getOrganizationId();
                                }
                                SetBo.deleteMaterialsType(userId, organizationId, id, new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int what, Result result) {
                                        if (result.isSuccess()) {
                                            PrintUtil.toastMakeText("删除成功");
                                            // The row is removed locally instead of reloading,
                                            // using the index captured before the request.
                                            materialList.remove(i);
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
            }
        }
    };

    /**
     * Data is not loaded here: onResume always follows onCreate and calls initData.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_material);
        editTV.setOnClickListener(clickListener);
        addTv.setOnClickListener(clickListener);
        tipTv.setOnClickListener(clickListener);
        waitDialog = new WaitDialog(mActivity);
        tipPopupWindow = new TipPopupWindow(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);
        listView.setAdapter(adapter);
        // Opens the brand list for the tapped type. SetMaterialTypeActivity reads these extras as
        // "name" and "id".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mActivity, SetMaterialTypeActivity.class);
                intent.putExtra("name", materialList.get(i).getOrganizationMaterialsTypeName());
                intent.putExtra("id", materialList.get(i).getOrganizationMaterialsTypeId());
                startActivity(intent);
            }
        });
    }

    /**
     * A request has three outcomes: success replaces the list, code "10030" shows an empty view
     * with no rows, and anything else prints the error. The wait dialog closes after each one.
     */
    private void initData() {
        waitDialog.show();
        SetBo.gainMaterialsType(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    // Assigning a new list is enough, because the adapter always reads the
                    // materialList field.
                    materialList = result.getListObj(Company.class);
                    adapter.notifyDataSetChanged();
                } else if ("10030".equals(result.getCode())){
                    // The EmptyView is added to the list's parent only once. Later reloads with
                    // the same code find it already registered.
                    if (listView.getEmptyView() == null) {
                        EmptyView emptyView = new EmptyView(mActivity);
                        ((ViewGroup)listView.getParent()).addView(emptyView);
                        listView.setEmptyView(emptyView);
                    }
                    // Clears the current list so that rows from an earlier load disappear and the
                    // empty view becomes visible.
                    materialList.clear();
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
        // Reloads every time the screen comes to the front, so the list reflects the server after
        // the user returns from a screen it opened.
        initData();
    }
}
