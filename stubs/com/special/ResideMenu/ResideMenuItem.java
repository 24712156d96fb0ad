/* Stand-in for the ResideMenu library's ResideMenuItem: one menu row, an icon followed by a title. */
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (12 * density);
		setPadding(0, padding, 0, padding);
		ImageView iconView = new ImageView(context);
		iconView.setImageResource(icon);
		int size = (int) (30 * density);
		addView(iconView, new LinearLayout.LayoutParams(size, size));
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setPadding(padding, 0, 0, 0);
		addView(titleView);
	}
}
