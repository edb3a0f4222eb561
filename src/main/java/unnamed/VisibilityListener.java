package unnamed;

/**
 * Provides a hook for reacting to changes of the system UI visibility and the layout.
 */
interface VisibilityListener {

  /** Called when the system UI visibility or the layout has changed. */
  void onVisibilityChanged(boolean visible);
}
