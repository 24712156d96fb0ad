/*
 * Checks a JSON endpoint for a newer version code, asks the user, then downloads the package on a
 * worker thread and opens the installer. checkAppUpdate stores the context and flag that every
 * later step uses; a response with a higher versionCode stores the download URL and shows the
 * notice dialog, whose confirm button opens the progress dialog and starts the download. The
 * download thread sends progress, completion and failure back to the main thread through
 * messageHandler. All state lives in one shared instance, so a new check overwrites the context
 * and URL of the previous one.
 */
package cn.lorvaria.survivalwartwobox.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 检查并下载安装新版本
 */
public class UpdateManager {
	/**
	 * Created on first call of getUpdateManager and kept for the process's lifetime.
	 */
	private static UpdateManager updateManager;

	/**
	 * Context from the latest checkAppUpdate call; dialogs, toasts and the installer all use it.
	 */
	private Context mContext;
	//无新版本或出错时是否提示
	private boolean isShowMsg;
	//新版本安装包下载地址
	private String apkUrl;
	//安装包保存位置
	private String apkFilePath;
	/**
	 * The download is written here first and renamed to apkFilePath only when it finishes without
	 * being cancelled.
	 */
	private String tmpFilePath;
	//取消下载
	private boolean interceptFlag;
	//下载进度窗口
	private AlertDialog downloadDialog;
	/**
	 * Views found in the progress dialog's layout; only the main thread touches them, through
	 * post.
	 */
	private ProgressBar mProgress;
	private TextView mProgressText;
	/**
	 * Bound to the main Looper, so missions posted from the download thread run on the UI thread.
	 */
	private MessageHandler messageHandler = new MessageHandler(Looper.getMainLooper());

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	public void checkAppUpdate(Context context, boolean isShowMsg, String url) {
		mContext = context;
		this.isShowMsg = isShowMsg;
		// The response must carry versionCode, url, versionName and log; a missing or mistyped
		// field lands in the JSONException branch.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The installed app's own versionCode is the baseline; an equal remote
							// code counts as already up to date.
							int curVersionCode = mContext.getPackageManager()
									.getPackageInfo(mContext.getPackageName(), 0).versionCode;
							if (response.getInt("versionCode") > curVersionCode) {
								apkUrl = response.getString("url");
								showNoticeDialog(response.getString("versionName"), response.getString("log"));
							} else {
								showMsg("已经是最新版本");
							}
						} catch (JSONException e) {
							showMsg("检查更新失败");
						} catch (PackageManager.NameNotFoundException e) {
							showMsg("检查更新失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showMsg("网络连接失败，请检查网络是否正常");
					}
				}) {
			// Volley's DefaultRetryPolicy with a 2000 ms timeout, 10 retries and multiplier 1.0,
			// so every attempt keeps the same 2-second timeout.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		// The request runs on the app's shared Volley queue; its listeners are called back on the
		// main thread.
		MainApplication.queue.add(request);
	}

	/**
	 * Only the results of the check are silenced by isShowMsg; the new-version dialog and download
	 * errors always show.
	 */
	private void showMsg(String msg) {
		if (isShowMsg) {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	//发现新版本提示
	private void showNoticeDialog(String versionName, String log) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("发现新版本 " + versionName);
		builder.setMessage(log);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// With cancel disabled the dialog can only be closed through one of its two buttons.
		builder.setCancelable(false);
		builder.create().show();
	}

	//下载新版本进度
	private void showDownloadDialog() {
		// Downloads go to shared external storage, so nothing starts unless it is mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
			return;
		}
		String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/survivalwartwobox/download/";
		new File(savePath).mkdirs();
		apkFilePath = savePath + "survivalwartwobox.apk";
		tmpFilePath = savePath + "survivalwartwobox.tmp";
		// Cleared for each new download, so a cancel from an earlier download does not stop this
		// one.
		interceptFlag = false;
		downloadDialog = new AlertDialog.Builder(mContext).create();
		downloadDialog.show();
		downloadDialog.setCancelable(false);
		Window window = downloadDialog.getWindow();
		// The custom layout is set on the window after show(), replacing the dialog's default
		// content; the views are then looked up from that window.
		window.setContentView(R.layout.dialog_main_info);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
		mProgress = (ProgressBar) window.findViewById(R.id.update_progress);
		mProgressText = (TextView) window.findViewById(R.id.update_progress_text);
		Button canButton = (Button) window.findViewById(R.id.btn_cancel);
		tv_title.setText("正在下载新版本");
		// 取消下载
		canButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downloadDialog.dismiss();
				// The worker thread checks this flag before each read, so it stops after the chunk
				// in progress and skips the rename and install.
				interceptFlag = true;
			}
		});
		new Thread(mdownApkRunnable).start();
	}

	/**
	 * Wraps the mission in a Message so MessageHandler runs it on the main thread.
	 */
	private void post(MessageHandler.HandlerMission mission) {
		Message msg = Message.obtain();
		msg.obj = mission;
		messageHandler.sendMessage(msg);
	}

	//下载新版本安装包
	private Runnable mdownApkRunnable = new Runnable() {
		// Runs off the main thread; any IOException from connecting, reading or writing dismisses
		// the dialog and shows a failure toast.
		public void run() {
			try {
				File tmpFile = new File(tmpFilePath);
				FileOutputStream fos = new FileOutputStream(tmpFile);
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.connect();
				int length = conn.getContentLength(); // 获取文件大小
				InputStream is = conn.getInputStream();
				DecimalFormat df = new DecimalFormat("0.00");
				// Total size in MB with two decimals, for example 1048576 bytes becomes "1.00MB".
				final String apkSize = df.format(length / 1024f / 1024f) + "MB";
				int count = 0;
				int lastProgress = -1;
				byte[] buf = new byte[1024];
				int numread;
				// 点击取消就停止下载
				while (!interceptFlag && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// Percentage of bytes read: 524288 of 1048576 gives 50, shown as
					// "0.50MB/1.00MB".
					final int progress = (int) (((float) count / length) * 100);
					final String tmpSize = df.format(count / 1024f / 1024f) + "MB";
					// Progress is posted only when the whole percentage changes, which limits
					// main-thread updates to about one per percent rather than one per 1 KB chunk.
					if (progress != lastProgress) {
						lastProgress = progress;
						// 更新进度
						post(new MessageHandler.HandlerMission() {
							public void exec() {
								mProgress.setProgress(progress);
								mProgressText.setText(tmpSize + "/" + apkSize);
							}
						});
					}
				}
				fos.close();
				is.close();
				// Install starts only if the download was not cancelled and the temporary file was
				// renamed to the final name.
				if (!interceptFlag && tmpFile.renameTo(new File(apkFilePath))) {
					// 下载完成通知安装
					post(new MessageHandler.HandlerMission() {
						public void exec() {
							downloadDialog.dismiss();
							installApk();
						}
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
				post(new MessageHandler.HandlerMission() {
					public void exec() {
						downloadDialog.dismiss();
						Toast.makeText(mContext, "下载失败，请检查网络是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};

	//安装新版本
	private void installApk() {
		// The file is exposed to the installer through a FileProvider content Uri; the
		// read-permission flag lets the installer open it, and NEW_TASK allows starting it from a
		// non-activity context.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProvider.getUriForFile(mContext, "cn.lorvaria.survivalwartwobox.fileprovider", new File(apkFilePath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(intent);
	}
}
