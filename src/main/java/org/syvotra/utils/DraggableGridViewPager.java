/*
 * Pager that places adapter views in a grid of COL_COUNT by ROW_COUNT cells, with pages side by
 * side horizontally. The current page is reached through scrollX. fill() rebuilds every child
 * whenever the adapter is set or reports a change. The view takes every touch itself: a press on a
 * cell schedules mLongPress, and horizontal movement past the touch slop pages the grid. Lifting
 * the finger drops a dragged item, snaps to a page or reports a click. A long press puts an item
 * in drag mode, and drop() reorders only the child views and reports the move through onRearrange;
 * the adapter is not changed here. Settling animations run through mScroller and computeScroll().
 */
package org.syvotra.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * 分页的可拖动网格：适配器的各项按 COL_COUNT 列 × ROW_COUNT 行排成一页一页，左右滑动翻页；
 * 单击、长按报告该项的位置；长按之后该项随手指拖动，放下时移到手指下的位置并报告 onRearrange(原位置, 新位置)。
 */
public class DraggableGridViewPager extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public interface OnRearrangeListener {
		void onRearrange(int oldIndex, int newIndex);
	}

	/**
	 * Values passed to onPageScrollStateChanged; setScrollState reports only actual changes.
	 */
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	private static final int COL_COUNT = 2;
	private static final int ROW_COUNT = 4;
	/**
	 * Eight items per page.
	 */
	private static final int PAGE_SIZE = COL_COUNT * ROW_COUNT;

	private Adapter mAdapter;
	/**
	 * Any adapter change rebuilds all children and discards a press or drag in progress.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};
	private OnPageChangeListener mOnPageChangeListener;
	private OnRearrangeListener mOnRearrangeListener;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private int mCellWidth;
	private int mCellHeight;
	/**
	 * Index of the current page, not of an item.
	 */
	private int mCurItem;
	private int mScrollState = SCROLL_STATE_IDLE;
	private float mDownX, mDownY, mLastX;
	/** 按下的那一项（单击、长按的对象），-1 为没有 */
	private int mDownIndex = -1;
	/** 正在拖动的那一项，-1 为没有 */
	private int mDragIndex = -1;
	/**
	 * True once horizontal movement in the current gesture has passed the slop; it stays true
	 * until the next down.
	 */
	private boolean mPaging;

	/**
	 * Runs after the long-press timeout unless cancelPress() removed it first. Clearing mDownIndex
	 * keeps the following up event from also counting as a click. The item is then lifted into
	 * drag mode. The long-click listener receives null as the parent view.
	 */
	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			int index = mDownIndex;
			mDownIndex = -1;
			// Guards against the children having been rebuilt by fill() since the press.
			if (index < 0 || index >= getChildCount())
				return;
			View child = getChildAt(index);
			if (mOnItemLongClickListener != null)
				mOnItemLongClickListener.onItemLongClick(null, child, index, itemId(index));
			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			mDragIndex = index;
			child.setAlpha(0.7f);
			child.setScaleX(1.1f);
			child.setScaleY(1.1f);
			invalidate();
		}
	};

	public DraggableGridViewPager(Context context) {
		this(context, null);
	}

	public DraggableGridViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DraggableGridViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Without this, getChildDrawingOrder would not be consulted and the dragged item could be
		// drawn beneath its neighbours.
		setChildrenDrawingOrderEnabled(true);
	}

	public void setAdapter(Adapter adapter) {
		// The old adapter is unregistered so its changes no longer trigger fill().
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		fill();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		mOnRearrangeListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	private void fill() {
		// Every child is recreated with a null convertView, so no views are reused.
		removeAllViews();
		mDragIndex = -1;
		mDownIndex = -1;
		if (mAdapter != null)
			for (int i = 0; i < mAdapter.getCount(); i++)
				addView(mAdapter.getView(i, null, this));
		// Keeps the page within range. Example: on page 2, if the item count drops to 5 there is a
		// single page, so mCurItem becomes 0.
		mCurItem = Math.min(mCurItem, pageCount() - 1);
		scrollTo(mCurItem * getWidth(), 0);
	}

	private int pageCount() {
		// Rounds up and never returns less than 1. Example: 9 items give (9+7)/8 = 2 pages, and 0
		// items give 1 page.
		return Math.max(1, (getChildCount() + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	private long itemId(int index) {
		// Falls back to the index itself when there is no adapter or the index is past its count.
		return mAdapter != null && index < mAdapter.getCount() ? mAdapter.getItemId(index) : index;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// Example: width 720 with no padding gives cells 360 wide, and height 1000 gives cells 250
		// high; each child is measured to exactly one cell.
		mCellWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / COL_COUNT);
		mCellHeight = Math.max(0, (height - getPaddingTop() - getPaddingBottom()) / ROW_COUNT);
		int w = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(w, h);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Example: index 10 is on page 1, cell 2, which is column 0, row 1, so its left edge
			// is one full width plus the left padding.
			int page = i / PAGE_SIZE, cell = i % PAGE_SIZE;
			int left = page * width + getPaddingLeft() + (cell % COL_COUNT) * mCellWidth;
			int top = getPaddingTop() + (cell / COL_COUNT) * mCellHeight;
			getChildAt(i).layout(left, top, left + mCellWidth, top + mCellHeight);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mScroller.abortAnimation();
		// After a resize, any animation is stopped and the view jumps to the start of the current
		// page at the new width.
		scrollTo(mCurItem * w, 0);
	}

	/** 拖动的那一项最后画，盖在别的项上面 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (mDragIndex < 0 || mDragIndex >= childCount)
			return i;
		// The dragged child is drawn in the last slot and the others shift down. Example: with 4
		// children dragging index 1, the order is 0, 2, 3, 1.
		if (i == childCount - 1)
			return mDragIndex;
		return i >= mDragIndex ? i + 1 : i;
	}

	/** 当前页上 (x, y) 处的格子在所有项中的序号（可能超出项数），不在格子上为 -1 */
	private int cellAt(float x, float y) {
		if (mCellWidth <= 0 || mCellHeight <= 0)
			return -1;
		// Coordinates are relative to the view, and the page offset comes from mCurItem. floor()
		// makes points left of or above the padding negative, so they are rejected rather than
		// mapped to cell 0.
		int col = (int) Math.floor((x - getPaddingLeft()) / mCellWidth);
		int row = (int) Math.floor((y - getPaddingTop()) / mCellHeight);
		if (col < 0 || col >= COL_COUNT || row < 0 || row >= ROW_COUNT)
			return -1;
		// The result can be at or past the child count on a partly filled last page; callers check
		// for that.
		return mCurItem * PAGE_SIZE + row * COL_COUNT + col;
	}

	/** 各项的触摸都由本视图处理 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children never receive touches, so clicks and long clicks are reported by this view
		// alone.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = y;
			mPaging = false;
			// A touch during a settling animation jumps straight to the animation's target and
			// returns to the idle state.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				scrollTo(mScroller.getFinalX(), 0);
				setScrollState(SCROLL_STATE_IDLE);
			}
			int cell = cellAt(x, y);
			// A press on an empty cell of the last page selects nothing and schedules no long
			// press.
			mDownIndex = cell < getChildCount() ? cell : -1;
			if (mDownIndex >= 0)
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragIndex >= 0) {
				View child = getChildAt(mDragIndex);
				// The dragged item follows the finger as an offset from the down point; its layout
				// position does not change until drop().
				child.setTranslationX(x - mDownX);
				child.setTranslationY(y - mDownY);
			} else if (mPaging || Math.abs(x - mDownX) > mTouchSlop) {
				if (!mPaging) {
					mPaging = true;
					cancelPress();
					setScrollState(SCROLL_STATE_DRAGGING);
				}
				int max = (pageCount() - 1) * getWidth();
				// Follows the finger, clamped to the first and last pages. Example: with 2 pages
				// of width 720, max is 720.
				scrollTo((int) Math.max(0, Math.min(max, getScrollX() + mLastX - x)), 0);
			} else if (Math.abs(y - mDownY) > mTouchSlop) {
				cancelPress();
			}
			mLastX = x;
			return true;
		case MotionEvent.ACTION_UP:
			// Read before cancelPress() sets it to -1.
			int index = mDownIndex;
			cancelPress();
			if (mDragIndex >= 0) {
				drop(cellAt(x, y));
			} else if (mPaging) {
				float moved = getScrollX() - mCurItem * getWidth();
				// Moving more than a third of the width turns the page. Example: width 720 gives a
				// threshold of 240; a move of 300 goes to the next page, a move of 200 stays.
				scrollToPage(mCurItem + (moved > getWidth() / 3 ? 1 : moved < -getWidth() / 3 ? -1 : 0));
			} else if (index >= 0 && mOnItemClickListener != null) {
				playSoundEffect(SoundEffectConstants.CLICK);
				mOnItemClickListener.onItemClick(null, getChildAt(index), index, itemId(index));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// On cancel, a dragged item goes back to its place, and a page being dragged settles
			// back to the current page.
			cancelPress();
			if (mDragIndex >= 0)
				drop(-1);
			else if (mPaging)
				scrollToPage(mCurItem);
			return true;
		}
		return false;
	}

	private void cancelPress() {
		removeCallbacks(mLongPress);
		mDownIndex = -1;
	}

	/** 放下拖动的项：移到 target 处（超出项数即放到最后），-1 则回到原处 */
	private void drop(int target) {
		int from = mDragIndex;
		mDragIndex = -1;
		View child = getChildAt(from);
		child.setTranslationX(0);
		child.setTranslationY(0);
		child.setAlpha(1f);
		child.setScaleX(1f);
		child.setScaleY(1f);
		// Targets past the end go to the last position. Example: with 5 children, a target of 7
		// becomes 4.
		int to = Math.min(target, getChildCount() - 1);
		if (target >= 0 && to != from) {
			// Detaching and reattaching moves the child within the child order without re-adding
			// it; the items between shift by one, and requestLayout places them in their new
			// cells.
			detachViewFromParent(from);
			attachViewToParent(child, to, child.getLayoutParams());
			requestLayout();
			if (mOnRearrangeListener != null)
				mOnRearrangeListener.onRearrange(from, to);
		}
		invalidate();
	}

	private void scrollToPage(int page) {
		page = Math.max(0, Math.min(pageCount() - 1, page));
		setScrollState(SCROLL_STATE_SETTLING);
		// Animates from the current scroll to the start of the target page; computeScroll drives
		// the frames.
		mScroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0);
		postInvalidateOnAnimation();
		// onPageSelected fires only when the page really changes, and mCurItem is updated before
		// the animation ends.
		if (page != mCurItem) {
			mCurItem = page;
			if (mOnPageChangeListener != null)
				mOnPageChangeListener.onPageSelected(page);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		} else if (mScrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int width = getWidth();
		if (mOnPageChangeListener != null && width > 0) {
			// Example: width 720 and scrollX 900 give page 1, offset 180 and a fraction of 0.25.
			int page = l / width, offset = l - page * width;
			mOnPageChangeListener.onPageScrolled(page, (float) offset / width, offset);
		}
	}

	private void setScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mOnPageChangeListener != null)
				mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
