/*
 * Callback contract reporting either a loaded GGData result or an error.
 */
package cn.lorvaria.survivalwartwobox.util;

import cn.lorvaria.survivalwartwobox.data.GGData;

/**
 * 返回banner广告位信息
 * 
 * */

public interface ReturnBannerData {

	void getBannerDataSuccess(GGData ggData);
	
	void Error();
}
