/*
 * Small replacement for EndlessListView, which no registry serves as a jar: a ListView that
 * asks its OnLoadMoreListener for more items when the last item scrolls into view. While the
 * listener reports a load in progress, a progress footer is shown and no new request is made;
 * loadMoreCompleat ends that state.
 */
package com.jafarkhq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

public class EndlessListView extends ListView {

	public interface OnLoadMoreListener {
		/**
		 * Returns true when a load was started; the list then waits for loadMoreCompleat.
		 */
		boolean onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private AbsListView.OnScrollListener onScrollListener;
	private boolean loading;
	private View loadingView;

	public EndlessListView(Context context) {
		super(context);
		init(context);
	}

	public EndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		FrameLayout footer = new FrameLayout(context);
		loadingView = new ProgressBar(context);
		loadingView.setVisibility(GONE);
		footer.addView(loadingView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addFooterView(footer, null, false);
		super.setOnScrollListener(new EndReachedListener());
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	public void loadMoreCompleat() {
		loading = false;
		loadingView.setVisibility(GONE);
	}

	private class EndReachedListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (onScrollListener != null)
				onScrollListener.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (onScrollListener != null)
				onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			// totalItemCount includes the footer; ask only when there are items and all are seen.
			int items = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
			if (!loading && onLoadMoreListener != null && items > 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount) {
				loading = onLoadMoreListener.onLoadMore();
				if (loading)
					loadingView.setVisibility(VISIBLE);
			}
		}
	}
}
