/*
 * Single screen for login, registration and password recovery, switched by mode without leaving
 * the activity. Submitting checks the fields for the current mode, sends one GET through the
 * app-wide Volley queue with URL-encoded parameters, and disables the submit button with a spinner
 * until an answer arrives. Each response listener wraps its UI work in a HandlerMission and sends
 * it to a handler on the main looper, where the spinner and button are restored and the result is
 * shown. A successful login stores uid and userName in private preferences and closes the screen;
 * a successful registration goes straight on to login.
 */
package cn.lorvaria.survivalwartwobox.usemanager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 用户登录、注册、找回密码
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Mode values that setMode and submit use to pick the visible fields, the labels and the
	 * request to send.
	 */
	private static final int MODE_LOGIN = 0;
	private static final int MODE_REGIST = 1;
	private static final int MODE_PWD = 2;

	private ImageView btn_back;
	private TextView tv_title;
	private TextView tv_tab_login, tv_tab_regist, tv_tab_pwd;
	private EditText et_username, et_password, et_email;
	private Button btn_submit;
	private ProgressBar progress_login;
	private int mode = MODE_LOGIN;
	private RequestQueue mQueue;
	private Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Built on the main looper, the thread that owns the views the missions touch.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// The app-wide request queue, not one created for this screen.
		mQueue = MainApplication.queue;
		initView();
		// Starts in login mode so the tabs, fields and labels match the initial value of mode.
		setMode(MODE_LOGIN);
	}

	private void initView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_tab_login = (TextView) findViewById(R.id.tv_tab_login);
		tv_tab_regist = (TextView) findViewById(R.id.tv_tab_regist);
		tv_tab_pwd = (TextView) findViewById(R.id.tv_tab_pwd);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		et_email = (EditText) findViewById(R.id.et_email);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		progress_login = (ProgressBar) findViewById(R.id.progress_login);
		btn_back.setOnClickListener(this);
		tv_tab_login.setOnClickListener(this);
		tv_tab_regist.setOnClickListener(this);
		tv_tab_pwd.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_tab_login:
			setMode(MODE_LOGIN);
			break;
		case R.id.tv_tab_regist:
			setMode(MODE_REGIST);
			break;
		case R.id.tv_tab_pwd:
			setMode(MODE_PWD);
			break;
		case R.id.btn_submit:
			submit();
			break;
		}
	}

	/**
	 * 切换 登录 / 注册 / 找回密码
	 */
	private void setMode(int mode) {
		// The selected tab is drawn blue and the others grey; username and password are hidden
		// only in recovery mode and email only in login mode, so registration shows all three
		// fields.
		this.mode = mode;
		tv_tab_login.setTextColor(mode == MODE_LOGIN ? Color.parseColor("#ff1e88e5") : Color.parseColor("#ff666666"));
		tv_tab_regist.setTextColor(mode == MODE_REGIST ? Color.parseColor("#ff1e88e5") : Color.parseColor("#ff666666"));
		tv_tab_pwd.setTextColor(mode == MODE_PWD ? Color.parseColor("#ff1e88e5") : Color.parseColor("#ff666666"));
		et_username.setVisibility(mode == MODE_PWD ? View.GONE : View.VISIBLE);
		et_password.setVisibility(mode == MODE_PWD ? View.GONE : View.VISIBLE);
		et_email.setVisibility(mode == MODE_LOGIN ? View.GONE : View.VISIBLE);
		switch (mode) {
		case MODE_LOGIN:
			tv_title.setText("用户登录");
			btn_submit.setText("登录");
			break;
		case MODE_REGIST:
			tv_title.setText("用户注册");
			btn_submit.setText("注册");
			break;
		case MODE_PWD:
			tv_title.setText("找回密码");
			btn_submit.setText("找回密码");
			break;
		}
	}

	private void submit() {
		String username = et_username.getText().toString().trim();
		// Only username and email are trimmed; the password is sent exactly as typed.
		String password = et_password.getText().toString();
		String email = et_email.getText().toString().trim();
		switch (mode) {
		case MODE_LOGIN:
			if (username.length() == 0 || password.length() == 0) {
				ToastUtils.show(this, "请输入用户名和密码");
				return;
			}
			login(username, password);
			break;
		case MODE_REGIST:
			if (username.length() == 0 || password.length() == 0 || email.length() == 0) {
				ToastUtils.show(this, "请填写用户名、密码和邮箱");
				return;
			}
			regist(username, password, email);
			break;
		case MODE_PWD:
			if (email.length() == 0) {
				ToastUtils.show(this, "请输入注册时的邮箱");
				return;
			}
			findPwd(email);
			break;
		}
	}

	/**
	 * Form-encodes with UTF-8, so "a b&c" becomes "a+b%26c"; if UTF-8 were unsupported the raw
	 * value would be used.
	 */
	private String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 登录成功后保存 uid 和 userName
	 */
	private void login(final String username, String password) {
		String url = NetAddress.getUserLogin(new String[][] { { "username", encode(username) }, { "password", encode(password) } });
		request(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// result[0] is the status code, result[1] the uid as a string and result[2] the
				// message to show.
				final Object[] result = NetAddress.getUserLoginData(jsonObject);
				Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						progress_login.setVisibility(View.GONE);
						btn_submit.setEnabled(true);
						// Only status 1 counts as success; parseInt throws if the uid string is
						// not a number.
						if ((Integer) result[0] == 1) {
							SharedPreferences preferences = getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE);
							// commit writes synchronously, before finish closes the screen.
							preferences.edit().putInt("uid", Integer.parseInt((String) result[1]))
									.putString("userName", username).commit();
							ToastUtils.show(LoginActivity.this, (String) result[2]);
							finish();
						} else {
							ToastUtils.show(LoginActivity.this, (String) result[2]);
						}
					}
				};
				messageHandler.sendMessage(message);
			}
		});
	}

	/**
	 * 注册成功后直接登录
	 */
	private void regist(final String username, final String password, String email) {
		String url = NetAddress.getUserRegist(new String[][] { { "username", encode(username) }, { "password", encode(password) },
				{ "email", encode(email) } });
		request(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// Here result[0] is the status and result[1] the message.
				final Object[] result = NetAddress.getUserRegistData(jsonObject);
				Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						// Any positive status counts as success; the spinner stays up and the
						// button stays disabled because login sends the next request at once.
						if ((Integer) result[0] > 0) {
							ToastUtils.show(LoginActivity.this, (String) result[1]);
							login(username, password);
						} else {
							progress_login.setVisibility(View.GONE);
							btn_submit.setEnabled(true);
							ToastUtils.show(LoginActivity.this, (String) result[1]);
						}
					}
				};
				messageHandler.sendMessage(message);
			}
		});
	}

	private void findPwd(String email) {
		String url = NetAddress.getUserPwd(encode(email));
		request(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// The message in result[1] is shown whatever the status.
				final Object[] result = NetAddress.getUserPwdData(jsonObject);
				Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						progress_login.setVisibility(View.GONE);
						btn_submit.setEnabled(true);
						ToastUtils.show(LoginActivity.this, (String) result[1]);
					}
				};
				messageHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Every request goes through here, which shows the spinner and blocks resubmission until a
	 * listener restores them.
	 */
	private void request(String url, Response.Listener<JSONObject> listener) {
		progress_login.setVisibility(View.VISIBLE);
		btn_submit.setEnabled(false);
		// The cast picks the constructor that takes a JSON body; null means this GET sends no
		// body.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Errors take the same main-looper route as responses and re-enable the
						// button.
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								progress_login.setVisibility(View.GONE);
								btn_submit.setEnabled(true);
								ToastUtils.show(LoginActivity.this, "网络连接失败，请检查网络是否正常");
							}
						};
						messageHandler.sendMessage(message);
					}
				}) {
			// 2000 ms timeout, 10 retries and backoff 1.0: each try keeps the 2000 ms timeout, so
			// up to 11 tries and about 22 s pass before the error listener runs.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		// Not cached, so each submit reaches the server.
		jsonObjectRequest.setShouldCache(false);
		mQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume here are paired with page end and pause in onPause for both
		// analytics libraries.
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
}
