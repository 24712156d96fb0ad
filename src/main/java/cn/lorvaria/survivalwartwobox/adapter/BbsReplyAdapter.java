/*
 * Lists the replies to a forum post and lets a user delete a reply they wrote. A row shows a
 * delete icon only when the reply's author matches the userName stored in the survivalwartwobox
 * preferences. After the user confirms, deleteReply sends a GET request through the shared Volley
 * queue with the reply id and the post's tid and pid. NetAddress.getDeleteReply turns the JSON
 * reply into a state and a message. On state 1 the row is removed from the backing list, and that
 * change reaches the UI through a handler on the main looper.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.Comment;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.StringUtils;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONObject;

public class BbsReplyAdapter extends BaseAdapter {

	/**
	 * context
	 */
	private Context context;

	/**
	 * 评论列表数据
	 */
	private List<Comment> list;

	private SharedPreferences preferences;

	private RequestQueue mQueue;

	private Handler messageHandler;

	/**
	 * Thread and post ids, fixed at construction and added to every delete request this adapter
	 * sends.
	 */
	private int tid;

	private int pid;

	public BbsReplyAdapter(Activity context, List<Comment> list, int tid,
			int pid) {
		this.context = context;
		this.list = list;
		this.tid = tid;
		this.pid = pid;
		// The handler is bound to the main looper, so work sent to it runs on the UI thread,
		// whichever thread the constructor ran on.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		preferences = this.context.getSharedPreferences(
				"survivalwartwobox", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Comment comment = list.get(position);
		// Inflates a new row on every call and never reuses convertView, so no listener or
		// visibility is left over from another reply.
		convertView = View.inflate(context, R.layout.bbs_reply_list_item, null);

		TextView tvname = (TextView) ViewHolder.get(convertView,
				R.id.tv_bbs_name_reply);
		TextView tvdate = (TextView) ViewHolder.get(convertView,
				R.id.tv_bbs_date_reply);
		TextView tvmsg = (TextView) ViewHolder.get(convertView,
				R.id.tv_bbs_message_reply);
		ImageView delIcon = (ImageView) ViewHolder.get(convertView,
				R.id.iv_bbs_comment_delete);

		tvname.setText(comment.getAuthor());
		tvdate.setText(StringUtils.friendly_time(comment.getDateline()));
		tvmsg.setText(comment.getComment());

		// getAuthor must not be null. When no user name is stored, the default "" matches only an
		// empty author.
		if (comment.getAuthor().equals(
				preferences.getString("userName", ""))) {
			delIcon.setVisibility(View.VISIBLE);
			delIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
							.setIcon(R.drawable.float_icon).setTitle("温馨提示")
							.setMessage("您确定要删除此评论?")
							.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Passes the position captured when this row was bound.
									// deleteReply later removes that index from the list.
									deleteReply(comment.getId(), position);
								}
							}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			});
		} else {
			delIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 删除评论
	 * 
	 * @param commentId
	 */
	private void deleteReply(int commentId, final int position) {
		String commentUrl = "http://bbs.forum.example/api/zhushouapi.php?action=deletecomment&id="
				+ commentId + "&tid=" + tid + "&pid=" + pid;

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
				commentUrl, (JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The parsed reply must hold an Integer state at index 0 and a String
						// message at index 1, or the casts throw.
						Object[] dataArray = NetAddress.getDeleteReply(response);
						final int state = (Integer) dataArray[0];
						final String message = (String) dataArray[1];
						Message msg = Message.obtain();
						msg.obj = new MessageHandler.HandlerMission() {

							@Override
							public void exec() {
								// Only state 1 counts as success. Any other value leaves the list
								// as it is and shows a generic failure toast rather than the
								// server's message.
								if (state == 1) {
									// Removing from the shared list and then calling
									// notifyDataSetChanged keeps getCount and the visible rows in
									// step.
									list.remove(position);
									notifyDataSetChanged();
									ToastUtils.show(context, message);
								}else{
									ToastUtils.show(context, "删除失败!");
								}
							}
						};

						messageHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(context, "请检查网络是否连接正常");
					}
				}) {
			// Each try has a 2000 ms timeout and may be retried up to 10 more times, with the
			// timeout growing by the default backoff multiplier after each try.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		// Caching is turned off so a delete is always sent to the server and never answered from a
		// stored response.
		jsonRequest.setShouldCache(false);
		mQueue.add(jsonRequest);
	}
}
