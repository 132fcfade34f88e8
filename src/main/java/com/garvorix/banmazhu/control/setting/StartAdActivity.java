/*
 * Lets a company set its start-up ad image and the date until which it is valid. On creation,
 * SetBo.getAd fills in the current image and time. Tapping edit requests storage permission, opens
 * PhotoActivity, and uploads the picked file to OSS under "ad" while showing a percentage; tapping
 * the time opens a date picker. imgUrl ties these steps together: it holds the server's photo, is
 * cleared when a new image is picked, and takes the uploaded path on success. Save sends that path
 * and the shown date through SetBo.setAd, and only once both are present.
 */
package com.garvorix.banmazhu.control.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.bigkoo.pickerview.TimePickerView;
import com.konggeek.android.oss.OSSUpload;
import com.manggeek.android.geek.bitmap.GeekBitmap;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.utils.Window;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.android.photoview.PhotoActivity;
import com.garvorix.android.photoview.entity.Photo;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bean.User;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.SetBo;
import com.garvorix.banmazhu.bo.URL;
import com.garvorix.banmazhu.popup.TipPopupWindow;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StartAdActivity extends BaseActivity{

    private final static int PERMISSION_CODE_WRITE_STORAGE = 11;

    @FindViewById(id = R.id.img_layout)
    private View imgLayout;
    @FindViewById(id = R.id.edit)
    private TextView editTv;
    @FindViewById(id = R.id.img)
    private ImageView img;
    @FindViewById(id = R.id.time)
    private TextView timeTv;
    @FindViewById(id = R.id.save)
    private TextView saveTv;
    @FindViewById(id = R.id.progress)
    private TextView progressTv;
    @FindViewById(id = R.id.tip)
    private TextView tipTv;

    private TimePickerView timePickerView;
    /**
     * Holds the running upload so that a newer pick can cancel it.
     */
    private OSSAsyncTask task;
    private WaitDialog waitDialog;
    /**
     * The path that save sends: the server's photo value after loading, null while a newly picked
     * image uploads, and the uploaded path once the upload succeeds.
     */
    private String imgUrl;
    private TipPopupWindow tipPopupWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_ad);
        initView();
        initData();
    }

    private void initView() {
        // The uploader is set up with URL.ALIYUN_OSS here, before any request is made when a photo
        // is picked.
        OSSUpload.getUpload().init(mActivity, URL.ALIYUN_OSS);
        tipPopupWindow = new TipPopupWindow(mActivity);
        waitDialog = new WaitDialog(mActivity);
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkStoragePermission();
            }
        });
        timeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initTimePicker();
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Save needs both an image path and a chosen date.
                if (TextUtils.isEmpty(imgUrl)) {
                    PrintUtil.toastMakeText("请选择图片");
                    return;
                }
                // If the time view still shows its literal prompt text, no date was loaded or
                // picked.
                if (timeTv.getText().toString().equals("请选择时间")) {
                    PrintUtil.toastMakeText("请选择时间");
                    return;
                }
                waitDialog.show();
                SetBo.setAd(imgUrl, timeTv.getText().toString(), new NewResultCallBack(){
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            PrintUtil.toastMakeText("设置成功");
                            finish();
                        } else {
                            result.printErrorMsg();
                        }
                        waitDialog.dismiss();
                    }
                });

            }
        });
        tipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tip toggles: one tap shows it near the top, offset by Window.toPx(70), and a
                // second tap dismisses it.
                if (!tipPopupWindow.isShowing()) {
                    tipPopupWindow.setText("1、装修公司一旦设置了启动广告页，每次业主和员工打开装内助时，就会看到。\n2、如果你不会编辑广告页，请联系装内助客服，我们美工可以帮你。");
                    tipPopupWindow.showAtLocation(tipTv, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Window.toPx(70));
                } else {
                    tipPopupWindow.dismiss();
                }
            }
        });
    }


    /*加载数据*/
    private void initData() {
        waitDialog.show();
        SetBo.getAd(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    User user = result.getObj(User.class);
                    // An empty photo value means no ad is set, so the image area is hidden and
                    // imgUrl stays null.
                    if (!user.getPhoto().equals("")) {
                        imgLayout.setVisibility(View.VISIBLE);
                        // Only the display URL gets the host prefix. imgUrl keeps the unprefixed
                        // value, which save sends back unchanged if no new image is picked.
                        String url = "http://images.example/" + user.getPhoto();
                        GeekBitmap.display(mActivity, img, url);
                        imgUrl = user.getPhoto();
                    } else {
                        imgLayout.setVisibility(View.GONE);
                    }
                    // The server's valid time replaces the prompt text, so an existing ad can be
                    // saved without opening the picker again.
                    timeTv.setText(user.getValidTime());
                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });
    }


    private void checkStoragePermission() {
        // Picking an image first needs READ_EXTERNAL_STORAGE; the result arrives in listener under
        // PERMISSION_CODE_WRITE_STORAGE.
        AndPermission.with(mActivity)
                .requestCode(PERMISSION_CODE_WRITE_STORAGE)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(listener)
                .start();
    }
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            toPhotos();
        }
        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // A plain denial does nothing, and the next tap asks again. Only a permanent denial
            // offers the dialog that leads to system settings.
            if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
                AndPermission.defaultSettingDialog(mActivity, PERMISSION_CODE_WRITE_STORAGE)
                        .setTitle("存储权限申请失败")
                        .setMessage("您拒绝了我们必要的存储权限，不能选择您想要的图片了，请在设置中授权！")
                        .setPositiveButton("好，去设置").show();
            }
        }
    };


    private void toPhotos() {
        Intent intent = new Intent();
        intent.setClass(mActivity, PhotoActivity.class);
        // onActivityResult does not check request code 1; any RESULT_OK result that carries a
        // PHOTO extra is treated as a pick.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Photo photo = (Photo) data.getSerializableExtra("PHOTO");
            if (photo != null) {
                imgLayout.setVisibility(View.VISIBLE);
                final String imagePath = photo.getPhotoPath();

                img.post(new Runnable() {
                    public void run() {
                        String url = "file://" + imagePath;
                        GeekBitmap.display(mActivity, img, url);
                    }
                });
                // An upload still running from an earlier pick is cancelled and its percentage
                // cleared, so the progress text only reflects the newest image.
                if (task != null) {
                    task.cancel();
                    progressTv.setText("");
                }
                // The upload goes under "ad". The callback receives the stored path that is later
                // saved; until then there is no path to save.
                imgUrl = null;
                task = OSSUpload.getUpload().request("ad", imagePath, ossUploadCallback);

            }
        }
    }

    private OSSUpload.OnOSSUploadCallbac ossUploadCallback = new OSSUpload.OnOSSUploadCallbac() {
        @Override
        public void onProgress(long currentSize, long totalSize, final int pct) {
            // View.post moves the update onto the UI thread, whichever thread reports progress;
            // for example, pct 42 shows as 42%.
            progressTv.post(new Runnable() {
                @Override
                public void run() {
                    progressTv.setText(pct + "%");
                }
            });

        }
        @Override
        public void onSuccess(final String filePath) {
            progressTv.post(new Runnable() {
                @Override
                public void run() {
                    progressTv.setText("");
                    // imgUrl is set to the new image only here, so saving waits for the upload.
                    imgUrl = filePath;
                }
            });
        }
        @Override
        public void onFailure() {
            // On failure imgUrl stays empty, so the user has to pick the image again.
            progressTv.post(new Runnable() {
                @Override
                public void run() {
                    PrintUtil.toastMakeText("图片上传失败,请重新选择图片上传");
                }
            });
        }
    };

    /*设置时间*/
    private void initTimePicker() {

        //控制时间范围
        Calendar calendar = Calendar.getInstance();
        // The picker's range runs from the current moment to the same moment twenty years later,
        // so past dates cannot be chosen.
        Calendar mStartTime = Calendar.getInstance();
        mStartTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        Calendar mEndTime = Calendar.getInstance();
        mEndTime.set(calendar.get(Calendar.YEAR) + 20, calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        //时间选择器
        timePickerView = new TimePickerView.Builder(mActivity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Only the date is kept, as a four-digit year, month and day separated by dots;
                // this is the string save sends.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                String time = sdf.format(date);
                timeTv.setText(time);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})//年月日时分秒 的显示与否，不设置则默认全部显示
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确认")//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.parseColor("#333333"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#777777"))//取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#f8f8f8"))//标题背景颜色 Night mode
                .setBgColor(Color.WHITE)//滚轮背景颜色 Night mode
                .setDate(calendar)// 如果不设置的话，默认是系统时间
                .setRangDate(mStartTime, mEndTime)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();

        timePickerView.setDate(Calendar.getInstance());// 注：如果不在创建时设置默认的date,可在show前调用此方法设置,这里设置的时间会覆盖掉在创建时设置的时间

        // Each tap on the time view builds a fresh picker and opens it at today's date, not at the
        // date already shown.
        timePickerView.show();
    }
}
