/*
 * Lets the user record a plus or minus money adjustment for a project, with up to nine attached
 * pictures. Photos chosen in PhotoActivity are compressed into a local output folder by ImageTask,
 * and their paths collect in photoUrl, which drives the grid adapter. Saving uploads every local
 * path to OSS at once; each success writes its returned name into uploadUrl, and when the success
 * count in flag reaches the number of paths, addRegulation joins the names and sends them with the
 * amount and type through ProjectBo.addMoreLess. With no pictures, save calls addRegulation
 * directly.
 */
package com.garvorix.banmazhu.control.detail;

import android.Manifest;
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
import com.garvorix.banmazhu.popup.MoreLessPopupWindow;
import com.garvorix.banmazhu.view.ImageFactory;
import com.garvorix.banmazhu.view.ImagePageActivity;
import com.garvorix.banmazhu.view.ImgGridLayout;
import com.garvorix.banmazhu.view.UploadImageView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddRegulationActivity extends BaseActivity {
    @FindViewById(id = R.id.backView)
    private ImageView backIv;
    @FindViewById(id = R.id.more_less)
    private TextView moreLessTv;
    private MoreLessPopupWindow moreLessPopupWindow;
    /**
     * Sent as the adjustment sign: "1" by default, "-1" once the popup reports the 减项 option, and
     * back to "1" for any other choice.
     */
    private String type = "1";

    @FindViewById(id = R.id.gridLayout)
    private ImgGridLayout gridLayout;
    private Adapter mAdapter;
    /**
     * Compressed copies are written here under their original file names, so two picks that share
     * a name map to the same output path.
     */
    private final String outputPath = Environment.getExternalStorageDirectory() + File.separator + GeekApplication.getPackage() + "/output";
    /**
     * Caps both the grid's item count and how many photos the picker may return.
     */
    private int MAX_PICTURE = 9;
    /**
     * Replaced wholesale by each picker result; photoUrl, not this list, is what the grid and the
     * uploads read.
     */
    private List<Photo> photoList = new ArrayList<>();
    private List<String> photoUrl = new ArrayList<>();
    /**
     * Sized on each save from the local images. Each upload callback stores its returned name at
     * the index parsed from that name.
     */
    private String[] uploadUrl;
    private OSSAsyncTask task;
    /**
     * Counts successful uploads; it is reset to 0 each time the picker is opened or save is pressed.
     */
    private int flag;
    private WaitDialog waitDialog;
    private ConfirmDialog confirmDialog;
    //item添加
    @FindViewById(id = R.id.pic_layout)
    private RecyclerView picLayout;
    @FindViewById(id = R.id.edit)
    private TextView editTv;

    @FindViewById(id = R.id.input)
    private EditText inputEt;
    @FindViewById(id = R.id.save)
    private ImageView saveIv;

    private static final int PERMISSION_CODE_WRITE_STORAGE = 11;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_regulation);
        moreLessPopupWindow = new MoreLessPopupWindow(mActivity);
        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);
        // The OSS uploader is initialised here, before any upload the save button can start.
        OSSUpload.getUpload().init(mActivity, URL.ALIYUN_OSS);

        picLayout.setLayoutManager(new GridLayoutManager(this, 3));
        picLayout.setAdapter(mAdapter = new Adapter());
        moreLessTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state listener is set again on each click before the popup is shown, so the
                // latest selection updates both the label and type.
                moreLessPopupWindow.setStateListener(new MoreLessPopupWindow.StateListener() {
                    @Override
                    public void state(String s) {
                        moreLessTv.setText(s);
                        if (s.equals("减项")){
                            type = "-1";
                        }else{
                            type = "1";
                        }
                    }
                });
                moreLessPopupWindow.showAsDropDown(moreLessTv);
            }
        });

        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = 0;
                checkStoragePermission();
            }
        });

        saveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waitDialog.show();
                flag = 0;
                // uploadUrl is reallocated to the current number of local paths so each upload has
                // a slot; with three pictures the requests are numbered 0, 1 and 2 and fill slots
                // 0 to 2.
                uploadUrl = new String[photoUrl.size()];
                if (photoUrl.size()>0){
                    for (int i = 0;i<photoUrl.size();i++){
                        // Only the last task handle is kept in task; results arrive through
                        // ossUploadCallback, not through this loop.
                        task = OSSUpload.getUpload().requestWithNumber(i, "regulation", photoUrl.get(i), ossUploadCallback);
                    }
                }else{
                    // With no pictures uploadUrl is an empty array, so addRegulation sends an
                    // empty pic string.
                    addRegulation();
                }
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 1, the picker started in toPhotos, is handled; the
        // inner case then falls through to default, which just breaks.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        // The picker returns its selection as the serializable PHOTOS extra; each
                        // photo gets its own ImageTask, and paths are appended to photoUrl in the
                        // order their background work finishes.
                        photoList = (List<Photo>) data.getSerializableExtra("PHOTOS");
                        if (photoList != null && photoList.size() >= 1) {
                            for (int i = 0; i < photoList.size(); i++) {
                                new ImageTask(photoList.get(i)).execute();
                            }
                        }
                }
            default:
                break;
        }
    }

    private void addRegulation(){
        // The amount is required; on an empty field the wait dialog opened by save is closed here,
        // since no request follows.
        String money = inputEt.getText().toString();
        if (TextUtils.isEmpty(money)){
            PrintUtil.toastMakeText("请输入金额");
            waitDialog.dismiss();
            return;
        }
        // Upload names are joined with commas in slot order, e.g. ["a-0", "b-1"] becomes
        // "a-0,b-1"; when uploadUrl is null or empty, pic stays empty.
        String pic = "";
        if (uploadUrl!=null){
            for (int i = 0;i<uploadUrl.length;i++){
                if (pic=="") {
                    pic = uploadUrl[i];
                }
                else {
                    pic+= "," + uploadUrl[i];
                }
            }
        }
        waitDialog.show();
        // The project id comes from the launching intent; on success the screen closes, otherwise
        // the error is printed, and the dialog is dismissed either way.
        ProjectBo.addMoreLess(type, money, pic, getIntent().getStringExtra("projectId"), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()){
                    PrintUtil.toastMakeText("添加成功");
                    finish();
                }else{
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });
    }

    private OSSUpload.OnOSSUploadCallbac ossUploadCallback = new OSSUpload.OnOSSUploadCallbac() {
        @Override
        public void onSuccess(String fileName) {
            // The slot is parsed from the text after the last '-' in the returned name, e.g. a
            // name ending in -2 fills slot 2; text there that is not a number makes
            // Integer.valueOf throw.
            int index = Integer.valueOf(fileName.substring(fileName.lastIndexOf('-')+1, fileName.length()));
            PrintUtil.log("<---index--->", index+"");
            uploadUrl[index] = fileName;
            flag = flag+1;
            // The record is submitted only once every path has reported success; a single failure
            // leaves flag short of the total, so nothing is sent.
            if (flag == photoUrl.size()){
                addRegulation();
            }
            PrintUtil.log("pic", fileName);
        }

        @Override
        public void onProgress(long currentSize, long totalSize, int progress) {
        }

        @Override
        public void onFailure() {
            // The dialog is closed on the failure; the user must press save again, which resets
            // flag and re-uploads every picture.
            PrintUtil.toastMakeText("图片上传失败,请重新选择图片上传");
            waitDialog.dismiss();
        }
    };


    /**
     * Turns one picked Photo into a compressed local copy in the background and adds its path to
     * photoUrl; the wait dialog covers the work and the grid is refreshed afterwards.
     */
    private class ImageTask extends AsyncTask {
        private Photo photo;
        private ViewGroup.LayoutParams params;
        private UploadImageView imageView;

        public ImageTask(Photo photo) {
            this.photo = photo;
            imageView = new UploadImageView(mActivity);
            params = new ViewGroup.LayoutParams(Window.toPx(100), Window.toPx(100));
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                Bitmap bitmap = ImageFactory.getSmallBitmap(photo.getPhotoPath());
                if (bitmap.getByteCount()>90000){
                    bitmap = ImageFactory.getSmallBitmap(photo.getPhotoPath());
                }
                // The file name is the part after the last '/', e.g. /a/b/c.jpg gives c.jpg, which
                // is reused under outputPath.
                String photoName = photo.getPhotoPath().substring(photo.getPhotoPath().lastIndexOf('/') + 1, photo.getPhotoPath().length());
                PrintUtil.log("photo-name:" + photoName);
                String filePath = outputPath + "/" + photoName;
                ImageFactory.compressAndGenImage(bitmap, filePath);
                photo.setThumbPath(filePath);
                // photoUrl gets the compressed path only if compression succeeds; on an
                // IOException the path is not added, so that photo is neither shown nor uploaded.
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
            waitDialog.show();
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
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, ImagePageActivity.class);
                    intent.putExtra("INDEX", 0);
                    intent.putExtra("PICLIST", photo.getThumbPath());
                    startActivity(intent);
                }
            });


            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 检查应用读取文件权限,通过则继续图片操作
     */
    private void checkStoragePermission() {
        // Read access to external storage is requested with code 11; on grant the picker opens, on
        // a permanent denial a settings dialog is offered, and a plain denial does nothing.
        AndPermission.with(mActivity)
                .requestCode(PERMISSION_CODE_WRITE_STORAGE)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(listener)
                .start();
    }

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            toPhotos();
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
                AndPermission.defaultSettingDialog(mActivity, PERMISSION_CODE_WRITE_STORAGE).setTitle("存储权限申请失败")
                        .setMessage("您拒绝了我们必要的存储权限，不能选择您想要的图片了，请在设置中授权！")
                        .setPositiveButton("好，去设置").show();
            }
        }
    };

    /**
     * 打开本地图片
     */
    private void toPhotos() {
        Intent intent = new Intent(mActivity, PhotoActivity.class);
        // The picker may return MAX_PICTURE minus the grid's current children plus one; with three
        // thumbnails shown that is 9 - 3 + 1 = 7.
        intent.putExtra("SELECT_PHOTO_NUM", MAX_PICTURE - picLayout.getChildCount() + 1);
        startActivityForResult(intent, 1);
    }

    class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder>{

        @Override
        public Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Adapter.MyViewHolder(mInflater.inflate(R.layout.grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final Adapter.MyViewHolder holder, final int position) {
            // Each cell loads the local compressed file at its position and shows its delete
            // control.
            GeekBitmap.display(mActivity, holder.img, photoUrl.get(position));
            holder.del.setVisibility(View.VISIBLE);
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, ImagePageActivity.class);
                    intent.putExtra("type", "local");
                    intent.putExtra("INDEX", 0);
                    intent.putExtra("PICLIST", photoUrl.get(position));
                    startActivity(intent);
                }
            });
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting drops the path from photoUrl and rebinds the whole grid, so later
                    // cells shift down one position.
                    photoUrl.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Item count follows photoUrl but never exceeds MAX_PICTURE, so with 11 paths only the
            // first 9 appear.
            int count = photoUrl.size();
            if (count > MAX_PICTURE) {
                count = MAX_PICTURE;
            }
            return count;
        }
        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            ImageView del;
            public MyViewHolder(View view) {
                super(view);
                img = (ImageView) view.findViewById(R.id.add);
                del = (ImageView) view.findViewById(R.id.delete);
            }
        }
    }


    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set closes
     * the screen.
     */
    private boolean isExit = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the initial press is handled; auto-repeat events from a held key fall
                // through to the default handling.
                if (event.getRepeatCount() == 0) {
                    if (isExit){
                        finish();
                    }else {
                        isExit = true;
                        PrintUtil.toastMakeText(mActivity, "再按一次,放弃新增并返回");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isExit = false;
                            }
                        },2000);
                    }
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }
}
