/*
 * Plays the page named by the "url" intent extra in a VideoEnabledWebView whose chrome client can
 * move video into a separate full-screen layout. onCreate wires the back button and builds the
 * chrome client from the normal layout, the video layout and the web view. It also registers a
 * callback that sets or clears window flags as full screen is entered or left. onResume and
 * onPause forward the activity lifecycle to the WebView and to page statistics.
 */
package cn.lorvaria.survivalwartwobox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import cn.lorvaria.survivalwartwobox.view.VideoEnabledWebChromeClient;
import cn.lorvaria.survivalwartwobox.view.VideoEnabledWebView;

import com.baidu.mobstat.StatService;

public class FullScreenVideo extends Activity {
	private String url;
	private VideoEnabledWebView webView;
	private VideoEnabledWebChromeClient webChromeClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testwebview);
		url = getIntent().getStringExtra("url");

		webView = (VideoEnabledWebView) findViewById(R.id.webView);
		Button back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
		// onProgressChanged is overridden with an empty body, so load progress is ignored.
		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, webView) {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		};

		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
			@Override
			@SuppressLint("NewApi")
			public void toggledFullscreen(boolean fullscreen) {
				if (fullscreen) {
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					// Entering full screen hides the status bar and keeps the screen on during
					// playback; on API 14 and above the system bars are also dimmed.
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
				} else {
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					// Leaving full screen clears the same two flags and restores normal system UI,
					// undoing the branch above.
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
				}

			}
		});
		webView.setWebChromeClient(webChromeClient);

		// With no "url" extra nothing is loaded and the view stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		// The null check guards the WebView call in case the view was not found.
		if (webView != null) {
			webView.onResume();
		}
		StatService.onResume(this);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
		StatService.onPause(this);
	}
}
