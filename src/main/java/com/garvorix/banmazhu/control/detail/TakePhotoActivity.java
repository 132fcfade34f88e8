/*
 * Lets the user put together up to nine photos for a project record, mixing photos already on the
 * server (passed in as a comma-separated "photo" extra) with photos picked on the device, and then
 * saves the combined list. Each picked photo goes through ImageTask, which shrinks large images
 * into outputPath and appends the resulting path to photoUrl before the grid refreshes. The
 * adapter shows server entries first, then local ones, then an add cell, and maps grid positions
 * onto netUrl and photoUrl in that order. Confirm uploads every local path through OSSUpload and
 * collects the returned names by index in uploadUrl. Once all uploads report success,
 * schedulePhoto joins the names and sends them to the ProjectBo call chosen by the "type" extra.
 */
package com.garvorix.banmazhu.control.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.konggeek.android.oss.OSSUpload;
import com.manggeek.android.geek.GeekApplication;
import com.manggeek.android.geek.bitmap.GeekBitmap;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.manager.ActivityManager;
import com.manggeek.android.geek.utils.ArrayUtil;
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
import com.garvorix.banmazhu.view.ImageFactory;
import com.garvorix.banmazhu.view.ImagePageActivity;
import com.garvorix.banmazhu.view.UploadImageView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TakePhotoActivity extends BaseActivity {
    @FindViewById(id = R.id.backView)
    private ImageView backIv;
    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.pic_layout)
    private RecyclerView picLayout;
    @FindViewById(id = R.id.confirm)
    private ImageView confirmIv;
    private Adapter mAdapter;


    private WaitDialog waitDialog;
    private ConfirmDialog confirmDialog;
    /**
     * Holds only the handle of the most recent upload request, because the confirm loop overwrites
     * it on each iteration.
     */
    private OSSAsyncTask task;

    /**
     * Caps the number of grid cells, the add cell included, and also sets how many photos the
     * picker may return.
     */
    private int MAX_PICTURE = 9;
    private static final int PERMISSION_CODE_WRITE_STORAGE = 11; // 存储卡读写权限
    /**
     * View types returned by getItemViewType: the trailing add cell versus a photo cell.
     */
    public static final int TYPE_ADD = 0x001;
    public static final int TYPE_PHOTO = 0x002;

    private List<Photo> photos = new ArrayList<>();
    /**
     * Processed local paths, in the order their ImageTasks finished; in the grid they sit after
     * every netUrl entry.
     */
    private List<String> photoUrl = new ArrayList<>(); // 本机照片
    /**
     * Photo names already stored on the server; the adapter prefixes them with the image host to
     * load them.
     */
    private List<String> netUrl = new ArrayList<>(); // 网络照片
    public boolean isLocal = false;

    /**
     * Counts successful uploads since the last confirm press; schedulePhoto runs when it equals
     * photoUrl.size().
     */
    private int flag;
    private String[] url; // 网络
    /**
     * One slot per photoUrl entry, filled by upload index so the saved order matches photoUrl
     * whatever order uploads finish in.
     */
    private String[] uploadUrl;

    /**
     * Folder for the compressed copies that ImageTask writes, under external storage in a folder
     * named after the package.
     */
    private final String outputPath = Environment.getExternalStorageDirectory() + File.separator + GeekApplication.getPackage() + "/output";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);

        // Three columns, so the nine-cell cap fills at most three rows.
        picLayout.setLayoutManager(new GridLayoutManager(this, 3));
        picLayout.setAdapter(mAdapter = new Adapter());

        confirmIv.setOnClickListener(clickListener);
        backIv.setOnClickListener(clickListener);

        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);

        // Makes sure the folder exists before ImageTask writes into it; an existing folder is left
        // as it is.
        new File(outputPath).mkdirs();

        // The upload helper is set up here, before any confirm press can send a request.
        OSSUpload.getUpload().init(mActivity, URL.ALIYUN_OSS);

        initData();
    }

    /**
     * Sets the title from the "name" extra and loads the existing server photo names into netUrl.
     */
    private void initData() {
        Intent intent = getIntent();

        titleTv.setText(intent.getStringExtra("name") + "-上传照片");
        // An empty "photo" extra means no server photos yet, so netUrl stays empty and the grid
        // starts with only the add cell.
        if(!"".equals(intent.getStringExtra("photo"))){
            url = intent.getStringExtra("photo").split(",");
            Collections.addAll(netUrl, url);
        }
    }

    /**
     * Joins the items with the separator after each one, then drops the final character to remove
     * the trailing separator, e.g. [a, b] gives "a,b,", which becomes "a,b". Callers pass only
     * non-empty lists.
     */
    public String listToString(List list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * Builds the comma-separated name list to save and posts it; it is called directly when there
     * are no local photos, or from the upload callback once every upload has succeeded.
     */
    private void schedulePhoto(){
        String path = "";

        // Server photos only: the names are saved again as they are, e.g. netUrl [x, y] gives
        // "x,y".
        if(netUrl.size() > 0 && photoUrl.size() == 0) {
            path = listToString(netUrl, ',');
        }else {
            if (netUrl.size() == 0 && photoUrl.size() == 0) { // 一张照片都没有
                PrintUtil.toastMakeText("照片不能为空");
                waitDialog.dismiss();
                return;
            } else if (photoUrl.size() > 0 && netUrl.size() == 0) { // 只有本地照片
                // Local photos only: the uploaded names are joined in uploadUrl order, which is
                // photoUrl order.
                for (int i = 0; i < uploadUrl.length; i++) {
                    if (path == "") {
                        path = uploadUrl[i];
                    } else {
                        path += "," + uploadUrl[i];
                    }
                }
            } else { // 混合
                // The uploaded names are appended to a copy of netUrl, so a save that fails leaves
                // the grid's server list as it was.
                List<String> all = new ArrayList<>(netUrl);
                for (int i = 0; i < uploadUrl.length; i++) {
                    all.add(uploadUrl[i]);
                }
                path = listToString(all, ',');
            }
        }

        // The "type" extra picks the endpoint: progress, contract, receipt or receivable photos.
        // Any other value sends no request.
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        String projectId = intent.getStringExtra("projectId");
        if ("progress".equals(intent.getStringExtra("type"))) {
            ProjectBo.addProjectSchedulePhoto(id, projectId, path, new NewResultCallBack() { // 添加进度照片
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        PrintUtil.toastMakeText("上传成功");
                        waitDialog.dismiss();
                        // Finishes the activity that ActivityManager reports, on success only; a
                        // failure prints the error and keeps the screen open so the user can
                        // retry.
                        ActivityManager.getActivity().finish();
                    } else {
                        result.printErrorMsg();
                        waitDialog.dismiss();
                    }
                }
            });
        } else if ("form".equals(intent.getStringExtra("type"))) {
            ProjectBo.addProjectContractPhoto(id, projectId, path, new NewResultCallBack() { // 添加合同照片
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        PrintUtil.toastMakeText("上传成功");
                        waitDialog.dismiss();
                        ActivityManager.getActivity().finish();
                    } else {
                        result.printErrorMsg();
                        waitDialog.dismiss();
                    }
                }
            });
        } else if ("already".equals(intent.getStringExtra("type"))) {
            ProjectBo.addProjectGatheringReceivePhoto(id, projectId, path, new NewResultCallBack() { // 添加收款凭证
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        PrintUtil.toastMakeText("上传成功");
                        waitDialog.dismiss();
                        ActivityManager.getActivity().finish();
                    } else {
                        result.printErrorMsg();
                        waitDialog.dismiss();
                    }
                }
            });
        } else if ("need".equals(intent.getStringExtra("type"))) {
            ProjectBo.addProjectGatheringNeedPhoto(id, projectId, path, new NewResultCallBack() { // 添加应收凭证
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        PrintUtil.toastMakeText("上传成功");
                        waitDialog.dismiss();
                        ActivityManager.getActivity().finish();
                    } else {
                        result.printErrorMsg();
                        waitDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 子线程处理图片
     */
    private class ImageTask extends AsyncTask {
        private Photo photo;
        private UploadImageView imageView;
        private ViewGroup.LayoutParams params;

        public ImageTask(Photo photo) {
            this.photo = photo;
            imageView = new UploadImageView(mActivity);
            imageView.setBackgroundColor(Color.parseColor("#00000000"));
            params = new ViewGroup.LayoutParams(Window.toPx(100), Window.toPx(100));
        }

        @Override
        protected Object doInBackground(Object[] values) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(photo.getPhotoPath());
                // getByteCount is width × height × bytes per pixel. For a default 4-byte decode, a
                // 150×150 image is exactly 90000 bytes and keeps its original path, while 200×200
                // is 160000 bytes and is shrunk.
                if (bitmap.getByteCount() > 90000) {
                    bitmap = ImageFactory.getSmallBitmap(photo.getPhotoPath());
                    // Reuses the source file name after its last '/', so the compressed copy is
                    // written to outputPath under the same name.
                    String photoName = photo.getPhotoPath().substring(photo.getPhotoPath().lastIndexOf('/') + 1, photo.getPhotoPath().length());
                    String path = outputPath + "/" + photoName;
                    ImageFactory.compressAndGenImage(bitmap, path);
                    photo.setThumbPath(path);
                } else {
                    photo.setThumbPath(photo.getPhotoPath());
                }
                // Only a photo that got this far is added; if an IO exception is thrown first, the
                // photo is left out of photoUrl.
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
            // Each selected photo runs its own task, so the shared wait dialog is shown and
            // dismissed once per photo.
            waitDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            waitDialog.dismiss();
            imageView.setPhoto(photo.getThumbPath());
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
                    intent.putExtra("type", "local");
                    intent.putExtra("INDEX", 0);
                    intent.putExtra("PICLIST", photo.getThumbPath());
                    startActivity(intent);
                }
            });

            isLocal = true;
            // Rebinds the whole grid so the new photoUrl entry shows up before the add cell.
            mAdapter.notifyDataSetChanged();
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirm starts the save: uploads come first if there are local photos, otherwise the
            // names are saved directly.
            if (v == confirmIv) {
                waitDialog.show();

                // Reset so that a second confirm press after a failed upload counts from zero
                // again.
                flag = 0;
                if (photoUrl.size() > 0) { // 有本地图片
                    PrintUtil.log("<--PhotoList-->" + ArrayUtil.listToString(photoUrl));
                    // Sized to the current photoUrl, so every upload index from 0 to size−1 has a
                    // slot.
                    uploadUrl = new String[photoUrl.size()];

                    for (int i = 0; i < photoUrl.size(); i++) {
                        // The loop index goes with each request, and the success callback reads it
                        // back from the returned name to place the result.
                        task = OSSUpload.getUpload().requestWithNumber(i, "photo", photoUrl.get(i), ossUploadCallback);
                    }
                } else { // 只有网络照片
                    schedulePhoto();
                }

            } else if (v == backIv) {
                finish();
            }
        }
    };

    private OSSUpload.OnOSSUploadCallbac ossUploadCallback = new OSSUpload.OnOSSUploadCallbac() {
        @Override
        public void onSuccess(String url) {
            // Takes the text after the last '-' as the slot number, so a returned name ending "-2"
            // fills uploadUrl[2]. The upload helper's name must therefore end with the number
            // passed to requestWithNumber.
            int index = Integer.valueOf(url.substring(url.lastIndexOf('-') + 1, url.length()));
            PrintUtil.log("<---index--->", index + "");

            uploadUrl[index] = url;
            flag++;
            // Fires schedulePhoto once, when the last of the uploads succeeds. With three photos,
            // callbacks for 2, 0 and 1 bring flag to 3 on the third callback.
            if (flag == photoUrl.size()) {
                schedulePhoto();
            }
            PrintUtil.log("<------>", flag + "");
        }

        @Override
        public void onProgress(long currentSize, long totalSize, int progress) {

        }

        @Override
        public void onFailure() {
            // A failed upload only closes the dialog; flag then never reaches the photo count, so
            // nothing is saved until confirm is pressed again.
            waitDialog.dismiss();
        }
    };

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            // Opens the picker only after storage read access is granted.
            toPhotos();
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // The settings dialog appears only when the user has permanently denied access; a
            // one-time denial just leaves the screen as it was.
            if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
                AndPermission.defaultSettingDialog(mActivity, PERMISSION_CODE_WRITE_STORAGE)
                        .setTitle("存储权限申请失败")
                        .setMessage("您拒绝了我们必要的存储权限，不能选择您想要的图片了，请在设置中授权！")
                        .setPositiveButton("好，去设置").show();
            }
        }
    };

    class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(mInflater.inflate(R.layout.grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            if (getItemViewType(position) == TYPE_PHOTO) {
                if (netUrl.size() > position) {
                    GeekBitmap.display(mActivity, holder.img, "http://photos.oss.example/" + netUrl.get(position));
                } else {
                    GeekBitmap.display(mActivity, holder.img, photoUrl.get(position - netUrl.size()));
                }
                holder.del.setVisibility(View.VISIBLE);
            } else { // TYPE_ADD
                holder.img.setBackgroundResource(R.mipmap.ic_add_img);
                holder.del.setVisibility(View.GONE);
            }

            // The listeners capture the bound position; the notifyDataSetChanged calls after each
            // change rebind every cell, so captured positions stay current.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position just past all photos is the add cell, which checks permission
                    // and then opens the picker.
                    if (position == netUrl.size() + photoUrl.size()) { // 添加按钮
                        checkStoragePermission();
                    } else {
                        if (netUrl.size() > position) { // 网络图片
                            Intent intent = new Intent(mActivity, ImagePageActivity.class);
                            intent.putExtra("type", "net");
                            intent.putExtra("INDEX", 0);
                            intent.putExtra("PICLIST", netUrl.get(position));
                            startActivity(intent);
                        } else { // 本地预览
                            Intent intent = new Intent(mActivity, ImagePageActivity.class);
                            intent.putExtra("type", "local");
                            intent.putExtra("INDEX", 0);
                            intent.putExtra("PICLIST", photoUrl.get(position - netUrl.size()));
                            startActivity(intent);
                        }
                    }
                }
            });

            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no server photos, position is already the photoUrl index, so no offset
                    // is subtracted.
                    if (netUrl.size() > 0) {
                        Intent intent = getIntent();
                        String id = intent.getStringExtra("id");
                        String projectId = intent.getStringExtra("projectId");
                        // The "already" and "need" types share one delete call; "progress" and
                        // "form" each have their own.
                        if (netUrl.size() > position) { // 网络图片删除
                            if ("progress".equals(intent.getStringExtra("type"))) {
                                waitDialog.show();
                                ProjectBo.delProjectSchedulePhoto(projectId, id, netUrl.get(position), new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int what, Result result) {
                                        if (!result.isSuccess()) {
                                            result.printErrorMsg();
                                        }
                                        waitDialog.dismiss();
                                    }
                                });
                            } else if ("form".equals(intent.getStringExtra("type"))) {
                                waitDialog.show();
                                ProjectBo.delProjectContractPhoto(projectId, id, netUrl.get(position), new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int what, Result result) {
                                        if (!result.isSuccess()) {
                                            result.printErrorMsg();
                                        }
                                        waitDialog.dismiss();
                                    }
                                });
                            } else if ("already".equals(intent.getStringExtra("type")) || "need".equals(intent.getStringExtra("type"))) {
                                waitDialog.show();
                                ProjectBo.delProjectGatheringMoney(projectId, id, netUrl.get(position), new NewResultCallBack() {
                                    @Override
                                    public void onResultSuccess(int what, Result result) {
                                        if (!result.isSuccess()) {
                                            result.printErrorMsg();
                                        }
                                        waitDialog.dismiss();
                                    }
                                });
                            }
                            // The entry is removed locally right away, without waiting for the
                            // server reply; a failed delete only prints its error.
                            netUrl.remove(position);
                            notifyDataSetChanged();
                        } else { // 本地图片删除
                            photoUrl.remove(position - netUrl.size());
                            notifyDataSetChanged();
                        }
                    } else { // 只有本地图片
                        photoUrl.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            int count;
            if (netUrl.size() > 0) {
                count = netUrl.size() + photoUrl.size() + 1;
            } else {
                count = photoUrl.size() + 1;
            }
            if (count > MAX_PICTURE) {
                count = MAX_PICTURE;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // The add cell sits at the position just after the last photo. With 2 server and 3
            // local photos, position 5 is the add cell out of 6 cells.
            if (position == netUrl.size() + photoUrl.size() && position != MAX_PICTURE) {
                return TYPE_ADD;
            } else {
                return TYPE_PHOTO;
            }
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
     * Asks for read access to external storage; the listener's result decides whether the picker
     * opens.
     */
    private void checkStoragePermission() {
        AndPermission.with(mActivity)
                .requestCode(PERMISSION_CODE_WRITE_STORAGE)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(listener)
                .start();
    }

    private void toPhotos() {
        Intent intent = new Intent(mActivity, PhotoActivity.class);
        // Remaining room is MAX_PICTURE minus the photo cells. With 3 photos plus the add cell
        // attached, 9 − 4 + 1 = 6 more may be picked.
        intent.putExtra("SELECT_PHOTO_NUM", MAX_PICTURE - picLayout.getChildCount() + 1);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            photos = (List<Photo>) data.getSerializableExtra("PHOTOS");

            if (photos == null || photos.size() < 1) {
                return;
            }

            for (int i = 0; i < photos.size(); i++) {
                // Each photo is processed in its own task, so photoUrl fills in the order the
                // tasks finish, not the order they were picked in.
                new ImageTask(photos.get(i)).execute();
            }
        }
    }

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set leaves
     * the screen.
     */
    private boolean isExit = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // A repeat count of zero ignores auto-repeat from a held key, so only separate presses
        // count toward the double press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isExit) {
                finish();
            } else {
                isExit = true;
                PrintUtil.toastMakeText(mActivity, "再按一次,放弃更改并返回");
                // The Handler is made on the main thread, so the reset runs there and cannot race
                // the key handling.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        // Returning true for back consumes the key, so the default back action never runs and the
        // double-press rule applies instead.
        return result;
    }
}
