// Stand-in for the swipe-to-dismiss helper the notification list uses (outside code, no served
// package): the adapter side, told when a row was swiped away.
package a.a.a.a;

public interface ItemTouchHelperAdapter {
    /** Called when the row at this adapter position was swiped away. */
    void onItemDismiss(int position);
}
