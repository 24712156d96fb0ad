package cn.lorvaria.survivalwartwobox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the full-screen video page, paired with a VideoEnabledWebChromeClient.
 */
public class VideoEnabledWebView extends WebView {

	/**
	 * Only the constructor used when inflating from layout XML; it adds no behaviour.
	 */
	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
