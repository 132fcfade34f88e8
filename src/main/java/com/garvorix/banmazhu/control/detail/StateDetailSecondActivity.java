/*
 * Shows the detail of one project fund. On each resume while isRefresh is true, it requests the
 * fund through ProjectBo.gainProjectFundDetail2 using the projectId and projectFundId extras. It
 * then fills the amount, state, operator and photo views from the returned Fund.VosBean. Click
 * handlers set in the success callback open ImagePageActivity for a tapped photo,
 * ModifyMoneyActivity to edit an amount and TakePhotoActivity to upload or edit photos; the last
 * two open only when the cached user's master flag is not "true". initView runs in onCreate,
 * before the first onResume, so the ids and wait dialog are ready when initData runs.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.entity.Fund;
import com.garvorix.banmazhu.view.ImagePageActivity;
import com.garvorix.banmazhu.view.ImgGridLayout;

public class StateDetailSecondActivity extends BaseActivity {

    @FindViewById(id = R.id.title)
    private TextView titleTv;

    @FindViewById(id = R.id.need)
    private TextView needTv;

    @FindViewById(id = R.id.already)
    private TextView alreadyTv;

    @FindViewById(id = R.id.need_layout)
    private View needLayout;

    @FindViewById(id = R.id.arrow_1)
    private ImageView arrow1;

    @FindViewById(id = R.id.need_state)
    private TextView needStateTv;

    @FindViewById(id = R.id.need_operator)
    private TextView needOperatorTv;

    @FindViewById(id = R.id.already_layout)
    private View alreadyLayout;

    @FindViewById(id = R.id.arrow_2)
    private ImageView arrow2;

    @FindViewById(id = R.id.already_state)
    private TextView alreadyStateTv;

    @FindViewById(id = R.id.already_operator)
    private TextView alreadyOperatorTv;


    @FindViewById(id = R.id.need_photo_layout)
    private View needPhotoLayout;


    @FindViewById(id = R.id.already_photo_layout)
    private View alreadyPhotoLayout;

    @FindViewById(id = R.id.already_gridLayout)
    private ImgGridLayout alreadyGridLayout;

    @FindViewById(id = R.id.need_gridLayout)
    private ImgGridLayout needGridLayout;

    @FindViewById(id = R.id.already_edit)
    private TextView alreadyEditTv;

    @FindViewById(id = R.id.need_edit)
    private TextView needEditTv;
    /**
     * Assigned only by a successful response. The click listeners read this field when clicked,
     * not when created, so they always act on the most recently loaded fund.
     */
    private Fund.VosBean fund;
    /**
     * Read from the intent in initView. It is sent with the detail request and passed on to
     * ModifyMoneyActivity and TakePhotoActivity.
     */
    private String projectId;
    private String projectFundId;
    private WaitDialog waitDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_detail);
        initView();
    }

    private void initView() {
        // A master user, whose flag is exactly "true", gets no edit labels or arrows. The click
        // handlers below check the same flag, so tapping these rows does nothing for that user.
        if (UserCache.getUser().getIsMaster().equals("true")) {
            alreadyEditTv.setVisibility(View.GONE);
            needEditTv.setVisibility(View.GONE);
            arrow1.setVisibility(View.GONE);
            arrow2.setVisibility(View.GONE);
        }
        projectId = getIntent().getStringExtra("projectId");
        projectFundId = getIntent().getStringExtra("projectFundId");
        // The dialog is created here, so initData depends on initView having run first.
        waitDialog = new WaitDialog(mActivity);

    }

    /**
     * onResume calls initData only while this is true. When initData finds it false, it sets it
     * back to true and skips the request, so a false value skips exactly one reload.
     */
    private boolean isRefresh = true;

    /**
     * Loads the fund and rebuilds every view and listener inside the success callback. Nothing
     * here touches fund until the response has arrived.
     */
    private void initData() {
        if (!isRefresh) {
            isRefresh = true;
        } else {
            waitDialog.show();
            ProjectBo.gainProjectFundDetail2(projectId, projectFundId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        fund = result.getObj(Fund.VosBean.class);
                        titleTv.setText(fund.getProjectFundName());
                        needTv.setText(fund.getNeedMoney());
                        alreadyTv.setText(fund.getAleadyMoney());
                        // Both grids are cleared before images are added, so loading again on each
                        // resume does not duplicate photos.
                        alreadyGridLayout.removeAllViews();
                        needGridLayout.removeAllViews();
                        // Only a state equal to this exact string switches the text to the #f64e3c
                        // colour; no other value changes the colour here.
                        if (fund.getNeedState().equals("待审核")) {
                            needStateTv.setTextColor(Color.parseColor("#f64e3c"));
                        }
                        if (fund.getReceiveState().equals("待审核")) {
                            alreadyStateTv.setTextColor(Color.parseColor("#f64e3c"));
                        }
                        needStateTv.setText(fund.getNeedState());
                        needOperatorTv.setText("操作人:" + fund.getNeedUserName());
                        alreadyStateTv.setText(fund.getReceiveState());
                        alreadyOperatorTv.setText("操作人:" + fund.getReceivedUserName());
                        // An empty or "0" receive-photo value means there are no photos: the label
                        // asks for an upload and the grid is hidden. Otherwise the value is a
                        // comma-separated list of names; "a.jpg,b.jpg" yields two image views with
                        // indexes 0 and 1, each name prefixed by the fixed photo base address.
                        if (TextUtils.isEmpty(fund.getReceivePhoto()) || fund.getReceivePhoto().equals("0")) {
                            alreadyEditTv.setText("上传");
                            alreadyGridLayout.setVisibility(View.GONE);
                        } else {
                            alreadyGridLayout.setVisibility(View.VISIBLE);
                            alreadyEditTv.setText("编辑");
                            String[] url = fund.getReceivePhoto().split(",");
                            for (int j = 0; j < url.length; j++) {
                                alreadyGridLayout.addImgView("http://photos.example/" + url[j], j);
                            }

                        }

                        // The need photos follow the same rule as the receive photos, with the
                        // test written the other way round: a non-empty value other than "0" shows
                        // the grid and the edit label.
                        if (!TextUtils.isEmpty(fund.getNeedPhoto()) && !fund.getNeedPhoto().equals("0")) {
                            needGridLayout.setVisibility(View.VISIBLE);
                            needEditTv.setText("编辑");
                            String[] url = fund.getNeedPhoto().split(",");
                            for (int j = 0; j < url.length; j++) {
                                needGridLayout.addImgView("http://photos.example/" + url[j], j);

                            }
                        } else {
                            needEditTv.setText("上传");
                            needGridLayout.setVisibility(View.GONE);
                        }

                        // A tap passes the tapped index and the whole comma-separated list, so the
                        // viewer can open at that image and page through the rest. The
                        // needed-photo grid does the same with its own list.
                        alreadyGridLayout.setOpenListenerListener(new ImgGridLayout.OpenListenerListener() {
                            @Override
                            public void onClick(View view, int index) {
                                Intent intent = new Intent(mActivity, ImagePageActivity.class);
                                intent.putExtra("type", "net");
                                intent.putExtra("INDEX", index);//要看的图片是第几个
                                intent.putExtra("PICLIST", fund.getReceivePhoto());
                                startActivity(intent);
                            }
                        });
                        needGridLayout.setOpenListenerListener(new ImgGridLayout.OpenListenerListener() {
                            @Override
                            public void onClick(View view, int index) {
                                Intent intent = new Intent(mActivity, ImagePageActivity.class);
                                intent.putExtra("type", "net");
                                intent.putExtra("INDEX", index);//要看的图片是第几个
                                intent.putExtra("PICLIST", fund.getNeedPhoto());
                                startActivity(intent);
                            }
                        });
                        // Both amount rows open ModifyMoneyActivity with the fund name, id and
                        // projectId. This row adds the amount under the key "already"; the needed
                        // row adds it under "need".
                        alreadyLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!UserCache.getUser().getIsMaster().equals("true")) {
                                    Intent intent = new Intent(mActivity, ModifyMoneyActivity.class);
                                    intent.putExtra("name", fund.getProjectFundName());
                                    intent.putExtra("id", fund.getProjectFundId());
                                    intent.putExtra("already", fund.getAleadyMoney());
                                    intent.putExtra("projectId", projectId);
                                    startActivity(intent);
                                }
                            }
                        });

                        needLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!UserCache.getUser().getIsMaster().equals("true")) {
                                    Intent intent = new Intent(mActivity, ModifyMoneyActivity.class);
                                    intent.putExtra("name", fund.getProjectFundName());
                                    intent.putExtra("id", fund.getProjectFundId());
                                    intent.putExtra("need", fund.getNeedMoney());
                                    intent.putExtra("projectId", projectId);
                                    startActivity(intent);
                                }
                            }
                        });
                        // Opens TakePhotoActivity with type "already" and the current photo list,
                        // so existing photos go along with the request. The needed-photo label
                        // does the same with type "need".
                        alreadyEditTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!UserCache.getUser().getIsMaster().equals("true")) {
                                    Intent intent = new Intent(mActivity, TakePhotoActivity.class);
                                    intent.putExtra("name", fund.getProjectFundName());
                                    intent.putExtra("type", "already");
                                    intent.putExtra("photo", fund.getReceivePhoto());
                                    intent.putExtra("projectId", projectId);
                                    intent.putExtra("id", fund.getProjectFundId());
                                    startActivity(intent);
                                }

                            }
                        });
                        needEditTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!UserCache.getUser().getIsMaster().equals("true")) {
                                    Intent intent = new Intent(mActivity, TakePhotoActivity.class);
                                    intent.putExtra("name", fund.getProjectFundName());
                                    intent.putExtra("type", "need");
                                    intent.putExtra("photo", fund.getNeedPhoto());
                                    intent.putExtra("projectId", projectId);
                                    intent.putExtra("id", fund.getProjectFundId());
                                    startActivity(intent);
                                }

                            }
                        });
                    } else {
                        // On failure the views keep what they showed before, and no listeners are
                        // attached if nothing was ever loaded.
                        result.printErrorMsg();
                    }
                    // Runs after either branch, so the dialog closes whether or not the request
                    // succeeded.
                    waitDialog.dismiss();
                }
            });
        }
    }

    /**
     * Runs on first display and again on return from the editing screens opened here, so changes
     * made there are reloaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isRefresh) {
            initData();
        }
    }
}
