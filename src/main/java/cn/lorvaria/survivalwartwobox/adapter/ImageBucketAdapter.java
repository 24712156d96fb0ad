/*
 * Turns a list of image buckets into rows showing a cover, a name and an image count. Each row
 * loads the first image path of its bucket through Glide, using the static bitmap
 * GalleryPicPage.bimap as the placeholder. When a bucket has no images, that bitmap is set
 * directly.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.GalleryPicPage;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.data.ImageBucket;

import com.bumptech.glide.Glide;

import java.util.List;

public class ImageBucketAdapter extends BaseAdapter {

	private Activity act;

	/**
	 * 相册列表数据
	 */
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		if (dataList != null) {
			return dataList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (dataList != null) {
			return dataList.get(position);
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
		final ImageBucket item = dataList.get(position);
		// Recycled rows are reused; only a missing convertView is inflated.
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.item_image_bucket, null);
		}

		ImageView iv = ViewHolder.get(convertView, R.id.iv_bucket_cover);
		TextView name = ViewHolder.get(convertView, R.id.tv_bucket_name);
		TextView count = ViewHolder.get(convertView, R.id.tv_bucket_count);

		name.setText(item.bucketName);
		// Appending an empty string makes the int count into text. Passing the int straight to
		// setText would be read as a resource id.
		count.setText(item.count + "");
		// A null or empty image list falls back to the shared bitmap instead of a Glide load.
		if (item.imageList != null && item.imageList.size() > 0) {
			Glide.with(act).load(item.imageList.get(0).imagePath)
					.placeholder(new BitmapDrawable(act.getResources(), GalleryPicPage.bimap))
					.into(iv);
		} else {
			iv.setImageBitmap(GalleryPicPage.bimap);
		}
		return convertView;
	}
}
