/*
 * Wraps AndPermission for one activity: requestPermission runs a runtime request that shows
 * RuntimeRationale when the library asks for one, and hands the granted or denied permission lists
 * to the caller's actions. showSettingDialog is the follow-up for denied permissions, listing them
 * by readable name and opening this app's system settings page.
 */
package cn.lorvaria.survivalwartwobox.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

/**
 * 运行时权限申请
 */
public class PermissionUtils {
	private Activity activity;

	public PermissionUtils(Activity activity) {
		this.activity = activity;
	}

	public void requestPermission(Action<List<String>> granted, Action<List<String>> denied, String... permissions) {
		AndPermission.with(activity)
				.runtime()
				.permission(permissions)
				.rationale(new RuntimeRationale())
				.onGranted(granted)
				.onDenied(denied)
				.start();
	}

	/**
	 * 权限被永久拒绝时引导用户到设置中开启
	 */
	public void showSettingDialog(List<String> permissions) {
		// transformText turns permission strings into readable names, placed one per line in the
		// message.
		List<String> permissionNames = Permission.transformText(activity, permissions);
		String message = "以下权限被拒绝，程序无法正常运行，请在设置中开启：\n\n" + TextUtils.join("\n", permissionNames);
		new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setTitle("温馨提示")
				.setMessage(message)
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						// A package URI built from this app's package name points the details
						// screen at this app.
						intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
						activity.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
