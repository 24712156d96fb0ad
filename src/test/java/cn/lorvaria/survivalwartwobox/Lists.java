package cn.lorvaria.survivalwartwobox;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/** What the screen tests read off a list: the screen's own rows, and the view of a pager tab. */
final class Lists {

	private Lists() {
	}

	/** The adapter the screen set, without the wrapper a header or footer puts round it; null before one is set. */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter once a header or footer is added,
		// so counts from it would include those views.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The view of the tab at this position of the activity's R.id.pager, null until its fragment has one. */
	static View tab(FragmentActivity activity, int position) {
		// FragmentPagerAdapter tags each fragment "android:switcher:" + pager id + ":" + position.
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return fragment == null ? null : fragment.getView();
	}
}
