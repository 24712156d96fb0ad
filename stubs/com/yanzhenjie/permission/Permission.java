/* Stand-in for AndPermission's Permission: the STORAGE group and readable names of permissions. */
package com.yanzhenjie.permission;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Permission {

	public static final class Group {
		public static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE };
	}

	/** Readable names of the permissions, each name once (e.g. both storage permissions give "存储"). */
	public static List<String> transformText(Context context, List<String> permissions) {
		List<String> names = new ArrayList<String>();
		for (String permission : permissions) {
			String name;
			switch (permission) {
			case Manifest.permission.READ_EXTERNAL_STORAGE:
			case Manifest.permission.WRITE_EXTERNAL_STORAGE:
				name = "存储";
				break;
			case Manifest.permission.ACCESS_FINE_LOCATION:
			case Manifest.permission.ACCESS_COARSE_LOCATION:
				name = "位置信息";
				break;
			case Manifest.permission.READ_PHONE_STATE:
				name = "电话";
				break;
			case Manifest.permission.ACCESS_WIFI_STATE:
				name = "WLAN";
				break;
			default:
				name = permission.substring(permission.lastIndexOf('.') + 1);
			}
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}
}
