/*
 * Supplies one image cell per EmojiData to an AdapterView. The list passed in is read directly,
 * each cell's ImageView is found once and cached in a ViewHolder kept as the row's tag, and Glide
 * loads the emoji's image URL into it.
 */
package cn.lorvaria.survivalwartwobox.emoji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.EmojiData;

import com.bumptech.glide.Glide;

import java.util.List;

public class EmojiAdatper extends BaseAdapter {

	private Context mContext;

	private List<EmojiData> mEmojis;

	public EmojiAdatper(Activity mContext, List<EmojiData> mEmojis) {
		this.mContext = mContext;
		this.mEmojis = mEmojis;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no cells instead of failing.
		if (mEmojis != null) {
			return mEmojis.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mEmojis != null) {
			return mEmojis.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so no id is tied to a particular emoji.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmojiData emoji = mEmojis.get(position);
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
		// a fresh row is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.emoji_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (emoji.getImgurl() != null) {
			Glide.with(mContext).load(emoji.getImgurl())
					.placeholder(R.drawable.default_background_4_3)
					.crossFade().into(holder.icon);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;

		ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.icon);
		}
	}

}
