/*
 * Callback with one method for success and one for failure.
 */
package cn.lorvaria.survivalwartwobox.util;

/**
 * 结果回调
 */
public interface WecInterface {
	void success();

	void failed();
}
