/*
 * Binds forum post data to list rows that show the title, author, relative time, view count, reply
 * count and author avatar. Rows are inflated once and then reused through convertView, and child
 * views are fetched from the row through ViewHolder.get by id. The DropDownListView parameter of
 * the constructor is taken but not kept.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.BbsData;
import cn.lorvaria.survivalwartwobox.util.ImageGetForHttp;
import cn.lorvaria.survivalwartwobox.util.StringUtils;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;

import com.bumptech.glide.Glide;

import java.util.List;

public class BbsAdapter extends BaseAdapter {

    /**
     * context
     */
    private Context context;

    /**
     * 帖子列表数据
     */
    private List<BbsData> list;

    public BbsAdapter(Activity context, List<BbsData> list, DropDownListView listView) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never called on it.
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
        final BbsData post = list.get(position);
        // Only a fresh row needs inflating. A recycled row already has the layout, and every field
        // below is overwritten, so nothing from the earlier post shows through.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.bbs_list_item, null);
        }

        TextView tvtitle = ViewHolder.get(convertView,
                R.id.tv_bbs_title);
        TextView tvname = ViewHolder.get(convertView,
                R.id.tv_bbs_name);
        TextView tvdate = ViewHolder.get(convertView,
                R.id.tv_bbs_date);
        TextView tvview = ViewHolder.get(convertView,
                R.id.tv_bbs_view);
        TextView tvcommont = ViewHolder.get(convertView,
                R.id.tv_bbs_comment);
        ImageView currentImg = ViewHolder.get(convertView,
                R.id.iv_bbs_icon);

        tvtitle.setText(post.getSubject());
        tvname.setText(post.getAuthor());
        // ":00" is added to the dateline before friendly_time reads it, while the reply adapter
        // passes its dateline unchanged.
        tvdate.setText(StringUtils.friendly_time(post.getDateline() + ":00"));
        // getViews and getReplies are passed straight to setText. Because the String overload is
        // chosen at compile time, they are not read as resource ids.
        tvview.setText(post.getViews());
        tvcommont.setText(post.getReplies());
        // The avatar is loaded only for a non-null url, and the else branch resets a reused row to
        // the default picture.
        if (post.getAuthoricon() != null) {
            ImageGetForHttp.showUserFace(currentImg, post.getAuthoricon());
        } else {
            // A recycled row must not keep the previous post's avatar.
            Glide.clear(currentImg);
            currentImg.setImageResource(R.drawable.default_background_1_1);
        }


        return convertView;
    }
}
