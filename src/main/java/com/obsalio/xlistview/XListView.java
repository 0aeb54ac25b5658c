/*
 * Implements pull-to-refresh and load-more on top of ListView by owning a header row and a footer
 * row and driving them from touch and scroll events. The height of the header's inner container is
 * the visible pull distance. onTouchEvent grows it while the list is at its top, and release
 * either starts a refresh or collapses it. mPullRefreshing and mPullLoading block repeated
 * callbacks until the caller answers with stopRefresh or stopLoadMore. The list listens to its own
 * scrolling and forwards every scroll event to the caller's listener.
 */
package com.obsalio.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsalio.activity.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部用addHeaderView加入，所以数据项的位置从1开始（调用者用position-1）。
 * 头部拉下超过其高度后松手调用onRefresh；加载更多开启时滚到底部停下或点击底部调用onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;

	/**
	 * Finger movement is divided by this factor: a 90-pixel drag adds 50 pixels of header.
	 */
	private final static float OFFSET_RADIO = 1.8f; // 拉动的阻尼

	/**
	 * −1 means no drag is being tracked. The next event then just records its position.
	 */
	private float mLastY = -1;
	/**
	 * The caller's listener is kept here because the list itself is registered as the real scroll
	 * listener.
	 */
	private OnScrollListener mScrollListener; // 调用者的滚动监听
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	/**
	 * This is read from the content's layout params, so the header content must have a fixed
	 * height. Wrap and match constants are negative.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgressBar;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// The superclass method is called directly, because the override below only stores the
		// caller's listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部：外层高度随内容，内层高度即可见高度
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		// The container starts at height zero, so the header takes no space until pulled.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		// The header is added as not selectable. It occupies list position 0.
		addHeaderView(mHeaderView, null, false);

		// 底部：setAdapter时加入
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// The footer content stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// The flag keeps repeated setAdapter calls from adding the footer twice. It is added
			// before super.setAdapter so the adapter passed to the list includes it.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 开启或关闭下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!mEnablePullRefresh) {
			// INVISIBLE hides the hint and arrow but keeps their space, and touch no longer pulls
			// the header.
			mHeaderContent.setVisibility(View.INVISIBLE);
		} else {
			mHeaderContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 开启或关闭加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			mFooterContent.setOnClickListener(null);
		} else {
			// Enabling clears any pending load state, so a new load can start right away.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			OnClickListener click = new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			};
			mFooterView.setOnClickListener(click);
			mFooterContent.setOnClickListener(click);
		}
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		// Calling this when no refresh is running does nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 设置上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void setHeaderState(int state) {
		// Repeating the current state returns early, so move events do not reset the text and
		// arrow again and again.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				// The arrow flips to show that releasing now will refresh.
				mHeaderArrow.setRotation(180);
				mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
			} else {
				mHeaderArrow.setRotation(0);
				mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHintView.setVisibility(View.INVISIBLE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
		} else {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private int getVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		// Negative heights from upward drags are clamped, so the header never goes below zero.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// For example, with a header height of 60, a visible height of 30 plus a delta of 20 gives
		// 50 and stays NORMAL. The next move to 70 switches to READY.
		setVisibleHeight((int) delta + getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// 拉过头部高度即可松手刷新
			if (getVisibleHeight() > mHeaderViewHeight) {
				setHeaderState(STATE_READY);
			} else {
				setHeaderState(STATE_NORMAL);
			}
		}
		// This keeps the list pinned to its first row while the header changes size.
		setSelection(0);
	}

	/**
	 * 刷新中保留头部高度，否则收起
	 */
	private void resetHeaderHeight() {
		if (mPullRefreshing) {
			// During a refresh the header stays fully open to show progress, whatever height it
			// was released at.
			setVisibleHeight(mHeaderViewHeight);
		} else {
			setVisibleHeight(0);
		}
	}

	private void startLoadMore() {
		// This flag stops the idle-scroll check from starting the same load again before
		// stopLoadMore.
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			// This covers a stream whose DOWN was not seen here, so the first delta is measured
			// from this event.
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is showing, upward moves shrink it as well, because the height
			// condition holds even when deltaY is negative.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部往下拉，拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				// Returning true without calling super keeps the list itself from scrolling while
				// the header is being pulled.
				return true;
			}
			break;
		default:
			// Up, cancel and any other action end the drag.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getVisibleHeight() > mHeaderViewHeight) {
					// Refresh starts only if the header was released taller than its full height,
					// and only once until stopRefresh.
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// The header then collapses, or stays open at full height if a refresh is running.
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚到底部停下时加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mEnablePullLoad && !mPullLoading
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			// The caller still receives every state change, whether or not loading started.
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
