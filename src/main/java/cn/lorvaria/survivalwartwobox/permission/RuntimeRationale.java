/*
 * Rationale for a runtime permission request: lists the requested permissions by readable name in
 * a dialog that back or an outside tap cannot dismiss. Continue resumes the request through the
 * executor, and cancel stops it.
 */
package cn.lorvaria.survivalwartwobox.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * 申请运行时权限前的说明窗口
 */
public class RuntimeRationale implements Rationale<List<String>> {

	@Override
	public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
		// Readable names come from the library and go one per line below the fixed intro.
		List<String> permissionNames = Permission.transformText(context, permissions);
		String message = "为了程序正常运行，请授予以下权限：\n\n" + TextUtils.join("\n", permissionNames);
		new AlertDialog.Builder(context)
				.setCancelable(false)
				.setTitle("温馨提示")
				.setMessage(message)
				.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						executor.execute();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						executor.cancel();
					}
				})
				.show();
	}
}
