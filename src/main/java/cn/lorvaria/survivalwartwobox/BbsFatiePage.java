/*
 * Compose screen for a new thread in one forum: a subject, a message with emoji picked from a
 * grid, and attached pictures. The emoji set is loaded by a network request when the page is
 * created. Pictures are chosen on other pages and come back through onNewIntent as a list of
 * paths. sendPost checks the fields and then, on a worker thread, uploads the pictures to get
 * attachment ids and sends the post request. Results and failures reach the UI as HandlerMission
 * messages on the main looper, and showFailed re-enables the send button.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import cn.lorvaria.survivalwartwobox.adapter.ViewHolder;
import cn.lorvaria.survivalwartwobox.data.EmojiData;
import cn.lorvaria.survivalwartwobox.emoji.EmojiAdatper;
import cn.lorvaria.survivalwartwobox.emoji.EmojiEditText;
import cn.lorvaria.survivalwartwobox.util.AppManager;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import cn.lorvaria.survivalwartwobox.webinterface.DataGeterImpl;
import cn.lorvaria.survivalwartwobox.webinterface.GetDataBackcall;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发帖：标题、内容（可插入表情）、图片
 */
public class BbsFatiePage extends Activity {

	/**
	 * Intent key under which ImageGridPage returns the chosen picture paths.
	 */
	public static final String EXTRA_PATHS = "paths";

	private RequestQueue mQueue;
	private Handler messageHandler;
	private SharedPreferences preferences;
	/**
	 * Forum id from the launching intent's "fid" extra, sent with the post.
	 */
	private int fid;
	private ImageView btn_back;
	private Button btnSend, btnImage;
	private EditText etSubject;
	private EmojiEditText etMessage;
	private GridView gvEmoji, gvImages;
	private List<EmojiData> emojiList;
	private EmojiAdatper emojiAdapter;
	/**
	 * Chosen picture paths shown in the image grid; the whole list is replaced each time a new
	 * selection arrives.
	 */
	private ArrayList<String> paths;
	private ImageAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_fatie);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		preferences = getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE);
		fid = getIntent().getExtras().getInt("fid");
		emojiList = new ArrayList<EmojiData>();
		paths = new ArrayList<String>();
		intView();
		intData();
		getEmojiData();
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * Reached when ImageGridPage reopens this page with the CLEAR_TOP and SINGLE_TOP flags, which
	 * delivers its selection to the existing instance instead of creating a new one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent with no path list leaves the current pictures alone. Otherwise the new list
		// replaces the old one rather than adding to it.
		if (intent.getStringArrayListExtra(EXTRA_PATHS) != null) {
			paths.clear();
			paths.addAll(intent.getStringArrayListExtra(EXTRA_PATHS));
			imageAdapter.notifyDataSetChanged();
		}
	}

	private void intView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btnSend = (Button) findViewById(R.id.btn_fatie_send);
		btnImage = (Button) findViewById(R.id.btn_fatie_image);
		etSubject = (EditText) findViewById(R.id.et_fatie_subject);
		etMessage = (EmojiEditText) findViewById(R.id.et_fatie_message);
		gvEmoji = (GridView) findViewById(R.id.gv_fatie_emoji);
		gvImages = (GridView) findViewById(R.id.gv_fatie_images);
	}

	private void intData() {
		emojiAdapter = new EmojiAdatper(this, emojiList);
		gvEmoji.setAdapter(emojiAdapter);
		imageAdapter = new ImageAdapter();
		gvImages.setAdapter(imageAdapter);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gvEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes emojiList directly, which lines up because the adapter was
				// built on that same list.
				etMessage.insertEmoji(emojiList.get(position));
			}
		});
		btnImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the gallery page. The selection comes back later through onNewIntent, not
				// as an activity result.
				startActivity(new Intent(BbsFatiePage.this, GalleryPicPage.class));
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPost();
			}
		});
	}

	/**
	 * Loads the emoji set. A success replaces the list contents in place, so the adapter built on
	 * that list sees the change.
	 */
	private void getEmojiData() {
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, "http://bbs.example/api/zhushouapi.php?action=emoji", (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						final List<EmojiData> list = NetAddress.getEmojiData(jsonObject);
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								emojiList.clear();
								emojiList.addAll(list);
								emojiAdapter.notifyDataSetChanged();
							}
						};
						messageHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtils.show(BbsFatiePage.this, "请检查网络是否连接正常");
					}
				}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(request);
	}

	/**
	 * Both fields are checked before the button is disabled, so a rejected form leaves it usable.
	 * Pictures are uploaded before the post URL is built because the post carries their attachment
	 * ids.
	 */
	private void sendPost() {
		final String subject = etSubject.getText().toString().trim();
		final String content = etMessage.getText().toString().trim();
		if (subject.length() == 0) {
			ToastUtils.show(this, "标题不能为空");
			return;
		}
		if (content.length() == 0) {
			ToastUtils.show(this, "内容不能为空");
			return;
		}
		btnSend.setEnabled(false);
		// -1 when preferences hold no uid.
		final int uid = preferences.getInt("uid", -1);
		// A copy of the paths, so a selection arriving through onNewIntent during the upload does
		// not change what is sent.
		final List<String> files = new ArrayList<String>(paths);
		// getPostImageIds and request building run on this worker thread; every UI change from
		// here goes through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The StringBuffer and the one-element array are final holders the anonymous
				// callback can write into. Each id object it reports is appended as it is, with no
				// separator added here.
				final StringBuffer aids = new StringBuffer();
				final boolean[] failed = new boolean[1];
				if (files.size() > 0) {
					new DataGeterImpl().getPostImageIds(files, new GetDataBackcall() {
						@Override
						public void backcall(Object object) {
							aids.append(object);
						}

						@Override
						public void errorBackcall(Object object) {
							failed[0] = true;
						}
					}, uid);
				}
				// Read as soon as getPostImageIds returns, so only callbacks delivered before that
				// point count. A reported failure stops the post from being sent.
				if (failed[0]) {
					showFailed("图片上传失败");
					return;
				}
				String url;
				try {
					// Subject and message are URL-encoded as UTF-8; aids is an empty string when
					// no pictures were attached.
					url = NetAddress.getPostsUrl(new String[][] { { "fid", fid + "" }, { "uid", uid + "" },
							{ "subject", URLEncoder.encode(subject, "UTF-8") },
							{ "message", URLEncoder.encode(content, "UTF-8") }, { "aids", aids.toString() } });
				} catch (UnsupportedEncodingException e) {
					showFailed("发表失败");
					return;
				}
				StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// result[0] equal to 1 means the post was published. Otherwise result[1]
						// is the server's message, replaced by a generic text when it is empty.
						final Object[] result = NetAddress.getPosts(response);
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								if ((Integer) result[0] == 1) {
									ToastUtils.show(BbsFatiePage.this, "发表成功");
									// The page closes on success, which is why the button is not
									// re-enabled on this path.
									finish();
								} else {
									String msg = (String) result[1];
									btnSend.setEnabled(true);
									ToastUtils.show(BbsFatiePage.this, msg.length() > 0 ? msg : "发表失败");
								}
							}
						};
						messageHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showFailed("请检查网络是否连接正常");
					}
				}) {
					// Same policy as the other requests: 2000 ms per attempt, up to 10 retries,
					// and a timeout that does not grow.
					private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

					@Override
					public RetryPolicy getRetryPolicy() {
						return retryPolicy;
					}
				};
				mQueue.add(request);
			}
		}).start();
	}

	/**
	 * Posts the button re-enable and the toast to the main looper, because it is called from the
	 * worker thread as well as from request callbacks.
	 */
	private void showFailed(final String tip) {
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				btnSend.setEnabled(true);
				ToastUtils.show(BbsFatiePage.this, tip);
			}
		};
		messageHandler.sendMessage(message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BbsFatiePage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BbsFatiePage");
		MobclickAgent.onPause(this);
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(BbsFatiePage.this, R.layout.item_image_grid, null);
			}
			ImageView iv = ViewHolder.get(convertView, R.id.iv_image_grid);
			// Each bind loads the path at this position with Glide and shows the placeholder until
			// the picture arrives.
			Glide.with(BbsFatiePage.this).load(paths.get(position))
					.placeholder(R.drawable.default_background_1_1).into(iv);
			return convertView;
		}
	}
}
