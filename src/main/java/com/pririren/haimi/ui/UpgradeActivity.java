/*
 * Checks the server for a newer release of this app and, on request, downloads and installs it.
 * onCreate starts two independent POSTs. One stores the download URL in serverAPKPath. The other
 * compares the server's version string with the installed versionName and, if they differ, shows
 * an update button. The button starts a worker thread that downloads the APK, checks that its
 * package name and signatures match the installed app, and opens the system installer. Progress
 * and failure travel back to the UI thread through a Handler that drives the shared
 * updatingDialog.
 */
package com.pririren.haimi.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.utils.DownLoadFileTask;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.ToastUtils;
import com.pririren.haimi.view.UpdatingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检测
 *
 */
public class UpgradeActivity extends BaseActivity {

	private Button btnLeft, btnRight, btnUpdate;
	private TextView tvTitle, tvVersion;
	private SharedPreferences sharedPreferences;
	private String serverAPKPath;
	private UpdatingDialog updatingDialog;
	/**
	 * One client taken from the application object, so these requests share its settings with the
	 * rest of the app.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		findViews();
		// The two requests below run in parallel with no ordering. serverAPKPath stays null until
		// the URL response arrives with status 1.
		getUrl();               //获取下载地址
		getVersionData();       //获取版本数据
	}

	private void getUrl() {
		mClient.post("http://api.example/index.php?s=/User/Public/get_android_download_url",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] headers,
										  byte[] responseBody) {
						String s = new String(responseBody);
						LLog.d("/User/Public/get_android_download_url", s);
						JSONObject object;
						try {
							object = new JSONObject(s);
							int stauts = object.optInt("status");
							String url = object.optString("url");
							url = url.replace("\\", "");
							LLog.d("url", url);
							// Any other status leaves serverAPKPath unchanged, so the download
							// would use whatever value it already held.
							if (stauts == 1) {
								serverAPKPath = url;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
										  byte[] arg2, Throwable arg3) {
						ToastUtils.ToastShortMessage(getApplicationContext(), "网络连接异常!");
					}
				});
	}

	//获取版本数据
	private void getVersionData() {
		RequestParams params = new RequestParams();
		params.put("client_type", "android");
		mClient.post("http://api.example/index.php?s=/User/Public/get_version", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] headers,
										  byte[] responseBody) {
						String s = new String(responseBody);
						LLog.d("/User/Public/get_version_datas", s);
						JSONObject object;
						try {
							object = new JSONObject(s);
							int stauts = object.optInt("status");
							String ver = object.optString("ver");

							if (stauts == 1) {
								// This is a plain string inequality, not an ordering. A server
								// "1.2" against an installed "1.3" still offers the update, and if
								// getVersion fails with "" any non-empty ver does too.
								if (!ver.equals(getVersion())) {
									tvVersion.setText("发现最新版本V" + ver + ",您已经落后喽!");
									btnUpdate.setVisibility(View.VISIBLE);
									btnUpdate.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											updatingDialog = new UpdatingDialog(
													UpgradeActivity.this);
											updatingDialog.show();
											// Always the same file in the external storage root,
											// so each download overwrites the previous one.
											File file = new File(
													Environment
															.getExternalStorageDirectory()
															+ "/LN_haimi.apk");
											// Constructed here on the UI thread, so the Handler
											// field inside the task binds to the main looper.
											DownLoadFileThreadTask mDownLoadFileThreadTask = new DownLoadFileThreadTask(
													serverAPKPath, file);
											Thread mThread = new Thread(mDownLoadFileThreadTask);
											mThread.start();
										}
									});
								} else {
									tvVersion.setText("当前为最新版本" + getVersion());
									btnUpdate.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
										  byte[] arg2, Throwable arg3) {
						ToastUtils.ToastShortMessage(getApplicationContext(), "网络连接异常!");
					}
				});
	}

	private void findViews() {
		sharedPreferences = getSharedPreferences("lnUser", MODE_PRIVATE);
		btnLeft = (Button) findViewById(R.id.btn_back);
		btnLeft.setText("版本检测");
		btnLeft.setVisibility(View.VISIBLE);
		btnRight = (Button) findViewById(R.id.btn_next);
		btnRight.setText("系统设置");
		btnRight.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.GONE);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		btnUpdate = (Button) findViewById(R.id.btn_update);
		setLinster();
	}

	private void setLinster() {
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取文件执行安装
	 *
	 * @param file 需要执行安装的文件所在的File对象
	 */
	private void install(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// The dialog is dismissed and this screen finished before the installer intent is started.
		updatingDialog.dismiss();
		finish();
		startActivity(intent);
	}

	/**
	 * 下载文件的线程对象
	 * 因为Android区分了主线程(Activity的ui操作)和子线程(其他一切)，所以需要
	 * Handler，Message在两者之间通信(传递数据)
	 *
	 */
	public class DownLoadFileThreadTask implements Runnable
	{

		/**
		 * Handler 对象
		 * UI 通信
		 */
		private Handler handler = new Handler()
		{
			// The message codes come from DownLoadFileTask and from run() below.
			@Override
			public void handleMessage(Message msg)
			{
				// what == 0 carries the progress under the key "progress"; what == 102 is a failed
				// download or a refused signature.
				switch (msg.what)
				{
					// Case 0 only updates the bar when a dialog exists.
					case 0:
						//接受msg传递过来的参数
						Bundle b = msg.getData();
						//获取进度条当前刻度
						int progress = b.getInt("progress");

						//如果下载对话框不为空
						if (updatingDialog != null)
						{
							//设置对话框进度条上的进度
							updatingDialog.setProgress(progress);
						}

						break;
					// Case 102 dismisses the dialog and reports the failure.
					case 102:
						updatingDialog.dismiss();
						ToastUtils.ToastShortMessage(getApplicationContext(), "下载失败，安装包无效!");
						break;
				}

			}
		};



		//服务器上APK的路径
		private String path;

		//本地保存路径
		private File files;

		//构造函数
		public DownLoadFileThreadTask(String paths, File filepath)
		{
			this.path = paths;
			this.files = filepath;

		}

		/**
		 * 线程要执行的方法
		 */
		@Override
		public void run()
		{
			try
			{
				//尝试下载文件
				DownLoadFileTask mDownLoadFileTask = new DownLoadFileTask(handler);
				// Blocks this worker thread until the file is written to files.
				mDownLoadFileTask.getFile(path, files);
				// Install only if the downloaded package matches this app. Otherwise the file is
				// deleted, and the thrown exception is sent as a 102 message by the catch below.
				if (!isSignedAsThisApp(files))
				{
					files.delete();
					throw new SecurityException("APK signature does not match installed package");
				}
				//安装
				install(files);

			}
			catch (Exception e)
			{
				//下载失败
				handler.obtainMessage(102).sendToTarget();
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and its signature array equals the installed one element by element and in
	 * order. A missing installed package also yields false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 获取当前客户端版本信息
	 */
	public String getVersion() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			return packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty string when the package lookup throws; the comparison in getVersionData then
		// treats any non-empty server version as new.
		return "";
	}

}
