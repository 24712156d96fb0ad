package cn.lorvaria.survivalwartwobox.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose page changes are animated with a TransitionEffect (Standard = no effect).
 */
public class JazzyViewPager extends ViewPager {

	private static final float ZOOM_MAX = 0.5f;
	private static final float ROT_MAX = 15.0f;

	private TransitionEffect effect = TransitionEffect.Standard;

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
		if (effect == TransitionEffect.Standard) {
			setPageTransformer(false, null);
		} else {
			setPageTransformer(effect == TransitionEffect.Stack, new JazzyTransformer());
		}
	}

	private class JazzyTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View page, float position) {
			int width = page.getWidth();
			int height = page.getHeight();
			float offset = Math.min(Math.abs(position), 1.0f);
			page.setPivotX(width * 0.5f);
			page.setPivotY(height * 0.5f);
			switch (effect) {
				case Tablet:
					page.setRotationY((position < 0 ? 30.0f : -30.0f) * offset);
					break;
				case CubeIn:
					page.setPivotX(position < 0 ? width : 0);
					page.setRotationY(-90.0f * clamp(position));
					break;
				case CubeOut:
					page.setPivotX(position < 0 ? width : 0);
					page.setRotationY(90.0f * clamp(position));
					break;
				case FlipVertical:
					page.setRotationX(180.0f * clamp(position));
					page.setVisibility(offset < 0.5f ? View.VISIBLE : View.INVISIBLE);
					break;
				case FlipHorizontal:
					page.setRotationY(180.0f * clamp(position));
					page.setVisibility(offset < 0.5f ? View.VISIBLE : View.INVISIBLE);
					break;
				case Stack:
					page.setTranslationX(position < 0 ? 0 : -width * position);
					break;
				case ZoomIn:
					page.setScaleX(ZOOM_MAX + (1 - ZOOM_MAX) * (1 - offset));
					page.setScaleY(ZOOM_MAX + (1 - ZOOM_MAX) * (1 - offset));
					break;
				case ZoomOut:
					page.setScaleX(1 + ZOOM_MAX * offset);
					page.setScaleY(1 + ZOOM_MAX * offset);
					break;
				case RotateUp:
					page.setPivotY(0);
					page.setRotation(-ROT_MAX * clamp(position));
					break;
				case RotateDown:
					page.setPivotY(height);
					page.setRotation(ROT_MAX * clamp(position));
					break;
				case Accordion:
					page.setPivotX(position < 0 ? width : 0);
					page.setScaleX(1 - offset);
					break;
				default:
					break;
			}
		}

		private float clamp(float position) {
			return Math.max(-1.0f, Math.min(1.0f, position));
		}
	}
}
