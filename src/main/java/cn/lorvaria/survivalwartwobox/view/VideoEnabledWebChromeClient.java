/*
 * Moves a web page's full-screen video into a separate container and back. When asked to show a
 * custom view, it hides the normal content, adds the video view to fill the video container and
 * reports fullscreen true. On hide it reverses those steps, tells the WebView the view is gone
 * unless the callback's class is in a chromium package, clears the stored view and reports false.
 * isVideoFullscreen makes a hide without an earlier show do nothing.
 */
package cn.lorvaria.survivalwartwobox.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient that shows a page's full-screen video in the activity's video layout: the
 * non-video layout is hidden meanwhile, and the ToggledFullscreenCallback hears both changes.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private View activityNonVideoView;
	private ViewGroup activityVideoView;
	private View loadingView;

	private boolean isVideoFullscreen;
	private View videoView;
	private CustomViewCallback videoViewCallback;

	private ToggledFullscreenCallback toggledFullscreenCallback;

	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
			VideoEnabledWebView webView) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
		this.isVideoFullscreen = false;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		this.toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// The view and its callback are kept so onHideCustomView can remove the view and notify
		// the WebView.
		isVideoFullscreen = true;
		videoView = view;
		videoViewCallback = callback;

		activityNonVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);

		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView() {
		if (!isVideoFullscreen) {
			return;
		}
		activityVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.removeView(videoView);
		activityNonVideoView.setVisibility(View.VISIBLE);

		// chromium 的 WebView 自己收回全屏视图，再回调会出错
		if (videoViewCallback != null && !videoViewCallback.getClass().getName().contains(".chromium.")) {
			videoViewCallback.onCustomViewHidden();
		}

		// State is cleared only after the WebView is told, so the next show starts from nothing.
		isVideoFullscreen = false;
		videoView = null;
		videoViewCallback = null;

		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		// Shows the optional loading view while the video buffers; without one, the platform
		// default is returned.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			return loadingView;
		}
		return super.getVideoLoadingProgressView();
	}
}
