/*
 * Lists gift packs, each row showing an icon, the remaining share, a date range and a button. The
 * button claims a code, or for a pack that is over it picks up a leftover code. A tap reads the
 * saved uid: without one it opens the login screen, otherwise getCard runs the matching
 * DataGeterImpl request on a new thread. The request callback builds the code text and posts a
 * HandlerMission to a main-looper handler. That mission shows a dialog with a copy button, or the
 * server message, or a fallback toast.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.GiftData;
import cn.lorvaria.survivalwartwobox.usemanager.LoginActivity;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import cn.lorvaria.survivalwartwobox.webinterface.DataGeterImpl;
import cn.lorvaria.survivalwartwobox.webinterface.GetDataBackcall;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 礼包列表adapter：每行有 领号 / 淘号 按钮
 */
public class GiftAdapter extends BaseAdapter {

	private Activity context;

	private List<GiftData> list;

	/**
	 * Main-looper handler through which the background request callbacks reach the UI.
	 */
	private Handler handler;

	public GiftAdapter(Activity context, List<GiftData> list, ListView listView) {
		this.context = context;
		this.list = list;
		this.handler = new MessageHandler(Looper.getMainLooper());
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final GiftData gift = list.get(position);
		convertView = View.inflate(context, R.layout.gift_list_item, null);
		ImageView icon = ViewHolder.get(convertView, R.id.iv_gift_icon);
		TextView title = ViewHolder.get(convertView, R.id.tv_gift_title);
		TextView proportion = ViewHolder.get(convertView, R.id.tv_gift_proportion);
		TextView date = ViewHolder.get(convertView, R.id.tv_gift_date);
		Button btnGet = ViewHolder.get(convertView, R.id.btn_gift_get);

		// A null icon skips the Glide load entirely.
		if (gift.getIcon() != null) {
			Glide.with(context).load(gift.getIcon()).placeholder(R.drawable.default_background_1_1).crossFade().into(icon);
		}
		title.setText(gift.getTitle());
		// proportion is shown as a whole percentage, e.g. 35 becomes 剩余：35%.
		proportion.setText("剩余：" + gift.getProportion() + "%");
		date.setText(gift.getBeginline() + " 至 " + gift.getEndline());
		// Computed once per row and captured by the click listener, so the button label and the
		// request sent always match.
		final boolean isOver = isOver(gift);
		btnGet.setText(isOver ? "淘号" : "领号");
		btnGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 is the default returned when the survivalwartwobox preferences hold no uid,
				// and it is treated as not logged in.
				int uid = context.getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE).getInt("uid", -1);
				if (uid == -1) {
					context.startActivity(new Intent(context, LoginActivity.class));
					return;
				}
				getCard(gift, uid, isOver);
			}
		});
		return convertView;
	}

	/**
	 * status 为 1 表示礼包已结束，剩余为 0 表示号已领完，这两种情况只能淘号
	 */
	private boolean isOver(GiftData gift) {
		// Example: status 0 with proportion 12 can still be claimed. Status 0 with proportion 0,
		// or status 1 with any proportion, is over.
		return gift.getStatus() == 1 || gift.getProportion() <= 0;
	}

	private void getCard(GiftData gift, int uid, final boolean isTao) {
		// Name/value pairs for the request: the gift's aid goes as id, plus the user's uid.
		final String[][] params = new String[][] { { "id", "" + gift.getAid() }, { "uid", "" + uid } };
		final GetDataBackcall backcall = new GetDataBackcall() {
			@Override
			public void backcall(Object object) {
				// The callback result holds the code data at index 1 and a server message at index
				// 3. A leftover request yields an array of codes there; a claim yields a single
				// code.
				Object[] result = (Object[]) object;
				String code = "";
				if (isTao) {
					// Non-empty codes are joined with newlines, e.g. {"A1", "", "B2"} gives
					// "A1\nB2". Null and empty entries are dropped, so an array of only those
					// leaves code empty.
					for (String number : (String[]) result[1]) {
						if (number != null && number.length() > 0) {
							code = code.length() > 0 ? code + "\n" + number : number;
						}
					}
				} else {
					code = (String) result[1];
				}
				final String cardNo = code;
				final String msg = (String) result[3];
				post(new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						// A code takes precedence over the message. With neither, a toast matching
						// the request type is shown.
						if (cardNo != null && cardNo.length() > 0) {
							showCardDialog(isTao ? "淘号成功" : "领号成功", cardNo);
						} else if (msg != null && msg.length() > 0) {
							ToastUtils.show(context, msg);
						} else {
							ToastUtils.show(context, isTao ? "暂时没有可淘的号" : "号已领完");
						}
					}
				});
			}

			@Override
			public void errorBackcall(Object object) {
				post(new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						ToastUtils.show(context, "网络连接失败，请检查网络是否正常");
					}
				});
			}
		};
		// The DataGeterImpl call runs on its own thread, and its callbacks touch the UI only
		// through post.
		new Thread() {
			@Override
			public void run() {
				if (isTao) {
					new DataGeterImpl().getCardNumberTao(params, backcall, context);
				} else {
					new DataGeterImpl().getCardNumber(params, backcall, context);
				}
			}
		}.start();
	}

	/**
	 * Sends the mission as the message payload to the main-looper handler.
	 */
	private void post(MessageHandler.HandlerMission mission) {
		Message message = Message.obtain();
		message.obj = mission;
		handler.sendMessage(message);
	}

	private void showCardDialog(String title, final String cardNo) {
		new AlertDialog.Builder(context).setTitle(title).setMessage("卡号：" + cardNo)
				.setPositiveButton("复制", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The copy button puts the code text on the system clipboard under the
						// label cardNo; the close button only dismisses the dialog.
						ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboardManager.setPrimaryClip(ClipData.newPlainText("cardNo", cardNo));
						ToastUtils.show(context, "已复制到剪贴板");
					}
				}).setNegativeButton("关闭", null).show();
	}
}
