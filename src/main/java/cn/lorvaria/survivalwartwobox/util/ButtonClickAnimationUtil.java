/*
 * Plays a press animation on a view and hands the view to the caller's click action.
 */
package cn.lorvaria.survivalwartwobox.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 按钮点击的缩放动画，播放后执行点击动作
 */
public class ButtonClickAnimationUtil {

	public static void animateClickView(final View view, final ClickAnimation clickAnimation) {
		// Shrinks to 80% about the view's centre for 100 ms and, with one reverse repeat, grows
		// back, 200 ms in all.
		ScaleAnimation anim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(100);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		view.startAnimation(anim);
		// The click is posted to the main looper at once, so it runs on the next message turn
		// without waiting for the animation to end.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				clickAnimation.onClick(view);
			}
		});
	}

	public interface ClickAnimation {
		void onClick(View view);
	}
}
