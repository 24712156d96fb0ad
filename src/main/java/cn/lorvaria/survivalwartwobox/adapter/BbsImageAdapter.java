/*
 * Feeds up to nine post images into a grid. Each cell is an ImageView from the
 * bbs_detail_image_grida layout, loaded through Glide with a 4:3 placeholder while the image
 * downloads.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.BbsImageUrl;

import com.bumptech.glide.Glide;

import java.util.List;

public class BbsImageAdapter extends BaseAdapter {
    /**
     * context
     */
    private Context context;

    /**
     * 九宫格图片列表数据
     */
    private List<BbsImageUrl> list;

    public BbsImageAdapter(Activity context, List<BbsImageUrl> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The count is capped at nine, so a post with 12 image urls shows only the first 9 cells,
        // and getView is never asked for index 9 or above.
        if (list != null) {
            if (list.size() > 9) {
                return 9;
            } else {
                return list.size();
            }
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
        final BbsImageUrl image = list.get(position);
        // Reuses a recycled cell when there is one. Glide's into() on the same ImageView replaces
        // any load still pending for the cell's earlier image.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.bbs_detail_image_grida,
                    null);
        }

        ImageView imUrl = ViewHolder
                .get(convertView, R.id.grida_image);
        // A null path leaves whatever the cell already shows, which on a reused cell is the
        // earlier image.
        if (image.getPathurl() != null) {
            Glide.with(context).load(image.getPathurl()).placeholder(R.drawable.default_background_4_3).crossFade().into(imUrl);
        }
        return convertView;
    }
}
