/*
 * Lets the user post a project board message or a reply, mention project contacts and attach
 * compressed photos. Picked photos go through ImageTask, which writes a compressed copy under
 * outputPath, appends its path to photoUrl and refreshes the photo grid. Send posts the text and
 * the joined mention ids through ProjectBo.addProjectBoard and stores the returned boardId. If
 * photos are attached, each photoUrl entry is uploaded to OSS with its index. ossUploadCallback
 * fills uploadUrl by index and counts successes in flag; once all have arrived, boardPhoto
 * attaches the joined paths and closes the screen.
 */
package com.garvorix.banmazhu.control.detail;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.konggeek.android.oss.OSSUpload;
import com.manggeek.android.geek.GeekApplication;
import com.manggeek.android.geek.bitmap.GeekBitmap;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.ArrayUtil;
import com.manggeek.android.geek.utils.JSONUtil;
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
import com.garvorix.banmazhu.entity.Project;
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

public class LeaveMessageActivity extends BaseActivity {
	/**
	 * Used both for the permission request and for the settings dialog shown after a permanent
	 * denial.
	 */
	private static final int PERMISSION_CODE_WRITE_STORAGE = 11;

	@FindViewById(id=R.id.camera)
	private ImageView cameraIv;
	@FindViewById(id=R.id.photo)
	private ImageView photoIv;
	@FindViewById(id=R.id.at)
	private ImageView atIv;
	@FindViewById(id=R.id.message)
	private EditText messageEt;
	@FindViewById(id=R.id.listview)
	private ListView listView;
	@FindViewById(id=R.id.pic_layout)
	private RecyclerView picLayout;
	@FindViewById(id=R.id.send)
	private TextView sendTv;
	@FindViewById(id=R.id.title)
	private TextView titleTv;
	@FindViewById(id=R.id.reply_layout)
	private LinearLayout replyLayout;
	@FindViewById(id=R.id.add_layout)
	private LinearLayout addLayout;
	/**
	 * User ids of mentioned contacts, kept in step with projectList and sent joined by
	 * ArrayUtil.listToString; in reply mode replyId is appended before sending.
	 */
	private List<String> ids = new ArrayList<>();

	public static final int TYPE_ADD=1;
	public static final int TYPE_PHOTO=2;

	/**
	 * Directory for the compressed photo copies; onCreate creates it with mkdirs.
	 */
	private final String outputPath = Environment.getExternalStorageDirectory() + File.separator
			+ GeekApplication.getPackage() + "/output";

	/**
	 * Caps the grid cells, add cell included: with 9, the add cell shows while photoUrl has 0 to 8
	 * entries, and 9 photos fill all cells.
	 */
	private int MAX_PICTURE = 9;
	private Adapter mAdapter;

	private List<Project> projectList = new ArrayList<>();
	private List<Photo> photoList = new ArrayList<>();
	/**
	 * Local paths of the compressed copies in the order their ImageTasks finish; grid positions
	 * and upload indices both follow this order.
	 */
	private List<String> photoUrl = new ArrayList<>();
	private String upUrl = "";
	private String boardId;
	private String projectId;
	private WaitDialog waitDialog;
	/**
	 * One slot per upload index, so photos keep photoUrl order however the callbacks arrive.
	 */
	private String[] uploadUrl;
	/**
	 * Number of successful uploads in the current send; reset to 0 when send is pressed.
	 */
	private int flag;
	private OSSAsyncTask task;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_message);

		picLayout.setLayoutManager(new GridLayoutManager(this, 3));
		picLayout.setAdapter(mAdapter = new Adapter());
		cameraIv.setOnClickListener(clickListener);
		photoIv.setOnClickListener(clickListener);
		atIv.setOnClickListener(clickListener);
		sendTv.setOnClickListener(clickListener);


		waitDialog=new WaitDialog(mActivity);
		listView.setAdapter(adapter);
		// The OSS client must be set up before send calls requestWithNumber.
		OSSUpload.getUpload().init(mActivity, URL.ALIYUN_OSS);

		new File(outputPath).mkdirs();

		// Only "reply" changes the title and shows the quoted message; other types keep the layout
		// defaults.
		if("reply".equals(getIntent().getStringExtra("type"))){
			titleTv.setText("添加回复");
			initReplyLayout();
		}
	}

	/**
	 * One callback instance serves every upload of a send, so it relies on the shared uploadUrl,
	 * flag and boardId fields.
	 */
	private OSSUpload.OnOSSUploadCallbac ossUploadCallback = new OSSUpload.OnOSSUploadCallbac() {
    public void onSuccess(String pic) {
      // The text after the last '-' in the returned key is read as the upload index, e.g. a key
      // ending in -2 fills uploadUrl[2].
      int index = Integer.valueOf(pic.substring(pic.lastIndexOf('-') + 1, pic.length()));
      PrintUtil.log("<---index--->", index + "");
      uploadUrl[index] = pic;
      flag++;
      // The attachment call goes out only when the count equals photoUrl.size(), i.e. after the
      // last upload reports success.
      if (flag == photoUrl.size()) {
        boardPhoto(boardId);
      }
      PrintUtil.log("pic", pic);
    }

    @Override
    public void onFailure() {
      // A failure closes the wait dialog but leaves the activity open.
      PrintUtil.toastMakeText("图片上传失败,请重新选择图片上传");
      waitDialog.dismiss();
    }

    @Override
    public void onProgress(long currentSize, long totalSize, int progress) {

    }
  };

	/**
	 * Joins uploadUrl in slot order with commas, e.g. slots a, b, c give "a,b,c", then attaches
	 * that string to the new board entry; the screen finishes only if the server accepts it.
	 */
	private void boardPhoto(String boardId){
		String path="";
		for (int i=0;i<uploadUrl.length;i++){
			if (path == ""){
				path=uploadUrl[i];
			}else {
				path =path+","+uploadUrl[i];
			}
		}
		ProjectBo.addProjectBoardAttachment(boardId, projectId, path, new NewResultCallBack(){

			@Override
			public void onResultSuccess(int what, Result result) {
				if(result.isSuccess()){
					waitDialog.dismiss();
					finish();

				}else{
					result.printErrorMsg();
					waitDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Builds a preview of the message being replied to from the name and content extras, reusing
	 * the item_board layout with its image grid and time hidden.
	 */
	private void initReplyLayout(){
		Intent intent = getIntent();
		if(replyLayout!=null){
			replyLayout.removeAllViews();
		}
		View view=mInflater.inflate(R.layout.item_board,null);
		TextView nameTv=(TextView)view.findViewById(R.id.name);
		TextView contentTv=(TextView)view.findViewById(R.id.content);
		TextView timeTv=(TextView)view.findViewById(R.id.time);
		ImgGridLayout gridLayout=(ImgGridLayout)view.findViewById(R.id.gridLayout);
		gridLayout.setVisibility(View.GONE);
		nameTv.setText("@"+intent.getStringExtra("name"));
		timeTv.setVisibility(View.GONE);
		contentTv.setText(intent.getStringExtra("content"));

		replyLayout.addView(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK){
			// Request code 1 comes from toPhotos, 2 from the contacts picker started by the @
			// button.
			switch (requestCode){
				//图片
				case 1:
					photoList = (List<Photo>) data.getSerializableExtra("PHOTOS");
					uploadUrl=new String[photoList.size()];
					if (photoList != null && photoList.size() >= 1) {
						// Each selected photo gets its own ImageTask, which adds to photoUrl only
						// after compressing.
						for (int i = 0; i < photoList.size(); i++) {
							new ImageTask(photoList.get(i)).execute();
						}
					}
					break;
				case 2:
					// projectList is replaced only when the result carries a list; ids is then
					// rebuilt from projectList either way.
					if (data!=null&&data.getSerializableExtra("data")!=null){
						projectList= (List<Project>)data.getSerializableExtra("data");
						adapter.notifyDataSetChanged();
					}
					// Rebuilding ids from projectList keeps the mention ids matching the list
					// shown.
					ids.clear();
					for(int i=0;i<projectList.size();i++){
						ids.add(projectList.get(i).getUserId());
					}
					PrintUtil.log("photos:" + JSONUtil.toString(photoList));
					break;
			}
		}
	}

	/**
	 * Asks for READ_EXTERNAL_STORAGE; a grant opens the picker through listener.
	 */
	private void checkStoragePermission() {
		AndPermission.with(mActivity)
				.requestCode(PERMISSION_CODE_WRITE_STORAGE)
				.permission(Manifest.permission.READ_EXTERNAL_STORAGE)
				.callback(listener).start();
	}

	private void toPhotos(){
		Intent intent = new Intent(mActivity, PhotoActivity.class);
		// The grid children include the add cell, hence the +1: 3 photos plus the add cell are 4
		// children, so 9 - 4 + 1 = 6 more may be picked.
		intent.putExtra("SELECT_PHOTO_NUM", MAX_PICTURE - picLayout.getChildCount() + 1);
		startActivityForResult(intent, 1);
	}

	private PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
			toPhotos();
		}

		@Override
		public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
			// Only a permanent denial leads to the settings dialog; any other denial just returns
			// without showing anything.
			if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
				AndPermission.defaultSettingDialog(mActivity, PERMISSION_CODE_WRITE_STORAGE)
						.setTitle("存储权限申请失败")
						.setMessage("您拒绝了我们必要的存储权限，不能选择您想要的图片了，请在设置中授权！")
						.setPositiveButton("好，去设置").show();
			}
		}
	};

	/**
	 * 加载缩略图
	 */
	private class ImageTask extends AsyncTask{
		private Photo photo;
		private UploadImageView imageView;
		private ViewGroup.LayoutParams params;

		/**
		 * Runs on the thread that creates the task, so the view and its 100 dp layout params are
		 * built there rather than in doInBackground.
		 */
		public ImageTask(Photo photo){
			this.photo=photo;
			imageView=new UploadImageView(mActivity);
			params = new ViewGroup.LayoutParams(Window.toPx(100),Window.toPx(100));
		}
		@Override
		protected Object doInBackground(Object[] params) {
			try {
				Bitmap bitmap= ImageFactory.getSmallBitmap(photo.getPhotoPath());
				// Threshold is 90,000 bytes of decoded pixel data.
				if (bitmap.getByteCount()>90*1000){
					bitmap= ImageFactory.getSmallBitmap(photo.getPhotoPath());
				}
				// lastIndexOf('/') finds the last slash, so only the file name is kept, e.g.
				// /sdcard/DCIM/a.jpg gives a.jpg. Files with the same name from different folders
				// map to the same output file.
				String photoName = photo.getPhotoPath().substring(photo.getPhotoPath().lastIndexOf('/') + 1, photo.getPhotoPath().length());
				PrintUtil.log("photo-name:" + photoName);
				String filePath = outputPath + "/" + photoName;
				ImageFactory.compressAndGenImage(bitmap, filePath);
				photo.setThumbPath(filePath);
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
			// The shared wait dialog is shown for the task and dismissed in onPostExecute.
			waitDialog.show();
		}

		@Override
		protected void onPostExecute(Object o) {
			// Scans the output directory so the media index can pick up the new files.
			MediaScannerConnection.scanFile(mActivity, new String[]{outputPath}, null, null);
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
			// Rebinding the grid makes the newly appended photoUrl entry visible as a cell.
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * One listener serves camera, photo, @ and send; only the @ and send views have branches here.
	 */
	private View.OnClickListener clickListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=getIntent();
			String name=intent.getStringExtra("name");
			// Stored in the field because boardPhoto later needs projectId for the attachment
			// call.
			projectId=intent.getStringExtra("projectId");

			if (v == atIv) {
				intent=new Intent(mActivity,ContactsActivity.class);
				intent.putExtra("projectId",projectId);
				intent.putExtra("name",name);
				startActivityForResult(intent, 2);

			} else if (v == sendTv){
				flag=0;
				// one slot per photo currently in the list, indexed like photoUrl
				uploadUrl=new String[photoUrl.size()];
				intent=getIntent();
				String content=messageEt.getText().toString();
				String type=intent.getStringExtra("type");
				String replyId=intent.getStringExtra("replyId");
				// Empty text stops the send before any network call or dialog.
				if(TextUtils.isEmpty(content)){
					PrintUtil.toastMakeText("请输入内容");
				}else{
					waitDialog.show();
					PrintUtil.log("send:photos:"+JSONUtil.toString(photoList));
					// "reply" posts with replyId as the parent; "add" posts with a null
					// parent.
					if("reply".equals(type)){
						ids.add(replyId);
						ProjectBo.addProjectBoard(projectId, replyId, content, null, ArrayUtil.listToString(ids), new NewResultCallBack(){

							@Override
							public void onResultSuccess(int what, Result result) {
								if(result.isSuccess()){
									PrintUtil.log("ids", ArrayUtil.listToString(ids));
									Project project = result.getObj(Project.class);
									// boardId must be set before uploads start, since the last
									// upload callback passes it to boardPhoto.
									boardId = project.getBoardId();
									// Without photos the screen finishes at once; with photos it
									// finishes only after boardPhoto succeeds.
									if (photoUrl.size()>0) {
										for(int i=0;i<photoUrl.size();i++){
											task = OSSUpload.getUpload().requestWithNumber(i, "board", photoUrl.get(i), ossUploadCallback);
										}
									}else {
										PrintUtil.toastMakeText("回复成功");
										waitDialog.dismiss();
										finish();
									}
								}else{
									result.printErrorMsg();
									waitDialog.dismiss();
								}
							}
						});
					}
					if("add".equals(type)){
						ProjectBo.addProjectBoard(projectId, null, content, null, ArrayUtil.listToString(ids), new NewResultCallBack(){

							@Override
							public void onResultSuccess(int what, Result result) {
								if(result.isSuccess()){
									Project project = result.getObj(Project.class);
									boardId = project.getBoardId();
									if (photoUrl.size()>0) {
										for(int i=0;i<photoUrl.size();i++){
											task = OSSUpload.getUpload().requestWithNumber(i, "board", photoUrl.get(i), ossUploadCallback);
										}
									}else {
										PrintUtil.toastMakeText("留言成功");
										waitDialog.dismiss();
										finish();
									}
								}else{
									result.printErrorMsg();
									waitDialog.dismiss();
								}
							}
						});
					}
				}
			}
		}
	};

	/**
	 * Lists the mentioned contacts from projectList, each row with a delete button.
	 */
	private BaseAdapter adapter=new BaseAdapter(){

		@Override
		public int getCount() {
			return projectList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.item_board, null);
				viewHolder=new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			Project project=projectList.get(position);
			// The row position goes in the tag because the delete listener is created once per
			// holder and must read the row it is currently bound to.
			viewHolder.nameTv.setTag(position);
			viewHolder.nameTv.setText("@"+project.getName());
			// Hides the divider under the last row only.
			if (position==projectList.size()-1){
				viewHolder.line.setVisibility(View.GONE);
			}else{
				viewHolder.line.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		// Reuses the item_board layout for contact rows, hiding time, image grid and content and
		// showing the delete icon.
		class ViewHolder{
			TextView nameTv;
			TextView contentTv;
			TextView timeTv;
			ImgGridLayout gridLayout;
			TextView roleTv;
			TextView mobileTv;
			ImageView deleteIv;
			View line;

			public ViewHolder(View view){
				nameTv=(TextView)view.findViewById(R.id.name);
				mobileTv=(TextView)view.findViewById(R.id.mobile);
				roleTv=(TextView)view.findViewById(R.id.role);
				contentTv=(TextView)view.findViewById(R.id.content);
				timeTv=(TextView)view.findViewById(R.id.time);
				deleteIv=(ImageView)view.findViewById(R.id.delete);
				gridLayout=(ImgGridLayout)view.findViewById(R.id.gridLayout);
				line=view.findViewById(R.id.line);
				deleteIv.setVisibility(View.VISIBLE);
				timeTv.setVisibility(View.GONE);
				gridLayout.setVisibility(View.GONE);
				contentTv.setVisibility(View.GONE);

				deleteIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position=(int)nameTv.getTag();
						// The user id is removed from ids before the row, while projectList still
						// holds the entry at this position.
						ids.remove(projectList.get(position).getUserId());
						projectList.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}

	};

	/**
	 * Grid of attached photos from photoUrl followed by one add cell, limited to MAX_PICTURE
	 * cells.
	 */
	class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder>{

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(mInflater.inflate(R.layout.grid_item, parent, false));
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, final int position) {
			// Photo cells load their local file; the add cell shows a fixed icon and no delete
			// button.
			if (getItemViewType(position) == TYPE_PHOTO) {
				GeekBitmap.display(mActivity, holder.img, photoUrl.get(position));
				holder.del.setVisibility(View.VISIBLE);
			} else {
				holder.img.setBackgroundResource(R.mipmap.ic_add_img);
				holder.del.setVisibility(View.GONE);
			}

			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index just past the last photo is the add cell, which starts the
					// permission check and then the picker.
					if (position == photoUrl.size()) {
						checkStoragePermission();
					} else {
						Intent intent = new Intent(mActivity, ImagePageActivity.class);
						intent.putExtra("type","local");
						intent.putExtra("INDEX", 0);
						intent.putExtra("PICLIST", photoUrl.get(position));
						startActivity(intent);
					}
				}
			});

			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes only the local path; notifyDataSetChanged rebinds every cell, so the
					// captured positions are refreshed.
					photoUrl.remove(position);
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			int count = photoUrl.size() + 1;
			if (count > MAX_PICTURE) {
				count = MAX_PICTURE;
			}
			return count;
		}

		@Override
		public int getItemViewType(int position) {
			// E.g. with 2 photos, position 2 is the add cell; with 9 photos getItemCount stops at
			// position 8, so no add cell appears.
			return (position == photoUrl.size() && position != MAX_PICTURE) ? TYPE_ADD : TYPE_PHOTO;
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			ImageView img, del;
			public MyViewHolder(View itemView) {
				super(itemView);
				img = (ImageView) itemView.findViewById(R.id.add);
				del = (ImageView) itemView.findViewById(R.id.delete);
			}
		}
	}
}
