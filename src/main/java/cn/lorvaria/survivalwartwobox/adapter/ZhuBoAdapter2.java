/*
 * Shows NewsRaiders records as news_list_item_zhubo2 rows in a ListView and opens
 * NewsDetailActivity for the tapped row. The constructor installs the click listener on the given
 * list view, and that listener reads the same list the adapter draws from, allowing for a header
 * row. getView inflates a fresh row, clears the writer label, hides the ad container and picks the
 * title by type. It then loads the thumbnail with Glide.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.NewsDetailActivity;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.util.StringUtils;

import com.bumptech.glide.Glide;

import java.util.List;

public class ZhuBoAdapter2 extends BaseAdapter {

    private Context context;
    private List<NewsRaiders> list;
    /**
     * Chooses the title text: 1 shows the full title, and any other value shows the short title.
     */
    private int type;
    /**
     * Sets itself as the item click listener on listView; attaching this adapter to that list view
     * is up to the caller.
     */
    public ZhuBoAdapter2(final Activity context, final List<NewsRaiders> list, final ListView listView, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Header and footer taps arrive with id -1 and are ignored.
                if (id != -1) {
                    NewsRaiders newsItem = new NewsRaiders();
                    // positions are shifted by one when the list has a header
                    if (listView.getHeaderViewsCount() == 0) {
                        newsItem = list.get(position);
                    } else {
                        // With one header, the first data row arrives as position 1 and maps to
                        // list.get(0).
                        newsItem = list.get(position - 1);
                    }

                    Intent intent = new Intent(ZhuBoAdapter2.this.context,
                            NewsDetailActivity.class);
                    // Passes aid, title and litpic as string extras, and the Activity context
                    // starts the detail screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("aid", newsItem.getAid());
                    bundle.putString("title", newsItem.getTitle());
                    bundle.putString("litpic",newsItem.getLitpic());
                    intent.putExtras(bundle);
                    ZhuBoAdapter2.this.context.startActivity(intent);

                }
            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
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
        // When the list is null or empty the incoming convertView is returned unchanged; getCount
        // is 0 then, so the list view does not normally ask for rows.
        if (list != null && list.size() > 0) {
            convertView = View.inflate(context, R.layout.news_list_item_zhubo2, null);
            TextView tv_newsraiders_title = (TextView) ViewHolder.get(convertView,
                    R.id.tv_newsraiders_title);
            TextView tv_newsraiders_date = (TextView) ViewHolder.get(convertView,
                    R.id.tv_newsraiders_date);

            ImageView iv_icon = (ImageView) ViewHolder.get(convertView, R.id.iv_icon);
            TextView tv_writer = (TextView) ViewHolder.get(convertView,
                    R.id.tv_writer);
            FrameLayout expressAdContainer = (FrameLayout) ViewHolder.get(convertView, R.id.express_ad_container);
            View group1 = ViewHolder.get(convertView,R.id.group1);
            // The writer label is emptied for each row built here, so no row shows a writer.
            tv_writer.setText("");
            final NewsRaiders newsItem = list.get(position);
            // The news group is shown and the ad container hidden in each row.
            group1.setVisibility(View.VISIBLE);
            expressAdContainer.setVisibility(View.GONE);
            tv_writer.setText("");
            if (type == 1 ){
                tv_newsraiders_title.setText(newsItem.getTitle());
            }else {
                tv_newsraiders_title.setText(newsItem.getShortTitle());
            }
            // The date text comes from StringUtils.friendly_time2, not from the friendly_time that
            // VideoAdapter uses.
            tv_newsraiders_date.setText(StringUtils.friendly_time2(newsItem.getPubdate()));
            // Glide loads the thumbnail with the default_background_4_3 placeholder and a cross
            // fade; unlike VideoGridAdapter, the url is not checked for null first.
            Glide.with(context)
                    .load(newsItem.getLitpic())
                    .placeholder(R.drawable.default_background_4_3)
                    .crossFade()
                    .into(iv_icon);
        }
        return convertView;
    }
}
