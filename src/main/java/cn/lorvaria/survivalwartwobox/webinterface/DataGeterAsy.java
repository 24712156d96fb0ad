package cn.lorvaria.survivalwartwobox.webinterface;

import android.content.Context;

/**
 * Asynchronous data fetch contract; each call reports through the given callback rather than a
 * return value.
 */
public interface DataGeterAsy {

	
	/**
	 * 获取 列表 数据  
	 * @param urlParams  URL参数
	 * @param backcall  回调函数
	 * @param context   上下文
	 */
	public void getListData(String[][] urlParams ,GetDataBackcall backcall , Context context);
	
	
	/**
	 * 获取 数据  
	 * @param urlParams  URL参数
	 * @param backcall  回调函数
	 * @param context   上下文
	 */
	public void getData(String[][] urlParams ,GetDataBackcall backcall , Context context);
	
	
	
	/**
	 * 获取 评论 数据  
	 * @param urlParams  URL参数
	 * @param backcall  回调函数
	 * @param context   上下文
	 */
	public void getCommentData(String[][] urlParams ,GetDataBackcall backcall , Context context);
	
}
