/*
 * Shows NewsRaiders records as news_list_item_zhubo rows in a ListView and opens
 * NewsDetailActivity when a row is tapped. The constructor hooks a click listener onto the given
 * list view, and that listener reads the same list the adapter draws from, allowing for a header
 * row. Each getView call inflates a new row, blanks the writer label, hides the ad container and
 * picks the title by type. It then loads the thumbnail through Glide.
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

public class zhuboAdapter extends BaseAdapter {

    private Context context;
    private List<NewsRaiders> list;
    /**
     * Chooses the title text: 1 shows the full title, and any other value shows the short title.
     */
    private int type;
    /**
     * Registers itself as the item click listener on listView; setting this adapter on that list
     * view is left to the caller.
     */
    public zhuboAdapter(final Activity context, final List<NewsRaiders> list, final ListView listView, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows added as headers or footers report id -1 and are skipped.
                if (id != -1) {
                    NewsRaiders newsItem = new NewsRaiders();
                    // positions are shifted by one when the list has a header
                    if (listView.getHeaderViewsCount() == 0) {
                        newsItem = list.get(position);
                    } else {
                        // With one header, a tap on the first data row comes in as position 1 and
                        // reads list.get(0).
                        newsItem = list.get(position - 1);
                    }

                    Intent intent = new Intent(zhuboAdapter.this.context,
                            NewsDetailActivity.class);
                    // The article id, full title and thumbnail url go to the detail screen as
                    // string extras under aid, title and litpic.
                    Bundle bundle = new Bundle();
                    bundle.putString("aid", newsItem.getAid());
                    bundle.putString("title", newsItem.getTitle());
                    bundle.putString("litpic",newsItem.getLitpic());
                    intent.putExtras(bundle);
                    zhuboAdapter.this.context.startActivity(intent);

                }
            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows nothing.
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
        // Uses the position as the id, so no data row reports -1.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // When the list is null or empty the given convertView is returned as is; getCount is 0 in
        // that case, so the list view does not normally ask for rows.
        if (list != null && list.size() > 0) {
            convertView = View.inflate(context, R.layout.news_list_item_zhubo, null);
            TextView tv_newsraiders_title = (TextView) ViewHolder.get(convertView,
                    R.id.tv_newsraiders_title);
            TextView tv_newsraiders_date = (TextView) ViewHolder.get(convertView,
                    R.id.tv_newsraiders_date);

            ImageView iv_icon = (ImageView) ViewHolder.get(convertView, R.id.iv_icon);
            TextView tv_writer = (TextView) ViewHolder.get(convertView,
                    R.id.tv_writer);
            FrameLayout expressAdContainer = (FrameLayout) ViewHolder.get(convertView, R.id.express_ad_container);
            View group1 = ViewHolder.get(convertView,R.id.group1);
            // The writer label is set to empty text for each row built here.
            tv_writer.setText("");
            final NewsRaiders newsItem = list.get(position);
            // Each row shows the news group and keeps the ad container hidden.
            group1.setVisibility(View.VISIBLE);
            expressAdContainer.setVisibility(View.GONE);
            tv_writer.setText("");
            if (type == 1 ){
                tv_newsraiders_title.setText(newsItem.getTitle());
            }else {
                tv_newsraiders_title.setText(newsItem.getShortTitle());
            }
            // StringUtils.friendly_time2 turns the publish date into the display text.
            tv_newsraiders_date.setText(StringUtils.friendly_time2(newsItem.getPubdate()));
            // Thumbnails load with the default_background_4_3 placeholder and a cross fade; the
            // url goes to Glide without a null check.
            Glide.with(context)
                    .load(newsItem.getLitpic())
                    .placeholder(R.drawable.default_background_4_3)
                    .crossFade()
                    .into(iv_icon);
        }
        return convertView;
    }
}
