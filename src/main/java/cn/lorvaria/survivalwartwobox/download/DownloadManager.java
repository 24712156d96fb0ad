/*
 * Keeps the list of downloads in memory and mirrors each entry to the default xUtils database,
 * matching entries by file name. Each new download is started through HttpUtils with a
 * ManagerCallBack wrapped around the caller's callback, so every progress or state event is
 * written to the entry and saved before the caller sees it. Removal cancels the transfer and
 * deletes the row, and backupDownloadInfoList copies live handler states into the database. The
 * in-memory list decides which entries may still be saved.
 */
package cn.lorvaria.survivalwartwobox.download;

import android.content.Context;
import android.text.TextUtils;

import cn.lorvaria.survivalwartwobox.data.DownloadInfo;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理，下载记录按资源标题保存在默认的 DbUtils 数据库中
 */
public class DownloadManager {
	/**
	 * Shared by the manager and every ManagerCallBack; an entry's presence here decides whether
	 * its callback may still write to the database.
	 */
	private List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	private DbUtils db;

	/**
	 * Package-private, so it can only be built from inside this package, as DownloadService does;
	 * every saved record is loaded at construction.
	 */
	DownloadManager(Context appContext) {
		db = DbUtils.create(appContext);
		try {
			downloadInfoList = db.findAll(DownloadInfo.class);
			// 上次进程留下的未完成下载已没有传输在进行，按失败处理，点击即重新下载
			for (DownloadInfo downloadInfo : downloadInfoList) {
				HttpHandler.State state = downloadInfo.getState();
				if (state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED
						|| state == HttpHandler.State.LOADING) {
					// Only the in-memory state changes here; the FAILURE value reaches the
					// database on the next save of this entry, for example in
					// backupDownloadInfoList.
					downloadInfo.setState(HttpHandler.State.FAILURE);
				}
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Linear search by file name; TextUtils.equals also treats two nulls as equal, and null is
	 * returned when nothing matches.
	 */
	public DownloadInfo getDownloadInfo(String title) {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			if (TextUtils.equals(title, downloadInfo.getFileName())) {
				return downloadInfo;
			}
		}
		return null;
	}

	public void addNewDownload(String url, String fileName, String target,
			boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) throws DbException {
		// 同名的旧下载由新下载取代
		DownloadInfo oldInfo = getDownloadInfo(fileName);
		if (oldInfo != null) {
			removeDownload(oldInfo);
		}
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setAutoRename(autoRename);
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setFileName(fileName);
		downloadInfo.setFileSavePath(target);
		// The download starts here; the handler's initial state is copied into the record before
		// it is listed and saved.
		HttpHandler<File> handler = new HttpUtils().download(url, target, autoResume, autoRename,
				new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		downloadInfo.setState(handler.getState());
		// Listed before the save so that ManagerCallBack.save, which skips records absent from the
		// list, also persists this download's events.
		downloadInfoList.add(downloadInfo);
		db.saveOrUpdate(downloadInfo);
	}

	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// A handler that is already cancelled is not cancelled again; a record without a handler
		// is only removed.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		// Taken out of the list right after cancel, so a cancel callback that arrives later finds
		// it missing and does not write the deleted row back.
		downloadInfoList.remove(downloadInfo);
		db.delete(downloadInfo);
	}

	/**
	 * Writes every listed record; where a live handler exists its state replaces the stored one,
	 * otherwise the record keeps its current state, such as the FAILURE set at load.
	 */
	public void backupDownloadInfoList() throws DbException {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			db.saveOrUpdate(downloadInfo);
		}
	}

	/**
	 * 记录下载状态与进度并保存，再转给调用者的回调
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public Object getUserTag() {
			// With no caller callback the tag is null, and setUserTag does nothing.
			if (baseCallBack == null) {
				return null;
			}
			return baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack == null) {
				return;
			}
			baseCallBack.setUserTag(userTag);
		}

		/**
		 * The state always changes in memory, but the database is written only for listed records;
		 * a failed write is logged rather than thrown into the download callback.
		 */
		private void save(HttpHandler.State state) {
			downloadInfo.setState(state);
			// 已移除或被取代的下载不再写回数据库
			if (!downloadInfoList.contains(downloadInfo)) {
				return;
			}
			try {
				db.saveOrUpdate(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		@Override
		public void onStart() {
			save(HttpHandler.State.STARTED);
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Length and progress are stored before the save so the saved row carries them; for
			// example, total 1000 and current 250 saves a quarter-done record in state LOADING.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			save(HttpHandler.State.LOADING);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			save(HttpHandler.State.SUCCESS);
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			save(HttpHandler.State.FAILURE);
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			save(HttpHandler.State.CANCELLED);
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
