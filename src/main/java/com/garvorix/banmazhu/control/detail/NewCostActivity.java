/*
 * Collects a new labour or other expense record for a project and submits it with optional photos.
 * The intent's "type" extra picks the title, whether the number row shows, and which ProjectBo
 * call addCost makes. Picking photos goes from the storage permission check through toPhotos to
 * the picker. onActivityResult then starts an ImageTask per photo, which saves a compressed copy
 * and appends its path to photoUrl, the list behind the grid adapter. On submit each path in
 * photoUrl is uploaded through OSSUpload. ossUploadCallback fills uploadUrl and counts completions
 * in flag, and calls addCost once every upload has reported success.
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
import android.view.View.OnClickListener;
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

public class NewCostActivity extends BaseActivity {

	// 返回按钮
	@FindViewById(id = R.id.backView)
	private ImageView backIv;
	//发布
	@FindViewById(id = R.id.confirm)
	private ImageView confirmIv;
	//标题
	@FindViewById(id = R.id.title)
	private TextView titleTv;
	//支出名称
	@FindViewById(id = R.id.name)
	private EditText nameEt;
	//选择图片按钮
	@FindViewById(id = R.id.edit)
	private TextView editTv;
	//支出金额
	@FindViewById(id = R.id.price)
	private EditText priceEt;
	//备注
	@FindViewById(id = R.id.remark)
	private EditText remarkEt;
	@FindViewById(id = R.id.number)
	private EditText numberEt;
	@FindViewById(id = R.id.number_layout)
	private View numberLayout;
	@FindViewById(id = R.id.line)
	private View line;

	// 图片阵列
	@FindViewById(id = R.id.pic_layout)
	private RecyclerView picLayout;
	/**
	 * Compressed copies of picked photos are written here, one file per source file name, before
	 * they are shown or uploaded.
	 */
	private final String outputPath = Environment.getExternalStorageDirectory() + File.separator + GeekApplication.getPackage() + "/output";
	
	private WaitDialog waitDialog;
	private String type;
	/**
	 * Caps how many tiles the grid adapter reports, whatever the size of photoUrl.
	 */
	private int MAX_PICTURE = 9;//最大上传图片数量
	private Adapter mAdapter;
	private List<Photo> photoList = new ArrayList<>();
	/**
	 * Local paths of the compressed copies, in pick order; both the grid and the uploads on submit
	 * read this list.
	 */
	private List<String> photoUrl = new ArrayList<>();
	
	/**
	 * Only the task from the last requestWithNumber call in the submit loop is kept here.
	 */
	private OSSAsyncTask task;
	// OSS上传路径
	private String[] uploadUrl;
	
	private ConfirmDialog confirmDialog;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first so the @FindViewById fields refer to real views before they
		// are used below.
		setContentView(R.layout.activity_new_cost);
		
		waitDialog = new WaitDialog(mActivity);
		confirmDialog = new ConfirmDialog(mActivity);
		
		// OSS is set up here so the upload client is ready before the first submit.
		OSSUpload.getUpload().init(mActivity, URL.ALIYUN_OSS);
		
		picLayout.setLayoutManager(new GridLayoutManager(this, 3));
		picLayout.setAdapter(mAdapter = new Adapter());
		
		// The intent must carry a "type" extra; without it the equals calls below throw a
		// NullPointerException.
		type = getIntent().getStringExtra("type");
		
		if (type.equals("water")) {
			titleTv.setText("新增水电人工支出记录");
		}else if (type.equals("mud")) {
			titleTv.setText("新增泥瓦人工支出记录");
		}else if (type.equals("wood")) {
			titleTv.setText("新增木作人工支出记录");
		}else if (type.equals("paint")) {
			titleTv.setText("新增油漆人工支出记录");
		}else if (type.equals("else")) {
			titleTv.setText("新增其他支出");
			// Only the "else" type shows the number row and its divider, matching addCost, where
			// only that branch reads numberEt.
			numberLayout.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		
		editTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkStoragePermission();
			}
		});
		
		confirmIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = nameEt.getText().toString();
				String price = priceEt.getText().toString();
				if (TextUtils.isEmpty(name)) {
					PrintUtil.toastMakeText("请输入支出名称");
				} else if (TextUtils.isEmpty(price)) {
					PrintUtil.toastMakeText("请输入支出金额");
				} else {
					waitDialog.show();
					// The upload counter restarts at zero on each submit, so successes from an
					// earlier attempt don't count toward this one.
					flag = 0;
					if (photoUrl.size() > 0) {
						uploadUrl = new String[photoUrl.size()];
						for (int i = 0; i < photoUrl.size(); i++) {
							// Each upload gets its list index i, and the uploads run
							// asynchronously, so completion order is not fixed; ossUploadCallback
							// puts results back by index.
							task = OSSUpload.getUpload().requestWithNumber(i, "cost", photoUrl.get(i), ossUploadCallback);
						}
					}else {
						// Nothing is uploaded, so no names from an earlier pick or submit are sent.
						uploadUrl = null;
						addCost();
					}
				}
			}
		});
		
		backIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 1 is the one toPhotos uses for the photo picker.
			case 1:// 选择图片返回
				photoList = (List<Photo>) data.getSerializableExtra("PHOTOS");
				uploadUrl = new String[photoList.size()];
				if (photoList != null && photoList.size() >= 1) {
					for (int i = 0; i < photoList.size(); i++) {
						// Each picked photo gets its own ImageTask, so compression happens off the
						// main thread and the grid refreshes as each one finishes.
						new ImageTask(photoList.get(i)).execute();
					}
				}
				break;
			}
		}
	}
	
	private OSSUpload.OnOSSUploadCallbac ossUploadCallback = new OSSUpload.OnOSSUploadCallbac() {

		@Override
		public void onProgress(long currentSize, long totalSize, int pct) {
		}

		@Override
		public void onSuccess(String fileUrl) {
			// 文件名中 '-' 之后的部分是图片序号
			int index = Integer.valueOf(fileUrl.substring(fileUrl.lastIndexOf('-') + 1, fileUrl.length()));
			PrintUtil.log("<---index--->", index + "");
			uploadUrl[index] = fileUrl;
			flag ++;

			// The record is sent only after the number of successes equals the number of local
			// paths; for example, with 3 photos, addCost runs on the third success.
			if (flag == photoUrl.size()) {
				addCost();
			}
			PrintUtil.log("pic", fileUrl);
		}

		@Override
		public void onFailure() {
			PrintUtil.toastMakeText("图片上传失败,请重新选择图片上传");
			// After a failure the wait dialog closes and flag no longer reaches the target for
			// this submit, so nothing is sent until the user submits again.
			waitDialog.dismiss();
		}
	};
	/**
	 * Counts successful uploads since the last submit; ossUploadCallback compares it with
	 * photoUrl.size().
	 */
	private int flag;
	
	
	/**
	 *添加支出记录
	 */
	private void addCost(){
		String path = "";
		// Joining walks the array by index, so the comma list keeps the order of photoUrl whatever
		// order the uploads finished in; for example, {"a","b"} becomes "a,b", and a null array
		// sends "".
		if (uploadUrl != null) {
			for (int i = 0; i < uploadUrl.length; i++) {
				if (path == "") {
					path = uploadUrl[i];
				}else {
					path = path + "," + uploadUrl[i];
				}
			}
		}
		String name = nameEt.getText().toString();
		String price = priceEt.getText().toString();
		String remark = remarkEt.getText().toString();
		// Each branch sends to a different ProjectBo method; only "else" adds the number field.
		// For a type outside these five, no request is made and the wait dialog stays open.
		if (type.equals("water")) {
			ProjectBo.addWaterRecord(remark, name, price, path, getIntent().getStringExtra("projectId"),new NewResultCallBack() {
				
				@Override
				public void onResultSuccess(int what, Result result) {
					// On success the dialog closes and the activity finishes; on failure the error
					// is printed and the form stays open for another try.
					if (result.isSuccess()) {
						PrintUtil.toastMakeText("添加成功");
						waitDialog.dismiss();
						finish();
					}else {
						result.printErrorMsg();
						waitDialog.dismiss();
					}
				}
			});
		}else if (type.equals("mud")) {
			ProjectBo.addMudRecord(remark, name, price, path, getIntent().getStringExtra("projectId"),new NewResultCallBack() {
				
				@Override
				public void onResultSuccess(int what, Result result) {
					if (result.isSuccess()) {
						PrintUtil.toastMakeText("添加成功");
						waitDialog.dismiss();
						finish();
					}else {
						result.printErrorMsg();
						waitDialog.dismiss();
					}
				}
			});
		}else if (type.equals("wood")) {
			ProjectBo.addWoodRecord(remark, name, price, path, getIntent().getStringExtra("projectId"),new NewResultCallBack() {
				
				@Override
				public void onResultSuccess(int what, Result result) {
					if (result.isSuccess()) {
						PrintUtil.toastMakeText("添加成功");
						waitDialog.dismiss();
						finish();
					}else {
						result.printErrorMsg();
						waitDialog.dismiss();
					}
				}
			});
		}else if (type.equals("paint")) {
			ProjectBo.addPaintRecord(remark, name, price, path, getIntent().getStringExtra("projectId"),new NewResultCallBack() {
				
				@Override
				public void onResultSuccess(int what, Result result) {
					if (result.isSuccess()) {
						PrintUtil.toastMakeText("添加成功");
						waitDialog.dismiss();
						finish();
					}else {
						result.printErrorMsg();
						waitDialog.dismiss();
					}
				}
			});
		}else if (type.equals("else")) {
			String number = numberEt.getText().toString();
			ProjectBo.addOtherRecord(remark, number, name, price, path, getIntent().getStringExtra("projectId"),new NewResultCallBack() {
				
				@Override
				public void onResultSuccess(int what, Result result) {
					if (result.isSuccess()) {
						PrintUtil.toastMakeText("添加成功");
						waitDialog.dismiss();
						finish();
					}else {
						result.printErrorMsg();
						waitDialog.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * Asks for READ_EXTERNAL_STORAGE under request code 11; the result goes to listener, which
	 * opens the picker only when the permission is granted.
	 */
	private void checkStoragePermission() {
		AndPermission.with(mActivity).requestCode(PERMISSION_CODE_WRITE_STORAGE)
				.permission(Manifest.permission.READ_EXTERNAL_STORAGE).callback(listener).start();
	}
	
	private static final int PERMISSION_CODE_WRITE_STORAGE = 11;
	
	private PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
			toPhotos();
		}

		@Override
		public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
			
			// 是否有不再提示并拒绝的权限。
			if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
				AndPermission.defaultSettingDialog(mActivity,
						PERMISSION_CODE_WRITE_STORAGE)
						.setTitle("存储权限申请失败").setMessage("您拒绝了我们必要的存储权限，不能选择您想要的图片了，请在设置中授权！")
						.setPositiveButton("好，去设置").show();
			}
		}
	};
	
	/**
	 * Runs for one picked photo: it shows the wait dialog, saves a compressed copy in the
	 * background, then dismisses the dialog and refreshes the grid.
	 */
	private class ImageTask extends AsyncTask {
		
		private Photo photo;
		private UploadImageView imageView;
		private ViewGroup.LayoutParams params;
		
		public ImageTask(Photo photo) {
			this.photo = photo;
			imageView = new UploadImageView(mActivity);
			params = new ViewGroup.LayoutParams(Window.toPx(100f), Window.toPx(100f));
		}
		
		@Override
		protected Object doInBackground(Object[] values) {
			try {
				Bitmap image = ImageFactory.getSmallBitmap(photo.getPhotoPath());
				if (image.getByteCount() > 90000) {
					image = ImageFactory.getSmallBitmap(photo.getPhotoPath());
				}
				// 压缩后保存到本地，记录缩略图路径
				
				String name = photo.getPhotoPath().substring(photo.getPhotoPath().lastIndexOf('/') + 1, photo.getPhotoPath().length());
				PrintUtil.log("photo-name:" + name);
				String savePath = outputPath +"/" + name;
				ImageFactory.compressAndGenImage(image, savePath);
				photo.setThumbPath(savePath);
				// The path is added only after compressAndGenImage returns; if it throws, this
				// photo is neither shown nor uploaded.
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
			imageView.setOnDeleteListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			imageView.setOnOpenListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, ImagePageActivity.class);
					intent.putExtra("INDEX", 0);
					intent.putExtra("PICLIST",photo.getThumbPath());
					startActivity(intent);
				}
			});
			// The grid is drawn from photoUrl, so this refresh is what makes the new copy appear.
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void toPhotos() {
		Intent intent = new Intent(mActivity, PhotoActivity.class);
		// The picker limit is MAX_PICTURE minus the grid's current child views plus one; for
		// example, 3 tiles on screen allow 7 more.
		intent.putExtra("SELECT_PHOTO_NUM", MAX_PICTURE - picLayout.getChildCount() + 1);
		startActivityForResult(intent, 1);
	}
	
	class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {
		
		class MyViewHolder extends RecyclerView.ViewHolder {
			
			ImageView img;
			ImageView del;
			
			public MyViewHolder(View view) {
				super(view);
				img = (ImageView) view.findViewById(R.id.add);
				del = (ImageView) view.findViewById(R.id.delete);
			}
		}
		
		@Override
		public int getItemCount() {
			// The count is photoUrl.size() limited to MAX_PICTURE; for example, 11 paths show 9
			// tiles.
			int count = photoUrl.size();
			if(count > MAX_PICTURE ){
				count = MAX_PICTURE;
			}
			return count;
		}
		
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(mInflater.inflate(R.layout.grid_item, parent, false));
		}
		
		@Override
		public void onBindViewHolder(MyViewHolder holder, final int position) {
				GeekBitmap.display(mActivity, holder.img, photoUrl.get(position));
				
				holder.del.setVisibility(View.VISIBLE);
				
				holder.img.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, ImagePageActivity.class);
						// The viewer gets the "local" type and a single path at index 0, because
						// these tiles show files on the device rather than uploaded images.
						intent.putExtra("type","local");
						intent.putExtra("INDEX", 0);
						intent.putExtra("PICLIST", photoUrl.get(position));
						startActivity(intent);
					}
				});
				
				// 删除
				holder.del.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
								// The path is removed at the position this holder was bound with,
								// then the whole grid is rebound so later tiles move up.
								photoUrl.remove(position);
								notifyDataSetChanged();
					}
				});

		}
		
	}
	
	private boolean isExit = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Only the first event of a back press is handled, so holding the key doesn't count as a
		 // second press.
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
            if (isExit == true) {  
                finish();   
            } else {  
                // The first press arms the exit and a handler disarms it after 2000 ms, so only a
                // second press within two seconds closes the form.
                isExit = true;   
                PrintUtil.toastMakeText(mActivity, "再按一次,放弃新增并返回");  
                
                new Handler().postDelayed(new Runnable() {  
                    @Override  
                    public void run() {  
                        isExit = false;  
                    }  
                }, 2000);
            }  
            // Returning true consumes the back press, so the default back handling doesn't close
            // the activity on the first press.
            return true;
        }  
        return super.onKeyDown(keyCode, event);
	}
}
