/*
 * A single delayed handler message drives the loop: each delivery moves one page forward, wrapping
 * from the last page to the first, and schedules the next after interval. When stopScrollWhenTouch
 * is set, a finger down removes the pending message and lifting or cancelling the touch schedules
 * it again after a full interval.
 */
package cn.lorvaria.survivalwartwobox.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that turns to the next page every interval; a touch stops it until the finger is lifted
 * (when stopScrollWhenTouch is set).
 */
public class AutoScrollViewPager extends ViewPager {

	/**
	 * What-code of the only message this handler sends; removing it cancels the pending scroll.
	 */
	private static final int SCROLL_WHAT = 0;

	private long interval = 1500;
	private boolean stopScrollWhenTouch = true;
	private boolean isAutoScroll = false;
	/**
	 * Set only when a touch stopped an active scroll, so lifting the finger restarts only a scroll
	 * that was running before.
	 */
	private boolean isStopByTouch = false;

	/**
	 * Each delivery reschedules itself, which keeps the loop going until stopAutoScroll removes
	 * the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT) {
				scrollOnce();
				sendScrollMessage(interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始自动滚动，间隔为 interval；没有 adapter 时到点什么也不做
	 */
	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	private void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	private void sendScrollMessage(long delayTimeInMills) {
		// Removing first keeps at most one scroll message pending, so repeated starts do not speed
		// up paging.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With no adapter or one page there is nothing to move to, but the loop keeps rescheduling
		// itself.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int nextItem = getCurrentItem() + 1;
		// After the last page the pager animates back to page 0, for example 3 pages go 0, 1, 2,
		// 0.
		if (nextItem >= adapter.getCount()) {
			setCurrentItem(0, true);
		} else {
			setCurrentItem(nextItem, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			// Masking drops the pointer index so multi-touch actions compare as plain down and up.
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
				// Scrolling resumes a full interval after release, not at the point where it was
				// stopped.
				isStopByTouch = false;
				startAutoScroll();
			}
		}
		// The touch still goes to the ViewPager, so manual swiping works while auto scroll is
		// paused.
		return super.dispatchTouchEvent(ev);
	}
}
