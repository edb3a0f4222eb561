/*
 * Builds and manages a contextual action bar: a Toolbar found or inflated inside the activity view
 * given by viewId. Title, popup theme, menu, navigation icon, background and start inset are kept
 * in fields, so they can be set before or after the toolbar exists. The constructor loads defaults
 * through reset(), and setCallback() attaches the toolbar and sets its first visibility from the
 * callback's onCabCreated result. Each setter stores its value and applies it at once if a toolbar
 * is present, while attachToActivity() replays the stored values onto a newly attached toolbar.
 * Menu and navigation clicks are routed to the callback.
 */
package unnamed;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.annotation.UiThread;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import java.io.Serializable;

public class CabBuilder implements Toolbar.OnMenuItemClickListener, Serializable {

  /**
   * onCabCreated decides whether the bar shows after attaching, shouldHide is asked on each
   * navigation click, and onMenuItemClicked's result tells the toolbar whether the click was
   * handled.
   */
  public interface CabCallback {

    boolean onCabCreated(CabBuilder materialCab, Menu menu);

    boolean onMenuItemClicked(MenuItem item);

    boolean shouldHide(CabBuilder materialCab);
  }

  /**
   * These three are left out of serialization; only the plain settings below are written.
   */
  private transient Toolbar toolbar;
  private transient AppCompatActivity activity;
  private transient CabCallback callback;

  private CharSequence title;
  @StyleRes
  private int popupTheme;
  private int contentInsetStart;
  @MenuRes
  private int menuRes;
  @ColorInt
  private int backgroundColor;
  @DrawableRes
  private int navigationIconRes;
  @IdRes
  private int viewId;
  /**
   * Only changes while a toolbar exists, so it stays false until setCallback attaches one.
   */
  private boolean visible;

  public CabBuilder(@NonNull AppCompatActivity activity, @IdRes int viewId) {
    this.activity = activity;
    this.viewId = viewId;
    reset();
  }

  private void setToolbarVisible(boolean visible) {
    if (toolbar != null) {
      this.toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
      this.visible = visible;
    }
  }

  private boolean attachToActivity() {
    final View attacher = activity.findViewById(viewId);
    // Lookup order matters: an existing mcab_toolbar view wins; otherwise a ViewStub at viewId is
    // inflated and given that id, so a later attach finds it in this first branch; otherwise the
    // toolbar is inflated into the ViewGroup and appended; anything else throws.
    if (activity.findViewById(R.id.mcab_toolbar) != null) {
      // Toolbar was declared statically
      toolbar = (Toolbar) activity.findViewById(R.id.mcab_toolbar);
    } else if (attacher instanceof ViewStub) {
      // inflate toolbar
      final ViewStub attacherStub = (ViewStub) attacher;
      attacherStub.setLayoutResource(R.layout.mcab_toolbar);
      attacherStub.setInflatedId(R.id.mcab_toolbar);
      toolbar = (Toolbar) attacherStub.inflate();
    } else if (attacher instanceof ViewGroup) {
      ViewGroup parent = (ViewGroup) attacher;
      toolbar = (Toolbar) LayoutInflater.from(activity).inflate(R.layout.mcab_toolbar, parent, false);
      parent.addView(toolbar);
    } else {
      throw new IllegalStateException("MaterialCab was unable to attach to your Activity, attacher stub doesn't exist.");
    }
    boolean shouldShowToolbar = false;
    if (toolbar != null) {
      if (title != null) {
        setTitle(title);
      }
      if (popupTheme != 0) {
        toolbar.setPopupTheme(popupTheme);
      }
      if (menuRes != 0) {
        menu(menuRes);
      }
      if (navigationIconRes != 0) {
        setNavigationIcon(navigationIconRes);
      }
      // Background and inset are applied without a zero check because 0 is a valid color and a
      // valid inset.
      setBackgroundColor(backgroundColor);
      setContentInsetStart(contentInsetStart);

      // Any navigation click goes through toggle(), so with no callback it always hides the bar.
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          toggle();
        }
      });

      // True when there is no callback or onCabCreated returns true; false keeps the bar hidden.
      shouldShowToolbar = callback == null ||
          callback.onCabCreated(CabBuilder.this, toolbar.getMenu());
    }
    return shouldShowToolbar;
  }

  @UiThread
  public CabBuilder menu(@MenuRes int menuRes) {
    this.menuRes = menuRes;
    if (toolbar != null) {
      // Clearing first makes repeated menu() calls replace the items rather than append; a menuRes
      // of 0 leaves the menu empty.
      if (toolbar.getMenu() != null) toolbar.getMenu().clear();
      if (menuRes != 0) {
        toolbar.inflateMenu(menuRes);
      }
      // Set on each call so item clicks reach onMenuItemClick.
      toolbar.setOnMenuItemClickListener(this);
    }
    return this;
  }

  @UiThread
  public CabBuilder setTitleRes(@StringRes int titleRes, Object... formatArgs) {
    // formatArgs are passed to Resources.getString, e.g. "%1$d selected" with 3 gives "3
    // selected".
    return setTitle(activity.getResources().getString(titleRes, formatArgs));
  }

  @UiThread
  public CabBuilder setCallback(@Nullable CabCallback callback) {
    this.callback = callback;
    // Each call runs the attach again and replays all stored settings onto the toolbar.
    setToolbarVisible(attachToActivity());
    return this;
  }

  @UiThread
  public CabBuilder setTitle(@Nullable CharSequence title) {
    this.title = title;
    if (toolbar != null) toolbar.setTitle(title);
    return this;
  }

  public boolean isVisible() {
    return visible;
  }


  @UiThread
  public CabBuilder reset() {
    // Every setting is reloaded through ThemeAttributes; in nested calls the inner result is the
    // outer call's last argument, e.g. backgroundColor passes the colorPrimary lookup, which
    // itself passes Color.GRAY.
    title = ThemeAttributes.resolveString(activity, R.attr.mcab_title);
    popupTheme = ThemeAttributes.resolveResId(activity, R.attr.mcab_popup_theme, R.style.ThemeOverlay_AppCompat_Light);
    contentInsetStart = ThemeAttributes.resolveDimension(activity, R.attr.mcab_contentinset_start, R.dimen.mcab_default_content_inset);
    menuRes = ThemeAttributes.resolveResId(activity, R.attr.mcab_menu, 0);
    backgroundColor = ThemeAttributes.resolveColor(activity, R.attr.mcab_background_color, ThemeAttributes.resolveColor(activity, R.attr.colorPrimary, Color.GRAY));
    navigationIconRes = ThemeAttributes.resolveResId(activity, R.attr.mcab_close_drawable, ThemeAttributes.resolveResId(activity, R.attr.actionModeCloseDrawable, R.drawable.mcab_nav_back));
    // Only the menu items are cleared here; the other reloaded values reach an existing toolbar
    // only through a setter or the next attach.
    if (toolbar != null && toolbar.getMenu() != null) {
      toolbar.getMenu().clear();
    }
    return this;
  }

  @UiThread
  public CabBuilder setContentInsetStart(int contentInsetStart) {
    this.contentInsetStart = contentInsetStart;
    if (toolbar != null) {
      toolbar.setContentInsetsRelative(contentInsetStart, 0);
    }
    return this;
  }

  @UiThread
  public CabBuilder setBackgroundColor(@ColorInt int backgroundColor) {
    this.backgroundColor = backgroundColor;
    if (toolbar != null) {
      toolbar.setBackgroundColor(backgroundColor);
    }
    return this;
  }

  @UiThread
  public void toggle() {
    // Sets visibility rather than flipping it: shown only when a callback exists and shouldHide
    // returns false.
    setToolbarVisible(callback != null && !callback.shouldHide(this));
  }

  @UiThread
  public CabBuilder setNavigationIcon(@DrawableRes int navigationIconRes) {
    this.navigationIconRes = navigationIconRes;
    if (toolbar != null) {
      toolbar.setNavigationIcon(this.navigationIconRes);
    }
    return this;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // With no callback the click is reported as unhandled.
    return callback != null && callback.onMenuItemClicked(item);
  }
}
