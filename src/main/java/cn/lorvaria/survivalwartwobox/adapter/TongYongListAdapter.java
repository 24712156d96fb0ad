/*
 * Shows NewsRaiders entries as rows with a Glide-loaded thumbnail and the short title, and has no
 * download or click handling. Each getView call inflates a fresh row and ignores convertView.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;

import com.bumptech.glide.Glide;

import java.util.List;

public class TongYongListAdapter extends BaseAdapter {
	private Context context;
	private List<NewsRaiders> list;

	public TongYongListAdapter(Context context, List<NewsRaiders> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never called.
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
		View view = View.inflate(context, R.layout.tongyong_list_item, null);
		ImageView icon = ViewHolder.get(view, R.id.iv_tongyong_icon);
		TextView title = ViewHolder.get(view, R.id.tv_tongyong_title);
		
		String url = list.get(position).getLitpic();
		// With no image URL, the image view keeps whatever its layout sets, since Glide is not
		// called.
		if (url != null) {
			Glide.with(context).load(url).placeholder(R.drawable.default_background_1_1).crossFade().into(icon);
		}
		
		// The short title is shown, not the full title.
		title.setText(list.get(position).getShortTitle());

		return view;
	}

}
