/*
 * Full-screen image viewer. showImagePrivew packs a URL array and a start position into an intent.
 * The page shows the URLs in a ViewPager with a current/total counter and closes when an image is
 * tapped.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * 图片浏览：左右滑动查看，点击图片关闭
 */
public class ImagePreviewActivity extends Activity {

	private ViewPager viewPager;
	private TextView tv_index;
	private String[] urls;

	public static void showImagePrivew(Context context, int position, String[] urls) {
		Intent intent = new Intent(context, ImagePreviewActivity.class);
		intent.putExtra("urls", urls);
		intent.putExtra("position", position);
		// Starting an activity from a context that is not an Activity, such as the application,
		// requires the NEW_TASK flag.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview_activity);
		viewPager = (ViewPager) findViewById(R.id.vp_image_preview);
		tv_index = (TextView) findViewById(R.id.tv_image_index);
		urls = getIntent().getStringArrayExtra("urls");
		// Defaults to the first image when no position was passed.
		int position = getIntent().getIntExtra("position", 0);
		viewPager.setAdapter(new PreviewAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tv_index.setText((position + 1) + "/" + urls.length);
			}
		});
		viewPager.setCurrentItem(position);
		// Set directly so the counter is right even if no page-change callback arrives for the
		// starting page. It is 1-based, so position 2 of 5 URLs shows "3/5".
		tv_index.setText((position + 1) + "/" + urls.length);
	}

	private class PreviewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns each page's root view as its key object, so an identity
			// check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is inflated for each page and removed again in destroyItem, so only the
			// pages the ViewPager keeps alive exist at once.
			View view = View.inflate(ImagePreviewActivity.this, R.layout.image_preview_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_image_preview);
			Glide.with(ImagePreviewActivity.this).load(urls[position]).into(imageView);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
