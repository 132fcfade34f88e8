/*
 * Lets the user type a URL and stores the text unchanged in StringCache under the key "url", then
 * closes the screen.
 */
package com.garvorix.banmazhu.control.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.manggeek.android.geek.cache.StringCache;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;

/**
 * 类描述:输入地址并保存到缓存
 */
public class DarkActivity extends BaseActivity {

    @FindViewById(id = R.id.confirm)
    private Button confirm;
    @FindViewById(id = R.id.url)
    private EditText urlEt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dark);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever is in the field, an empty string included, is saved without any check,
                // and finish runs right after the put.
                String url = urlEt.getText().toString();
                StringCache.put("url",url);
                finish();
            }
        });
    }
}
