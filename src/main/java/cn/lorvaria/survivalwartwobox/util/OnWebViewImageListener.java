package cn.lorvaria.survivalwartwobox.util;

/**
 * Called with a link to a large preview image, for example one tapped in a WebView.
 */
public interface OnWebViewImageListener {

	/**
	 * @param url 预览大图链接
	 */
	void showImagePreview(String url);

}
