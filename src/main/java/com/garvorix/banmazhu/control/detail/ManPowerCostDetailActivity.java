/*
 * Shows one labour-cost record passed in the launching Intent, lets the user edit its name and
 * amount, add or remove pictures, and save or delete it on the server through ProjectBo. Pictures
 * live in two lists: remote names parsed from the record (netUrl) and local file paths added after
 * picking and compressing photos (photoUrl). The grid adapter shows remote pictures first, then
 * local ones. Saving uploads each local path to OSS tagged with its index, fills uploadUrl slot by
 * slot from the callback, and when every upload has succeeded calls update, which joins all
 * picture names into one comma-separated string and sends the record.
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
import com.garvorix.banmazhu.entity.Detail;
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

public class ManPowerCostDetailActivity extends BaseActivity {
    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.backView)
    private ImageView backIv;
    @FindViewById(id = R.id.save)
    private ImageView saveIv;
    @FindViewById(id = R.id.edit)
    private TextView editTv;
    @FindViewById(id = R.id.delete)
    private TextView deleteTv;

    @FindViewById(id = R.id.number_layout)
    private View numberLayout;
    @FindViewById(id = R.id.number)
    private TextView numberTv;
    @FindViewById(id = R.id.name)
    private EditText nameEt;
    @FindViewById(id = R.id.line)
    private View line;
    @FindViewById(id = R.id.price)
    private EditText priceEt;
    @FindViewById(id = R.id.extra)
    private TextView extraTv;

    private Detail detail;// 详情
    private String type;// 类型
    private WaitDialog waitDialog;
    private ConfirmDialog confirmDialog;
    /**
     * Record read from the "list" extra; initData and the save and delete calls all read from it,
     * so the Activity needs that extra to be present.
     */
    private Detail.ListBean record;
    /**
     * Number of uploads that have succeeded in the current save; the save click resets it to 0.
     */
    private int flag;
    private String[] url;
    /**
     * Sized to photoUrl.size() when a save starts; slot i receives the URL returned for local
     * picture i, so the joined result keeps the grid order.
     */
    private String[] uploadUrl;
    /**
     * Folder where downscaled copies of large photos are written before upload.
     */
    private final String outputPath = Environment.getExternalStorageDirectory() + File.separator + GeekApplication.getPackage() + "/" + "output";
    /**
     * Holds only the most recently started upload task.
     */
    private OSSAsyncTask task;
    private Adapter mAdapter;
    @FindViewById(id = R.id.pic_layout)
    private RecyclerView picLayout;
    /**
     * Caps both the number of grid items and the photo count asked of the picker.
     */
    private int MAX_PICTURE = 9;
    private List<Photo> photos = new ArrayList<Photo>();
    private List<String> photoUrl = new ArrayList<String>();
    private List<String> netUrl = new ArrayList<>();
    private final static int PERMISSION_CODE_WRITE_STORAGE = 11;
    public boolean isLocal = false;
    /**
     * Runs once per upload; the slot is taken from the returned URL rather than from arrival
     * order, so uploads may finish in any order.
     */
    private OSSUpload.OnOSSUploadCallbac ossUploadCallback = new OSSUpload.OnOSSUploadCallbac() {
        @Override
        public void onSuccess(String url) {
            // The index is the text after the last '-' of the URL, e.g. a URL ending in "-2" fills
            // uploadUrl[2]; a tail that is not a number makes Integer.valueOf throw
            // NumberFormatException.
            int index = Integer.valueOf(url.substring(url.lastIndexOf('-') + 1, url.length()));
            PrintUtil.log("<---index--->", index + "");
            uploadUrl[index] = url;
            flag++;
            // update runs once, when the last expected success arrives, e.g. with 3 local pictures
            // the third success triggers it.
            if (flag == photoUrl.size()) {
                update();
            }
            PrintUtil.log("<------>", flag + "");
        }

        @Override
        public void onProgress(long currentSize, long totalSize, int progress) {
        }

        @Override
        public void onFailure() {
            // Only the dialog is closed here; flag is left as it is and is reset by the next save
            // click.
            PrintUtil.toastMakeText("图片上传失败,请重新选择图片上传");
            waitDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_detail);
        // initView must run first because initData reads record and mAdapter, which initView sets.
        initView();
        initData();
    }

    private void initView() {

        // An unknown type leaves the title from the layout; a missing "type" extra makes equals
        // throw NullPointerException.
        type = getIntent().getStringExtra("type");
        if (type.equals("water")) {
            titleTv.setText("水电人工支出记录");
        } else if (type.equals("mud")) {
            titleTv.setText("泥瓦人工支出记录");
        } else if (type.equals("wood")) {
            titleTv.setText("木作人工支出记录");
        } else if (type.equals("paint")) {
            titleTv.setText("油漆人工支出记录");
        } else if (type.equals("else")) {
            titleTv.setText("其他支出记录");
        }
        record = (Detail.ListBean) getIntent().getSerializableExtra("list");

        waitDialog = new WaitDialog(mActivity);
        confirmDialog = new ConfirmDialog(mActivity);

        // The uploader is set up here, before the save button can start any request.
        OSSUpload.getUpload().init(mActivity, URL.ALIYUN_OSS);

        picLayout.setLayoutManager(new GridLayoutManager(this, 3));
        picLayout.setAdapter(mAdapter = new Adapter());

        saveIv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both resets are needed so counts and URLs from an earlier failed save do
                        // not carry over.
                        flag = 0;
                        uploadUrl = new String[photoUrl.size()];
                        waitDialog.show();
                        // Without local pictures nothing is uploaded and the record is saved at
                        // once.
                        if (photoUrl.size() > 0) {
                            for (int i = 0; i < photoUrl.size(); i++) {
                                // Each request carries its position i, which comes back in the
                                // success URL and picks the uploadUrl slot.
                                task = OSSUpload.getUpload().requestWithNumber(i, "material", photoUrl.get(i), ossUploadCallback);
                            }
                        } else {
                            update();
                        }
                    }
                }
        );
        editTv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkStoragePermission();
                    }
                }
        );
        deleteTv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete only runs from the confirm button of this dialog.
                        confirmDialog.setMiniConfirmListener(
                                "确认删除该领用建材?",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        waitDialog.show();
                                        // The wait dialog closes whatever the result; the screen
                                        // finishes only on success.
                                        ProjectBo.delWaterRecord(
                                                record.getRecordId(),
                                                getIntent().getStringExtra("projectId"),
                                                new NewResultCallBack() {
                                                    @Override
                                                    public void onResultSuccess(int what, Result rs) {
                                                        if (rs.isSuccess()) {
                                                            PrintUtil.toastMakeText("删除成功");
                                                            finish();
                                                        } else {
                                                            rs.printErrorMsg();
                                                        }
                                                        waitDialog.dismiss();
                                                    }
                                                }
                                        );
                                    }
                                }
                        );
                        confirmDialog.show();
                    }
                }
        );
        /**
         * 返回
         */
        backIv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );
    }

    private void initData() {
        nameEt.setText(record.getName());
        priceEt.setText(record.getMoney());
        extraTv.setText(record.getRemark());
        // The stored photo string is split by ArrayUtil.strToList; when it is null netUrl stays
        // the empty list.
        if (record.getPhoto() != null) {
            netUrl = ArrayUtil.strToList(
                    record.getPhoto()
            );
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The picker returns its selection under "PHOTOS"; each photo gets its own ImageTask,
            // so several run at once and each adds its path when ready.
            photos = (List<Photo>) data.getSerializableExtra("PHOTOS");
            if (photos != null && photos.size() >= 1) {
                for (int i = 0; i < photos.size(); i++) {
                    new ImageTask(photos.get(i)).execute();
                }
            }
        }
    }

    /**
     * Builds the picture string from remote names and uploaded URLs, then checks the inputs and
     * sends the update.
     */
    private void update() {
        String pic = "";
        // Only remote pictures: they are joined unchanged.
        if (netUrl.size() > 0 && photoUrl.size() == 0) {
            pic = ArrayUtil.listToString(netUrl);
        } else if (netUrl.size() == 0 && photoUrl.size() == 0) {
            waitDialog.dismiss();
            pic = "";
        } else if (photoUrl.size() > 0 && netUrl.size() == 0) {
            for (int i = 0; i < uploadUrl.length; i++) {
                if (pic == "") {
                    pic = uploadUrl[i];
                } else {
                    pic = pic + "," + uploadUrl[i];
                }
            }
        } else {
            // Remote and local pictures both present: the uploaded URLs are appended after the
            // existing remote ones, e.g. [a,b] plus [c] gives [a,b,c], in a copy, so a save that
            // fails leaves the remote list as it was.
            List<String> all = new ArrayList<>(netUrl);
            for (int i = 0; i < uploadUrl.length; i++) {
                all.add(uploadUrl[i]);
            }
            pic = ArrayUtil.listToString(all);
        }

        String name = nameEt.getText().toString();
        String price = priceEt.getText().toString();

        // The checks run after the uploads have finished, so an empty name or amount only stops
        // the server update.
        if (TextUtils.isEmpty(name)) {
            PrintUtil.toastMakeText("请输入支出名称");
            waitDialog.dismiss();
        } else if (TextUtils.isEmpty(price)) {
            PrintUtil.toastMakeText("请输入支出金额");
            waitDialog.dismiss();
        } else {
            // Sends the record with its id and the "projectId" extra; the screen closes only when
            // the server reports success.
            ProjectBo.updateWaterRecord(
                    record.getRecordId(),
                    name,
                    price,
                    pic,
                    getIntent().getStringExtra("projectId"),
                    new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result rs) {
                            if (rs.isSuccess()) {
                                PrintUtil.toastMakeText("保存成功");
                                finish();
                            } else {
                                rs.printErrorMsg();
                            }
                            waitDialog.dismiss();
                        }
                    }
            );
        }
    }

    /**
     * Asks for read access to storage; granting it opens the picker through the listener below.
     */
    private void checkStoragePermission() {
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
            // The settings dialog appears only when the user chose never to be asked again; a
            // plain denial does nothing.
            if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
                AndPermission.defaultSettingDialog(
                        mActivity,
                        PERMISSION_CODE_WRITE_STORAGE
                )
                        .setTitle("存储权限申请失败")
                        .setMessage("您拒绝了我们必要的存储权限，不能选择您想要的图片了，请在设置中授权！")
                        .setPositiveButton("好，去设置")
                        .show();
            }
        }
    };

    /**
     * 打开相册
     */
    private void toPhotos() {
        Intent intent = new Intent(mActivity, PhotoActivity.class);
        // The limit is based on the child views currently attached to the grid, e.g. 4 children
        // gives 9 - 4 + 1 = 6.
        intent.putExtra("SELECT_PHOTO_NUM", MAX_PICTURE - picLayout.getChildCount() + 1);
        startActivityForResult(intent, 1);
    }

    /**
     * Prepares one picked photo off the main thread, appends its path to photoUrl, then refreshes
     * the grid on the main thread.
     */
    private class ImageTask extends AsyncTask {
        private Photo photo;
        private UploadImageView imageView;
        private ViewGroup.LayoutParams params;

        public ImageTask(Photo photo) {
            super();
            this.photo = photo;
            imageView = new UploadImageView(mActivity);
            imageView.setBackgroundColor(Color.parseColor("#00000000"));
            params = new ViewGroup.LayoutParams(Window.toPx(100.0F), Window.toPx(100.0F));
        }

        @Override
        protected Object doInBackground(Object[] values) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(photo.getPhotoPath());
                // Photos whose decoded bitmap exceeds 90000 bytes are shrunk through ImageFactory
                // and saved under outputPath with the same file name, e.g. a 640x480 ARGB_8888
                // image is 1,228,800 bytes and is shrunk; smaller ones are used as they are.
                if (bitmap.getByteCount() > 90000) {
                    bitmap = ImageFactory.getSmallBitmap(photo.getPhotoPath());
                    String photoName = photo.getPhotoPath().substring(photo.getPhotoPath().lastIndexOf('/') + 1, photo.getPhotoPath().length());
                    String imageUrl = outputPath + "/" + photoName;
                    ImageFactory.compressAndGenImage(bitmap, imageUrl);
                    photo.setThumbPath(imageUrl);
                } else {
                    photo.setThumbPath(photo.getPhotoPath());
                }
                // If an exception is caught above, no path is added and the photo does not appear.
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
            imageView.setPhoto(photo.getThumbPath());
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
                    intent.putExtra("type", "local");
                    intent.putExtra("INDEX", 0);
                    intent.putExtra("PICLIST", photo.getThumbPath());
                    startActivity(intent);
                }
            });
            isLocal = true;
            // The grid reads photoUrl directly, so this refresh is what shows the new picture.
            mAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Positions 0 to netUrl.size()-1 are remote pictures; later positions map to photoUrl at
     * position - netUrl.size().
     */
    class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(mInflater.inflate(R.layout.grid_item,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            if (netUrl.size() > position) {
                // Remote entries are stored as names and get the image host prefixed to form the
                // full address.
                GeekBitmap.display(mActivity, holder.img, "http://images.example/" + netUrl.get(position));
                if (netUrl.get(position).contains("DATE")) {
                    // The time is the text between the first "DATE" marker's end and the last
                    // marker, e.g. "pDATE20DATE.jpg" gives "20".
                    String time = netUrl.get(position).substring(netUrl.get(position).indexOf("DATE") + 4, netUrl.get(position).lastIndexOf("DATE"));
                    holder.timeTv.setText(time);
                }
            } else {
                GeekBitmap.display(mActivity, holder.img, photoUrl.get(position - netUrl.size()));
            }
            holder.del.setVisibility(View.VISIBLE);
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A position equal to the total picture count opens the picker; any other
                    // position opens a viewer.
                    if (position == netUrl.size() + photoUrl.size()) {
                        checkStoragePermission();
                    } else {
                        if (netUrl.size() > position) {
                            Intent intent = new Intent(mActivity, ImagePageActivity.class);
                            // The viewer is told whether the path is a remote name or a local file
                            // through the "type" extra.
                            intent.putExtra("type", "net");
                            intent.putExtra("INDEX", 0);
                            intent.putExtra("PICLIST", netUrl.get(position));
                            startActivity(intent);
                        } else {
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
                public void onClick(View view) {
                    // Removal uses the same mapping as binding: remote positions come out of
                    // netUrl, later ones out of photoUrl with the offset, and the grid is
                    // refreshed.
                    if (netUrl.size() > 0) {
                        if (netUrl.size() > position) {
                            netUrl.remove(position);
                            notifyDataSetChanged();
                        } else {
                            photoUrl.remove(position - netUrl.size());
                            notifyDataSetChanged();
                        }
                    } else {
                        photoUrl.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is remote plus local, capped at MAX_PICTURE, e.g. 7 remote and 4 local
            // show 9 items.
            int size = 0;
            if (netUrl.size() > 0) {
                size = netUrl.size() + photoUrl.size();
            } else {
                size = photoUrl.size();
            }
            if (size > MAX_PICTURE) {
                return MAX_PICTURE;
            }
            return size;
        }

        /**
         * Holds the picture, delete button and time label of one grid_item cell.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView img;
            ImageView del;
            TextView timeTv;

            public MyViewHolder(View view) {
                super(view);
                img = (ImageView) view
                        .findViewById(R.id.add);
                del = (ImageView) view
                        .findViewById(R.id.delete);
                timeTv = (TextView) view.findViewById(R.id.time);
            }
        }
    }

    /**
     * True for two seconds after a first back press, during which a second press leaves the
     * screen.
     */
    private boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Only the first key-down of a back press counts; held-key repeats are consumed, and every
        // other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isExit) {
                finish();
            } else {
                isExit = true;
                PrintUtil.toastMakeText(mActivity, "再按一次,放弃更改并返回");
                // Clears the flag after 2000 ms, so a second press made later shows the warning
                // again instead of finishing.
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
        return result;
    }

}
