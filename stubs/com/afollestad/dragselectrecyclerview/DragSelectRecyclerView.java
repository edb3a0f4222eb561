// Stand-in for DragSelectRecyclerView of drag-select-recyclerview (not served): a RecyclerView that,
// once drag selection starts at an item, selects the items the finger then passes over.
package com.afollestad.dragselectrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.SelectableAdapter;

public class DragSelectRecyclerView extends RecyclerView {

  private SelectableAdapter<?> selectableAdapter;
  private boolean dragSelectActive;

  public DragSelectRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setAdapter(Adapter adapter) {
    super.setAdapter(adapter);
    selectableAdapter = adapter instanceof SelectableAdapter ? (SelectableAdapter<?>) adapter : null;
  }

  /**
   * Starting selects the item at initialSelection; returns whether drag selection is now on.
   */
  public boolean setDragSelectActive(boolean active, int initialSelection) {
    dragSelectActive = active && selectableAdapter != null;
    if (dragSelectActive) {
      selectableAdapter.setSelected(initialSelection, true);
    }
    return dragSelectActive;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent e) {
    if (dragSelectActive) {
      if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
        View child = findChildViewUnder(e.getX(), e.getY());
        int index = child == null ? NO_POSITION : getChildAdapterPosition(child);
        if (index != NO_POSITION) {
          selectableAdapter.setSelected(index, true);
        }
        return true;
      }
      if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
        dragSelectActive = false;
      }
    }
    return super.dispatchTouchEvent(e);
  }
}
