/*
 * One gallery folder; AlbumHelper fills imageList and raises count once for each image it adds.
 */
package cn.lorvaria.survivalwartwobox.data;

import java.util.List;

/**
 * 相册（同一目录的图片）
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
