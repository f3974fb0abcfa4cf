// Stand-in for the swipe-to-dismiss helper the notification list uses (outside code, no served
// package): the view-holder side, told when a swipe on its row starts and ends.
package a.a.a.a;

public interface ItemTouchHelperViewHolder {
    /** The row was picked up by a swipe. */
    void onItemSelected();

    /** The swipe on the row ended (dismissed or returned). */
    void onItemClear();
}
