/*
 * Registers a company or organization from a name, mobile number, code and a region chosen in a
 * three-level picker. onCreate fills options1Items, options2Items and options3Items from the asset
 * area.json; they are parallel lists indexed by province, then city, then area, and the picker
 * callback reads them by the same indices. The region picker stores the chosen city text in
 * areaCode, which register() sends along with the form fields. On success it shows a toast and
 * finishes the activity that ActivityManager returns. A separate permission path reads a
 * last-known GPS fix into location.
 */
package com.garvorix.banmazhu.control.login;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.http.ResultCallBack;
import com.manggeek.android.geek.manager.ActivityManager;
import com.manggeek.android.geek.utils.JSONUtil;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.UserBo;
import com.garvorix.banmazhu.entity.Province;
import com.garvorix.banmazhu.util.MyCountDownTimer;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseActivity {
    private static final int LOAD_DATA = 1;
    private static final int LOAD_SUCCESS = 2;
    @FindViewById(id = R.id.send)
    private TextView sendTv;
    private MyCountDownTimer myCountDownTimer;
    @FindViewById(id = R.id.company)
    private EditText companyEt;
    @FindViewById(id = R.id.phone)
    private EditText phoneEt;
    @FindViewById(id = R.id.code)
    private EditText codeEt;
    @FindViewById(id = R.id.register)
    private TextView registerTv;
    @FindViewById(id = R.id.area)
    private TextView areaTv;
    private WaitDialog waitDialog;
    private OptionsPickerView pvOptions;
    /**
     * Holds the city name text from the picker, not a numeric code; it stays null until a region
     * is picked.
     */
    private String areaCode;

    /**
     * Filled by readLocation from the last known GPS fix; it stays null if that is never read or
     * no fix exists.
     */
    private Location location = null;

    private boolean isLoaded = false;

    private Thread thread;

    private List<Province> provinceList = new ArrayList<>();
    /**
     * options2Items.get(p) holds the cities of province p, and options3Items.get(p).get(c) holds
     * the areas of city c in that province.
     */
    private List<Province> options1Items = new ArrayList<>();
    private List<List<Province.AreaFormArrayListBean>> options2Items = new ArrayList<>();
    private List<List<List<Province.AreaFormArrayListBean.AreaFormArrayAreaBean>>> options3Items = new ArrayList<>();
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == sendTv) {
                send();
            } else if (view == registerTv) {
                register();
            } else if (view == areaTv) {
                // The picker opens only once province data has loaded; an empty or unreadable
                // asset leaves the list empty and the click does nothing.
                if (options1Items.size() < 1) {
                    return;
                }

                pvOptions = new OptionsPickerView.Builder(mActivity, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        String provinceText = options1Items.get(options1).getPickerViewText();
                        // Example: options1 = 0 and option2 = 2 give the third city of the first
                        // province.
                        String cityText = options2Items.get(options1).get(option2).getPickerViewText();
                        // A city with no areas has an empty third-level list and adds nothing.
                        String areaText = options3Items.get(options1).get(option2).isEmpty() ? "" : options3Items.get(options1).get(option2).get(options3).getPickerViewText();

                        // Only the city is kept for the request; the province and area appear only
                        // in the label.
                        areaCode = cityText;

                        // Joined with no separator: province "P", city "C" and no area give "PC".
                        areaTv.setText(provinceText + cityText + areaText);
                    }
                }).setSubmitColor(getResources().getColor(R.color.colorPrimary))
                        .setCancelColor(getResources().getColor(R.color.colorPrimary))
                        .build();
                pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
                pvOptions.show();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        myCountDownTimer = new MyCountDownTimer(60000, 1000, sendTv);
        sendTv.setOnClickListener(clickListener);
        registerTv.setOnClickListener(clickListener);
        areaTv.setOnClickListener(clickListener);
        waitDialog = new WaitDialog(mActivity);

        // Runs synchronously during onCreate; the wait dialog is shown and dismissed within the
        // same call.
        initJsonData();
    }

    /**
     * Once location permission is granted, readLocation reads the location.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            readLocation();
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // On denial only a log line is written, and location stays null.
            PrintUtil.log("拒绝权限:" + JSONUtil.toString(deniedPermissions));
        }
    };


    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // Asks again for fine location with request code 121, reporting back to permissionListener.
            AndPermission.with(mActivity)
                    .requestCode(121)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .callback(permissionListener)
                    .start();
        }
    };

    private void readLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A grant of either fine or coarse location passes, but only the GPS provider is queried.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // getLastKnownLocation returns null when the provider has no cached fix.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Asks for updates at least 2000 ms and 10 m apart; location is assigned only on the
            // line above, so these updates do not change it.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            });
        }
    }

    private void send() {
        String mobile = phoneEt.getText().toString().trim();
        // Same rule as in the login screen: empty input or input under 11 characters is refused
        // before any request.
        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            PrintUtil.toastMakeText("请输入手机号");
            return;
        }

        waitDialog.show();
        UserBo.gainCode(mobile, new ResultCallBack() {
            @Override
            public void onSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    myCountDownTimer.start();
                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });
    }

    private void register() {
        String company = companyEt.getText().toString().trim();
        String mobile = phoneEt.getText().toString().trim();
        String code = codeEt.getText().toString().trim();
        // The region check reads the label that onOptionsSelect fills, while the request itself
        // uses areaCode.
        String area = areaTv.getText().toString();
        if (TextUtils.isEmpty(company)) {
            PrintUtil.toastMakeText("请输入公司/组织名");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            PrintUtil.toastMakeText("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(area)) {
            PrintUtil.toastMakeText("请选择地区");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            PrintUtil.toastMakeText("请输入验证码");
            return;
        }

        String lat = "";
        String lng = "";
        if (location != null) {
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());
        }

        waitDialog.show();
        // areaCode is the city text chosen in the picker.
        UserBo.register(areaCode, company, mobile, code, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("注册成功，请登录");
                    // Finishes whichever activity ActivityManager.getActivity returns.
                    ActivityManager.getActivity().finish();
                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });
    }

    private void initJsonData() {
        waitDialog.show();
        String jsonData = getJson("area.json", mActivity);
        // The "data" entry is itself a JSON string, cast to String and parsed a second time into
        // Province objects.
        String data = (String) JSONUtil.getMapStr(jsonData).get("data");
        provinceList = JSONUtil.getListObj(data, Province.class);
        /**
         * 添加省份数据
         */
        options1Items = provinceList;

        for (int i = 0; i < provinceList.size(); i++) {//遍历省份
            List<Province.AreaFormArrayListBean> cityList = new ArrayList<>();//该省的城市列表（第二级）
            List<List<Province.AreaFormArrayListBean.AreaFormArrayAreaBean>> provinceAreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < provinceList.get(i).getAreaFormArrayList().size(); c++) {//遍历该省份的所有城市
                Province.AreaFormArrayListBean city = provinceList.get(i).getAreaFormArrayList().get(c);
                cityList.add(city);//添加城市
                List<Province.AreaFormArrayListBean.AreaFormArrayAreaBean> cityAreaList = new ArrayList<>();//该城市的所有地区列表
                // A missing or empty area list still leaves an empty cityAreaList, so the third
                // level keeps one entry per city.
                if (provinceList.get(i).getAreaFormArrayList().get(c).getAreaFormArrayArea() == null
                        || provinceList.get(i).getAreaFormArrayList().get(c).getAreaFormArrayArea().size() == 0) {
                } else {
                    for (int d = 0; d < provinceList.get(i).getAreaFormArrayList().get(c).getAreaFormArrayArea().size(); d++) {//该城市对应地区所有数据
                        Province.AreaFormArrayListBean.AreaFormArrayAreaBean area = provinceList.get(i).getAreaFormArrayList().get(c).getAreaFormArrayArea().get(d);
                        cityAreaList.add(area);//添加该城市所有地区数据
                    }
                }
                // Added once per city, even when empty, so options3Items.get(p).get(c) lines up
                // with options2Items.get(p).get(c).
                provinceAreaList.add(cityAreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList);

            /**
             * 添加地区数据
             */
            options3Items.add(provinceAreaList);
        }
        waitDialog.dismiss();
    }

    /**
     * Reads an asset file line by line and joins the lines without newlines, which leaves JSON
     * content intact. On an IOException the stack trace is printed and whatever was read so far is
     * returned, possibly an empty string. InputStreamReader decodes with the platform default
     * charset.
     */
    public static String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            String line;
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
