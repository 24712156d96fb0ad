/*
 * Tracks one download: its URL, save path, progress, total length, HttpHandler state, and the
 * resume and rename flags. The live HttpHandler is marked @Transient, so the database layer skips
 * it. After a record is reloaded, the handler is null until a new one is set, while the other
 * fields come back from their columns.
 */
package cn.lorvaria.survivalwartwobox.data;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 下载记录，由 DownloadManager 保存在 DbUtils 数据库中，fileName 为资源标题
 */
public class DownloadInfo {
	/**
	 * Record key; DbUtils treats a field named id as the primary key.
	 */
	private long id;
	@Transient
	private HttpHandler<File> handler;
	private HttpHandler.State state;
	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	/**
	 * progress divided by fileLength gives the finished fraction, e.g. 512000 / 1024000 = 0.5.
	 * Guard that division while fileLength is still 0.
	 */
	private long progress;
	private long fileLength;
	private boolean autoResume;
	private boolean autoRename;

	public DownloadInfo() {
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}
}
