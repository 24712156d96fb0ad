/*
 * Shows saved news items as rows with a title, relative publish time and thumbnail. The
 * constructor also installs the ListView's item click listener, which finds the tapped item and
 * opens NewsDetailActivity with its aid, title and litpic. The same list object backs both the
 * rows and the click lookup, so changes to it affect both.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.NewsDetailActivity;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.CollectData;
import cn.lorvaria.survivalwartwobox.util.StringUtils;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 收藏列表adapter
 */

public class CollectAdapter extends BaseAdapter {

    /**
     * context
     */
    private Context context;

    /**
     * 收藏列表数据
     */
    private List<CollectData> list;

    /**
     * Stored by the constructor. No method here reads it.
     */
    private int type;

    /**
     * 收藏列表adapter，点击条目打开资讯详情
     */
    public CollectAdapter(Activity context, final List<CollectData> list,
                          final ListView listView, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Header and footer rows get the id -1 from the list's header-wrapping adapter, so
                // taps on them open nothing.
                if (id != -1) {
                    CollectData raiders = new CollectData();

                    // Row positions count header rows. With one header, a tap at position 3 maps
                    // to list index 2. Only zero headers or one header map correctly, because the
                    // code subtracts one whenever any header exists.
                    if (listView.getHeaderViewsCount() == 0) {
                        raiders = list.get(position);
                    } else {
                        raiders = list.get(position - 1);
                    }

                    Intent intent = new Intent(CollectAdapter.this.context,
                            NewsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // aid is sent as a string, so NewsDetailActivity has to read it with
                    // getString.
                    bundle.putString("aid", String.valueOf(raiders.getAid()));
                    bundle.putString("title", raiders.getTitle());
                    bundle.putString("litpic", raiders.getLitpic());
                    intent.putExtras(bundle);
                    CollectAdapter.this.context.startActivity(intent);
                }
            }
        });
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
        final CollectData newsRaiders = list.get(position);
        // Inflates a new row on every call, so there is no recycled state to reset when litpic is
        // null.
        convertView = View.inflate(context, R.layout.news_list_item, null);
        TextView tvtitle = ViewHolder.get(convertView,
                R.id.tv_newsraiders_title);
        TextView tvdate = ViewHolder.get(convertView,
                R.id.tv_newsraiders_date);
        ImageView currentImg = ViewHolder.get(convertView, R.id.iv_icon);

        tvtitle.setText(newsRaiders.getTitle());
        // Unlike FamousVideoAdapter, the publish date is shown in relative form through
        // friendly_time.
        tvdate.setText(StringUtils.friendly_time(newsRaiders.getPubdate()));
        if (newsRaiders.getLitpic() != null) {
            Glide.with(context).load(newsRaiders.getLitpic()).placeholder(R.drawable.default_background_4_3).crossFade().into(currentImg);
        }

        return convertView;
    }

}
