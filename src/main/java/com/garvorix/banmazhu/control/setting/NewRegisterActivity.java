/*
 * Registration screen where the user enters a company name, a phone number and an SMS code, and
 * picks an area from a three-level province, city and area picker. onCreate parses the bundled
 * area.json into three index-aligned option lists, and each tap on the area field builds a new
 * picker from them. Sending a code calls UserBo.gainCode and starts a 60-second countdown on the
 * send button. Registering calls UserBo.register, then logs in with the same phone and code and
 * caches the user's default organization before opening MainActivity. readLocation runs only from
 * the permission callback and fills the location field.
 */
package com.garvorix.banmazhu.control.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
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
import com.manggeek.android.geek.cache.StringCache;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.http.ResultCallBack;
import com.manggeek.android.geek.manager.ActivityManager;
import com.manggeek.android.geek.utils.JSONUtil;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bean.User;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.UserBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.main.MainActivity;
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

public class NewRegisterActivity extends BaseActivity {

    @FindViewById(id = R.id.company)
    private EditText companyEt;

    @FindViewById(id = R.id.phone)
    private EditText phoneEt;

    @FindViewById(id = R.id.send)
    private TextView sendTv;

    @FindViewById(id = R.id.code)
    private EditText codeEt;

    @FindViewById(id = R.id.area)
    private TextView areaTv;

    @FindViewById(id = R.id.register)
    private TextView registerTv;

    /**
     * Built for 60 000 ms with a 1 000 ms tick over sendTv, and started only after the server
     * accepts a code request.
     */
    private MyCountDownTimer myCountDownTimer;
    private WaitDialog waitDialog;
    /**
     * Stays null unless readLocation ran with a location permission and a last GPS fix existed. In that
     * case latitude and longitude remain empty strings.
     */
    private Location location = null;
    /**
     * Rebuilt on every tap on the area field from the option lists that initJsonData filled.
     */
    private OptionsPickerView pvOptions;

    /**
     * Holds the picked city's display text, not a numeric code, and is passed as is to register;
     * it stays null until the picker is confirmed.
     */
    private String areaCode;
    private static final int LOAD_DATA = 1;
    private static final int LOAD_SUCCESS = 2;
    private Thread thread;
    private boolean isLoaded = false;
    /**
     * Parsed provinces from area.json; initJsonData makes options1Items refer to this same list.
     */
    private List<Province> provinceList = new ArrayList<>();

    private List<Province> options1Items = new ArrayList<>();
    /**
     * options2Items.get(p) holds the cities of province p, and options3Items.get(p).get(c) holds
     * the areas of city c, so all three lists stay aligned by index for the picker.
     */
    private List<List<Province.AreaFormArrayListBean>> options2Items = new ArrayList<>();
    private List<List<List<Province.AreaFormArrayListBean.AreaFormArrayAreaBean>>> options3Items = new ArrayList<>();

    // 申请权限后的回调方法，第一个参数是请求码
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            readLocation();
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 权限申请失败回调。
        }
    };
    // 用来接收和自定义显示申请理由。
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            AndPermission.with(mActivity)
                    .requestCode(121)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .callback(permissionListener)
                    .start();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        myCountDownTimer = new MyCountDownTimer(60000, 1000, sendTv);
        sendTv.setOnClickListener(clickListener);
        registerTv.setOnClickListener(clickListener);
        areaTv.setOnClickListener(clickListener);

        waitDialog = new WaitDialog(mActivity);
        // Parses the area data synchronously during onCreate, so the picker lists are filled
        // before any tap can reach the click handler.
        initJsonData();

    }

    /**
     * Accepts either fine or coarse permission, stores the last known GPS fix (which may be null),
     * and subscribes to GPS updates every 2 s or 10 m; the listener's callbacks are empty, so the
     * field changes only when this method runs.
     */
    private void readLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2 * 1000, 10, new LocationListener() {
                // 位置发生变化时运行
                @Override
                public void onLocationChanged(Location location) {
                }

                //当状态改变的时候运行
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                /**
                 * 当地理位置可以被服务时运行
                 */
                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            });
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == sendTv) {
                send();
            } else if (view == registerTv) {
                register();
            } else if (view == areaTv) {
                // If no provinces were loaded, for example because area.json is missing or empty,
                // tapping the area field does nothing.
                if (options1Items.size() >= 1) {
                    pvOptions = new OptionsPickerView.Builder(mActivity, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            //返回的分别是三个级别的选中位置
                            String provinceText = options1Items.get(options1).getPickerViewText();
                            // The picked indices are used directly on the aligned lists; a city with
                            // no areas has an empty third-level list and adds nothing.
                            String cityText = options2Items.get(options1).get(option2).getPickerViewText();
                            // Example: picking (0, 1, 2) reads options1Items[0],
                            // options2Items[0][1] and options3Items[0][1][2], and shows their
                            // texts joined with no separator.
                            String areaText = options3Items.get(options1).get(option2).isEmpty() ? "" : options3Items.get(options1).get(option2).get(options3).getPickerViewText();
                            // Only the city text is kept for registration; the province and area
                            // texts are used only for display.
                            areaCode = cityText;
                            areaTv.setText(provinceText + cityText + areaText);
                        }
                    }).setSubmitColor(getResources().getColor(R.color.colorPrimary))//确定按钮文字颜色
                            .setCancelColor(getResources().getColor(R.color.colorPrimary))
                            .build();

                    pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
                    pvOptions.show();
                }

            }
        }
    };

    private void send() {
        String mobile = phoneEt.getText().toString().trim();
        // Trimmed input shorter than 11 characters is rejected, so a 10-character entry shows the
        // toast while 11 or more characters go to the server.
        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            PrintUtil.toastMakeText("请输入手机号");
        } else {
            // The dialog is dismissed in the callback on both success and failure; the countdown
            // starts only on success, so a failed request can be retried at once.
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
    }

    private void register() {
        final String company = companyEt.getText().toString().trim();
        final String mobile = phoneEt.getText().toString().trim();
        final String code = codeEt.getText().toString().trim();
        String area = areaTv.getText().toString();
        PrintUtil.log("cityCode___" + areaCode);
        // The checks run in this order and stop at the first empty field: company, mobile, area,
        // code; the area check reads the label text, not areaCode.
        if (TextUtils.isEmpty(company)) {
            PrintUtil.toastMakeText("请输入公司/组织名");
        } else if (TextUtils.isEmpty(mobile)) {
            PrintUtil.toastMakeText("请输入手机号");
        } else if (TextUtils.isEmpty(area)) {
            PrintUtil.toastMakeText("请选择地区");
        } else if (TextUtils.isEmpty(code)) {
            PrintUtil.toastMakeText("请输入验证码");
        } else {
            String mLatitude = "";
            String mLongitude = "";
            if (location != null) {
                mLatitude = String.valueOf(location.getLatitude());
                mLongitude = String.valueOf(location.getLongitude());
            }
            waitDialog.show();
            // Sends areaCode, company, mobile and code; on success the same mobile and code are
            // reused to log in.
            UserBo.register(areaCode, company, mobile, code, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        UserBo.login(mobile, code, new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                if (result.isSuccess()) {
                                    User user = result.getObj(User.class);
                                    // 使用默认组织的信息
                                    List<User.Organization> list = user.getOrganizations();
                                    // Each organization marked "true" as default overwrites the
                                    // name, id and admin flag and caches the user again, so with
                                    // several defaults the last one wins; with none, nothing is
                                    // cached but MainActivity still opens.
                                    for (int i = 0; i < list.size(); i++) {
                                        User.Organization organization = list.get(i);
                                        if ("true".equals(organization.getIsDefault())) {
                                            user.setName(organization.getName());
                                            user.setOrganizationId(organization.getOrganizationId());
                                            user.setIsAdmin(organization.getIsAdmin());
                                            UserCache.putUser(user);
                                            StringCache.remove("isFirstLogin");
                                        }
                                    }
                                    startActivity(new Intent(mActivity, MainActivity.class));
                                } else {
                                    result.printErrorMsg();
                                }
                            }
                        });
                        // Runs straight after the login call is issued, without waiting for its
                        // result, and finishes the activity that ActivityManager.getActivity
                        // returns.
                        ActivityManager.getActivity().finish();
                    } else {
                        result.printErrorMsg();
                    }
                    // Reached on both branches of the registration result.
                    waitDialog.dismiss();
                }
            });
        }
    }

    // 初始化省市区 的DATA
    private void initJsonData() {
        waitDialog.show();
        String jsonData = getJson("area.json", mActivity);//获取assets目录下的json文件数据
        // The "data" entry of the top-level JSON object is cast to a string and parsed into
        // Province objects.
        String dataStr = (String) JSONUtil.getMapStr(jsonData).get("data");   //json数据转字符串
        provinceList = JSONUtil.getListObj(dataStr, Province.class);
        options1Items = provinceList;

        /**
         * 添加省份数据
         */
        for (int i = 0; i < provinceList.size(); i++) {//遍历省份
            ArrayList<Province.AreaFormArrayListBean> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<List<Province.AreaFormArrayListBean.AreaFormArrayAreaBean>> provinceAreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            for (int c = 0; c < provinceList.get(i).getAreaFormArrayList().size(); c++) {//遍历该省份的所有城市
                Province.AreaFormArrayListBean city = provinceList.get(i).getAreaFormArrayList().get(c);
                cityList.add(city);//添加城市
                ArrayList<Province.AreaFormArrayListBean.AreaFormArrayAreaBean> cityAreaList = new ArrayList<>();//该城市的所有地区列表

                // A city with a null or empty area list still gets an empty third-level list; e.g.
                // a province whose first city has three areas and whose second has none adds [c1,
                // c2] to options2Items and [[a1, a2, a3], []] to options3Items.
                if (provinceList.get(i).getAreaFormArrayList().get(c).getAreaFormArrayArea() != null
                        && provinceList.get(i).getAreaFormArrayList().get(c).getAreaFormArrayArea().size() != 0) {
                    for (int d = 0; d < provinceList.get(i).getAreaFormArrayList().get(c).getAreaFormArrayArea().size(); d++) {//该城市对应地区所有数据
                        Province.AreaFormArrayListBean.AreaFormArrayAreaBean area = provinceList.get(i).getAreaFormArrayList().get(c).getAreaFormArrayArea().get(d);
                        cityAreaList.add(area);//添加该城市所有地区数据
                    }
                }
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
     * Reads an asset file line by line and drops the line terminators; on an IOException it
     * returns whatever was read so far, possibly an empty string.
     */
    public static String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            // With no charset given, InputStreamReader uses the platform default, which is UTF-8
            // on Android.
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
