/*
 * Shows one supplied-material record, fetched by the supply and project ids in the starting
 * intent, and lets the user change the material, brand, count and photos, then save or delete the
 * record. initData fills the fields and netUrl, the list of photo names already stored on the
 * server; picked photos are shrunk on background tasks and their paths collected in photoUrl. The
 * grid shows netUrl entries first, then photoUrl entries. Saving uploads each local photo, counts
 * the success callbacks in flag, and calls update only once all of them have arrived; update joins
 * the old and new names into one path for the update request.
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
import com.garvorix.banmazhu.popup.PickMaterialPopupWindow;
import com.garvorix.banmazhu.popup.PickMaterialTypePopupWindow;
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

public class AlreadyMaterialDetailActivity extends BaseActivity{

	@FindViewById(id = R.id.backView)
	private ImageView backIv;
	@FindViewById(id = R.id.count)
	private EditText countEt;
	@FindViewById(id = R.id.material)
	private TextView materialTv;
	@FindViewById(id = R.id.material_type)
	private TextView materialTypeTv;
	@FindViewById(id = R.id.price)
	private TextView priceTv;
	@FindViewById(id = R.id.unit)
	private TextView unitTv;
	@FindViewById(id = R.id.delete)
	private TextView deleteTv;
	@FindViewById(id = R.id.edit)
	private TextView editTv;
	@FindViewById(id = R.id.save)
	private ImageView saveIv;
	@FindViewById(id = R.id.remark)
	private TextView remarkTv;
	@FindViewById(id = R.id.time)
	private TextView timeTv;
	@FindViewById(id = R.id.name)
	private TextView nameTv;

	@FindViewById(id = R.id.pic_layout)
	private RecyclerView picLayout;
	private WaitDialog waitDialog;
	private ConfirmDialog confirmDialog;
	private String[] url;
	/**
	 * Uploaded object names in the same order as photoUrl. It is sized anew on each save so that
	 * each callback's index points back to the photo that produced it.
	 */
	private String[] uploadUrl;
	private Adapter mAdapter;
	/**
	 * Filled from the record's brand id or from the brand picker's id, and sent as the brand
	 * argument of the update.
	 */
	private String materialBrandId;
	/**
	 * Filled from the record's material id or from the material picker, and passed to the brand
	 * picker so that it lists brands for that material.
	 */
	private String materialTypeId;

	private final static int PERMISSION_CODE_WRITE_STORAGE = 11;
	/**
	 * Folder under external storage, named after the app package, that receives compressed copies
	 * of large photos.
	 */
	private final String outputPath=Environment.getExternalStorageDirectory()+File.separator+ GeekApplication.getPackage()+"/output";
	/**
	 * Caps the grid's item count and sets how many photos the picker is asked for.
	 */
	private int MAX_PICTURE=9;
	private List<Photo>photos=new ArrayList<>();
	/**
	 * File paths of newly picked photos after shrinking; ImageTask appends to it.
	 */
	private List<String>photoUrl=new ArrayList<>();
	/**
	 * Photo names already saved on the server, split from the record's photo field; the grid loads
	 * each one by adding a fixed host prefix.
	 */
	private List<String>netUrl=new ArrayList<>();
	public boolean isLocal=false;

	private OSSAsyncTask task;
	private Detail detail;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_material_detail);
		initView();
		initData();
	}

	private void initView() {
		waitDialog=new WaitDialog(mActivity);
		confirmDialog=new ConfirmDialog(mActivity);
		OSSUpload.getUpload().init(mActivity, URL.ALIYUN_OSS);
		// Three-column grid of photos.
		picLayout.setLayoutManager(new GridLayoutManager(this,3));
		picLayout.setAdapter(mAdapter=new Adapter());
		pickMaterialPopupWindow=new PickMaterialPopupWindow(mActivity);
		pickMaterialTypePopupWindow=new PickMaterialTypePopupWindow(mActivity);
		materialTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickMaterialPopupWindow.setOnPickMaterialListener(new PickMaterialPopupWindow.PickMaterialListener() {
					@Override
					public void pickMaterial(String material,String materialId) {
						materialTv.setText(material);
						// A new material puts the brand text back to the placeholder that the save
						// check looks for, so the user must pick a brand again.
						materialTypeTv.setText("请选择品牌型号");
						materialTypeId=materialId;
					}
				});
				pickMaterialPopupWindow.showAsDropDown(materialTv);
			}
		});
		materialTypeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before any material pick this is still the record's material id.
				pickMaterialTypePopupWindow.setId(materialTypeId);
				pickMaterialTypePopupWindow.setOnPickMaterialListener(new PickMaterialTypePopupWindow.PickMaterialListener() {
					@Override
					public void pickMaterial(String material,String materialId,String unit,String remark) {
						materialTypeTv.setText(material);
						materialBrandId=materialId;
						// The picker's remark value becomes the price that is shown and sent on
						// save.
						priceTv.setText(remark);
						unitTv.setText(unit);
					}
				});
				pickMaterialTypePopupWindow.showAsDropDown(materialTypeTv);
			}
		});

		saveIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Save is blocked while the brand still shows the placeholder that a new material
				// pick sets.
				if(materialTypeTv.getText().equals("请选择品牌型号")){
					PrintUtil.toastMakeText("请选择品牌型号");
					return;
				}
				if(TextUtils.isEmpty(countEt.getText().toString())){
					PrintUtil.toastMakeText("请输入领用数量");
					return;
				}
				// Resets the completion counter and sizes uploadUrl before any upload starts; with
				// no local photos, update runs at once.
				flag=0;
				uploadUrl=new String[photoUrl.size()];
				waitDialog.show();
				if (photoUrl.size()>0){
					for (int i = 0; i <photoUrl.size() ; i++) {
						// Each upload is tagged with its index i; onSuccess reads the index back
						// from the object name so that names land in photo order.
						task= OSSUpload.getUpload().requestWithNumber(i,"material", photoUrl.get(i), ossUploadCallback);
					}
				}else {
					update();
				}
			}
		});
		editTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkStoragePermission();
			}
		});
		deleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletion runs only after confirmation and closes the screen on success.
				confirmDialog.setMiniConfirmListener("确认删除该领用建材?", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						waitDialog.show();
						ProjectBo.delSupplyMaterial(getIntent().getStringExtra("supplyId"), getIntent().getStringExtra("projectId"), new NewResultCallBack() {
							@Override
							public void onResultSuccess(int what, Result result) {
								if(result.isSuccess()){
									PrintUtil.toastMakeText("删除成功");
									finish();
								}else {
									result.printErrorMsg();
								}
								waitDialog.dismiss();
							}
						});
					}
				});confirmDialog.show();
			}
		});
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initData(){
		waitDialog.show();
		// The wait dialog stays up until the callback dismisses it, whether the request succeeds
		// or fails.
		ProjectBo.gainSupplyMaterialDetail(getIntent().getStringExtra("supplyId"), getIntent().getStringExtra("projectId"), new NewResultCallBack() {
			@Override
			public void onResultSuccess(int what, Result result) {
				if(result.isSuccess()){
					detail=result.getObj(Detail.class);
					timeTv.setText(detail.getCreateTime());
					nameTv.setText(detail.getUserName());
					materialTv.setText(detail.getMaterialsName());
					materialTypeTv.setText(detail.getBrandName());
					unitTv.setText(detail.getUnit());
					countEt.setText(detail.getSupplyNum());
					priceTv.setText(detail.getSupplyPrice());
					// Copying both ids means a save without a new pick sends the record's existing
					// material and brand.
					materialBrandId=detail.getBrandId();
					materialTypeId=detail.getMaterialId();
					remarkTv.setText(detail.getRemark());
					// A null photo field leaves netUrl empty, so the grid shows only newly picked
					// photos.
					if (detail.getPhoto()!=null){
						netUrl= ArrayUtil.strToList(detail.getPhoto());
					}
					mAdapter.notifyDataSetChanged();
				}else {
					result.printErrorMsg();
				}
				waitDialog.dismiss();
			}
		});
	}
	private PickMaterialPopupWindow pickMaterialPopupWindow;
	private PickMaterialTypePopupWindow pickMaterialTypePopupWindow;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any OK result carrying a "PHOTOS" extra is handled
		// here.
		if (resultCode==RESULT_OK){
			photos=(List<Photo>) data.getSerializableExtra("PHOTOS");
			if (photos!=null&&photos.size()>=1){
				for (int i = 0; i <photos.size() ; i++) {
					// execute() runs tasks one at a time on AsyncTask's default serial executor,
					// so paths are appended in pick order.
					new ImageTask(photos.get(i)).execute();
				}
			}
		}
	}
	private OSSUpload.OnOSSUploadCallbac ossUploadCallback = new OSSUpload.OnOSSUploadCallbac() {

		@Override
		public void onSuccess(String objectName) {
			// The upload index is the suffix after the last '-' of the object name
			int index=Integer.valueOf(objectName.substring(objectName.lastIndexOf('-')+1,objectName.length()));
			PrintUtil.log("<---index--->",index+"");
			// For example, an object name ending in "-2" is stored in uploadUrl[2].
			uploadUrl[index]=objectName;
			flag++;
			// update fires once, when the count of successes equals the number of local photos.
			if (flag==photoUrl.size()){
				update();
			}
			PrintUtil.log("<------>",flag+"");
		}

		@Override
		public void onProgress(long currentSize, long totalSize, int pct) {

		}

		@Override
		public void onFailure() {
			// A failure does not increment flag, so this save's update is never reached; the user
			// must save again.
			PrintUtil.toastMakeText("图片上传失败,请重新选择图片上传");
			waitDialog.dismiss();
		}
	};
	/**
	 * Number of uploads finished in the current save.
	 */
	private int flag;
	/**
	 * Builds the comma-separated photo field for one of four cases: only server names, none, only
	 * new uploads, or both. In the third case, uploadUrl {"x","y"} becomes "x,y".
	 */
	private void update(){
		String path="";
		if (netUrl.size()>0&&photoUrl.size()==0){
			path=ArrayUtil.listToString(netUrl);
		}else if (netUrl.size()==0&&photoUrl.size()==0){
			// With no photos at all the path stays empty and the request is still sent.
			waitDialog.dismiss();
			path="";
		}else if (photoUrl.size()>0&&netUrl.size()==0){
			for (int i = 0; i <uploadUrl.length ; i++) {
				// path starts as the literal "", so the first name is taken without a leading
				// comma.
				if (path==""){
					path=uploadUrl[i];
				}else {
					path=path+","+uploadUrl[i];
				}
			}
		}else if(netUrl.size()>0&&photoUrl.size()>0){
			// Appends to a copy of netUrl, so a save that fails leaves the grid's server list as
			// it was.
			List<String> all=new ArrayList<>(netUrl);
			for (int i = 0; i <uploadUrl.length ; i++) {
				all.add(uploadUrl[i]);
			}
			path=ArrayUtil.listToString(all);
		}
		String count=countEt.getText().toString();
		String price=priceTv.getText().toString();

		// The count is checked again because update can run after the uploads finish, by which
		// time the field may have changed.
		if(TextUtils.isEmpty(count)){
			PrintUtil.toastMakeText("请输入领用数量");
			return;
		}


		// The ids come from the intent, while the price and unit are read back from the text views
		// that the pickers fill.
		ProjectBo.updateSupplyMaterial(getIntent().getStringExtra("supplyId"),materialBrandId, materialTypeId, count, getIntent().getStringExtra("projectId"), price, path, unitTv.getText().toString(), new NewResultCallBack() {
			@Override
			public void onResultSuccess(int what, Result result) {
				if(result.isSuccess()){
					PrintUtil.toastMakeText("保存成功");
					finish();
				}else {
					result.printErrorMsg();
				}
				waitDialog.dismiss();
			}
		});
	}

	private PermissionListener listener = new PermissionListener() {

		@Override
		public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
			// Once permission is granted, the photo picker opens.
			toPhotos();
		}
		@Override
		public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
			// 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
			if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
				//使用默认的弹出框
				AndPermission.defaultSettingDialog(mActivity, PERMISSION_CODE_WRITE_STORAGE)
						.setTitle("存储权限申请失败")
						.setMessage("您拒绝了我们必要的存储权限，不能选择您想要的图片了，请在设置中授权！")
						.setPositiveButton("好，去设置").show();
			}
		}
	};

	/**
	 * Asks for read access to storage with request code 11; the result goes to listener.
	 */
	private void checkStoragePermission() {
		AndPermission.with(mActivity)
				.requestCode(PERMISSION_CODE_WRITE_STORAGE)
				.permission(Manifest.permission.READ_EXTERNAL_STORAGE)
				.callback(listener)
				.start();
	}

	private void toPhotos() {
		Intent intent=new Intent(mActivity, PhotoActivity.class);
		// For example, with 4 grid children showing, the picker may return 9 - 4 + 1 = 6 photos.
		intent.putExtra("SELECT_PHOTO_NUM",MAX_PICTURE-picLayout.getChildCount()+1);
		startActivityForResult(intent,1);
	}



	public static final int TYPE_ADD=1;
	public static final int TYPE_PHOTO=2;

	/**
	 * Maps each position below netUrl.size() to a server name and every later position to photoUrl
	 * at position - netUrl.size().
	 */
	class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder>{

		class MyViewHolder extends RecyclerView.ViewHolder{
			ImageView img;
			ImageView del;
			TextView timeTv;

			public MyViewHolder(View view){
				super(view);
				img=(ImageView) view.findViewById(R.id.add);
				del=(ImageView) view.findViewById(R.id.delete);
				timeTv=(TextView) view.findViewById(R.id.time) ;
			}
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(mInflater.inflate(R.layout.grid_item,parent,false));
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, final int position) {
			if (netUrl.size()> position){
				GeekBitmap.display(mActivity,holder.img,"http://images.oss.example/"+netUrl.get(position));
				if(netUrl.get(position).contains("DATE")){
					// The capture time is stored between two "DATE" markers in the file name
					String time=netUrl.get(position).substring(netUrl.get(position).indexOf("DATE")+4,netUrl.get(position).lastIndexOf("DATE"));
					// For example, a name such as "pDATE42DATE.jpg" shows "42".
					holder.timeTv.setText(time);
				}
			}else {
				GeekBitmap.display(mActivity,holder.img,photoUrl.get(position-netUrl.size()));
			}
			holder.del.setVisibility(View.VISIBLE);
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (position==netUrl.size()+photoUrl.size()){
						checkStoragePermission();
					}else {
						// The viewer gets a single item plus a type that tells it whether to load
						// from the network or from a file.
						if (netUrl.size()> position){
							Intent intent=new Intent(mActivity, ImagePageActivity.class);
							intent.putExtra("type","net");
							intent.putExtra("INDEX",0);
							intent.putExtra("PICLIST",netUrl.get(position));
							startActivity(intent);
						}else {
							Intent intent=new Intent(mActivity, ImagePageActivity.class);
							intent.putExtra("type","local");
							intent.putExtra("INDEX",0);
							intent.putExtra("PICLIST",photoUrl.get(position-netUrl.size()));
							startActivity(intent);
						}
					}
				}
			});
			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A name removed from netUrl is left out of the path that the next save sends.
					if (netUrl.size()>0){
						if (netUrl.size()> position){
							netUrl.remove(position);
							notifyDataSetChanged();
						}else {
							photoUrl.remove(position-netUrl.size());
							notifyDataSetChanged();
						}
					}else {
						photoUrl.remove(position);
						notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			int count=0;
			// Both branches give the sum of the two lists, capped at MAX_PICTURE: 6 server and 5
			// local photos give 11, so the grid shows 9.
			if (netUrl.size()>0){
				count=netUrl.size()+photoUrl.size();
			}else {
				count=photoUrl.size();
			}
			if (count>MAX_PICTURE){
				count=MAX_PICTURE;
			}
			return count;
		}
	}


	/**
	 * Prepares one picked photo: it decodes the file, swaps in a smaller copy written under
	 * outputPath when the photo is large, and adds the resulting path to photoUrl before the grid
	 * refreshes.
	 */
	private class ImageTask extends AsyncTask {
		private Photo photo;
		private UploadImageView imageView;
		private ViewGroup.LayoutParams params;

		public ImageTask(Photo photo){
			super();
			this.photo=photo;
			imageView=new UploadImageView(mActivity);
			imageView.setBackgroundColor(Color.parseColor("#00000000"));
			// Builds a 100 dp square view in the constructor, which runs on the thread that calls
			// execute.
			params=new ViewGroup.LayoutParams(Window.toPx(100.0F),Window.toPx(100.0F));
		}
		@Override
		protected Object doInBackground(Object[] values) {
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(photo.getPhotoPath());
				// getByteCount is width × height × bytes per pixel; a 200 × 150 ARGB_8888 bitmap
				// gives 120000, which is over 90000, so that photo is compressed.
				if (bitmap.getByteCount()> 90000){
					bitmap=ImageFactory.getSmallBitmap(photo.getPhotoPath());
					// The copy keeps only the file name after the last '/', so pictures with the
					// same name from different folders map to the same output path.
					String photoName=photo.getPhotoPath().substring(photo.getPhotoPath().lastIndexOf('/')+1,photo.getPhotoPath().length());
					String path=outputPath+"/"+photoName;
					ImageFactory.compressAndGenImage(bitmap,path);
					photo.setThumbPath(path);
				}else {
					photo.setThumbPath(photo.getPhotoPath());
				}
				// The path is appended on the worker thread; the adapter sees it after the refresh
				// in onPostExecute.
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
				public void onClick(View v) {
					Intent intent=new Intent(mActivity, ImagePageActivity.class);
					intent.putExtra("type","local");
					intent.putExtra("INDEX",0);
					intent.putExtra("PICLIST",photo.getThumbPath());
					startActivity(intent);
				}
			});
			isLocal=true;
			// The refresh redraws the grid from netUrl and photoUrl, which now include this photo.
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * True for 2000 ms after a first back press.
	 */
	private boolean isExit=false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back key press counts: the first press arms isExit and shows a
		// toast, and a second press within 2000 ms closes the screen.
		if(keyCode==KeyEvent.KEYCODE_BACK&& 0 == event.getRepeatCount()){
			if (isExit){
				finish();
			}else {
				isExit=true;
				PrintUtil.toastMakeText(mActivity,"再按一次,放弃更改并返回");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isExit=false;
					}
				},2000);
			}

			// Consuming the back key stops the default handling from closing the screen on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
