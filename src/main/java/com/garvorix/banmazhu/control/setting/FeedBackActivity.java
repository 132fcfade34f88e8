/*
 * Feedback form: the send button reads the text, rejects empty input with a toast, and otherwise
 * submits it through SetBo.addSuggestions behind a wait dialog. A successful reply shows a toast
 * and closes the screen; a failed one prints the error and leaves the text in place for another
 * try.
 */
package com.garvorix.banmazhu.control.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.garvorix.banmazhu.bo.SetBo;

/**
 * 类描述:建议界面控制器
 */
public class FeedBackActivity extends BaseActivity{

    /** 反馈 */
    @FindViewById(id = R.id.feedBack)
    private EditText feedBackEt;
    @FindViewById(id = R.id.send)
    private TextView sendTv;

    private WaitDialog waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        waitDialog = new WaitDialog(mActivity);
        // One listener field handles clicks and checks the source view, so only sendTv triggers a
        // submit.
        sendTv.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == sendTv){
                String content = feedBackEt.getText().toString();
                // TextUtils.isEmpty stops the request for an empty field; text made only of spaces
                // still passes and is sent.
                if(TextUtils.isEmpty(content)){
                    PrintUtil.toastMakeText("请输入意见");
                    return;
                }
                waitDialog.show();
                SetBo.addSuggestions(content, new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {

                        if (result.isSuccess()){
                            PrintUtil.toastMakeText("提交成功");
                            finish();
                        }else {
                            result.printErrorMsg();
                        }
                        // Dismissed on both outcomes, after finish has already been called in the
                        // success case.
                        waitDialog.dismiss();
                    }
                });
            }

        }
    };

}
