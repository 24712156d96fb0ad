/*
 * Binds a list of comment maps to rows that show the user avatar, nickname, time, source, text and
 * like count, and sends a like for a comment when its button is tapped. Each row's child views
 * come from an AppCommentCache stored in the row's tag, so a recycled row reuses the lookups it
 * already made. The like goes through the shared Cyan SDK from MainApplication, using the topic id
 * given to the constructor and the comment's own id. When the request succeeds, the row updates
 * its count and icon and the button stops taking clicks.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.util.ButtonClickAnimationUtil;
import cn.lorvaria.survivalwartwobox.util.ImageGetForHttp;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;

import java.util.HashMap;
import java.util.List;

public class AppCommentAdapter extends BaseAdapter {

    /**
     * One map per comment. getView reads the keys count, usericon, nickname, time, from, content
     * and commendid, and only usericon may be absent; any other missing key makes toString throw.
     */
    private final List<HashMap<String, Object>> appItemList;
    private final Activity context;
    private final ListView listView;
    private final String textString = "";
    private final int intScote = 0;
    private final CyanSdk sdk;
    /**
     * Topic that every like request in this adapter targets, fixed when the adapter is built.
     */
    private final long topicid;
    private Handler messageHandler;

    /**
     * 应用评论界面adapter
     */
    public AppCommentAdapter(Activity context,
                             List<HashMap<String, Object>> appItemList, ListView listView,
                             String adcontent, long topicid) {
        this.listView = listView;
        this.appItemList = appItemList;
        this.context = context;
        this.topicid = topicid;
        // The SDK instance is taken from the application at construction, so MainApplication.sdk
        // must already be set by then.
        sdk = MainApplication.sdk;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows, so the ListView shows nothing
        // rather than failing.
        if (appItemList == null || appItemList.size() == 0) {
            return 0;
        } else {
            return appItemList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when there is no data. A position outside a non-empty list still
        // reaches get and throws.
        if (appItemList == null || appItemList.size() == 0) {
            return null;
        } else {
            return appItemList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AppCommentCache viewCache;
        // 一个优化措施，如果缓存View为空，则需要创建View，并为ViewHolder创建、初始化，同时将ViewHolder对象通过setTag()放入到View中备用；
        // 如果缓存View中有数据，则说明之前有创建过，已经为ViewHolder初始化过，因此不需要创建和初始化了。节省了时间。
        if (convertView == null || convertView.getTag() == null) {
            convertView = context.getLayoutInflater().inflate(
                    R.layout.app_detail_comment_list, null);
            viewCache = new AppCommentCache(convertView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (AppCommentCache) convertView.getTag();
        }
        final HashMap<String, Object> commentData = appItemList
                .get(position);
        // The count is compared as text, so a count of "0" gets the grey icon and any other value,
        // such as "3", gets the coloured one.
        if (commentData.get("count").toString().equals("0")) {
            viewCache.getDingBtn().setBackgroundResource(R.drawable.zan_icon_hui);
        } else {
            viewCache.getDingBtn().setBackgroundResource(R.drawable.zan_icon);
        }

        if (commentData.get("usericon") != null) {
            ImageGetForHttp.showCommentImage(viewCache.getUserIcon(), commentData.get("usericon").toString());
        }
        viewCache.getNameTextView().setText(
                commentData.get("nickname").toString());
        viewCache.getTimeTextView().setText(
                commentData.get("time").toString());
        viewCache.getFromtxt().setText(commentData.get("from").toString());
        viewCache.getCommentTextView().setText(
                commentData.get("content").toString());

        viewCache.getDingNum().setText(commentData.get("count").toString());
        // A new listener is set on every bind, so a recycled row never sends a like for the
        // comment it showed before.
        viewCache.getDingBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The SDK call runs inside the animation callback, after the click animation has
                // played, not at the moment of the tap.
                ButtonClickAnimationUtil.animateClickView(view, new ButtonClickAnimationUtil.ClickAnimation() {
                    @Override
                    public void onClick(View animatedView) {
                        // commendid must hold a Long, because the cast fails on any other boxed
                        // type and unboxing a null throws.
                        sdk.commentAction(topicid, (Long) commentData.get("commendid"), CyanSdk.CommentActionType.DING, new CyanRequestListener<CommentActionResp>() {
                            @Override
                            public void onRequestSucceeded(CommentActionResp resp) {
                                // The count shown comes from the server's reply rather than the
                                // old value plus one, and the button is then disabled to block a
                                // repeat like from this row.
                                viewCache.getDingNum().setText(resp.count + "");
                                viewCache.getDingBtn().setClickable(false);
                                viewCache.getDingBtn().setBackgroundResource(R.drawable.zan_icon);
                                Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onRequestFailed(CyanException e) {
                            }
                        });
                    }
                });

            }
        });
        return convertView;
    }
}
