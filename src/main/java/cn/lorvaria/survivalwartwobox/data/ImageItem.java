/*
 * One gallery image, Serializable with a fixed version id; isSelected starts false until a caller
 * marks it.
 */
package cn.lorvaria.survivalwartwobox.data;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
