/*
 * A pull-down header is hidden by a negative top padding equal to its height; while the list is at
 * its top, dragging down shrinks that padding, and releasing past a threshold calls
 * onDropDownListener. Header state moves from normal to drop-down-to-load to release-to-load, then
 * to loading, until onDropDownComplete resets it. The footer button shows a loading state and
 * calls the bottom listener, and onBottomComplete sets it back to "load more" or "no more" by
 * hasMore. The list registers itself as its own scroll listener and forwards events to a listener
 * set from outside.
 */
package cn.lorvaria.survivalwartwobox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.R;

/**
 * ListView with a pull-down header (pull past the threshold and release to call the
 * OnDropDownListener) and a "load more" footer button (a click calls the bottom listener).
 * Each shows only once the screen asks for it: its listener, or setDropDownStyle/setOnBottomStyle(true).
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states; only HEADER_STATUS_LOADING blocks touch tracking, and new pulls start from
	 * HEADER_STATUS_NORMAL.
	 */
	private static final int HEADER_STATUS_NORMAL = 1;
	private static final int HEADER_STATUS_DROP_DOWN_TO_LOAD = 2;
	private static final int HEADER_STATUS_RELEASE_TO_LOAD = 3;
	private static final int HEADER_STATUS_LOADING = 4;

	/** finger distance divided by this gives the header's pulled height */
	private static final float HEADER_PADDING_TOP_RATE = 2.0f;

	private boolean isDropDownStyle = false;
	private boolean isOnBottomStyle = false;
	/**
	 * Set once the screen calls a style setter, so a later listener call does not switch the
	 * header back on.
	 */
	private boolean dropDownStyleChosen = false;
	private boolean onBottomStyleChosen = false;
	private boolean hasMore = true;
	private boolean isOnBottomLoading = false;

	private OnDropDownListener onDropDownListener;
	private View.OnClickListener onBottomListener;
	private AbsListView.OnScrollListener onScrollListener;

	private RelativeLayout headerLayout;
	private ProgressBar headerProgressBar;
	private TextView headerText;
	private TextView headerSecondText;
	/**
	 * Natural header height, measured once in init; both the hidden padding and the release
	 * threshold depend on it.
	 */
	private int headerOriginalHeight;
	private int headerOriginalTopPadding;
	private int headerReleaseMinDistance;
	private int headerStatus = HEADER_STATUS_NORMAL;
	/**
	 * True while a downward pull is being measured from actionDownPointY.
	 */
	private boolean isRecording = false;
	private float actionDownPointY;
	private int currentScrollState = SCROLL_STATE_IDLE;

	private RelativeLayout footerLayout;
	private Button footerButton;
	private ProgressBar footerProgressBar;

	public DropDownListView(Context context) {
		super(context);
		init(context);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		headerLayout = (RelativeLayout) inflater.inflate(R.layout.drop_down_list_header, this, false);
		headerProgressBar = (ProgressBar) headerLayout.findViewById(R.id.drop_down_list_header_progress_bar);
		headerText = (TextView) headerLayout.findViewById(R.id.drop_down_list_header_default_text);
		headerSecondText = (TextView) headerLayout.findViewById(R.id.drop_down_list_header_second_text);
		// Measuring with UNSPECIFIED before the header is attached gives its natural height, which
		// is needed to hide it.
		headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerOriginalHeight = headerLayout.getMeasuredHeight();
		headerOriginalTopPadding = headerLayout.getPaddingTop();
		// 28 dp beyond the header's own height must be pulled before release triggers a refresh.
		headerReleaseMinDistance = (int) (28 * context.getResources().getDisplayMetrics().density);
		setHeaderStatusNormal();

		footerLayout = (RelativeLayout) inflater.inflate(R.layout.drop_down_list_footer, this, false);
		footerButton = (Button) footerLayout.findViewById(R.id.drop_down_list_footer_button);
		footerProgressBar = (ProgressBar) footerLayout.findViewById(R.id.drop_down_list_footer_progress_bar);
		footerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBottom();
			}
		});

		// Calls super directly, because the override below only stores the outside listener and
		// this list must keep receiving scroll events itself.
		super.setOnScrollListener(this);
	}

	public void setOnDropDownListener(OnDropDownListener onDropDownListener) {
		this.onDropDownListener = onDropDownListener;
		// Turns the header on only if no style was chosen, so setDropDownStyle(false) called
		// earlier stays in force.
		if (!dropDownStyleChosen) {
			setDropDownStyle(true);
		}
	}

	public void setOnBottomListener(View.OnClickListener onBottomListener) {
		this.onBottomListener = onBottomListener;
		if (!onBottomStyleChosen) {
			setOnBottomStyle(true);
		}
	}

	/**
	 * Stores the listener for forwarding; the real AbsListView listener remains this view.
	 */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	public void setDropDownStyle(boolean isDropDownStyle) {
		dropDownStyleChosen = true;
		// Same-value calls return early, so the header or footer is never added twice.
		if (this.isDropDownStyle == isDropDownStyle) {
			return;
		}
		this.isDropDownStyle = isDropDownStyle;
		if (isDropDownStyle) {
			setHeaderStatusNormal();
			addHeaderView(headerLayout);
		} else {
			removeHeaderView(headerLayout);
		}
	}

	public void setOnBottomStyle(boolean isOnBottomStyle) {
		onBottomStyleChosen = true;
		if (this.isOnBottomStyle == isOnBottomStyle) {
			return;
		}
		this.isOnBottomStyle = isOnBottomStyle;
		if (isOnBottomStyle) {
			addFooterView(footerLayout);
		} else {
			removeFooterView(footerLayout);
		}
	}

	/**
	 * Read when the footer is clicked and when onBottomComplete sets the footer text; call it
	 * before onBottomComplete to show the last page.
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * 下拉刷新结束：header 回到初始状态，secondText 显示在第二行（如“更新于…”）；
	 * 分页重新开始，footer 恢复“点击加载更多”，最后一页由调用方随后 setHasMore(false)
	 */
	public void onDropDownComplete(CharSequence secondText) {
		// A refresh starts paging over, so hasMore is reset and the footer is restored together
		// with the header.
		headerSecondText.setText(secondText);
		setHeaderStatusNormal();
		hasMore = true;
		onBottomComplete();
	}

	/**
	 * 下拉刷新结束但列表没有换（如请求失败）：header 回到初始状态，第二行和分页保持不变
	 */
	public void onDropDownComplete() {
		setHeaderStatusNormal();
	}

	/**
	 * 加载更多结束：还有更多时恢复“点击加载更多”，否则显示“没有更多了”
	 */
	public void onBottomComplete() {
		footerProgressBar.setVisibility(View.GONE);
		if (hasMore) {
			footerButton.setText("点击加载更多");
			footerButton.setEnabled(true);
		} else {
			footerButton.setText("没有更多了");
			footerButton.setEnabled(false);
		}
		isOnBottomLoading = false;
	}

	private void onDropDown() {
		// If loading is already running, the style is off or no listener is set, the header just
		// collapses and nothing is called.
		if (headerStatus == HEADER_STATUS_LOADING || !isDropDownStyle || onDropDownListener == null) {
			setHeaderStatusNormal();
			return;
		}
		setHeaderStatusLoading();
		onDropDownListener.onDropDown();
	}

	private void onBottom() {
		// Ignores a click while a load is running, after the last page, or when the footer style
		// is off.
		if (!isOnBottomStyle || isOnBottomLoading || !hasMore) {
			return;
		}
		isOnBottomLoading = true;
		footerProgressBar.setVisibility(View.VISIBLE);
		footerButton.setText("正在加载…");
		footerButton.setEnabled(false);
		if (onBottomListener != null) {
			onBottomListener.onClick(footerButton);
		}
	}

	/**
	 * Header pulls are tracked only when the style is on and no refresh is running; every event
	 * also goes to ListView's own handling so the list scrolls normally.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isDropDownStyle && headerStatus != HEADER_STATUS_LOADING) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A touch that starts below the top records nothing yet.
					isRecording = isAtTop();
					actionDownPointY = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// A drag that began mid-list and reaches the top starts tracking there, taking
					// the current Y as the new start so the header does not jump.
					if (!isRecording && isAtTop()) {
						isRecording = true;
						actionDownPointY = ev.getY();
					}
					if (isRecording) {
						adjustHeader(ev.getY());
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isRecording = false;
					// Only a real lift in release state refreshes; a cancel, or lifting too early,
					// collapses the header.
					if (headerStatus == HEADER_STATUS_RELEASE_TO_LOAD && ev.getAction() == MotionEvent.ACTION_UP) {
						onDropDown();
					} else if (headerStatus != HEADER_STATUS_NORMAL) {
						setHeaderStatusNormal();
					}
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * At top means the first item is showing and its top is not above the list's top padding; an
	 * empty list also counts.
	 */
	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void adjustHeader(float y) {
		// Finger distance is halved: a 200 px drag pulls the header 100 px.
		int pulled = (int) ((y - actionDownPointY) / HEADER_PADDING_TOP_RATE);
		if (pulled <= 0) {
			if (headerStatus != HEADER_STATUS_NORMAL) {
				setHeaderStatusNormal();
			}
			return;
		}
		// Padding goes from -height toward the header's original padding as the pull grows; with
		// height 60 and original padding 0, a 40 px pull gives -20.
		setHeaderTopPadding(headerOriginalTopPadding + pulled - headerOriginalHeight);
		// With height 60 px and density 2 the threshold is 60 + 56 = 116 px of pull, or 232 px of
		// finger travel.
		if (pulled >= headerOriginalHeight + headerReleaseMinDistance) {
			if (headerStatus != HEADER_STATUS_RELEASE_TO_LOAD) {
				headerStatus = HEADER_STATUS_RELEASE_TO_LOAD;
				headerText.setText("松开刷新");
			}
		} else if (headerStatus != HEADER_STATUS_DROP_DOWN_TO_LOAD) {
			headerStatus = HEADER_STATUS_DROP_DOWN_TO_LOAD;
			headerText.setText("下拉刷新");
		}
	}

	private void setHeaderStatusNormal() {
		headerStatus = HEADER_STATUS_NORMAL;
		headerProgressBar.setVisibility(View.GONE);
		headerText.setText("下拉刷新");
		// Negative top padding equal to the header height pushes it fully out of sight.
		setHeaderTopPadding(headerOriginalTopPadding - headerOriginalHeight);
	}

	private void setHeaderStatusLoading() {
		headerStatus = HEADER_STATUS_LOADING;
		headerProgressBar.setVisibility(View.VISIBLE);
		headerText.setText("正在加载…");
		// Original padding shows the whole header while loading.
		setHeaderTopPadding(headerOriginalTopPadding);
	}

	private void setHeaderTopPadding(int top) {
		headerLayout.setPadding(headerLayout.getPaddingLeft(), top, headerLayout.getPaddingRight(),
				headerLayout.getPaddingBottom());
	}

	/**
	 * The latest state is kept so onScroll can tell a fling from a drag.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 快速滑动时不拉出 header
		if (isDropDownStyle && currentScrollState == SCROLL_STATE_FLING && !isRecording
				&& (headerStatus == HEADER_STATUS_DROP_DOWN_TO_LOAD || headerStatus == HEADER_STATUS_RELEASE_TO_LOAD)) {
			setHeaderStatusNormal();
		}
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface OnDropDownListener {
		void onDropDown();
	}
}
