/*
 * Shows a list of video address strings as rows labelled only by their position. getItem returns
 * the address for a row, but the row itself never displays it.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.R;

import java.util.List;

/**
 * 文章视频列表adapter，条目是视频地址
 */
public class VideoListAdapter extends BaseAdapter {

	private Context context;

	private List<String> list;

	public VideoListAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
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
		// Recycled rows are reused safely because the only content, the label, is set on every
		// call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.videolist_item, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.tv_video_name);
		// Labels are 1-based, so position 0 shows 视频 1.
		name.setText("视频 " + (position + 1));
		return convertView;
	}
}
