/*
 * Binds a list of NewsRaiders entries to a ListView, one inflated news_list_item row per entry
 * showing its title, the text StringUtils.friendly_time gives for its pubdate, and an optional
 * picture loaded by Glide. The constructor also installs the ListView's item click listener, so
 * building the adapter is what makes the rows clickable. The listener maps the clicked position
 * back into the same list and opens NewsDetailActivity with that entry's aid, title and litpic as
 * extras. The list is kept by reference and read on every call, so getCount and getView see
 * whatever it holds at that moment.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.NewsDetailActivity;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.util.StringUtils;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 攻略
 */
public class NewsRaidersTwoAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports zero rows and getItem returns null, so getView is never
     * asked for a row.
     */
    private List<NewsRaiders> list;
    /**
     * The Activity given to the constructor; it inflates rows, drives Glide and starts the detail
     * screen.
     */
    private Context context;
    private int type;

    public NewsRaidersTwoAdapter(final Activity context, final List<NewsRaiders> list,
                              final ListView listView, int type) {
        super();
        this.context = context;
        this.list = list;
        this.type = type;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItemId returns the row position, which is never negative, so an id of -1
                // comes from rows the ListView supplies itself, such as header or footer rows;
                // clicks on those open nothing.
                if (id != -1) {
                    NewsRaiders news = new NewsRaiders();
                    // a header view shifts list positions by one
                    if (listView.getHeaderViewsCount() == 0) {
                        news = list.get(position);
                    } else {
                        // Example: with one header, tapping position 3 opens list entry 2; the
                        // header itself sits at position 0 and was already filtered out by its -1
                        // id.
                        news = list.get(position - 1);
                    }
                    Intent intent = new Intent(NewsRaidersTwoAdapter.this.context,
                            NewsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("aid", news.getAid());
                    bundle.putString("title", news.getTitle());
                    bundle.putString("litpic", news.getLitpic());
                    intent.putExtras(bundle);
                    // Starting from the stored Activity keeps the detail screen in the current
                    // task without extra intent flags.
                    NewsRaidersTwoAdapter.this.context.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getCount() {

        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reached only for positions below getCount, so list is non-null here.
        NewsRaiders entity = list.get(position);
        // A fresh row is inflated on every call instead of filling convertView, so no earlier
        // entry's text or image can linger in the returned view.
        View itemView = View.inflate(context,
                R.layout.news_list_item, null);
        RelativeLayout rel_bg = ViewHolder.get(itemView, R.id.rel_bg);
        TextView tv_newsraiders_title = ViewHolder.get(itemView,
                R.id.tv_newsraiders_title);
        TextView tv_newsraiders_date = ViewHolder.get(itemView,
                R.id.tv_newsraiders_date);
        ImageView iv_icon = ViewHolder.get(itemView, R.id.iv_icon);

        tv_newsraiders_title.setText(entity.getTitle());
        tv_newsraiders_date.setText(StringUtils.friendly_time(entity
                .getPubdate()));

        // With a null litpic no load starts and iv_icon keeps what the layout gives it; otherwise
        // the default_background_4_3 drawable shows until the image arrives and cross-fades in.
        if (entity.getLitpic() != null) {
            Glide.with(context)
                    .load(entity.getLitpic())
                    .placeholder(R.drawable.default_background_4_3)
                    .crossFade()
                    .into(iv_icon);
        }

        return itemView;
    }
}
