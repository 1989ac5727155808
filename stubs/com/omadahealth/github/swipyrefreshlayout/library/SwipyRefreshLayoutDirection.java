/*
 * Stand-in for SwipyRefreshLayoutDirection of SwipyRefreshLayout (com.omadahealth.github.swipyrefreshlayout.library),
 * which is not served.
 */
package com.omadahealth.github.swipyrefreshlayout.library;

/** Where a refresh was pulled from: TOP (pull down at the start) or BOTTOM (pull up at the end). */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
