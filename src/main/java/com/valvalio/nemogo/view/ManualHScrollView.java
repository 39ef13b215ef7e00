package com.valvalio.nemogo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.valvalio.auer.StarGirl_zh.R;

/**
 * The manual's pages side by side. When a touch ends it snaps to a whole page and moves the
 * current page mark (style14) to that page's mark; the marks are the start mark and its
 * siblings, in page order.
 */
public class ManualHScrollView extends HorizontalScrollView {
	private int mMaxPage = 1;
	private View mCurrentPageMark = null;

	public ManualHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(int maxPage, Activity activity, View startPageMark) {
		mMaxPage = maxPage;
		mCurrentPageMark = startPageMark;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			snapToPage();
		}
		return handled;
	}

	private void snapToPage() {
		int pageWidth = getChildAt(0).getWidth() / mMaxPage;
		if (pageWidth == 0) {
			return;
		}
		int page = Math.min(mMaxPage - 1, Math.round((float)getScrollX() / pageWidth));
		smoothScrollTo(page * pageWidth, 0);

		if (mCurrentPageMark != null) {
			View mark = ((ViewGroup)mCurrentPageMark.getParent()).getChildAt(page);
			if (mark != mCurrentPageMark) {
				Drawable normal = mark.getBackground();
				mark.setBackgroundResource(R.layout.style14);
				mCurrentPageMark.setBackground(normal);
				mCurrentPageMark = mark;
			}
		}
	}
}
