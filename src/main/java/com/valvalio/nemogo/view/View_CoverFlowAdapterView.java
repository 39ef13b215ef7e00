package com.valvalio.nemogo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * An AdapterView with one selected item and its own listeners, told of every selection and
 * item click.
 */
public abstract class View_CoverFlowAdapterView<T extends Adapter> extends AdapterView<T> {

	public interface OnItemSelectedListener {
		void onItemSelected(View_CoverFlowAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(View_CoverFlowAdapterView<?> parent);
	}

	public interface OnItemClickListener {
		void onItemClick(View_CoverFlowAdapterView<?> parent, View view, int position, long id);
	}

	protected T mAdapter = null;
	protected int mSelection = INVALID_POSITION;
	private OnItemSelectedListener mOnItemSelectedListener = null;
	private OnItemClickListener mOnItemClickListener = null;

	public View_CoverFlowAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public T getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(T adapter) {
		mAdapter = adapter;
		mSelection = adapter != null && adapter.getCount() > 0 ? 0 : INVALID_POSITION;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return mSelection == INVALID_POSITION ? null : getChildAt(mSelection);
	}

	/**
	 * Selects position and tells the listener, also when it was selected already. Before the
	 * view is attached, as while its activity is created, the listener is told once it is.
	 */
	@Override
	public void setSelection(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		mSelection = position;
		requestLayout();
		if (isAttachedToWindow()) {
			fireSelected();
		} else {
			post(new Runnable() {
				public void run() {
					fireSelected();
				}
			});
		}
	}

	private void fireSelected() {
		if (mOnItemSelectedListener != null) {
			mOnItemSelectedListener.onItemSelected(this, getSelectedView(), mSelection, mAdapter.getItemId(mSelection));
		}
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	protected void clickItem(View view, int position) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(this, view, position, mAdapter.getItemId(position));
		}
	}
}
