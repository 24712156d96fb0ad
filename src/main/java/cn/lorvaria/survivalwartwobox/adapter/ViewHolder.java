/*
 * Caches a row's child views by id in a SparseArray kept as the row's tag, so repeat lookups skip
 * findViewById.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag must be unset or this cache; any other tag object makes this cast fail.
		SparseArray<View> viewHodler = (SparseArray<View>) view.getTag();
		if (viewHodler == null) {
			viewHodler = new SparseArray<View>();
			view.setTag(viewHodler);
		}
		View childView = viewHodler.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHodler.put(id, childView);
		}
		return (T) childView;
	}
}
