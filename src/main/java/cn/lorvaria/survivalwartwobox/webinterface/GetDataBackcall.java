/*
 * Callback pair: backcall receives a successful result, and errorBackcall receives an error value.
 */
package cn.lorvaria.survivalwartwobox.webinterface;

public interface GetDataBackcall {
	

		/*
		 * 返回获取到的数据 例如 Map<String,String>,List<String>等等 
		 */
		void backcall(Object object);
		
		
		
		/*
		 * 处理错误的消息，把得到的错误消息作为参数传入
		 */
		void errorBackcall(Object object);
}
