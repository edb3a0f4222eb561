/*
 * Connects a PhotoActivity to its layout: bind looks up each required view by id, stores the
 * toolbar, title, footer and pager in the activity's fields, and attaches debounced click
 * listeners that forward taps on the share, crop, delete and information buttons to the matching
 * activity methods. The returned PhotoUnbinder keeps the four button views. Its unbind later
 * clears the activity's view fields and detaches those listeners, and it may run only once per
 * bind, since a second call throws IllegalStateException.
 */
package com.melsalin.screenshot;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class PhotoActivity$$ViewBinder<T extends PhotoActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    PhotoUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView raises an error naming the field when the id is missing from the layout,
    // and castView converts the found view to the field's declared type, here Toolbar; the
    // description strings only feed those error messages.
    target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    target.mTVTitleToolbar = finder.castView(finder.findRequiredView(source, R.id.tv_title_toolbar, "field 'mTVTitleToolbar'"), R.id.tv_title_toolbar, "field 'mTVTitleToolbar'");
    // mFooter is declared as a plain View, so no cast step is needed.
    target.mFooter = finder.findRequiredView(source, R.id.footer, "field 'mFooter'");
    target.mViewPager = finder.castView(finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'"), R.id.view_pager, "field 'mViewPager'");
    // The button view is kept on the unbinder, not on the activity, because only releaseViews
    // needs it again to remove the listener.
    unbinder.shareButton = finder.findRequiredView(source, R.id.share_button, "method 'onClickShareButton'");
    // DebouncingOnClickListener ignores repeat clicks that arrive before the main thread has run
    // again, so a rapid double tap calls onClickShareButton once.
    unbinder.shareButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShareButton();
      }
    });
    unbinder.cropButton = finder.findRequiredView(source, R.id.crop_button, "method 'onClickCropButton'");
    unbinder.cropButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCropButton();
      }
    });
    unbinder.deleteButton = finder.findRequiredView(source, R.id.delete_button, "method 'onClickDeleteButton'");
    unbinder.deleteButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDeleteButton();
      }
    });
    unbinder.informationButton = finder.findRequiredView(source, R.id.information_button, "method 'onClickInformationButton'");
    unbinder.informationButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickInformationButton();
      }
    });
    return unbinder;
  }

  /**
   * Protected factory so a subclass binder can return its own PhotoUnbinder subtype.
   */
  protected PhotoUnbinder<T> createUnbinder(T target) {
    return new PhotoUnbinder<T>(target);
  }

  /**
   * The target reference doubles as the bound marker: it is non-null from construction until the
   * first unbind.
   */
  public static class PhotoUnbinder<T extends PhotoActivity> implements Unbinder {
    private T target;

    View shareButton;
    View cropButton;
    View deleteButton;
    View informationButton;

    protected PhotoUnbinder(T target) {
      this.target = target;
    }

    /**
     * Undoes bind by clearing the four activity view fields and removing each button's click
     * listener, so the buttons no longer reach the activity.
     */
    protected void releaseViews(T target) {
      target.mToolbar = null;
      target.mTVTitleToolbar = null;
      target.mFooter = null;
      target.mViewPager = null;

      shareButton.setOnClickListener(null);
      cropButton.setOnClickListener(null);
      deleteButton.setOnClickListener(null);
      informationButton.setOnClickListener(null);
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      // Clearing target makes any later unbind call hit the guard above.
      target = null;
    }
  }
}
