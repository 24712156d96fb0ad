/*
 * Rationale shown before installing a downloaded file: a dialog asks the user to allow installs
 * from unknown sources, and its positive button resumes the pending request through the executor
 * while its negative button cancels it.
 */
package cn.lorvaria.survivalwartwobox.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;

/**
 * 安装应用前的说明窗口
 */
public class InstallRationale implements Rationale<File> {

	@Override
	public void showRationale(Context context, File data, final RequestExecutor executor) {
		new AlertDialog.Builder(context)
				.setCancelable(false)
				.setTitle("温馨提示")
				.setMessage("安装下载的应用需要允许本程序安装未知来源应用，请在接下来的设置中允许。")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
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
