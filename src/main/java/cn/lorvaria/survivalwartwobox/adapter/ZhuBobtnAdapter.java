/*
 * Draws selectable name buttons from ZhuBoData, one TextView per entry. The selected entry gets
 * its own text color and background. The caller picks that entry through setSelectedPosition and
 * must then refresh the adapter, since only getView reads the stored index. It reuses convertView
 * through its own inner ViewHolder kept in the row's tag.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.ZhuBoData;

import java.util.List;

public class ZhuBobtnAdapter extends BaseAdapter {
    private Context mContext;
    private List<ZhuBoData> list;
    /**
     * Selected position; it starts at 0, so the first button shows as selected until setSelectedPosition is
     * called.
     */
    private int selectedPosition;
    public ZhuBobtnAdapter(Activity context, List<ZhuBoData> mBoBtnData) {
        mContext = context;
        list = mBoBtnData;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so no buttons are drawn.
        if (list != null)
            return list.size();
        else
            return 0;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public Object getItem(int position) {
        if (list != null)
            return list.get(position);
        else
            return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A new row is inflated only when no recycled view is offered; otherwise its holder is
        // read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.mainzhubobtn_list,null);
            holder.tv_title = (TextView) view.findViewById(R.id.names);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        ZhuBoData data = list.get(position);
        holder.tv_title.setText(data.getName());
        // Both branches set the color and the background, so a recycled row never keeps the look
        // of the entry it showed before.
        if(selectedPosition == position){
            holder.tv_title.setTextColor(Color.parseColor("#ff555453"));
            holder.tv_title.setBackgroundResource(R.drawable.zhubobtn_tite_true);
        }else{
            holder.tv_title.setTextColor(Color.parseColor("#ffffffff"));
            holder.tv_title.setBackgroundResource(R.drawable.zhubobtn_tite_false);
        }
        return view;
    }
    /**
     * Only stores the index, so nothing redraws until the adapter is refreshed; an index outside
     * the list leaves every button unselected.
     */
    public void setSelectedPosition(int index){
        selectedPosition = index;
    }
    /**
     * Inside this class this holder hides the package's static ViewHolder, so getView uses this
     * one.
     */
    class ViewHolder{
        TextView tv_title;
    }

}
