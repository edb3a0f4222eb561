/*
 * Connects a SplashActivity to its layout. The policy text view is stored in policyText and also
 * wired to navigatePolicy, the policy container is stored in policyContainer, and the accept
 * button calls acceptPolicy. All clicks go through debounced listeners. The returned
 * SplashUnbinder keeps both clickable views, so unbind can detach their listeners and clear the
 * activity fields; a second unbind throws IllegalStateException.
 */
package com.melsalin.screenshot;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    SplashUnbinder<T> unbinder = createUnbinder(target);
    // One lookup serves both the field and the click binding, so the same view is used for the
    // cast, the unbinder and the listener.
    View view;
    view = finder.findRequiredView(source, R.id.splash_policy, "field 'policyText' and method 'navigatePolicy'");
    target.policyText = finder.castView(view, R.id.splash_policy, "field 'policyText'");
    unbinder.policyTextClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navigatePolicy();
      }
    });
    target.policyContainer = finder.castView(finder.findRequiredView(source, R.id.policy_container, "field 'policyContainer'"), R.id.policy_container, "field 'policyContainer'");
    // The accept button has no activity field; only the unbinder keeps it, to remove its listener
    // later.
    unbinder.acceptButton = finder.findRequiredView(source, R.id.accept_policy_btn, "method 'acceptPolicy'");
    unbinder.acceptButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.acceptPolicy();
      }
    });
    return unbinder;
  }

  /**
   * Protected factory so a subclass binder can supply its own SplashUnbinder subtype.
   */
  protected SplashUnbinder<T> createUnbinder(T target) {
    return new SplashUnbinder<T>(target);
  }

  public static class SplashUnbinder<T extends SplashActivity> implements Unbinder {
    private T target;

    View policyTextClick;
    View acceptButton;

    protected SplashUnbinder(T target) {
      this.target = target;
    }

    /**
     * Removes both click listeners and nulls the two activity fields; the already-unbound check
     * happens in unbind.
     */
    protected void releaseViews(T target) {
      policyTextClick.setOnClickListener(null);
      target.policyText = null;
      target.policyContainer = null;

      acceptButton.setOnClickListener(null);
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      // Clearing target makes a second unbind fail at the guard above.
      target = null;
    }
  }
}
