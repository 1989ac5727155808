/*
 * Compares the current item count with the count seen at the last load to decide when another page
 * is due. Fetching, and any reaction to showing or hiding, is left to subclasses.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation.listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page once the list is scrolled to within a few rows of its end, and waits for
 * the list to grow before asking again. Scrolling down calls onHide, scrolling up onShow.
 */
abstract class EndlessRecyclerViewScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    private val visibleThreshold = 5
    private var currentPage = 1
    private var previousTotalItemCount = 0
    /**
     * Starts true so that the first growth to the initial page, not a scroll, arms the next
     * request.
     */
    private var loading = true

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0) onHide() else if (dy < 0) onShow()
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

        // The list was cleared: start over from the first page.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1
            previousTotalItemCount = totalItemCount
            loading = totalItemCount == 0
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        // Example: with 20 rows and the last visible row at 16, 16 + 5 = 21 > 20, so page 2 is
        // requested and loading blocks further calls until the count rises above 20.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

    abstract fun onHide()

    abstract fun onShow()
}
