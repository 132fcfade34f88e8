/*
 * Downloads an APK and shows its progress in an ongoing notification, then checks the file against
 * this app's signature and opens the system installer. onStartCommand passes the "URL" extra to
 * startUpdateAPP, which needs mounted external storage, posts notification 1001 and queues the
 * download into FILEPATH. The download callbacks update the same RemoteViews and Notification
 * fields. The error, rejected-file and install paths each cancel notification 1001 and call
 * stopSelf. The installer opens only when isSignedLikeThisApp accepts the file; otherwise the file
 * is deleted.
 */
package com.garvorix.banmazhu.dialog;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.manggeek.android.geek.utils.JSONUtil;
import com.manggeek.android.geek.utils.PrintUtil;
import com.garvorix.banmazhu.R;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.Arrays;

public class UpdateService extends Service
{
	/**
	 * These fields are set in startUpdateAPP and reused by the download callbacks to redraw
	 * notification 1001; a later start replaces them.
	 */
	private NotificationManager manager;
	private Notification notification;
	private NotificationCompat.Builder builder;
	private RemoteViews rViews;

	/**
	 * Computed once when the class loads; the folder is created on demand before each download.
	 */
	public static final String FILEPATH = Environment.getExternalStorageDirectory() + "/banmazhu/";

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startUpdateAPP(intent.getStringExtra("URL"));

		// A restart after the system killed the service hands the download address again.
		return START_REDELIVER_INTENT;
	}

	/**
	 开始下载App
	 */
	public void startUpdateAPP(String downloadURL)
	{
		// Without mounted external storage there is nowhere to write FILEPATH, so the service
		// stops before any notification is posted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			PrintUtil.toastMakeText("没有安装存储卡，无法下载更新");
			stopSelf();
		}
		else {
			manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
			int icon = R.mipmap.ic_launcher;// 通知图标
			CharSequence tickerText = "下载" + getString(R.string.app_name);  

			rViews = new RemoteViews(getPackageName(), R.layout.view_updateversion);
			rViews.setImageViewResource(R.id.logo, R.mipmap.ic_launcher);
			rViews.setTextViewText(R.id.title, tickerText);

			Intent notificationIntent = new Intent();  
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0); 

			builder = new NotificationCompat.Builder(this);
			builder.setContentIntent(contentIntent);
			builder.setSmallIcon(icon);
			builder.setContentTitle(tickerText);
			builder.setContentText(tickerText);
			builder.setTicker(tickerText);
			notification = builder.build();
			notification.contentView = rViews;
			notification.flags = Notification.FLAG_ONGOING_EVENT; // 常驻通知，不可被清除

			manager.notify(1001, notification); 

			File dir = new File(FILEPATH);
			if (!dir.exists())
			dir.mkdirs();

			DownloadQueue downloadQueue = NoHttp.newDownloadQueue();
			DownloadRequest downloadRequest = NoHttp.createDownloadRequest(downloadURL, RequestMethod.GET, FILEPATH, "banmazhu.apk", false, true);
			downloadQueue.add(0, downloadRequest, new DownloadListener() {
				@Override
				public void onDownloadError(int what, Exception exception) {
					PrintUtil.log("exception:" + JSONUtil.toString(exception));
					PrintUtil.toastMakeText("更新下载失败");
					manager.cancel(1001);
					stopSelf();
				}

				@Override
				public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
					PrintUtil.log("开始下载");
				}

				@Override
				public void onProgress(int what, int progress, long fileCount, long speed) {
					// progress is used as a percentage against a bar maximum of 100, so a value of
					// 42 fills the bar to 42 of 100 and the label ends in 42%.
					PrintUtil.log("下载进度：" + progress);

					// 根据不同进度更新状态栏中的进度条
					rViews.setProgressBar(R.id.upadte_bar, 100, progress, false);
					rViews.setTextViewText(R.id.update_progress, "下载 " + progress + "%");
					notification.contentView = rViews;
					// Each progress update keeps the notification ongoing as it was set at start.
					notification.flags = Notification.FLAG_ONGOING_EVENT;
					manager.notify(1001, notification);
				}

				@Override
				public void onFinish(int what, final String filePath) {
					// 下载完成
					rViews.setProgressBar(R.id.upadte_bar, 100, 100, false);
					rViews.setTextViewText(R.id.update_progress, "下载完成");
					notification.contentView = rViews;
					manager.notify(1001, notification);

					// Installation waits 1000 ms after the completed state is drawn. It then runs
					// on a Handler bound to the looper of the thread that delivers onFinish.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// A file that fails the signature check is deleted so it never reaches
							// the installer, and the notification is removed.
							if (!isSignedLikeThisApp(filePath)) {
								PrintUtil.toastMakeText("安装包校验失败");
								new File(filePath).delete();
								manager.cancel(1001);
								stopSelf();
								return;
							}
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Above API 23 the file is shared through FileProvider as a content
							// URI, since passing a file URI to another app throws there for apps
							// targeting it. The authority built here must match a provider
							// declared for this package.
							if (Build.VERSION.SDK_INT > 23) {
								Uri uri = FileProvider.getUriForFile(UpdateService.this.getApplicationContext(), "uk.co.senab.photoview." + UpdateService.this.getPackageName() +".provider", new File(filePath));
								UpdateService.this.grantUriPermission(UpdateService.this.getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

								// 安装器需要读取权限才能打开该文件
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.setDataAndType(uri, "application/vnd.android.package-archive");
							} else {
								intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
							}
							startActivity(intent);
							manager.cancel(1001);

							stopSelf();
						}
					}, 1000);
				}

				@Override
				public void onCancel(int what) { }
			});
		}
	}

	/**
	 * Accepts the archive only if it parses, declares this app's package name and carries at least
	 * one signature, and its signature array equals the installed app's element by element in
	 * order. If the installed package cannot be looked up, the file is rejected.
	 */
	private boolean isSignedLikeThisApp(String filePath)
	{
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
