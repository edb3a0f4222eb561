/*
 * Connects MainActivity's annotated fields and click handlers to the views of its layout, and
 * returns an object that later disconnects them. bind() looks up each required view by id, casts
 * it into the matching activity field, and gives each clickable view a debouncing listener that
 * calls the activity method. Every clickable view is also recorded on the BindingUnbinder.
 * unbind() nulls the activity fields and removes those listeners, and it can succeed only once per
 * binding.
 */
package com.melsalin.screenshot;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kyleduo.switchbutton.SwitchButton;

/**
 * The bound T lets one binder serve MainActivity and its subclasses. The binder writes their
 * fields and calls their handlers directly, so those members must be visible inside this package.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so that each clickable view can be recorded on it as soon as
    // that view is wired.
    BindingUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails with the quoted description if the id is missing from source, and
    // castView converts the view to the field's type. A layout or type mismatch therefore fails
    // here at bind time instead of later in use.
    target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    target.mSBService = finder.castView(finder.findRequiredView(source, R.id.sb_service, "field 'mSBService'"), R.id.sb_service, "field 'mSBService'");
    target.mSBFloat = finder.castView(finder.findRequiredView(source, R.id.sb_float_button, "field 'mSBFloat'"), R.id.sb_float_button, "field 'mSBFloat'");
    target.mSBShake = finder.castView(finder.findRequiredView(source, R.id.sb_shake, "field 'mSBShake'"), R.id.sb_shake, "field 'mSBShake'");
    target.mSBSwipe = finder.castView(finder.findRequiredView(source, R.id.sb_swipe, "field 'mSBSwipe'"), R.id.sb_swipe, "field 'mSBSwipe'");
    target.mSBSound = finder.castView(finder.findRequiredView(source, R.id.sb_sound, "field 'mSBSound'"), R.id.sb_sound, "field 'mSBSound'");
    target.mTVSwipe = finder.castView(finder.findRequiredView(source, R.id.tv_swipe, "field 'mTVSwipe'"), R.id.tv_swipe, "field 'mTVSwipe'");
    target.mTVSwipeContent = finder.castView(finder.findRequiredView(source, R.id.tv_swipe_content, "field 'mTVSwipeContent'"), R.id.tv_swipe_content, "field 'mTVSwipeContent'");
    target.mTVShakeContent = finder.castView(finder.findRequiredView(source, R.id.tv_shake_content, "field 'mTVShakeContent'"), R.id.tv_shake_content, "field 'mTVShakeContent'");
    target.mIVIconSwipe = finder.castView(finder.findRequiredView(source, R.id.iv_icon_swipe, "field 'mIVIconSwipe'"), R.id.iv_icon_swipe, "field 'mIVIconSwipe'");
    target.mIVIconShake = finder.castView(finder.findRequiredView(source, R.id.iv_icon_shake, "field 'mIVIconShake'"), R.id.iv_icon_shake, "field 'mIVIconShake'");
    target.mTVFormat = finder.castView(finder.findRequiredView(source, R.id.tv_format, "field 'mTVFormat'"), R.id.tv_format, "field 'mTVFormat'");
    target.mTVShake = finder.castView(finder.findRequiredView(source, R.id.tv_shake, "field 'mTVShake'"), R.id.tv_shake, "field 'mTVShake'");
    target.scrollView = finder.castView(finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'"), R.id.scrollView, "field 'scrollView'");
    // One local is reused for every clickable view. Each view is stored on the unbinder before its
    // listener is set, so unbind can detach all of them.
    View view;
    // This view is both a field and a click target, so its description names the field and the
    // method.
    view = finder.findRequiredView(source, R.id.quickaction_btn, "field 'quickActionBtn' and method 'openQuickAction'");
    target.quickActionBtn = finder.castView(view, R.id.quickaction_btn, "field 'quickActionBtn'");
    unbinder.quickActionView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap opens the quick-action
    // dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.openQuickAction();
      }
    });
    target.mainContainer = finder.castView(finder.findRequiredView(source, R.id.main_container, "field 'mainContainer'"), R.id.main_container, "field 'mainContainer'");
    target.permissionContainer = finder.castView(finder.findRequiredView(source, R.id.main_perm_box, "field 'permissionContainer'"), R.id.main_perm_box, "field 'permissionContainer'");
    // This button has no activity field; it is bound only so that it calls grantPermission.
    view = finder.findRequiredView(source, R.id.main_grant_permission, "method 'grantPermission'");
    unbinder.grantPermissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.grantPermission();
      }
    });
    view = finder.findRequiredView(source, R.id.rate_btn, "method 'clickedRateDialog'");
    unbinder.rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.clickedRateDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.gallery_btn, "method 'navigateGallery'");
    unbinder.galleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.navigateGallery();
      }
    });
    // Eight ids route to the same switchButton(v). The clicked view is passed along so the
    // activity can tell them apart by id.
    view = finder.findRequiredView(source, R.id.view_service, "method 'switchButton'");
    unbinder.serviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.switchButton(v);
      }
    });
    view = finder.findRequiredView(source, R.id.view_float, "method 'switchButton'");
    unbinder.floatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.switchButton(v);
      }
    });
    view = finder.findRequiredView(source, R.id.view_shake, "method 'switchButton'");
    unbinder.shakeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.switchButton(v);
      }
    });
    view = finder.findRequiredView(source, R.id.view_swipe, "method 'switchButton'");
    unbinder.swipeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.switchButton(v);
      }
    });
    view = finder.findRequiredView(source, R.id.view_sound, "method 'switchButton'");
    unbinder.soundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.switchButton(v);
      }
    });
    view = finder.findRequiredView(source, R.id.view_format, "method 'switchButton'");
    unbinder.formatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.switchButton(v);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_sb_swipe, "method 'switchButton'");
    unbinder.swipeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.switchButton(v);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_sb_shake, "method 'switchButton'");
    unbinder.shakeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.switchButton(v);
      }
    });
    return unbinder;
  }

  /**
   * Subclass binders can override this to return their own BindingUnbinder that also releases
   * their extra views.
   */
  protected BindingUnbinder<T> createUnbinder(T target) {
    return new BindingUnbinder<T>(target);
  }

  /**
   * Holds the activity and the clickable views from one bind call. A null target marks the binding
   * as already released.
   */
  public static class BindingUnbinder<T extends MainActivity> implements Unbinder {
    private T target;

    View quickActionView;

    View grantPermissionView;

    View rateView;

    View galleryView;

    View serviceView;

    View floatView;

    View shakeView;

    View swipeView;

    View soundView;

    View formatView;

    View swipeLayoutView;

    View shakeLayoutView;

    protected BindingUnbinder(T target) {
      this.target = target;
    }

    /**
     * Runs while target is still set. It clears every activity field that bind assigned and
     * detaches every click listener, so the views no longer call back into the activity. Every
     * view field here must have been filled by bind.
     */
    protected void releaseViews(T target) {
      target.mToolbar = null;
      target.mSBService = null;
      target.mSBFloat = null;
      target.mSBShake = null;
      target.mSBSwipe = null;
      target.mSBSound = null;
      target.mTVSwipe = null;
      target.mTVSwipeContent = null;
      target.mTVShakeContent = null;
      target.mIVIconSwipe = null;
      target.mIVIconShake = null;
      target.mTVFormat = null;
      target.mTVShake = null;
      target.scrollView = null;
      target.quickActionBtn = null;
      target.mainContainer = null;
      target.permissionContainer = null;

      quickActionView.setOnClickListener(null);
      grantPermissionView.setOnClickListener(null);
      rateView.setOnClickListener(null);
      galleryView.setOnClickListener(null);
      serviceView.setOnClickListener(null);
      floatView.setOnClickListener(null);
      shakeView.setOnClickListener(null);
      swipeView.setOnClickListener(null);
      soundView.setOnClickListener(null);
      formatView.setOnClickListener(null);
      swipeLayoutView.setOnClickListener(null);
      shakeLayoutView.setOnClickListener(null);
    }

    @Override
    public final void unbind() {
      // A second unbind call fails here instead of releasing views that were already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }
  }
}
