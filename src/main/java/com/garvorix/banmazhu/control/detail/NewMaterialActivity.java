/*
 * Collects a new building-material request for a project and sends it to the server, optionally
 * with photos. The user picks a material, then a brand/model that fills the unit and price fields.
 * Photos are picked after a storage-permission check. Each photo is shrunk on a worker thread into
 * an output folder, and its path is added to photoUrl, which the grid adapter shows. On confirm,
 * each path is uploaded to OSS, and the upload callback stores the returned URLs in uploadUrl by
 * index; once all have come back, addMaterial joins them and posts the request, and with no photos
 * addMaterial is called directly.
 */
package com.garvorix.banmazhu.control.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.konggeek.android.oss.OSSUpload;
import com.manggeek.android.geek.GeekApplication;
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
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.bo.URL;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.popup.ChooseUnitPopupWindow;
import com.garvorix.banmazhu.popup.PickMaterialPopupWindow;
import com.garvorix.banmazhu.popup.PickMaterialTypePopupWindow;
import com.garvorix.banmazhu.view.AmountEditText;
import com.garvorix.banmazhu.view.ImageFactory;
import com.garvorix.banmazhu.view.ImagePageActivity;
import com.garvorix.banmazhu.view.UploadImageView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *  添加建材申请
 */
public class NewMaterialActivity extends BaseActivity implements ChooseUnitPopupWindow.ChooseUnitListener{

    @FindViewById(id = R.id.backView)
    private ImageView backIv;
    @FindViewById(id = R.id.material)
    private TextView materialTv;
    @FindViewById(id = R.id.material_type)
    private TextView materialTypeTv;
    @FindViewById(id = R.id.pic_layout)
    private RecyclerView picLayout;
    @FindViewById(id = R.id.edit)
    private TextView editTv;
    @FindViewById(id = R.id.count)
    private EditText countEt;
    @FindViewById(id = R.id.unit)
    private TextView unitTv;
    @FindViewById(id = R.id.price)
    private AmountEditText priceEt;
    @FindViewById(id = R.id.remark)
    private EditText remarkEt;
    @FindViewById(id = R.id.confirm)
    private ImageView confirmIv;
    private WaitDialog waitDialog;
    /**
     * Id chosen in the material picker; it is also handed to the brand/model picker as its filter
     * and must be set before confirming.
     */
    private String materialTypeId;
    private PickMaterialTypePopupWindow pickMaterialTypePopupWindow;
    private PickMaterialPopupWindow pickMaterialPopupWindow;
    private ConfirmDialog confirmDialog;
    private Adapter mAdapter;
    /**
     * Folder under external storage, named after the app package, where shrunk copies of picked
     * photos are written before upload.
     */
    private final String outputPath = Environment.getExternalStorageDirectory() + File.separator
            + GeekApplication.getPackage() + "/output";
    private ChooseUnitPopupWindow chooseUnitPopupWindow;
    /**
     * Id chosen in the brand/model picker; confirm refuses to proceed while it is empty.
     */
    private String materialBrandId;
    private static final int PERMISSION_CODE_WRITE_STORAGE = 11;
    /**
     * Upper bound on grid cells and the base for how many photos the picker may return.
     */
    private int MAX_PICTURE = 9;
    private List<Photo> photoList = new ArrayList<Photo>();
    /**
     * Paths of the shrunk copies; this list drives the grid, the upload loop and the completion
     * count.
     */
    private List<String> photoUrl = new ArrayList<String>();
    /**
     * One slot per uploaded photo, filled by upload index, so the joined list keeps the order of
     * photoUrl.
     */
    private String[] uploadUrl;
    /**
     * Number of uploads that have reported success since the last confirm.
     */
    private int flag;
    /**
     * Only the last upload started by confirm is kept here.
     */
    private OSSAsyncTask task;


    /**
     * Receives results for every photo upload started by confirm; all of them share flag and
     * uploadUrl.
     */
    private OSSUpload.OnOSSUploadCallbac ossUploadCallback = new OSSUpload.OnOSSUploadCallbac()
    {

        @Override
        public void onSuccess(String fileUrl) {
            // The slot comes from the text after the last '-' in the returned URL: a URL ending in
            // "-2" fills uploadUrl[2], and a suffix that is not an integer makes Integer.valueOf
            // throw.
            int index = Integer.valueOf(fileUrl.substring(fileUrl.lastIndexOf('-') + 1,fileUrl.length()));
            PrintUtil.log("<---index--->", "" + index);
            uploadUrl[index] = fileUrl;
            flag++;
            // Only the success that brings the count up to the number of photos sends the request;
            // with 3 photos, the third success calls addMaterial once.
            if (flag == photoUrl.size()) {
                addMaterial();
            }
            PrintUtil.log("pic", fileUrl);
        }

        @Override
        public void onProgress(long currentSize, long totalSize, int pct) {
        }


        @Override
        public void onFailure() {
            // A failed upload only hides the dialog; flag stays short of the photo count, so no
            // request is sent until the user confirms again.
            PrintUtil.toastMakeText("图片上传失败,请重新选择图片上传");
            waitDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_material);
        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);
        // The uploader is set up here, before confirm can call requestWithNumber.
        OSSUpload.getUpload().init(mActivity, URL.ALIYUN_OSS);
        // Three thumbnails per grid row.
        picLayout.setLayoutManager(new GridLayoutManager(this, 3));
        picLayout.setAdapter(mAdapter = new Adapter());
        chooseUnitPopupWindow = new ChooseUnitPopupWindow(mActivity);
        chooseUnitPopupWindow.setChooseUnitListener(this);
        pickMaterialPopupWindow = new PickMaterialPopupWindow(mActivity);
        pickMaterialTypePopupWindow = new PickMaterialTypePopupWindow(mActivity);
        materialTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every tap, just before the picker is shown.
                pickMaterialPopupWindow.setOnPickMaterialListener(new PickMaterialPopupWindow.PickMaterialListener() {
                    @Override
                    public void pickMaterial(String material, String materialId) {
                        materialTv.setText(material);
                        materialTypeId = materialId;
                        // A new material makes the earlier brand/model label stale, so the label
                        // goes back to its prompt.
                        materialTypeTv.setText("请选择品牌型号");
                    }
                });
                pickMaterialPopupWindow.showAsDropDown(materialTv);
            }
        });

        materialTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The brand/model list is filtered by the material id picked before; until a
                // material is picked this id is null.
                pickMaterialTypePopupWindow.setId(materialTypeId);
                pickMaterialTypePopupWindow.setOnPickMaterialListener(new PickMaterialTypePopupWindow.PickMaterialListener() {
                    @Override
                    public void pickMaterial(String material, String materialId, String unit, String price) {
                        materialTypeTv.setText(material);
                        materialBrandId = materialId;
                        // Picking a brand/model also fills in its price and unit, which the user
                        // may still change.
                        priceEt.setText(price);
                        unitTv.setText(unit);
                    }
                });
                pickMaterialTypePopupWindow.showAsDropDown(materialTypeTv);
            }
        });
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo picker opens only after storage permission is granted, through
                // listener.
                checkStoragePermission();
            }
        });
        unitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseUnitPopupWindow.showAsDropDown(unitTv);
            }
        });
        confirmIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String count = countEt.getText().toString();
                // Checks run in the order material, brand/model, count, and stop at the first
                // empty one with a toast; price and remark may be left empty.
                if (TextUtils.isEmpty(materialTypeId)) {
                    PrintUtil.toastMakeText("请选择建材类型");
                    return;
                }
                if (TextUtils.isEmpty(materialBrandId)) {
                    PrintUtil.toastMakeText("请选择品牌型号");
                    return;
                }
                if (TextUtils.isEmpty(count)) {
                    PrintUtil.toastMakeText("请输入领用数量");
                    return;
                }
                waitDialog.show();
                // The counter is reset before each round of uploads, so a retry after a failure
                // starts from zero.
                flag=0;
                if (photoUrl.size() > 0) {
                    uploadUrl=new String[photoUrl.size()];
                    for (int i = 0; i < photoUrl.size(); i++) {
                        // The index i travels with each upload, so its returned URL lands in slot
                        // i whichever upload finishes first.
                        task=OSSUpload.getUpload().requestWithNumber(i,"material",photoUrl.get(i),ossUploadCallback);
                    }
                }else{
                    // With no photos there is nothing to wait for, so the request is sent straight
                    // away, with no names left from an earlier pick or confirm.
                    uploadUrl=null;
                    addMaterial();
                }

            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void chooseUnit(String name) {
        unitTv.setText(name);
    }

    /**
     * Handles only the photo picker result started by toPhotos with request code 1; canceled
     * results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The photo list from this pick replaces photoList.
                    photoList = (List<Photo>) data.getSerializableExtra("PHOTOS");
                    uploadUrl = new String[photoList.size()];
                    if (photoList != null && photoList.size() >= 1) {
                        for (int i = 0; i < photoList.size(); i++) {
                            // Each picked photo is shrunk on its own task.
                            new ImageTask(photoList.get(i)).execute();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Makes a shrunk copy of one picked photo off the main thread, then refreshes the grid.
     */
    private class ImageTask extends AsyncTask {
        private Photo photo;
        private UploadImageView imageView;
        private ViewGroup.LayoutParams params;

        public ImageTask(Photo photo) {
            this.photo = photo;
            imageView = new UploadImageView(mActivity);
            params = new ViewGroup.LayoutParams(Window.toPx(100), Window.toPx(100));
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // If the decoded bitmap is larger than 90000 bytes, it is decoded a second time
                // from the same path.
                Bitmap bitmap = ImageFactory.getSmallBitmap(photo.getPhotoPath());
                if (bitmap.getByteCount() > 90000) {
                    bitmap = ImageFactory.getSmallBitmap(photo.getPhotoPath());
                }
                // The copy keeps the source file name: a source path ending in "/a.jpg" is written
                // to outputPath + "/a.jpg".
                String fileName = photo.getPhotoPath().substring(photo.getPhotoPath().lastIndexOf('/') + 1, photo.getPhotoPath().length());
                PrintUtil.log("photo-name:" + fileName);
                String path = outputPath + "/" + fileName;
                ImageFactory.compressAndGenImage(bitmap, path);
                photo.setThumbPath(path);
                // Only a photo whose copy was written gets a path in photoUrl; on
                // FileNotFoundException or IOException the trace is printed and the photo is left
                // out of the grid and the upload.
                photoUrl.add(photo.getThumbPath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The wait dialog covers the work; with several photos, each task shows and later
            // dismisses the same dialog.
            waitDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            waitDialog.dismiss();
            imageView.setPhoto(photo);
            imageView.setViewGroup(picLayout);
            imageView.setOnDeleteListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            imageView.setOnOpenListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, ImagePageActivity.class);
                    intent.putExtra("INDEX", 0);
                    intent.putExtra("PICLIST", photo.getThumbPath());
                    startActivity(intent);
                }
            });
            // The grid is driven by photoUrl, so this refresh is what makes the new copy appear.
            mAdapter.notifyDataSetChanged();
            super.onPostExecute(o);
        }
    }

    /**
     * Grid adapter over photoUrl; each cell shows the file, opens a full-screen view on tap and
     * removes the path on delete.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(mInflater.inflate(R.layout.grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            GeekBitmap.display(mActivity, holder.img, photoUrl.get(position));
            holder.del.setVisibility(View.VISIBLE);
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, ImagePageActivity.class);
                    // The viewer is told the path is a local file and gets that single path as its
                    // list, starting at index 0.
                    intent.putExtra("type", "local");
                    intent.putExtra("INDEX", 0);
                    intent.putExtra("PICLIST", photoUrl.get(position));
                    startActivity(intent);
                }
            });
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the path drops the photo from both the grid and the next upload
                    // round.
                    photoUrl.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            int size = photoUrl.size();
            // The grid never shows more than MAX_PICTURE cells: with 11 paths it shows 9.
            if (size > MAX_PICTURE) {
                size = MAX_PICTURE;
            }
            return size;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView img, del;

            public MyViewHolder(View view) {
                super(view);
                img = (ImageView) view.findViewById(R.id.add);
                del = (ImageView) view.findViewById(R.id.delete);
            }
        }

    }

    /**
     * Builds the request from the form and the uploaded URLs and posts it; the dialog is dismissed
     * on either outcome, and only success closes the screen.
     */
    private void addMaterial(){
        String path = "";
        if(uploadUrl!=null){
            for (int i = 0; i < uploadUrl.length; i++) {
                // URLs are joined with commas in slot order, so slots {"u0","u1"} give "u0,u1";
                // when uploadUrl is null the path stays empty.
                if (path == "") {
                    path = uploadUrl[i];
                } else {
                    path += "," + uploadUrl[i];
                }
            }
        }
        String count = countEt.getText().toString();
        String price = priceEt.getText().toString();
        String remark = remarkEt.getText().toString();
        // The project id comes from the intent that started this screen, and the unit is read from
        // its label.
        ProjectBo.addSupplyMaterial(remark, materialBrandId, materialTypeId, count, getIntent().getStringExtra("projectId"), price, path, unitTv.getText().toString(), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("添加成功");
                    waitDialog.dismiss();
                    // Success closes the form; on failure it stays open with its input kept, so
                    // the user can confirm again.
                    finish();
                } else {
                    result.printErrorMsg();
                    waitDialog.dismiss();
                }
            }
        });
    }

    //申请存储读取权限
    private void checkStoragePermission() {
        // Requests read access to external storage under code 11; the result goes to listener.
        AndPermission.with(mActivity)
                .requestCode(PERMISSION_CODE_WRITE_STORAGE)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(listener)
                .start();
    }

    private void toPhotos() {
        Intent intent = new Intent(mActivity, PhotoActivity.class);
        // The picker limit is MAX_PICTURE minus the grid's shown children plus one: with 3
        // thumbnails shown, 9 - 3 + 1 = 7.
        intent.putExtra("SELECT_PHOTO_NUM", MAX_PICTURE - picLayout.getChildCount() + 1);
        startActivityForResult(intent, 1);
    }

    /**
     * A grant opens the photo picker; a denial shows the settings dialog only when the permission
     * is permanently denied, and otherwise nothing happens.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            toPhotos();
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
                AndPermission.defaultSettingDialog(mActivity, PERMISSION_CODE_WRITE_STORAGE)
                        .setTitle("存储权限申请失败")
                        .setMessage("您拒绝了我们必要的存储权限，不能选择您想要的图片了，请在设置中授权！")
                        .setPositiveButton("好，去设置")
                        .show();
            }
        }
    };
    /**
     * Set by the first back press and cleared again 2 seconds later.
     */
    private boolean isExit = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press counts, so holding the key does not exit; the event
        // is consumed either way.
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
            //如果isExit为true 就退出该Activity,如果为false就让它等于true，并提示用户点击两次
            if (isExit) {
                finish();
            }else {
                isExit=true;
                PrintUtil.toastMakeText(mActivity,"再按一次,放弃新增并返回");
                // This sets the 2000 ms window: a second press inside it finishes the activity,
                // and after it the hint is shown again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit=false;
                    }
                },2000);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
