/*
 * ListView that estimates its absolute vertical scroll position by caching the height of every row
 * it has shown, and derives a direction state from changes in that position. init installs an
 * internal scroll listener that does this work and forwards each callback to any listener set by
 * the app. Touch handling hands a drag over to an enclosing ViewGroup when a downward move reaches
 * the threshold and that parent chooses to intercept. The touch flags are shared between the
 * intercept and touch callbacks, and UP or CANCEL resets them for the next gesture.
 */
package com.quameza.clean.memory.security.speed.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView which can detecte Scroll State
 */
public class ScrollDetectableListView extends ListView{

    public static final class ScrollState {
        private ScrollState(){}
        public static final int IDLE = 1;
        public static final int TOUCH_SCROLL = 2;
        public static final int FLING = 3;
        private static final int[] VALUES = {IDLE, TOUCH_SCROLL, FLING};
    }

    boolean touchIntercepted;
    boolean touchDown;
    boolean dispatchedToParent;

    private int scrollThreshold;
    private int lastFirstVisiblePosition;
    /**
     * Stays -1 until the first row height is taken, and is clamped to 0 once a row is visible.
     */
    private int firstChildHeight = -1;
    /**
     * Running total of the heights of rows that have scrolled above the first visible row.
     */
    private int scrollOffset;
    private int currentScrollY;
    private int lastScrollY;
    private int scrollState = ScrollState.IDLE;
    private OnScrollListener externalScrollListener;
    private MotionEvent lastTouchEvent;
    /**
     * Maps adapter position to the last height seen for that row.
     */
    private SparseIntArray childHeights;
    private ViewGroup scrollParent;

    public ScrollDetectableListView(Context context) {
        super(context);
        init();
    }

    public ScrollDetectableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollDetectableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        childHeights = new SparseIntArray();
        // Calls the super setter because this class overrides setOnScrollListener to only store
        // the app's listener.
        super.setOnScrollListener(internalScrollListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch(ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                touchIntercepted = true;
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dispatchedToParent = false;
                touchDown = false;
                lastTouchEvent = null;
                break;
            case MotionEvent.ACTION_MOVE: {

                // On the first MOVE the event is compared with itself, so deltaY is 0.
                if (lastTouchEvent == null) {
                    lastTouchEvent = ev;
                }

                float deltaY = ev.getY() - lastTouchEvent.getY();
                lastTouchEvent = MotionEvent.obtainNoHistory(ev);

                // Passes when deltaY >= scrollThreshold, that is, the finger moved down at least
                // the threshold since the previous MOVE.
                if ((scrollThreshold - deltaY) <= 0) {
                    // Once the gesture is handed to the parent, later moves are swallowed until UP
                    // or CANCEL clears the flag.
                    if (dispatchedToParent) {
                        return false;
                    }
                    ViewGroup parent;

                    if (scrollParent == null) {
                        parent = (ViewGroup) getParent();
                    } else {
                        parent = scrollParent;
                    }

                    float offsetX = 0;
                    float offsetY = 0;
                    View view = this;
                    // Adds up each view's position minus its scroll on the way up to the parent,
                    // turning local coordinates into parent coordinates; a list at top 100 inside
                    // a child at top 50 gives offsetY 150.
                    while (view != null && view != parent) {
                        offsetX += view.getLeft() - view.getScrollX();
                        offsetY += view.getTop() - view.getScrollY();
                        view = (View) view.getParent();
                    }

                    final MotionEvent shifted = MotionEvent.obtainNoHistory(ev);
                    shifted.offsetLocation(offsetX, offsetY);

                    // When the parent accepts, the copy is relabelled as DOWN and dispatched
                    // through post, so the parent gets it as a new gesture on a later loop pass
                    // instead of inside this callback.
                    if (parent.onInterceptTouchEvent(shifted)) {
                        dispatchedToParent = true;
                        shifted.setAction(MotionEvent.ACTION_DOWN);
                        final ViewGroup target = parent;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                target.dispatchTouchEvent(shifted);
                            }
                        });
                        return false;
                    }
                }

                break;
            }
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The internal listener stays installed and forwards each callback to this one first.
        this.externalScrollListener = listener;
    }

    private OnScrollListener internalScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (externalScrollListener != null) {
                externalScrollListener.onScrollStateChanged(view, scrollState);
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            if (externalScrollListener != null) {
                externalScrollListener.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }

            if (getChildCount() > 0) {
                int currentFirstChild = getFirstVisiblePosition();
                // i walks the child views while position walks adapter positions, keeping the two
                // aligned.
                for(int i = 0, position = getFirstVisiblePosition(); position <= getLastVisiblePosition(); position++, i++) {
                    if (getChildAt(i) == null) {
                        continue;
                    }

                    if (childHeights.indexOfKey(position) < 0 || getChildAt(i).getHeight() != childHeights.get(position)) {
                        childHeights.put(position, getChildAt(i).getHeight());
                    }
                }

                View c = getChildAt(0); // this is the first visible row
                if (c != null) {
                    // 上滑情况
                    if (lastFirstVisiblePosition < currentFirstChild) {
                        int missingItemsHeight = 0;
                        // 判断上滑的view
                        if ((currentFirstChild - lastFirstVisiblePosition) != 1) {
                            for(int position = currentFirstChild - 1; position > lastFirstVisiblePosition; position--) {
                                if (childHeights.indexOfKey(position) > 0) {
                                    missingItemsHeight += childHeights.get(position);
                                }
                            }
                        }

                        // Adds the height of the old first row plus the skipped rows: moving from
                        // position 2 to 5 with firstChildHeight 100 and cached rows 3 and 4 at 80
                        // each adds 260.
                        scrollOffset += firstChildHeight + missingItemsHeight;
                        firstChildHeight = c.getHeight();

                    } else if (currentFirstChild < lastFirstVisiblePosition) {
                        int missingItemsHeight = 0;
                        // 下滑的情况
                        if ((lastFirstVisiblePosition - currentFirstChild) != 1) {
                            for(int position = lastFirstVisiblePosition - 1; position > currentFirstChild; position--) {
                                if (childHeights.indexOfKey(position) > 0) {
                                    missingItemsHeight += childHeights.get(position);
                                }
                            }
                        }

                        // Scrolling back subtracts the new first row's height and those of any
                        // skipped rows.
                        scrollOffset -= c.getHeight() + missingItemsHeight;
                        firstChildHeight = c.getHeight();
                    } else if (currentFirstChild == 0) {
                        firstChildHeight = c.getHeight();
                        scrollOffset = 0;
                    }

                    if (firstChildHeight < 0) {
                        firstChildHeight = 0;
                    }

                    // The offset of the rows above, plus how far the first child is pushed above
                    // the top, plus padding: scrollOffset 260, top -30 and paddingTop 10 give 300.
                    currentScrollY = scrollOffset - c.getTop() + getPaddingTop();
                    lastFirstVisiblePosition = currentFirstChild;

                    if (touchIntercepted) {
                        touchIntercepted = false;
                    }

                    // The state comes only from the direction of change: TOUCH_SCROLL when the
                    // position grows, FLING when it shrinks, and IDLE when it is unchanged.
                    if (lastScrollY < currentScrollY) {
                        scrollState = ScrollState.TOUCH_SCROLL;
                    } else if (currentScrollY < lastScrollY) {
                        scrollState = ScrollState.FLING;
                    } else {
                        scrollState = ScrollState.IDLE;
                    }

                    lastScrollY = currentScrollY;
                }
            }
        }
    };

    /**
     * Returns the state from the last onScroll call; UP and CANCEL leave it as it is.
     */
    public int getScrollState() {
        return scrollState;
    }
}
