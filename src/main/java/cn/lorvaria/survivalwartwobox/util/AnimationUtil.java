/*
 * Loads the animation resource on every call and starts it on the view right away.
 */
package cn.lorvaria.survivalwartwobox.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * 加载并播放动画
 */
public class AnimationUtil {

	public static void loadanim(View view, Context context, int animRes) {
		view.startAnimation(AnimationUtils.loadAnimation(context, animRes));
	}
}
