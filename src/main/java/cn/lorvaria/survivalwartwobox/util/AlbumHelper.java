/*
 * Reads the device's external image store and groups each image by gallery folder id, keeping
 * folders in the order the query first returns them. One shared helper caches the grouping: init
 * must supply a context before the first build, and getImagesBucketList rebuilds only when asked
 * to or when nothing has been built yet. Callers get a fresh list, but the bucket objects in it
 * are the cached ones.
 */
package cn.lorvaria.survivalwartwobox.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import cn.lorvaria.survivalwartwobox.data.ImageBucket;
import cn.lorvaria.survivalwartwobox.data.ImageItem;

/**
 * 按相册分组读取系统图库中的图片
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private Context context;
	private ContentResolver cr;
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first context is kept and later calls are ignored, so an application context
		// passed first keeps the helper from holding an activity.
		if (this.context == null) {
			this.context = context;
			cr = context.getContentResolver();
		}
	}

	private void buildImagesBucketList() {
		// Cleared first so a refresh replaces the grouping instead of appending to it.
		bucketList.clear();
		String[] columns = new String[] { Media._ID, Media.DATA, Media.BUCKET_ID,
				Media.BUCKET_DISPLAY_NAME };
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cur != null) {
			int idIndex = cur.getColumnIndexOrThrow(Media._ID);
			int pathIndex = cur.getColumnIndexOrThrow(Media.DATA);
			int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
			int bucketNameIndex = cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			while (cur.moveToNext()) {
				String bucketId = cur.getString(bucketIdIndex);
				// Example: rows in folders A, A, B give two buckets, A with count 2 and B with
				// count 1, in that order.
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.imageList = new ArrayList<ImageItem>();
					bucket.bucketName = cur.getString(bucketNameIndex);
					bucketList.put(bucketId, bucket);
				}
				ImageItem imageItem = new ImageItem();
				imageItem.imageId = cur.getString(idIndex);
				imageItem.imagePath = cur.getString(pathIndex);
				bucket.imageList.add(imageItem);
				bucket.count++;
			}
			cur.close();
		}
		// Set even when the query returns no cursor, so a later call without refresh returns an
		// empty list.
		hasBuildImagesBucketList = true;
	}

	/**
	 * 相册列表，refresh 为 false 时使用上次的结果
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}
