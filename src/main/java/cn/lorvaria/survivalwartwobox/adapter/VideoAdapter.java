/*
 * Binds a list of NewsRaiders records to rows of a DropDownListView and opens NewsDetailActivity
 * when a row is tapped. The constructor installs the click listener on the list view it is given,
 * and that listener reads the same list the adapter draws from, allowing for a header row. getView
 * builds each row from news_list_item, hides the express ad container and picks the title by type.
 * It loads the thumbnail through Universal Image Loader and uses the icon's tag to drop bitmaps
 * that arrive for a url the icon no longer shows.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.NewsDetailActivity;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.util.StringUtils;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class VideoAdapter extends BaseAdapter {

    /**
     * Holds the Activity passed to the constructor; it inflates rows and starts the detail screen.
     */
    private Context context;
    private List<NewsRaiders> list;
    /**
     * Chooses the title text: 1 shows the short title, and any other value shows the full title.
     */
    private int type;
    /**
     * Registers itself as the item click listener on listView; setting this adapter on that same
     * list view is left to the caller.
     */
    public VideoAdapter(final Activity context, final List<NewsRaiders> list, final DropDownListView listView, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once a ListView wraps the adapter for headers or footers, taps on those extra
                // rows come in with id -1 and are ignored here.
                if (id != -1) {
                    NewsRaiders newsItem = new NewsRaiders();
                    // positions are shifted by one when the list has a header
                    if (listView.getHeaderViewsCount() == 0) {
                        newsItem = list.get(position);
                    } else {
                        // With one header, the first data row arrives as position 1 and reads
                        // list.get(0).
                        newsItem = list.get(position - 1);
                    }
                    Intent intent = new Intent(VideoAdapter.this.context,
                            NewsDetailActivity.class);
                    // The detail screen receives the article id, full title and thumbnail url as
                    // string extras under the keys aid, title and litpic.
                    Bundle bundle = new Bundle();
                    bundle.putString("aid", newsItem.getAid());
                    bundle.putString("title", newsItem.getTitle());
                    bundle.putString("litpic",newsItem.getLitpic());
                    intent.putExtras(bundle);
                    // The stored context is the Activity, so the detail screen starts in the
                    // current task without extra intent flags.
                    VideoAdapter.this.context.startActivity(intent);

                }
            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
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
        // The row position is returned as the id, so data rows never carry the -1 that the click
        // listener skips.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not used, so each
        // ViewHolder.get below does its first findViewById on the new row and caches the result
        // there.
        View view = View.inflate(context, R.layout.news_list_item, null);
        TextView tv_newsraiders_title = (TextView) ViewHolder.get(view,
                R.id.tv_newsraiders_title);
        TextView tv_newsraiders_date = (TextView) ViewHolder.get(view,
                R.id.tv_newsraiders_date);

        final ImageView iv_icon = (ImageView) ViewHolder.get(view, R.id.iv_icon);
        ImageView iv_newsraiders_video_pic = (ImageView) ViewHolder.get(view, R.id.iv_newsraiders_video_pic);
        FrameLayout expressAdContainer = (FrameLayout) ViewHolder.get(view, R.id.express_ad_container);
        View group1 = ViewHolder.get(view,R.id.group1);
        final NewsRaiders newsItem = list.get(position);
        // Tags the icon with its url so onLoadingComplete can check that a finished bitmap still
        // belongs to this row.
        iv_icon.setTag(newsItem.getLitpic());
        // Every row shows the news group and hides the ad container; nothing here fills the ad
        // slot.
        group1.setVisibility(View.VISIBLE);
        expressAdContainer.setVisibility(View.GONE);
        if (type == 1 ){
            tv_newsraiders_title.setText(newsItem.getShortTitle());
        }else {
            tv_newsraiders_title.setText(newsItem.getTitle());
        }
        // The publish date is turned into display text by StringUtils.friendly_time.
        tv_newsraiders_date.setText(StringUtils.friendly_time(newsItem.getPubdate()));
        // With no thumbnail url no load starts and the icon keeps what the layout gives it.
        if (newsItem.getLitpic() != null) {
            ImageLoader.getInstance().displayImage(newsItem.getLitpic(),
                    iv_icon, new ImageLoadingListener() {
                        // The default image is shown while loading, and again on failure or
                        // cancel, so the row shows a picture instead of nothing until the bitmap
                        // arrives.
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            ((ImageView) view)
                                    .setImageResource(R.drawable.app_detail_img_defalt);
                        }
                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            ((ImageView) view)
                                    .setImageResource(R.drawable.app_detail_img_defalt);
                        }
                        @Override
                        public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                            // only apply the bitmap if the view still shows this url
                            if(view.getTag().equals(url)){
                                ((ImageView) view)
                                        .setImageBitmap(bitmap);
                            }

                        }
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            // Only this callback checks for a null view before resetting it; the
                            // others cast the view directly.
                            if (view != null) {
                                ((ImageView) view)
                                        .setImageResource(R.drawable.app_detail_img_defalt);
                            }
                        }
                    });
        }

        return view;
    }
}
