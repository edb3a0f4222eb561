package unnamed;

/** Provides a hook for reacting to changes in the Android layout. */
interface SizeListener {

    /** Signals that the element offset has changed. */
    void onOffsetChanged(int offset);

    /** Signals that the element size has changed. */
    void onSizeChanged(int height);
}
