/*
 * Shows video entries as rows holding only a title and a publish time, both taken as they are from
 * NewsRaiders. Rows are inflated once and then reused through convertView, and their two text
 * views are fetched by id through ViewHolder.get. No click handling is installed here.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;

import java.util.List;

/**
 * 名解
 */
public class FamousVideoAdapter extends BaseAdapter {

    /**
     * context
     */
    private Context context;

    /**
     * 名解数据
     */
    private List<NewsRaiders> list;

    /**
     * 名解adappter
     *
     * @param context context
     * @param list    名解数据
     */
    public FamousVideoAdapter(Context context, List<NewsRaiders> list) {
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
        final NewsRaiders newsRaiders = list.get(position);
        // A recycled row keeps its inflated layout. Both text fields are set on every bind, so no
        // old text remains.
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.famous_video_item, null);
        }
        TextView title = ViewHolder.get(convertView,
                R.id.title);
        TextView time = ViewHolder.get(convertView,
                R.id.time);

        title.setText(newsRaiders.getTitle());
        // The raw pubdate string is shown without the friendly_time step used by the other news
        // lists.
        time.setText(newsRaiders.getPubdate());
        return convertView;
    }

}
