/*
 * Form for creating or editing a building-material brand, with a name, a supply price and a quote
 * unit. The intent's "type" extra picks the mode twice: initView uses it for the title and the
 * click handler uses it to choose which SetBo request to send. In edit mode a Company passed as
 * "company" prefills the fields and supplies the brand id. The unit comes from a
 * ChooseUnitPopupWindow that reports back through chooseUnit. A submit validates the three fields
 * in order, shows the wait dialog, calls SetBo, and finishes the screen on success.
 */
package com.garvorix.banmazhu.control.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.entity.Company;
import com.garvorix.banmazhu.popup.ChooseUnitPopupWindow;

import java.util.ArrayList;
import java.util.List;

//创建/修改建材品牌
public class AddMaterialBrandActivity extends BaseActivity implements ChooseUnitPopupWindow.ChooseUnitListener{

    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.input)
    private EditText inputEt;
    @FindViewById(id = R.id.price)
    private EditText priceEt;
    @FindViewById(id = R.id.unit)
    private TextView unitTv;
    @FindViewById(id = R.id.add)
    private TextView addTv;
    @FindViewById(id = R.id.add_layout)
    private LinearLayout addLayout;

    private WaitDialog waitDialog;  //等待对话框
    private ChooseUnitPopupWindow chooseUnitPopupWindow;
    /**
     * Null in add mode. In edit mode it holds the brand being edited, and its id is sent with the
     * update.
     */
    private Company company;   //建材品牌

    //品牌名列表
    private List<String> nameList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_material_brand);
        initView();
        initData();
    }

    //初始化控件
    private void initView(){
        // Requires a "type" extra. "add" selects create mode and any other value selects edit
        // mode, matching the same test in the click handler.
        if(getIntent().getStringExtra("type").equals("add")){
            titleTv.setText("添加建材品牌");
        }else {
            titleTv.setText("修改建材品牌");
        }
        addTv.setOnClickListener(clickListener);
        // Registering this activity as the listener lets chooseUnit write the picked unit into
        // unitTv.
        chooseUnitPopupWindow = new ChooseUnitPopupWindow(mActivity);
        chooseUnitPopupWindow.setChooseUnitListener(this);
        unitTv.setOnClickListener(clickListener);
        waitDialog = new WaitDialog(mActivity);

        /**
         * 添加品牌名称
         */
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before the edit with the old text, so the old name is dropped here and
                // afterTextChanged adds the new one. Typing c after ab removes ab here and adds
                // abc there, leaving only abc.
                String inputName = inputEt.getText().toString();
                if(!TextUtils.isEmpty(inputName)){
                    //如果存在相同名字的品牌则删除
                    if(nameList.contains(inputName)){
                        nameList.remove(inputName);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputName = inputEt.getText().toString();
                if(!TextUtils.isEmpty(inputName)){
                    if(!nameList.contains(inputName)){   //如果品牌名字列表中不存在相同的名字则加入
                        nameList.add(inputName);
                    }
                }
            }
        });
    }

    //初始化数据
    private void initData(){
        // Setting the name below fires the TextWatcher, so nameList also receives the prefilled
        // name.
        company = (Company) getIntent().getSerializableExtra("company");
        if(company != null){
            inputEt.setText(company.getOrganizationMaterialsBrandName());
            priceEt.setText(company.getSupplyPrice());
            unitTv.setText(company.getSupplyUnit());
        }
    }

    /**
     * 选择单位成功回调
     */
    @Override
    public void chooseUnit(String unit) {
        // Replacing the prompt text is what lets the unit check in the click handler pass.
        unitTv.setText(unit);
    }

    //点击响应事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == addTv){
                // The checks run name, then price, then unit, and only the first failure is
                // toasted.
                if(TextUtils.isEmpty(inputEt.getText().toString())){
                    PrintUtil.toastMakeText("请输入建材品牌名称");
                }else if(TextUtils.isEmpty(priceEt.getText().toString())){
                    PrintUtil.toastMakeText("请输入供应价");
                }else if(unitTv.getText().equals("请选择报价单位")){
                    PrintUtil.toastMakeText("请选择报价单位");
                }else {
                    if(getIntent().getStringExtra("type").equals("add")) {
                        // The material type id is read from the intent in both modes and passed to
                        // the server unchanged.
                        String id = getIntent().getStringExtra("materialTypeId");
                        waitDialog.show();
                        SetBo.addMaterialsBrand2(priceEt.getText().toString(), unitTv.getText().toString(), id,
                                inputEt.getText().toString(), new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()) {
                                    PrintUtil.toastMakeText("添加成功");
                                    finish();
                                }else {
                                    result.printErrorMsg();
                                }
                                // Dismissed after either outcome, once the server has answered.
                                waitDialog.dismiss();
                            }
                        });
                    }else {
                        String id = getIntent().getStringExtra("materialTypeId");
                        waitDialog.show();
                        // Edit mode needs company to be non-null, because its brand id identifies
                        // the record to update.
                        SetBo.editMaterialsBrand2(company.getOrganizationMaterialsBrandId(), priceEt.getText().toString(),
                                unitTv.getText().toString(), id, inputEt.getText().toString(), new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()) {
                                    PrintUtil.toastMakeText("修改成功");
                                    finish();
                                }else {
                                    result.printErrorMsg();
                                }
                                waitDialog.dismiss();
                            }
                        });
                    }
                }
            }else if(v == unitTv){
                chooseUnitPopupWindow.showAsDropDown(unitTv);
            }
        }
    };
}
