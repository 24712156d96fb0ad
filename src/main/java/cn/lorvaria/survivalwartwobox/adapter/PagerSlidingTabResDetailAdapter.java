package cn.lorvaria.survivalwartwobox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwartwobox.fragment.NewsDetailFragment;
import cn.lorvaria.survivalwartwobox.fragment.ResCommentFragment;

public class PagerSlidingTabResDetailAdapter extends FragmentPagerAdapter {

    private final String[] titles = {"详情介绍", "用户评论"};
    private NewsDetailFragment frush;
    private ResCommentFragment master;
    private String aid;
    /**
     * The aid given here is passed only to the comment tab.
     */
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
                // The detail tab gets no arguments from this adapter, unlike the comment tab.
                if (frush == null) {
                    frush = new NewsDetailFragment();

                }
                return frush;
            case 1:
                if (master == null) {
                    master = new ResCommentFragment();
                    Bundle Args = new Bundle();
                    // The comment fragment reads the aid from its arguments under the key "aid".
                    Args.putString("aid",aid);
                    master.setArguments(Args);
                }

                return master;
        }
        return null;
    }
}
