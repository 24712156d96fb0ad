/*
 * Lists the user's claimed gift codes, each row showing an icon, the gift title and the code text.
 * It only reads GiftData getters, including the cardNo set on the object elsewhere, and inflates
 * my_gift_list_item afresh for every row.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.GiftData;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 我的礼包卡号列表adapter，点击由 MyGiftActivity 处理
 */
public class MyGiftAdapter extends BaseAdapter {

	private Context context;

	private List<GiftData> list;

	public MyGiftAdapter(Activity context, List<GiftData> list, DropDownListView listView) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not asked for any row.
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
		convertView = View.inflate(context, R.layout.my_gift_list_item, null);
		ImageView icon = ViewHolder.get(convertView, R.id.iv_mygift_icon);
		TextView title = ViewHolder.get(convertView, R.id.tv_mygift_title);
		TextView cardNo = ViewHolder.get(convertView, R.id.tv_mygift_cardno);

		// A null icon skips the Glide load and leaves the image view as inflated.
		if (gift.getIcon() != null) {
			Glide.with(context).load(gift.getIcon()).placeholder(R.drawable.default_background_1_1).crossFade().into(icon);
		}
		title.setText(gift.getTitle());
		// cardNo stays null unless setCardNo was called, and string concatenation then shows the
		// text null after the label.
		cardNo.setText("卡号：" + gift.getCardNo());
		return convertView;
	}
}
