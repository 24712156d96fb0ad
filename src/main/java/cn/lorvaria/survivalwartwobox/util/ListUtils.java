/*
 * Static list helpers; the private constructor throws, so the class is never instantiated.
 */
package cn.lorvaria.survivalwartwobox.util;

import java.util.List;

/**
 * List 工具类
 */
public class ListUtils {

	private ListUtils() {
		throw new AssertionError();
	}

	public static <V> int getSize(List<V> sourceList) {
		// A null list counts as size 0.
		return sourceList == null ? 0 : sourceList.size();
	}
}
