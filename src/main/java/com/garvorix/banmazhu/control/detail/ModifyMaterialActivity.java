/*
 * Edits one spending limit of a project, chosen by the "type" intent extra: "material", "water",
 * "mud", "wood", "paint" or "else". onCreate stores the type, prefills the amount field from the
 * "limit" extra and sets the matching title. The confirm button sends the field's text and the
 * "projectId" extra to the ProjectBo setter for that type and closes the screen on success. A type
 * outside these six keeps the layout's title and makes confirm do nothing. The back arrow closes
 * at once, while the hardware back key needs a second press within two seconds.
 */
package com.garvorix.banmazhu.control.detail;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.view.AmountEditText2;

public class ModifyMaterialActivity extends BaseActivity {

    @FindViewById(id = R.id.backView)
    private ImageView backIv;
    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.confirm)
    private ImageView confirmIv;
    @FindViewById(id = R.id.already)
    private AmountEditText2 alreadyEt;
    private ConfirmDialog confirmDialog;
    private WaitDialog waitDialog;
    /**
     * Limit kind from the intent. It is read again on every confirm tap to pick the request, so
     * the title and the request follow the same value.
     */
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_material);
        confirmDialog = new ConfirmDialog(mActivity);
        waitDialog = new WaitDialog(mActivity);
        type = getIntent().getStringExtra("type");
        // Shows the current limit so the user edits it rather than typing it from scratch.
        alreadyEt.setText(getIntent().getStringExtra("limit"));
        // Each known type gets its own title, and the same six values are matched again in the
        // confirm listener.
        if (type.equals("material")){
            titleTv.setText("领用建材限额");
        }else if (type.equals("water")){
            titleTv.setText("水电人工支出限额");
        }else if (type.equals("mud")){
            titleTv.setText("泥瓦人工支出限额");
        }else if (type.equals("wood")){
            titleTv.setText("木作人工支出限额");
        }else if (type.equals("paint")){
            titleTv.setText("油漆人工支出限额");
        }else if (type.equals("else")){
            titleTv.setText("其他支出限额");
        }

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes immediately, skipping the double-press check that the
                // hardware back key uses.
                finish();
            }
        });

        confirmIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every branch has the same shape and differs only in the ProjectBo method it
                // calls. The field text is sent as entered, and the screen closes only on a
                // successful result.
                if (type.equals("material")){
                    waitDialog.show();
                    // The project id is read from the intent at tap time rather than stored in a
                    // field.
                    ProjectBo.setMaterialLimit(getIntent().getStringExtra("projectId"), alreadyEt.getText().toString(), new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            if (result.isSuccess()) {
                                PrintUtil.toastMakeText("设置成功");
                                finish();
                            }else {
                                // A failed request keeps the screen open with the entered value so
                                // the user can try again.
                                result.printErrorMsg();
                            }
                            waitDialog.dismiss();
                        }
                    });
                }else if (type.equals("water")){
                    waitDialog.show();
                    ProjectBo.setWaterLimit(getIntent().getStringExtra("projectId"), alreadyEt.getText().toString(), new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            if (result.isSuccess()) {
                                PrintUtil.toastMakeText("设置成功");
                                finish();
                            }else {
                                result.printErrorMsg();
                            }
                            waitDialog.dismiss();
                        }
                    });
                }else if (type.equals("mud")){
                    waitDialog.show();
                    ProjectBo.setMudLimit(getIntent().getStringExtra("projectId"), alreadyEt.getText().toString(), new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            if (result.isSuccess()) {
                                PrintUtil.toastMakeText("设置成功");
                                finish();
                            }else {
                                result.printErrorMsg();
                            }
                            waitDialog.dismiss();
                        }
                    });
                }else if (type.equals("wood")){
                    waitDialog.show();
                    ProjectBo.setWoodLimit(getIntent().getStringExtra("projectId"), alreadyEt.getText().toString(), new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            if (result.isSuccess()) {
                                PrintUtil.toastMakeText("设置成功");
                                finish();
                            }else {
                                result.printErrorMsg();
                            }
                            waitDialog.dismiss();
                        }
                    });
                }else if (type.equals("paint")){
                    waitDialog.show();
                    ProjectBo.setPaintLimit(getIntent().getStringExtra("projectId"), alreadyEt.getText().toString(), new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            if (result.isSuccess()) {
                                PrintUtil.toastMakeText("设置成功");
                                finish();
                            }else {
                                result.printErrorMsg();
                            }
                            waitDialog.dismiss();
                        }
                    });
                }else if (type.equals("else")){
                    waitDialog.show();
                    ProjectBo.setOtherLimit(getIntent().getStringExtra("projectId"), alreadyEt.getText().toString(), new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            if (result.isSuccess()) {
                                PrintUtil.toastMakeText("设置成功");
                                finish();
                            }else {
                                result.printErrorMsg();
                            }
                            waitDialog.dismiss();
                        }
                    });
                }

            }
        });

    }

    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable. While it is
     * true, another back press finishes the activity.
     */
    private boolean isExit = false;

    // Back must be pressed twice within two seconds to discard changes and leave
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getRepeatCount() == 0 ignores auto-repeat events from holding the key, so only a
        // separate press counts as the second one. Other keys fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (isExit) {
                finish();
            } else {
                isExit = true;
                PrintUtil.toastMakeText(mActivity, "再按一次,放弃更改并返回");
                // A new Handler on the calling thread resets the flag. For example, a press at 0 s
                // sets it; a second press at 1.5 s finishes the activity, while one at 2.5 s only
                // shows the toast again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);

            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the back press, so the default behavior of closing the activity
        // does not run on the first press.
        return true;
    }
}
