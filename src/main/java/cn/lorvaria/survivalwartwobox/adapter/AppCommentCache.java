/*
 * Holds one comment row's root view and looks up each child view by id the first time its getter
 * is called. Each getter keeps what it found in a field, so later calls on the same row skip
 * findViewById. An AppCommentAdapter creates one instance per inflated row and stores it in the
 * row's tag.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.R;

// 一个优化措施：ViewHolder保存listview视图的组件的引用，提高效率
public class AppCommentCache {

    /**
     * Root of a single inflated comment row. Every lookup searches only inside it, so an instance
     * must not be shared between rows.
     */
    private final View baseView;
    private ImageView starImgView;
    private TextView nameTextView, commentTextView;
    private TextView timeTextView, fromTextView;
    private ImageView userIcon;
    private Button dingBtn;
    private TextView dingNum;


    public ImageView getUserIcon() {
        // The null check makes the lookup happen once. If the layout has no view with this id, the
        // field stays null and the search repeats on the next call.
        if (userIcon == null) {
            userIcon = (ImageView) baseView
                    .findViewById(R.id.iv_user_icon);
        }
        return userIcon;
    }

    public TextView getFromtxt() {
        if (fromTextView == null) {
            fromTextView = (TextView) baseView
                    .findViewById(R.id.form);
        }
        return fromTextView;
    }

    public Button getDingBtn() {
        if (dingBtn == null) {
            dingBtn = (Button) baseView
                    .findViewById(R.id.ding);
        }
        return dingBtn;
    }

    public TextView getDingNum() {
        if (dingNum == null) {
            dingNum = (TextView) baseView
                    .findViewById(R.id.ding_count);
        }
        return dingNum;
    }


    /**
     * Does no lookups itself. Each child is found only when its getter is first called.
     */
    public AppCommentCache(View baseView) {
        this.baseView = baseView;
    }


    public ImageView getStarImgView() {
        if (starImgView == null) {
            starImgView = (ImageView) baseView
                    .findViewById(R.id.app_detail_comment_img);
        }
        return starImgView;
    }

    public TextView getNameTextView() {
        if (nameTextView == null) {
            nameTextView = (TextView) baseView
                    .findViewById(R.id.app_detail_comment_popname);
        }
        return nameTextView;
    }

    public TextView getCommentTextView() {
        if (commentTextView == null) {
            commentTextView = (TextView) baseView
                    .findViewById(R.id.app_detail_comment_neirong);
        }
        return commentTextView;
    }

    public TextView getTimeTextView() {
        if (timeTextView == null) {
            timeTextView = (TextView) baseView
                    .findViewById(R.id.app_detail_comment_time);
        }
        return timeTextView;
    }
}
