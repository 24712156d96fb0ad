/*
 * Base activity that adds each page to the AppManager page stack when created and removes it when
 * destroyed, so the stack matches the open pages.
 */
package cn.lorvaria.survivalwartwobox;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.lorvaria.survivalwartwobox.util.AppManager;

/**
 * 页面基类：进入和退出时登记到 AppManager 的页面栈
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
