package com.s50;

/**
 * Attribute sets read by the app's own views. SearchableSpinner's holds android:entries,
 * android:prompt and the hint, at indices 0, 1 and 2 (aapt sorts them by attribute id).
 */
public final class StyleableAttrs {

    public static final int[] SearchableSpinner = R.styleable.SearchableSpinner;
}
