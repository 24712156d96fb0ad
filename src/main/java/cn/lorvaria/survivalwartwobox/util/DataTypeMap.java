/*
 * Holds base addresses for the app's remote services; each ends with a question mark so callers
 * can append query parameters directly.
 */
package cn.lorvaria.survivalwartwobox.util;

/**
 * 接口地址
 */
public class DataTypeMap {

	public static class NetHeadURL {
		public static final String HEAD_URL = "http://api.example/index.php?";
		public static final String NEW_COMMENT = "http://comment.example/index.php?";
		public static final String NEW_BBS = "http://bbs.example/member.php?";
		public static final String NEW_TONGJI = "http://stats.example/index.php?";

		public static String NEW_HEAD_URL() {
			return "http://zhushouapi.apphost.example/index.php?";
		}
	}
}
