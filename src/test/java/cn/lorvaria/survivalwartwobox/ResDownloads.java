package cn.lorvaria.survivalwartwobox;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import cn.lorvaria.survivalwartwobox.adapter.ResManageAdatper;
import cn.lorvaria.survivalwartwobox.adapter.ResManagerPngAdapter;
import cn.lorvaria.survivalwartwobox.data.DownloadInfo;
import cn.lorvaria.survivalwartwobox.download.DownloadService;
import cn.lorvaria.survivalwartwobox.util.GameDownloadManager;

/**
 * Gives each test the state a fresh app start on a device with mounted external storage has: the resource download
 * folders and FileProvider roots of this test's external storage, and no download manager or Glide left over from an
 * earlier test's application.
 */
public final class ResDownloads {

	public static final String GAME = "com.candyrufusgames.survivalcraft";

	private ResDownloads() {
	}

	/** Installs the game with a launcher activity, so getLaunchIntentForPackage finds it. */
	public static void installGame() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = GAME;
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(GAME, GAME + ".MainActivity");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/** Stores the record a download still running when the app was closed leaves behind: LOADING, with no handler. */
	public static void storeUnfinished(String title, String url, String target) {
		DownloadInfo info = new DownloadInfo();
		info.setFileName(title);
		info.setDownloadUrl(url);
		info.setFileSavePath(target);
		info.setState(HttpHandler.State.LOADING);
		try {
			DbUtils.create(RuntimeEnvironment.getApplication()).saveOrUpdate(info);
		} catch (DbException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String folder() {
		return Environment.getExternalStorageDirectory() + "/Survivalcraft/";
	}

	public static void reset() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResManageAdatper.downPath = folder();
		ResManagerPngAdapter.downPath = folder();
		ResManagerDetailPage.downPath = folder();
		ResManagerDetailPagePng.downPath = folder();
		clear(DownloadService.class, "downloadManager");
		clear(GameDownloadManager.class, "instance");
		try {
			Method tearDown = Glide.class.getDeclaredMethod("tearDown");
			tearDown.setAccessible(true);
			tearDown.invoke(null);
			Field roots = FileProvider.class.getDeclaredField("sCache");
			roots.setAccessible(true);
			((Map<?, ?>) roots.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void clear(Class<?> owner, String staticField) {
		try {
			Field field = owner.getDeclaredField(staticField);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
