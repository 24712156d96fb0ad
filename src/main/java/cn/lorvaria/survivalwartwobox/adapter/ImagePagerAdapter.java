/*
 * Feeds the HDData list to a pager as center-cropped images. Tapping one opens NewsDetailActivity
 * with that item's aid, title and litpic. With the infinite loop on, the count is
 * Integer.MAX_VALUE and each position wraps onto the list by modulo; otherwise there is one page
 * per item. Each page is a new ImageView added to the container in instantiateItem and removed
 * again in destroyItem.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lorvaria.survivalwartwobox.NewsDetailActivity;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.HDData;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 首页轮播图adapter，循环模式下页数无限，点击打开资讯详情
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<HDData> list;
	private boolean isInfiniteLoop = false;

	public ImagePagerAdapter(Context context, List<HDData> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets the pager keep scrolling through the same items.
		return isInfiniteLoop ? Integer.MAX_VALUE : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the ImageView itself, so a match is by
		// identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: with 3 items and the loop on, position 7 maps to item 7 % 3 = 1.
		final HDData data = list.get(isInfiniteLoop ? position % list.size() : position);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Glide.with(context).load(data.getLitpic()).placeholder(R.drawable.default_background_2_1).crossFade().into(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("aid", data.getAid());
				bundle.putString("title", data.getTitle());
				bundle.putString("litpic", data.getLitpic());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added, so only live pages stay in the
		// container.
		container.removeView((View) object);
	}
}
