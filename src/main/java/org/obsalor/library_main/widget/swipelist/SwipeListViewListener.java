package org.obsalor.library_main.widget.swipelist;

/**
 * Every method must be implemented. Positions are list item indices. The toRight, fromRight and
 * right flags tell which side an item opens to or closes from. onChangeSwipeMode returns a swipe
 * mode for one item. onDismiss gets the positions of all items being dismissed at once. onMove
 * reports the position where dragging finished.
 */
public interface SwipeListViewListener {

    /**
     * Called when the user has opened a list item
     * @param position of the list item
     * @param toRight if the item is opened to the right
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when the user has closed a list item
     * @param position of the list item
     * @param fromRight if the item is closed to the right(left)
     */
    void onClosed(int position, boolean fromRight);

    /**
     * Called when the user goes to choice mode. Item has been selected
     */
    void onChoiceStarted();

    /**
     * Called when the user goes out of choice mode
     */
    void onChoiceEnded();

    /**
     * Called when the user chooses or unchooses an item
     * @param position of the list item
     * @param selected is the item has been selected
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * Called when the user clicks the front view of a list item
     * @param position of the list item
     */
    void onClickFrontView(int position);

    /**
     * Called when the user clicks the back view of a list item
     * @param position of the list item
     */
    void onClickBackView(int position);

    /**
     * Called when the list change
     */
    void onListChanged();

    /**
     * Called when the user finishes moving an item
     * @param position of the list item
     * @param x the actual move postion
     */
    void onMove(int position, float x);

    /**
     * Called to set the swipe direction
     * @param position of the item
     * @return
     */
    int onChangeSwipeMode(int position);

    /**
     * Called when the list items are going to be dismissed
     * @param reverseSortedPositions
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when the user reach the last item
     */
    void onLastListItem();

    /**
     * Called when the user reach the first item
     */
    void onFirstListItem();

    /**
     * Called when the user starts to open an item
     * @param position of the item
     * @param action of the item: SwipeListView.ACTION_MODE_SWIPE_LIST_VIEW - SwipeListView.ACTION_MODE_REVERSE_SWIPE_LIST_VIEW
     * @param right
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Called when the user starts to close an item
     * @param position of the item
     * @param right
     */
    void onStartClose(int position, boolean right);
}
