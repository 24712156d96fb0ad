/*
 * The constructor moves the target into a new FrameLayout and adds the badge, hidden, on top of
 * it, so the target's parent must be a ViewGroup at construction time. show() builds a rounded
 * background in the badge colour if none is set, applies gravity and margins for the chosen corner
 * and makes the badge visible; hide() makes it gone again.
 */
package cn.lorvaria.survivalwartwobox.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small coloured number shown over a corner of a target view. The target is wrapped in a new
 * FrameLayout, put in its parent at the target's index with the target's layout params.
 */
public class BadgeView extends TextView {

	/**
	 * Corner codes matched exactly in applyLayoutParams; any other value gives no gravity or
	 * margins.
	 */
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	/**
	 * Sizes in dip, turned into pixels with the screen density when used.
	 */
	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_LR_PADDING_DIP = 5;
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMargin;
	private int badgeColor = Color.RED;
	/**
	 * Tracks show and hide; it backs the isShown override.
	 */
	private boolean isShown = false;

	public BadgeView(Context context, View target) {
		super(context);
		badgeMargin = dipToPixels(DEFAULT_MARGIN_DIP);
		setTypeface(Typeface.DEFAULT_BOLD);
		int paddingPixels = dipToPixels(DEFAULT_LR_PADDING_DIP);
		setPadding(paddingPixels, 0, paddingPixels, 0);
		setTextColor(Color.WHITE);
		applyTo(target);
	}

	private void applyTo(View target) {
		// Layout params are read before the target is removed, so the container takes its exact
		// size and position rules.
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		// The index keeps the container in the target's old place among its siblings.
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		parent.addView(container, index, lp);
		container.addView(target);
		// Hidden at first; show() reveals it.
		setVisibility(View.GONE);
		container.addView(this);
		parent.invalidate();
	}

	public void show() {
		// A background set earlier, such as by setBadgeBackgroundColor, is kept.
		if (getBackground() == null) {
			setBackground(getDefaultBackground());
		}
		// Corner and margin changes take effect only when show() runs.
		applyLayoutParams();
		setVisibility(View.VISIBLE);
		isShown = true;
	}

	public void hide() {
		setVisibility(View.GONE);
		isShown = false;
	}

	/**
	 * Returns the last show or hide call rather than View's check of this view and all its
	 * ancestors being visible.
	 */
	@Override
	public boolean isShown() {
		return isShown;
	}

	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
	}

	/**
	 * Rebuilds the background at once, so the colour changes even while the badge is shown.
	 */
	public void setBadgeBackgroundColor(int badgeColor) {
		this.badgeColor = badgeColor;
		setBackground(getDefaultBackground());
	}

	private ShapeDrawable getDefaultBackground() {
		int r = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
		// Eight values give every corner the same x and y radius; with null inset arguments the
		// shape is filled solid.
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		drawable.getPaint().setColor(badgeColor);
		return drawable;
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
			case POSITION_TOP_LEFT:
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				lp.setMargins(badgeMargin, badgeMargin, 0, 0);
				break;
			case POSITION_TOP_RIGHT:
				lp.gravity = Gravity.RIGHT | Gravity.TOP;
				lp.setMargins(0, badgeMargin, badgeMargin, 0);
				break;
			case POSITION_BOTTOM_RIGHT:
				lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				lp.setMargins(0, 0, badgeMargin, badgeMargin);
				break;
			default:
				break;
		}
		setLayoutParams(lp);
	}

	/**
	 * The cast truncates: 5 dip at density 1.5 is 7.5 and becomes 7 pixels.
	 */
	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}
}
