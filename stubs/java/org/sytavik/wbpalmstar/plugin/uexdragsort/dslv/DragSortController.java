package org.sytavik.wbpalmstar.plugin.uexdragsort.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Part of the small replacement of the drag-sort list library: the list's touch listener. A press
 * on a row's drag handle starts a drag, and the release drops the row on the row under the finger;
 * a tap on a row's visible remove view removes that row.
 */
public class DragSortController implements View.OnTouchListener {

	public static final int ON_DOWN = 0;
	/**
	 * The library also has ON_DRAG, ON_LONG_PRESS and FLING_REMOVE; this stub defines only ON_DOWN
	 * and CLICK_REMOVE.
	 */
	public static final int CLICK_REMOVE = 0;

	private final DragSortListView mList;
	private int mDragHandleId;
	private int mClickRemoveId;
	private boolean mRemoveEnabled;
	private boolean mSortEnabled = true;
	private int mDragInitMode = ON_DOWN;
	private int mRemoveMode = CLICK_REMOVE;

	private int mFrom = AdapterView.INVALID_POSITION;
	private View mRow;
	private boolean mOnHandle;
	private boolean mDragging;
	private float mDownY;

	public DragSortController(DragSortListView list) {
		mList = list;
	}

	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	public void setClickRemoveId(int id) {
		mClickRemoveId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	/** ON_DOWN starts a drag as the handle is pressed; any other mode at the first move. */
	public void setDragInitMode(int mode) {
		// Unlike the library's ON_LONG_PRESS, no mode here waits for a long press.
		mDragInitMode = mode;
	}

	/** Only CLICK_REMOVE removes rows. */
	public void setRemoveMode(int mode) {
		// A fling removes nothing here, unlike the library's FLING_REMOVE.
		mRemoveMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mFrom = mList.pointToPosition(x, y);
			if (mFrom == AdapterView.INVALID_POSITION) {
				return false;
			}
			mRow = mList.getChildAt(mFrom - mList.getFirstVisiblePosition());
			mDownY = y;
			mOnHandle = hit(mDragHandleId, x, y);
			mDragging = canDrag() && mDragInitMode == ON_DOWN;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mFrom == AdapterView.INVALID_POSITION) {
				return false;
			}
			mDragging = mDragging || canDrag();
			if (mDragging && mList.mFloatViewManager == this) {
				// The library drags a floating image of the row; this stub shifts the row itself.
				mRow.setTranslationY(y - mDownY);
				int edge = mRow.getHeight();
				int step = (int) (mList.getMaxScrollSpeed() * edge);
				if (y < edge) {
					mList.scrollListBy(-step);
				} else if (y > mList.getHeight() - edge) {
					mList.scrollListBy(step);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mFrom == AdapterView.INVALID_POSITION) {
				return false;
			}
			int from = mFrom;
			mFrom = AdapterView.INVALID_POSITION;
			mRow.setTranslationY(0);
			if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				return true;
			}
			if (mDragging) {
				int to = mList.pointToPosition(x, y);
				if (to == AdapterView.INVALID_POSITION) {
					to = y < 0 ? mList.getFirstVisiblePosition() : mList.getCount() - 1;
				}
				mList.drop(from, to);
			} else if (mRemoveEnabled && mRemoveMode == CLICK_REMOVE && hit(mClickRemoveId, x, y)) {
				mList.remove(from);
			}
			return true;
		default:
			return false;
		}
	}

	private boolean canDrag() {
		return mOnHandle && mSortEnabled && mList.isDragEnabled();
	}

	/** Whether (x, y) in the list falls on the shown view with that id in the pressed row. */
	private boolean hit(int id, int x, int y) {
		View view = mRow == null ? null : mRow.findViewById(id);
		if (view == null || !view.isShown()) {
			return false;
		}
		Rect rect = new Rect();
		view.getDrawingRect(rect);
		mList.offsetDescendantRectToMyCoords(view, rect);
		return rect.contains(x, y);
	}
}
