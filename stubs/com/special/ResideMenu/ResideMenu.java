/*
 * Stand-in for the ResideMenu library: a plain side menu. attachToActivity lays it over the activity's
 * content, hidden; openMenu shows it with the items of that side on its background, and a tap outside
 * the items closes it. There is no swipe gesture and no animation, so the swipe, scale and ignored-view
 * settings do nothing.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	private final LinearLayout leftMenu;
	private final LinearLayout rightMenu;
	private OnMenuListener menuListener;
	private boolean opened;

	public ResideMenu(Context context) {
		super(context);
		leftMenu = menuColumn(context, Gravity.LEFT);
		rightMenu = menuColumn(context, Gravity.RIGHT);
		setVisibility(View.GONE);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
	}

	private LinearLayout menuColumn(Context context, int side) {
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
		column.setPadding(padding, padding, padding, padding);
		column.setVisibility(View.GONE);
		addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, side | Gravity.CENTER_VERTICAL));
		return column;
	}

	public void setBackground(int drawableRes) {
		setBackgroundResource(drawableRes);
	}

	/** Lays the menu, hidden, over the activity's whole window content. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void setSwipeDirectionDisable(int direction) {
	}

	public void setScaleValue(float scaleValue) {
	}

	public void addIgnoredView(View v) {
	}

	public void addMenuItem(ResideMenuItem item, int direction) {
		(direction == DIRECTION_LEFT ? leftMenu : rightMenu).addView(item);
	}

	public void openMenu(int direction) {
		leftMenu.setVisibility(direction == DIRECTION_LEFT ? View.VISIBLE : View.GONE);
		rightMenu.setVisibility(direction == DIRECTION_RIGHT ? View.VISIBLE : View.GONE);
		setVisibility(View.VISIBLE);
		bringToFront();
		opened = true;
		if (menuListener != null) {
			menuListener.openMenu();
		}
	}

	public void closeMenu() {
		if (!opened) {
			return;
		}
		setVisibility(View.GONE);
		opened = false;
		if (menuListener != null) {
			menuListener.closeMenu();
		}
	}
}
