/*
 * Static null-tolerant helpers for equality, string conversion, boxing and unboxing long and int
 * arrays, and ordering. The private constructor throws, so the class cannot be instantiated.
 */
package cn.lorvaria.survivalwartwobox.util;

/**
 * 对象工具类
 * 
 */
public class ObjectUtils {

	private ObjectUtils() {
		throw new AssertionError();
	}

	public static boolean isEquals(Object actual, Object expected) {
		// Same reference or both null gives true; otherwise the non-null actual's equals decides.
		return actual == expected || (actual == null ? expected == null : actual.equals(expected));
	}

	public static String nullStrToEmpty(Object str) {
		return (str == null ? "" : (str instanceof String ? (String) str : str.toString()));
	}

	public static Long[] transformLongArray(long[] source) {
		Long[] destin = new Long[source.length];
		for (int i = 0; i < source.length; i++) {
			destin[i] = source[i];
		}
		return destin;
	}

	public static long[] transformLongArray(Long[] source) {
		long[] destin = new long[source.length];
		for (int i = 0; i < source.length; i++) {
			destin[i] = source[i];
		}
		return destin;
	}

	public static Integer[] transformIntArray(int[] source) {
		Integer[] destin = new Integer[source.length];
		for (int i = 0; i < source.length; i++) {
			destin[i] = source[i];
		}
		return destin;
	}

	/**
	 * Unboxing throws NullPointerException on a null element, and a null source array throws in
	 * all four converters.
	 */
	public static int[] transformIntArray(Integer[] source) {
		int[] destin = new int[source.length];
		for (int i = 0; i < source.length; i++) {
			destin[i] = source[i];
		}
		return destin;
	}
	
	/**
	 * Nulls sort first: compare(null, x) is -1 and compare(null, null) is 0. A non-null a must be
	 * Comparable, or the cast throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public static <V> int compare(V a, V b) {
		if (a == null) {
			return b == null ? 0 : -1;
		} else {
			return b == null ? 1 : ((Comparable<V>) a).compareTo(b);
		}
	}

}
