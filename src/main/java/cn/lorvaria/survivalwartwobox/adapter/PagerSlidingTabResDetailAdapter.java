/*
 * Supplies a two-page pager for one resource identified by aid: a details page and a comments
 * page, each created once on first request and cached in its field.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwartwobox.fragment.NewsDetailFragment;
import cn.lorvaria.survivalwartwobox.fragment.ResCommentFragment;

public class PagerSlidingTabResDetailAdapter extends FragmentPagerAdapter {

    private final String[] titles = {"详情介绍", "用户评论"};
    private NewsDetailFragment detailFragment;
    private ResCommentFragment commentFragment;
    /**
     * Given at construction and copied into the comment page's arguments; if it is null, null is
     * stored under "aid".
     */
    private String aid;
    public PagerSlidingTabResDetailAdapter(FragmentManager fm,String aid) {
        super(fm);
        this.aid=aid;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (detailFragment == null) {
                    // Unlike the comment page, this fragment is created with no arguments, so aid
                    // does not reach it through this adapter.
                    detailFragment = new NewsDetailFragment();

                }
                return detailFragment;
            case 1:
                if (commentFragment == null) {
                    commentFragment = new ResCommentFragment();
                    Bundle args = new Bundle();
                    args.putString("aid",aid);
                    commentFragment.setArguments(args);
                }

                return commentFragment;
        }
        return null;
    }
}
