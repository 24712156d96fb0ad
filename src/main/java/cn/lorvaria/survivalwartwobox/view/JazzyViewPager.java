/*
 * Animates ViewPager page turns with the effect chosen in setTransitionEffect, which stores it and
 * installs a new transformer, or removes the transformer for Standard; the transformer reads the
 * stored effect on each frame.
 */
package cn.lorvaria.survivalwartwobox.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose page changes are animated with a TransitionEffect (Standard = no effect).
 */
public class JazzyViewPager extends ViewPager {

	/**
	 * Smallest ZoomIn scale, reached by a page one full width or more from the centre.
	 */
	private static final float ZOOM_MAX = 0.5f;

	private TransitionEffect effect = TransitionEffect.Standard;

	public enum TransitionEffect {
		Standard, Tablet, ZoomIn
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
		if (effect == TransitionEffect.Standard) {
			setPageTransformer(false, null);
		} else {
			setPageTransformer(false, new JazzyTransformer());
		}
	}

	private class JazzyTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View page, float position) {
			int width = page.getWidth();
			int height = page.getHeight();
			// Clamped to 0..1, so pages further than one width away get the same transform as a
			// page exactly one width off.
			float offset = Math.min(Math.abs(position), 1.0f);
			page.setPivotX(width * 0.5f);
			page.setPivotY(height * 0.5f);
			switch (effect) {
				case Tablet:
					// Left-side pages turn +30 degrees at most and right-side pages -30; position
					// 0.5 gives offset 0.5 and -15 degrees.
					page.setRotationY((position < 0 ? 30.0f : -30.0f) * offset);
					break;
				case ZoomIn:
					// Position -0.5 gives offset 0.5, so scale 0.5 + 0.5 * 0.5 = 0.75; the centred
					// page (offset 0) is at full size.
					page.setScaleX(ZOOM_MAX + (1 - ZOOM_MAX) * (1 - offset));
					page.setScaleY(ZOOM_MAX + (1 - ZOOM_MAX) * (1 - offset));
					break;
				default:
					break;
			}
		}
	}
}
