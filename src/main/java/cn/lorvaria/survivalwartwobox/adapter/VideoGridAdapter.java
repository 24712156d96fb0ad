/*
 * Feeds NewsRaiders records into video_list_item cells, each showing a thumbnail and the short
 * title. The list is held by reference, so changes the caller makes show up after
 * notifyDataSetChanged, and a null list counts as empty. Thumbnails load through Glide with the
 * default_background_2_1 placeholder and a cross fade.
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

public class VideoGridAdapter extends BaseAdapter {
    private Context context;
    private List<NewsRaiders> list;



    public VideoGridAdapter(Context context, List<NewsRaiders> list) {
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
        // A fresh cell is inflated on each call; convertView is not used.
        View view = View.inflate(context, R.layout.video_list_item, null);
        ImageView iconImg = (ImageView) ViewHolder.get(view, R.id.iv_pic);
        TextView tvTitle = (TextView) ViewHolder.get(view, R.id.tv_title);
        String litpicStr = list.get(position).getLitpic();
        // A null thumbnail url skips the Glide load and leaves the layout's image in place.
        if (litpicStr != null) {
            Glide.with(context)
                    .load(litpicStr)
                    .placeholder(R.drawable.default_background_2_1)
                    .crossFade()
                    .into(iconImg);
        }
        tvTitle.setText(list.get(position).getShortTitle());
        return view;
    }
}
