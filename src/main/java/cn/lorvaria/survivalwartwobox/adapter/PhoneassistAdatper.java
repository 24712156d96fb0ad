/*
 * Turns a list of app entries into rows that show an icon, a name, a remark and a button. One
 * entry, matched by its exact name, gets a fixed remark, a bundled icon and a fixed web address.
 * Every other entry takes its remark and image from its own data, and its button opens a market
 * download URL built from its id and token. Each click hands its URI to whatever activity handles
 * ACTION_VIEW.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.AppListItemData;

import com.bumptech.glide.Glide;

import java.util.List;

public class PhoneassistAdatper extends BaseAdapter {
    private List<AppListItemData> list;
    private Context context;

    /**
     * The list is kept as given and may be null; getCount then reports 0, so no rows are
     * requested.
     */
    public PhoneassistAdatper(Context context, List<AppListItemData> list) {
        this.list = list;
        this.context = context;

    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (list != null) {
            return list.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // There is no null check on list here, because a null list yields a count of 0 and getView
        // is not called.
        final AppListItemData appdata = list.get(i);
        if (view == null) {
            // A recycled row is reused as is, so every view it holds must be reset below or it
            // keeps the previous item's content.
            view = View.inflate(context, R.layout.app_list_item_view, null);
        }
        ImageView img = ViewHolder.get(view, R.id.app_list_item_ico_img);
        TextView title = ViewHolder.get(view, R.id.app_list_item_name_text1);
        title.setText(appdata.getName());
        TextView remark = ViewHolder.get(view, R.id.remark);
        Button btn = ViewHolder.get(view, R.id.download_btn_xiazai);
        // getName is compared with equals, so each entry must have a non-null name.
        if (appdata.getName().equals("手游助手")) {
            remark.setText("海量游戏尽在其中，热门礼包想拿就拿，就是这么任性");
            img.setImageResource(R.drawable.icon_zhushou);
            // Listeners are set again on every call, so a recycled button never keeps the previous
            // item's action.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("http://assistant.example/");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(it);
                }
            });
        } else {
            // A null image URL leaves whatever the recycled row showed before; a null remark
            // clears the text.
            if (appdata.getRemark() != null) {
                remark.setText(appdata.getRemark());
            } else {
                remark.setText("");
            }
            if (appdata.getImageUrl() != null) {
                Glide.with(context).load(appdata.getImageUrl())
                        .placeholder(R.drawable.default_background_1_1).crossFade().into(img);
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(getDowmloadUrl(appdata.getId(), appdata.getToken()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
        }


        return view;
    }

    /**
     * The id and token are appended as they are. For example, aid 42 with token "abc" gives the
     * base followed by "&aid=42&token=abc", and a null token appears as "null".
     */
    public static String getDowmloadUrl(int aid, String token) {
        String base = "http://market.example/index.php?m=android&a=download";
        return base + "&aid=" + aid + "&token=" + token;
    }
}
