/*
 * Binds GalleryActivity's toolbar, empty-state layout and drag-select list from their resource ids
 * into its fields, and returns an unbinder that sets those same three fields back to null.
 */
package com.melsalin.screenshot;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;

public class GalleryActivity$$ViewBinder<T extends GalleryActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ActivityUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup is required, so a layout without one of these ids fails here, and the quoted
    // field name goes into that failure message.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.view_no_image, "field 'mViewNoImage'");
    target.mViewNoImage = finder.castView(view, R.id.view_no_image, "field 'mViewNoImage'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    return unbinder;
  }

  /**
   * Protected so that a subclass can return an unbinder that clears further fields.
   */
  protected ActivityUnbinder<T> createUnbinder(T target) {
    return new ActivityUnbinder<T>(target);
  }

  public static class ActivityUnbinder<T extends GalleryActivity> implements Unbinder {
    private T target;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is dropped after the first unbind, so calling unbind a second time throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.mToolbar = null;
      target.mViewNoImage = null;
      target.mRecyclerView = null;
    }
  }
}
