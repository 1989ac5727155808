/*
 * Stand-in for filter.Filter of Matisse (com.zhihu.matisse), which is not served.
 */
package com.zhihu.matisse.filter;

/**
 * Base of the app's selection filters (sizes in bytes are written with K). The system picker that
 * the Matisse stand-in opens does the choosing, so a SelectionCreator keeps its filters but calls
 * nothing on them.
 */
public abstract class Filter {

    /** One kilobyte. */
    public static final int K = 1024;
}
