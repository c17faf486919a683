package org.sytavik.wbpalmstar.plugin.uexdragsort.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Small replacement of the outside drag-sort list library, which no registry serves: a ListView
 * whose rows are dragged by a handle to a new place and removed by a tap on a remove view. Its
 * DragSortController watches the touches and reports to the listeners set here.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private boolean mDragEnabled = true;
	private float mMaxScrollSpeed = 0.5f;
	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	DragSortController mFloatViewManager;

	public DragSortListView(Context context, AttributeSet attrs) {
		// Unlike the library, this reads no layout attributes and builds no default controller.
		super(context, attrs);
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return mDragEnabled;
	}

	/** Rows scrolled per drag step while the dragged row is at an edge of the list. */
	public void setMaxScrollSpeed(float max) {
		mMaxScrollSpeed = max;
	}

	float getMaxScrollSpeed() {
		return mMaxScrollSpeed;
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	/** The controller that moves the dragged row under the finger. */
	public void setFloatViewManager(DragSortController manager) {
		// The library takes any FloatViewManager here.
		mFloatViewManager = manager;
	}

	void drop(int from, int to) {
		if (mDropListener != null && from != to) {
			mDropListener.drop(from, to);
		}
	}

	void remove(int which) {
		if (mRemoveListener != null) {
			mRemoveListener.remove(which);
		}
	}
}
