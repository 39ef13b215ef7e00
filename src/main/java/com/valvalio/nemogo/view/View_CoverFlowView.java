/*
 * Lays out one child per adapter item on every layout pass: each is centred, then shifted along
 * the row by its distance from the selection. It handles touches itself. The down point is kept;
 * on up, a move beyond the touch slop is a swipe and anything shorter is a tap on the child under
 * the finger. Selection changes go through the base class's setSelection, which relays out and
 * tells the listener; clicks go through clickItem.
 */
package com.valvalio.nemogo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;

/**
 * The suites in a row: the selected item in the middle, the others beside it. A tap on an item
 * clicks it; a swipe moves the selection by as many items as it is long.
 */
public class View_CoverFlowView extends View_CoverFlowAdapterView<Adapter> {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private boolean mCallbackDuringFling = true;
	private int mSpacing = 0;
	private int mOrientation = HORIZONTAL;
	private int mGravity = Gravity.CENTER_VERTICAL;
	private float mDownX;
	private float mDownY;
	private final int mTouchSlop;

	public View_CoverFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** When false, a long swipe tells the listener only of the item it ends on. */
	public void setCallbackDuringFling(boolean callback) {
		mCallbackDuringFling = callback;
	}

	public void setSpacing(int spacing) {
		mSpacing = spacing;
		requestLayout();
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
		requestLayout();
	}

	/** where the items stand across the row: Gravity.TOP, CENTER_VERTICAL or BOTTOM */
	public void setGravity(int gravity) {
		mGravity = gravity;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are rebuilt from the adapter on each pass without reusing views. This keeps
		// child index equal to adapter position, which getSelectedView and the tap hit test rely
		// on.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
			// AT_MOST lets a child take its own size, but never more than this view.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int left = (width - cw) / 2;
			int top;
			switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.TOP:
				top = 0;
				break;
			case Gravity.BOTTOM:
				top = height - ch;
				break;
			default:
				top = (height - ch) / 2;
				break;
			}
			if (mOrientation == HORIZONTAL) {
				// Example: with selection 1, item width 100 and spacing 20, item 0 sits 120 px
				// left of the centred spot and item 2 sits 120 px right of it.
				left += (i - mSelection) * (cw + mSpacing);
			} else {
				top += (i - mSelection) * (ch + mSpacing);
			}
			child.layout(left, top, left + cw, top + ch);
			// Only the selected item is fully opaque; the others are drawn at half alpha.
			child.setAlpha(i == mSelection ? 1f : 0.5f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float distance = mOrientation == HORIZONTAL ? event.getX() - mDownX : event.getY() - mDownY;
			// Movement within the touch slop counts as a tap, not a swipe.
			if (Math.abs(distance) > mTouchSlop) {
				View selected = getSelectedView();
				// One item's stride is its size along the row plus the spacing. Without a selected
				// view it is 0, and the swipe then moves one step.
				int itemSize = selected == null ? 0 : (mOrientation == HORIZONTAL ? selected.getWidth() : selected.getHeight()) + mSpacing;
				// Whole strides swiped, at least 1. With stride 200, a 450 px swipe takes 2 steps
				// and a 150 px swipe takes 1.
				int steps = itemSize == 0 ? 1 : Math.max(1, (int)(Math.abs(distance) / itemSize));
				// A swipe toward the start of the row (negative distance) moves to a later item.
				int direction = distance < 0 ? 1 : -1;
				for (int i = 1; i <= steps; i++) {
					// Clamped to the list, so steps past either end leave the selection at the
					// first or last item.
					int position = Math.max(0, Math.min(mAdapter.getCount() - 1, mSelection + direction));
					if (mCallbackDuringFling || i == steps) {
						setSelection(position);
					} else {
						// A plain assignment tells no listener and requests no layout; the last
						// step's setSelection does both.
						mSelection = position;
					}
				}
			} else {
				// First child whose bounds hold the up point is clicked; a tap between children
				// clicks nothing.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (event.getX() >= child.getLeft() && event.getX() < child.getRight()
							&& event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
						clickItem(child, i);
						break;
					}
				}
			}
			break;
		default:
			break;
		}
		// Every event is consumed while there is an adapter, so the up that follows a down always
		// arrives here.
		return true;
	}
}
