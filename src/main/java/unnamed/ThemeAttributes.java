/*
 * Each resolver builds a one-attribute TypedArray from the context's theme, reads index 0 with the
 * caller's fallback and recycles the array in a finally block, so the array is released even when
 * the read throws.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.DimenRes;

/**
 * Reads a theme attribute's value, or the default when the theme does not set it.
 */
public class ThemeAttributes {

  private static TypedArray themeValue(Context context, @AttrRes int attr) {
    return context.getTheme().obtainStyledAttributes(new int[]{attr});
  }

  public static String resolveString(Context context, @AttrRes int attr) {
    TypedArray a = themeValue(context, attr);
    try {
      // There is no fallback here, so an attribute the theme doesn't set yields null.
      return a.getString(0);
    } finally {
      a.recycle();
    }
  }

  public static int resolveResId(Context context, @AttrRes int attr, int defaultResId) {
    TypedArray a = themeValue(context, attr);
    try {
      return a.getResourceId(0, defaultResId);
    } finally {
      a.recycle();
    }
  }

  public static int resolveDimension(Context context, @AttrRes int attr, @DimenRes int defaultDimen) {
    TypedArray a = themeValue(context, attr);
    try {
      // The fallback dimension is looked up before the read even when the theme sets the
      // attribute, so defaultDimen must be a valid resource.
      return a.getDimensionPixelSize(0, context.getResources().getDimensionPixelSize(defaultDimen));
    } finally {
      a.recycle();
    }
  }

  public static int resolveColor(Context context, @AttrRes int attr, int defaultColor) {
    TypedArray a = themeValue(context, attr);
    try {
      return a.getColor(0, defaultColor);
    } finally {
      a.recycle();
    }
  }
}
