package cn.lorvaria.survivalwartwobox.dialog;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 对话框弹出效果
 */
public enum Effectstype {
	Fadein, Slidetop, Shake;

	Animation getAnimation() {
		Animation animation;
		switch (this) {
			case Slidetop:
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0);
				break;
			case Shake:
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.1f,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				animation.setInterpolator(new CycleInterpolator(3));
				break;
			default:
				animation = new AlphaAnimation(0, 1);
				break;
		}
		animation.setDuration(500);
		return animation;
	}
}
