/*
 * A one-pixel-wide, full-height overlay view that reports to a VisibilityListener a boolean that
 * is true when the last system UI flags are nonzero or the window's visible frame starts at the
 * top of the screen. It registers for layout passes and system UI changes when attached and
 * unregisters when detached. Both callbacks reread the visible display frame before reporting.
 * getWindowLayoutParams() exposes the parameters for adding it to a window.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

class SystemUiVisibilityView extends View implements
    View.OnSystemUiVisibilityChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

  private final VisibilityListener listener;
  private final Rect displayFrame;
  private final WindowManager.LayoutParams layoutParams;
  /**
   * Last flags from onSystemUiVisibilityChange; until a change arrives it is 0, so onGlobalLayout
   * decides from the frame top alone.
   */
  private int visibility;

  SystemUiVisibilityView(Context context, VisibilityListener listener) {
    super(context);
    this.listener = listener;

    layoutParams = new WindowManager.LayoutParams();
    // Its one-pixel width and the not-focusable, not-touchable flags mean it takes no input, while
    // the MATCH_PARENT height makes its visible frame span the screen.
    layoutParams.width = 1;
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    layoutParams.format = PixelFormat.TRANSLUCENT;
    displayFrame = new Rect();
  }

  WindowManager.LayoutParams getWindowLayoutParams() {
    return layoutParams;
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    getViewTreeObserver().addOnGlobalLayoutListener(this);
    setOnSystemUiVisibilityChangeListener(this);
  }

  @SuppressWarnings("deprecation")
  @Override protected void onDetachedFromWindow() {
    // removeOnGlobalLayoutListener exists from API 16; older releases only have the deprecated
    // name.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      getViewTreeObserver().removeOnGlobalLayoutListener(this);
    } else {
      getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
    setOnSystemUiVisibilityChangeListener(null);
    super.onDetachedFromWindow();
  }

  @Override public void onGlobalLayout() {
    if (listener != null) {
      getWindowVisibleDisplayFrame(displayFrame);
      listener.onVisibilityChanged(visibility != 0 || displayFrame.top == 0);
    }
  }

  @Override public void onSystemUiVisibilityChange(int visibility) {
    this.visibility = visibility;
    if (listener != null) {
      getWindowVisibleDisplayFrame(displayFrame);
      // SYSTEM_UI_FLAG_VISIBLE is 0, so this is the same test as in onGlobalLayout: flags 0 with
      // frame top 63 reports false, while frame top 0 reports true.
      listener.onVisibilityChanged(visibility != View.SYSTEM_UI_FLAG_VISIBLE
          || displayFrame.top == 0);
    }
  }
}
