/*
 * Shows an about screen with the installed app's version and a button that copies a fixed text to
 * the clipboard. onCreate inflates the layout, wires the views in initView, then registers the
 * activity with AppManager; onDestroy removes it again, so the two calls stay paired over the
 * activity's life. onResume and onPause report page start and end to MobclickAgent and StatService
 * under one shared label.
 */
package cn.lorvaria.survivalwartwobox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.util.AppManager;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity {

	private ImageView btn_back;
	private Button btn_pref;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		initView();
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * Looks up the views, builds the version label and attaches both click handlers; it must run
	 * after setContentView, or findViewById returns null.
	 */
	private void initView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		tv_version = (TextView) findViewById(R.id.about_us_dotaartifact_tv);
		btn_pref = (Button) findViewById(R.id.btn_pref);

		// If the package lookup fails, versionName stays null and the label ends in the text "null"
		// rather than crashing.
		String versionName = null;
		PackageManager pm = getPackageManager();
		try {
			// Flags 0 asks for no extra package details; only versionName is read.
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// The label is the resource string followed directly by the version, with no separator: a
		// versionName of 1.2 gives that string with "1.2" appended.
		tv_version.setText(getString(R.string.phone_game_helper) + versionName);

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_pref.setOnClickListener(new OnClickListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				// API 11 and up use the ClipData clipboard; older devices fall back to the
				// deprecated text clipboard, which the @TargetApi and @SuppressWarnings on this
				// method keep lint from flagging.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipData cd = ClipData.newPlainText("cardNo", "sampleaccount");
					ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cm.setPrimaryClip(cd);

				} else {
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) AboutActivity.this
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText("sampleaccount");
				}
				// The toast follows both branches, so it appears on any API level.
				ToastUtils.show(AboutActivity.this, "已复制到剪贴板");
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AboutActivity");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutActivity");
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Undoes the addActivity call made in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
}
