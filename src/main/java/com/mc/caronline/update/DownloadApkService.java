/*
 * Downloads an update package from the URL in the start intent, shows its progress in a
 * notification, and opens the system installer once the file passes a check. The HttpUtils
 * download callbacks post messages to mHandler, and that handler is the only code that touches the
 * notification and the downloaded file. A started service runs onCreate before onStartCommand, so
 * builder and manager are set before any message can arrive. A finished file is installed only
 * when its signing certificates equal those of the running app; otherwise it is deleted and
 * reported as a failure.
 */
package com.mc.caronline.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mc.caronline.R;

import java.io.File;
import java.util.Arrays;

public class DownloadApkService extends Service {

	private final String TAG="DownloadApkService";
	
	private final int DOWNLOAD_SUCCESS=0x21;
	private final int DOWNLOAD_FAILURE=0x22;
	private final int DOWNLOAD_PROGRESS=0x23;
	
	/**
	 * One notification id is shared by the initial notification, every progress update, the
	 * failure text and the cancel on success, so all of them replace a single entry.
	 */
	private final int notify=0x24;
	
	private String url=null;
	
	private final Intent mIntent=new Intent("com.mc.bikeOnline.install");
	
	private Notification.Builder builder;
	private NotificationManager manager;
	
	/**
	 * The handler is built on the thread that creates the service, so messages from the download
	 * callbacks are handled there, where builder and manager are also used.
	 */
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			
			switch(msg.what){
			case DOWNLOAD_SUCCESS:
				manager.cancel(notify);
				String path=(String) msg.obj;
				File apk=new File(path);
				// An archive that doesn't match or can't be read is deleted and sent to the
				// failure branch, which shows the notification that was just cancelled again.
				if(isSignedLikeThisApp(apk)){
					installApk(apk);
				}else{
					apk.delete();
					sendEmptyMessage(DOWNLOAD_FAILURE);
				}
				
				break;
				
			case DOWNLOAD_FAILURE:
				builder.setProgress(100, 20, false);
				builder.setContentText("下载失败");
				manager.notify(notify,builder.build());
				Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_LONG).show();
				break;
				
			case DOWNLOAD_PROGRESS:
				// msg.obj holds the Integer percentage computed in onLoading, normally 0 to 100.
				builder.setProgress(100, (Integer)msg.obj, false);
				builder.setContentText("下载"+msg.obj+"%");
				manager.notify(notify,builder.build());
				break;
			}
			
		}
		
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		initNotification();
	}

	private void initNotification() {
		
		builder=new Notification.Builder(this);
		manager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(getResources().getString(R.string.app_name));
		builder.setContentText("正在更新");
		builder.setProgress(100, 0, false);
		
		manager.notify(notify, builder.build());
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as when the system restarts the service, or a missing or empty url starts
		// no download.
		url=intent==null?null:intent.getStringExtra("url");
		if(url!=null&&!url.equals("")){
			downloadApk(url);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void downloadApk(String url) {
		String state = Environment.getExternalStorageState();
		// Without mounted external storage nothing is downloaded, and the notification stays at
		// its initial progress.
		if (state.equals(Environment.MEDIA_MOUNTED)) {

			final String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator+"obd.apk";

			// 异步下载安装包到外部存储
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.download(url, path,
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							Log.i(TAG, "下载成功");
							Message message = mHandler.obtainMessage();
							message.obj = path;
							message.what=DOWNLOAD_SUCCESS;
							mHandler.sendMessage(message);

						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							Log.i(TAG, "下载失败");
							mHandler.sendEmptyMessage(DOWNLOAD_FAILURE);
						}

						@Override
						public void onStart() {
							Log.i(TAG, "开始下载");

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							Log.d(TAG, "total="+total+"\tcurrent="+current);
							// The long current is multiplied before dividing, which keeps
							// precision and avoids int overflow: total 2048 and current 512 give
							// 51200/2048 = 25. A non-positive total reports 0 instead of dividing
							// by zero.
							int i=total>0?(int) ((current*100)/total):0;
							Log.i(TAG, "下载过程中"+i);
							
							Message message=mHandler.obtainMessage();
							message.what=DOWNLOAD_PROGRESS;
							message.obj=i;
							mHandler.sendMessage(message);
							
						}
					});
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	private boolean isSignedLikeThisApp(File file) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo self = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Returns false when the archive or either signature list can't be read, so an
			// unreadable file never reaches installApk.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| self.signatures == null) {
				return false;
			}
			// Arrays.equals compares the two arrays element by element and in order, so both must
			// hold equal certificates at each position.
			return Arrays.equals(archive.signatures, self.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installApk(File file) {
	
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This flag is required when an activity is started from a Service context, which has no
		// task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
 
	}

}
