/*
 * Screen for adding a department. It labels the parent from the intent's "name" extra and, on
 * confirm, sends the typed name to ProjectBo.addDepart, closing the screen when the result reports
 * success.
 */
package com.garvorix.banmazhu.control.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;

//添加部门
public class AddPartActivity extends BaseActivity{

    @FindViewById(id = R.id.parent)
    private TextView parentTv;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTv;
    @FindViewById(id = R.id.input)
    private EditText inputEt;
    private WaitDialog waitDialog;  //等待对话框

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_part);
        waitDialog = new WaitDialog(mActivity);
        // With a name extra of X the label reads 上级部门-X公共. Only the display uses this value; the
        // request below does not carry it.
        parentTv.setText("上级部门-" + getIntent().getStringExtra("name") + "公共");
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent exactly as typed, untrimmed and without an emptiness check.
                String inputName = inputEt.getText().toString();
                waitDialog.show();
                ProjectBo.addDepart(inputName, new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if(result.isSuccess()){
                            PrintUtil.toastMakeText("添加成功");
                            finish();
                        }else {
                            result.printErrorMsg();
                        }
                        // Runs for success and failure alike, after the toast or the error print.
                        waitDialog.dismiss();
                    }
                });
            }
        });
    }
}
