/*
 * Loads a network image into an ImageView through Glide, tied to the view's context.
 */
package cn.lorvaria.survivalwartwobox.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 异步加载网络图片到 ImageView
 */
public class ImageGetForHttp {

	/**
	 * 用户头像
	 */
	public static void showUserFace(ImageView imageView, String url) {
		Glide.with(imageView.getContext()).load(url).into(imageView);
	}

	/**
	 * 评论用户头像
	 */
	public static void showCommentImage(ImageView imageView, String url) {
		// Loads exactly as showUserFace does.
		Glide.with(imageView.getContext()).load(url).into(imageView);
	}
}
