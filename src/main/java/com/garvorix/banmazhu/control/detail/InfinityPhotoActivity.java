/*
 * Lets a user view, add, remove and save the photo set of one project category, chosen by the
 * "type" intent extra, in a three-column grid. On start the category's comma-joined server list is
 * fetched into netUrl; picked local images are shrunk off the main thread and put at the front of
 * photoUrl. The grid shows photoUrl entries first, then netUrl entries. Saving uploads every local
 * photo, collects the returned addresses by upload number in uploadUrl, and once all have reported
 * it joins them with the server list and sends the result in one update call for the category.
 * Users flagged as master only view.
 */
package com.garvorix.banmazhu.control.detail;

import android.Manifest;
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
import android.view.Gravity;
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
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.dialog.ConfirmDialog;
import com.garvorix.banmazhu.entity.InfinityPhoto;
import com.garvorix.banmazhu.popup.TipPopupWindow;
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

public class InfinityPhotoActivity extends BaseActivity {

    public static final int TYPE_ADD = 1;
    public static final int TYPE_PHOTO = 2;

    @FindViewById(id = R.id.backView)
    private ImageView backIv;

    @FindViewById(id = R.id.title)
    private TextView titleTv;

    @FindViewById(id = R.id.pic_layout)
    private RecyclerView picLayout;

    @FindViewById(id = R.id.edit)
    private TextView editTv;

    @FindViewById(id = R.id.tip)
    private TextView tipTv;

    @FindViewById(id = R.id.save)
    private ImageView saveIv;

    /**
     * Upper bound on grid cells, and the base for how many photos the picker may return.
     */
    private int MAX_PICTURE = 99;

    /**
     * Folder on external storage that receives the shrunk copies of large picks; onCreate creates
     * it before any ImageTask writes there.
     */
    private final String outputPath = Environment.getExternalStorageDirectory() + File.separator + GeekApplication.getPackage() + "/output";

    private List<Photo> photos = new ArrayList<>();
    /**
     * Local file paths of photos picked but not yet saved, newest first; these occupy the first
     * grid positions.
     */
    private List<String> photoUrl = new ArrayList<>();
    /**
     * Server-side photo keys for the category, replaced by each fetch in initData and trimmed by
     * the delete button; they follow the local photos in the grid.
     */
    private List<String> netUrl = new ArrayList<>();
    public boolean isLocal = false;
    private WaitDialog waitDialog;
    private ConfirmDialog confirmDialog;
    private Adapter mAdapter;
    /**
     * uploadUrl gets one slot per local photo when a save starts, and each upload callback writes
     * its address into the slot given by its upload number.
     */
    private String[] uploadUrl, url;
    /**
     * Count of uploads that have reported success in the current save; reset to 0 on each tap of
     * save.
     */
    private int flag;
    /**
     * Holds only the task of the last upload started.
     */
    private OSSAsyncTask task;
    private String projectId;

    private TipPopupWindow tipPopupWindow;

    private String tipText;

    /**
     * Master users get save hidden with INVISIBLE, which keeps its layout space, and edit removed
     * with GONE; the click handler checks the same flag again, so both buttons do nothing for
     * them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infinity_photo);

        tipPopupWindow = new TipPopupWindow(mActivity);

        confirmDialog = new ConfirmDialog(mActivity);

        picLayout.setLayoutManager(new GridLayoutManager(this, 3));
        picLayout.setAdapter(mAdapter = new Adapter());
        saveIv.setOnClickListener(clickListener);
        backIv.setOnClickListener(clickListener);
        editTv.setOnClickListener(clickListener);
        tipTv.setOnClickListener(clickListener);

        waitDialog = new WaitDialog(mActivity);

        // Created before any pick, because ImageTask writes compressed copies into this folder.
        new File(outputPath).mkdirs();

        // The uploader must be set up here, before a tap on save starts requestWithNumber calls.
        OSSUpload.getUpload().init(mActivity, URL.ALIYUN_OSS);

        if (UserCache.getUser().getIsMaster().equals("true")) {
            saveIv.setVisibility(View.INVISIBLE);
            editTv.setVisibility(View.GONE);
        }

        initData();
    }

    /**
     * The "type" extra is both the screen title and the selector: it is matched against five fixed
     * category titles, each with its own tip text, fetch call and field of InfinityPhoto. A type
     * matching none of them starts no fetch and leaves tipText null, so the grid starts with only
     * local picks. Each callback replaces netUrl with the comma-split server string and redraws
     * the grid; the wait dialog shown before the call is dismissed on success and on error alike.
     */
    private void initData() {
        projectId = getIntent().getStringExtra("projectId");
        titleTv.setText(getIntent().getStringExtra("type"));
        if ("装修合同".equals(getIntent().getStringExtra("type"))) {
            tipText = "手机拍照上传合同的关键页，再也不怕合同丢失了，无纸化办公";
            waitDialog.show();
            ProjectBo.gainContractPhoto(projectId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        InfinityPhoto infinityPhoto = result.getObj(InfinityPhoto.class);
                        netUrl = ArrayUtil.strToList(infinityPhoto.getContractPhoto());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    waitDialog.dismiss();
                }
            });

        } else if ("设计图".equals(getIntent().getStringExtra("type"))) {
            tipText = "手机拍照上传设计图照片后，跑工地再也不用带纸质设计图了，有设计图更新也立马能查阅，无纸化办公";
            waitDialog.show();
            ProjectBo.gainDesignPhoto(projectId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        InfinityPhoto infinityPhoto = result.getObj(InfinityPhoto.class);
                        netUrl = ArrayUtil.strToList(infinityPhoto.getDesignPhoto());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    waitDialog.dismiss();
                }
            });

        } else if ("预算清单".equals(getIntent().getStringExtra("type"))) {
            tipText = "手机拍照上传预算清单照片后，跑工地再也不用带纸质清单了，无纸化办公 ";
            waitDialog.show();
            ProjectBo.gainBudgetPhoto(projectId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        InfinityPhoto infinityPhoto = result.getObj(InfinityPhoto.class);
                        netUrl = ArrayUtil.strToList(infinityPhoto.getBudgetPhoto());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    waitDialog.dismiss();
                }
            });
        } else if ("项目材料".equals(getIntent().getStringExtra("type"))) {
            tipText = "手机拍照上传项目材料单照片后，可以随时核对工地材料要求，无纸化办公";
            waitDialog.show();
            ProjectBo.gainMaterialPhoto(projectId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        InfinityPhoto infinityPhoto = result.getObj(InfinityPhoto.class);
                        netUrl = ArrayUtil.strToList(infinityPhoto.getMaterialsPhoto());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    waitDialog.dismiss();
                }
            });
        } else if ("项目水电".equals(getIntent().getStringExtra("type"))) {
            tipText = "手机拍照上传整套水电照片后，再也不用给业主制作水电光盘了，永远不会丢失以后维修用的水电照片";
            waitDialog.show();
            ProjectBo.gainWaterPhoto(projectId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        InfinityPhoto infinityPhoto = result.getObj(InfinityPhoto.class);
                        netUrl = ArrayUtil.strToList(infinityPhoto.getWaterElectricityPhoto());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    waitDialog.dismiss();
                }
            });
        }
    }

    /**
     * Appends each element followed by the separator, then cuts the final character: [a, b] with
     * ',' builds "a,b," and returns "a,b".
     */
    public String listToString(List list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * Builds the comma-joined value for the category from the new uploads and the server list,
     * then sends it with the update call that matches the "type" extra. On success it toasts,
     * dismisses the wait dialog and finishes the activity ActivityManager reports; on error it
     * prints the message and dismisses the dialog, leaving the screen open with its lists as they
     * were.
     */
    private void schedulePhoto() {
        String path = "";
        /**
         * netUrl有值，photoUrl为空：只提交netUrl
         * netUrl,photoUrl 都为空：关闭等待框，提交空串
         * photoUrl有值，netUrl为空：提交uploadUrl，以','分隔
         * 其它：uploadUrl加到netUrl前面后一起提交
         */

        if (netUrl.size() > 0 && photoUrl.size() == 0) {
            // Nothing new to upload, so the current server list, after any deletions, is sent:
            // [n1, n2] gives "n1,n2".
            path = listToString(netUrl, ',');
        } else if (netUrl.size() == 0 && photoUrl.size() == 0) {
            waitDialog.dismiss();
        } else if (photoUrl.size() > 0 && netUrl.size() == 0) {
            // Joins the uploaded addresses in upload order: [a, b] gives "a,b". path starts as the
            // same "" literal, so the reference check matches only before the first address is
            // added.
            for (int i = 0; i < uploadUrl.length; i++) {
                if (path == "") {
                    path = uploadUrl[i];
                } else {
                    path = path + "," + uploadUrl[i];
                }
            }
        } else {
            // Inserting each at index 0 reverses the new photos in front of the server list.
            // uploadUrl [a, b] with netUrl [n] gives "b,a,n". A copy is used, so a save that fails
            // leaves the grid's server list as it was.
            List<String> all = new ArrayList<>(netUrl);
            for (int i = 0; i < uploadUrl.length; i++) {
                all.add(0, uploadUrl[i]);
            }
            path = listToString(all, ',');
        }

        // The branch is picked by the same five titles as in initData; an unknown type sends
        // nothing and leaves the wait dialog showing.
        if ("装修合同".equals(getIntent().getStringExtra("type"))) {
            ProjectBo.updateContractPhoto(path, projectId, new NewResultCallBack() {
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
        } else if ("设计图".equals(getIntent().getStringExtra("type"))) {
            ProjectBo.updateDesignPhoto(path, projectId, new NewResultCallBack() {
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
        } else if ("预算清单".equals(getIntent().getStringExtra("type"))) {
            ProjectBo.updateBudgetPhoto(path, projectId, new NewResultCallBack() {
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
        } else if ("项目材料".equals(getIntent().getStringExtra("type"))) {
            ProjectBo.updateMaterialPhoto(path, projectId, new NewResultCallBack() {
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
        } else if ("项目水电".equals(getIntent().getStringExtra("type"))) {
            ProjectBo.updateWaterPhoto(path, projectId, new NewResultCallBack() {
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
     * One listener serves the four header views; the branch is chosen by comparing the clicked
     * view against each field.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == saveIv) {
                if (!UserCache.getUser().getIsMaster().equals("true")) {
                    waitDialog.show();
                    // With local photos, each upload runs asynchronously and ossUploadCallback
                    // calls schedulePhoto once all have succeeded; without them the server list is
                    // saved at once.
                    flag = 0;
                    if (photoUrl.size() > 0) {
                        PrintUtil.log("<--PhotoList-->" + ArrayUtil.listToString(photoUrl));
                        // Sized before any upload is started so every callback has a slot to write
                        // into.
                        uploadUrl = new String[photoUrl.size()];
                        for (int i = 0; i < photoUrl.size(); i++) {
                            //上传图片
                            task = OSSUpload.getUpload().
                                    requestWithNumber(i, "photo", photoUrl.get(i), ossUploadCallback);
                        }
                    } else {
                        schedulePhoto();
                    }
                }

            } else if (v == editTv) {
                if (!UserCache.getUser().getIsMaster().equals("true")) {
                    checkStoragePermission();
                }
            } else if (v == tipTv) {
                // Tapping the tip label toggles the popup; it is placed at the top centre of the
                // window, 70 dp down.
                if (!tipPopupWindow.isShowing()) {
                    tipPopupWindow.setText(tipText);
                    tipPopupWindow.showAtLocation(tipTv, Gravity.TOP | Gravity.CENTER_HORIZONTAL
                            , 0, Window.toPx(70));
                } else {
                    tipPopupWindow.dismiss();
                }
            } else if (v == backIv) {
                // Both branches finish the same way; only the back key in onKeyDown treats the two
                // kinds of user differently.
                if (UserCache.getUser().getIsMaster().equals("true")) {
                    finish();
                } else {
                    finish();
                }
            }
        }
    };

    //上传OSS
    private OSSUpload.OnOSSUploadCallbac ossUploadCallback = new OSSUpload.OnOSSUploadCallbac() {

        @Override
        public void onSuccess(String url) {
            // 地址中最后一个'-'之后是上传时的序号
            int index = Integer.valueOf(url.substring(url.lastIndexOf('-') + 1, url.length()));
            PrintUtil.log("<---index--->", index + "");
            uploadUrl[index] = url;
            flag++;
            // When the count of successes equals the number of local photos, every slot is filled
            // and the save can go on.
            if (flag == photoUrl.size()) {
                schedulePhoto();
            }
            PrintUtil.log("<------>", flag + "");
        }

        @Override
        public void onProgress(long currentSize, long totalSize, int pct) {

        }

        @Override
        public void onFailure() {
            // The save stops here; the next tap on save uploads every local photo again.
            waitDialog.dismiss();
            PrintUtil.toastMakeText("图片上传失败,请重新选择图片上传");
        }
    };

    /**
     * Grid adapter over two lists: positions below photoUrl.size() show local files, later ones
     * show netUrl entries shifted by that size. With 2 local and 3 server photos, position 3 shows
     * netUrl[1].
     */
    class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(mInflater.inflate(R.layout.grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Local photos come first; server keys are shown by prefixing them with the storage
            // address.
            if (photoUrl.size() > position) {
                GeekBitmap.display(mActivity, holder.img, photoUrl.get(position));
            } else {
                GeekBitmap.display(mActivity, holder.img, "http://photos.oss.example/"
                        + netUrl.get(position - photoUrl.size()));

                // A server key may carry a label between its first and last "DATE" markers;
                // "aDATExyzDATEb" shows "xyz". Holders are reused, and a key without the marker
                // does not clear an earlier label.
                if (netUrl.get(position - photoUrl.size()).contains("DATE")) {
                    String time = netUrl.get(position - photoUrl.size()).substring(netUrl.get(position - photoUrl.size()).indexOf("DATE") + 4, netUrl.get(position - photoUrl.size()).lastIndexOf("DATE"));
                    holder.timeTv.setText(time);
                }
            }

            // The delete icon is hidden for master users.
            if (UserCache.getUser().getIsMaster().equals("true")) {
                holder.del.setVisibility(View.GONE);
            } else {
                holder.del.setVisibility(View.VISIBLE);
            }

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == netUrl.size() + photoUrl.size()) {
                        checkStoragePermission();
                    } else {
                        // The viewer gets a single path, so INDEX is always 0; "net" or "local"
                        // tells it whether the path is a server key or a file.
                        if (photoUrl.size() <= position) {
                            Intent intent = new Intent(mActivity, ImagePageActivity.class);
                            intent.putExtra("type", "net");
                            intent.putExtra("INDEX", 0);
                            intent.putExtra("PICLIST", netUrl.get(position - photoUrl.size()));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mActivity, ImagePageActivity.class);
                            intent.putExtra("type", "local");
                            intent.putExtra("INDEX", 0);
                            intent.putExtra("PICLIST", photoUrl.get(position));
                            startActivity(intent);
                        }
                    }
                }
            });

            // Deletes only change the in-memory lists; the server list changes only when save
            // succeeds. position is the one captured at bind time, and notifyDataSetChanged
            // rebinds every cell so each listener gets its new position.
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(netUrl.size()>0){
                        if(photoUrl.size()<=position){
                            netUrl.remove(position - photoUrl.size());
                            mAdapter.notifyDataSetChanged();
                        }else{
                            photoUrl.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                    }else{
                        photoUrl.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Count is local plus server photos, capped at MAX_PICTURE: 97 local and 5 server
            // still give 99 cells.
            int size;
            if (netUrl.size() > 0) {
                size = netUrl.size() + photoUrl.size();
            } else {
                size = photoUrl.size();
            }
            if (size > MAX_PICTURE) {
                size = MAX_PICTURE;
            }
            return size;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView img, del;
            TextView timeTv;

            public MyViewHolder(View view) {
                super(view);
                // One layout serves both kinds of photo; the view with id add holds the image.
                img = (ImageView) view.findViewById(R.id.add);
                del = (ImageView) view.findViewById(R.id.delete);
                timeTv = (TextView) view.findViewById(R.id.time);
            }
        }
    }

    /**
     * Any request that returns RESULT_OK is read as a picker result; each returned photo gets its
     * own ImageTask, and an empty or missing list adds nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            photos = (List<Photo>) data.getSerializableExtra("PHOTOS");
            if (photos == null || photos.size() < 1) {
                return;
            }
            for (int i = 0; i < photos.size(); i++) {
                // execute runs tasks one after another on AsyncTask's default serial executor, and
                // each puts its photo at index 0, so picks [p, q] end up as [q, p] in the grid.
                new ImageTask(photos.get(i)).execute();
            }
        }

    }

    /**
     * Prepares one picked photo for upload: decodes it in the background, and if it is large
     * writes a smaller compressed copy to outputPath and records that path as the photo's thumb
     * path.
     */
    private class ImageTask extends AsyncTask {

        private UploadImageView imageView;
        private ViewGroup.LayoutParams params;
        private Photo photo;

        public ImageTask(Photo photo) {
            this.photo = photo;
            // Built on the main thread, where the task is created, because it is a view.
            imageView = new UploadImageView(mActivity);

            imageView.setBackgroundColor(Color.parseColor("#00000000"));
            params = new ViewGroup.LayoutParams(Window.toPx(100), Window.toPx(100));

        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // The full decode is used only to measure the image size.
                Bitmap bitmap = BitmapFactory.decodeFile(photo.getPhotoPath());
                // A file that is no picture is left out.
                if (bitmap == null) {
                    return null;
                }
                // A decoded size above 90000 bytes counts as large; a 200 x 200 image at 4 bytes
                // per pixel is 160000 bytes, so it is shrunk. Smaller images are used as they are.
                if (bitmap.getByteCount() > 90000) {
                    bitmap = ImageFactory.getSmallBitmap(photo.getPhotoPath());

                    // The copy keeps the source file name, so two picks with the same name from
                    // different folders write to the same output file.
                    String imageName = photo.getPhotoPath().substring(photo.getPhotoPath().lastIndexOf('/') + 1, photo.getPhotoPath().length());
                    String photoPath = outputPath + "/" + imageName;
                    ImageFactory.compressAndGenImage(bitmap, photoPath);
                    photo.setThumbPath(photoPath);
                } else {
                    photo.setThumbPath(photo.getPhotoPath());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Each task shows and dismisses the same wait dialog, so with several picks it shows
            // until the first task finishes.
            waitDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            waitDialog.dismiss();
            // New photos go to the front, so the latest pick appears first in the grid. The list
            // is changed here, on the thread that draws the grid; a pick left out has no path.
            if (photo.getThumbPath() != null) {
                photoUrl.add(0, photo.getThumbPath());
            }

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
            // Setting isLocal and notifyDataSetChanged both run on the main thread after the list
            // change, so the grid redraws with the new photo.
            isLocal = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Request code shared by the permission request and the settings dialog shown after a lasting
     * denial.
     */
    private static final int PERMISSION_CODE_WRITE_STORAGE = 11;

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            // Only after read access is granted does the picker open.
            toPhotos();
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 是否有不再提示并拒绝的权限。
            if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
                // When the user has chosen to never be asked again, the only way forward is the
                // settings dialog; a plain denial does nothing.
                AndPermission.defaultSettingDialog(mActivity, PERMISSION_CODE_WRITE_STORAGE)
                        .setTitle("存储权限申请失败")
                        .setMessage("您拒绝了我们必要的存储权限，不能选择您想要的图片了，请在设置中授权！")
                        .setPositiveButton("好，去设置")
                        .show();
            }
        }
    };

    /**
     * Asks for read access to external storage and reports to listener, which opens the picker
     * when it is granted.
     */
    private void checkStoragePermission() {
        AndPermission.with(mActivity)
                .requestCode(PERMISSION_CODE_WRITE_STORAGE)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(listener).start();
    }

    private void toPhotos() {
        Intent intent = new Intent(mActivity, PhotoActivity.class);
        // getChildCount counts the grid's attached cell views, not every item, so with 9 cells on
        // screen the picker may return up to 91 photos.
        intent.putExtra("SELECT_PHOTO_NUM", MAX_PICTURE - picLayout.getChildCount() + 1);
        startActivityForResult(intent, 1);
    }

    /**
     * Set by the first back press for non-master users and reset after 2000 ms; a second press
     * within that time finishes.
     */
    private boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Only the exact value "false" gets the two-press exit; any other value finishes at
            // the first press.
            if (UserCache.getUser().getIsMaster().equals("false")) {
                if (isExit) {
                    finish();
                } else {
                    isExit = true;
                    PrintUtil.toastMakeText(mActivity, "再按一次,放弃更改并返回");
                    // Posted on a Handler of the main thread's looper, so the reset runs on the
                    // same thread as the key handling.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isExit = false;
                        }
                    }, 2000);
                }
            } else {
                finish();
            }
            // Every first back press is consumed here so the default handling in super does not
            // also finish the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
