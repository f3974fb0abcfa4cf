/*
 * Stand-in for com.flipboard.bottomsheet.BottomSheetLayout (Flipboard's bottomsheet library, a
 * modified fork that no registry serves). Only the members the app calls: it shows one sheet view
 * at the bottom over the layout's content with a dimmed backdrop, peeks or expands it, dismisses it
 * and tells the dismissed listeners. While touch and Back are ignored, a tap on the backdrop does
 * not dismiss the sheet.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The sheet jumps between states here. The library animates the sheet in, out and between peek and
 * expanded, and lets the user drag it.
 */
public class BottomSheetLayout extends FrameLayout {

    /** Called after the sheet has been dismissed. */
    public interface OnSheetDismissedListener {
        void onDismissed(BottomSheetLayout bottomSheetLayout);
    }

    private final CopyOnWriteArraySet<OnSheetDismissedListener> onSheetDismissedListeners = new CopyOnWriteArraySet<>();
    private View dimView;
    private View sheetView;
    private float peekSheetTranslation;
    private boolean ignoreTouchEventAndBackKeyEvent;
    private boolean expanded;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Height in pixels of the part of the sheet shown while it peeks. */
    public void setPeekSheetTranslation(float peekSheetTranslation) {
        this.peekSheetTranslation = peekSheetTranslation;
    }

    /** While true, taps outside the sheet do not dismiss it. */
    public void setIgnoreTouchEventAndBackKeyEvent(boolean ignore) {
        // In this stub the flag gates only backdrop taps and Back is never handled, while the
        // library also dismisses a showing sheet on the Back key.
        this.ignoreTouchEventAndBackKeyEvent = ignore;
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        if (listener == null) {
            throw new NullPointerException("onSheetDismissedListener == null");
        }
        onSheetDismissedListeners.add(listener);
    }

    /** Shows the view as the sheet, peeking; a sheet already shown is replaced. */
    public void showWithSheetView(View view) {
        if (sheetView != null) {
            removeView(sheetView);
        }
        if (dimView == null) {
            dimView = new View(getContext());
            dimView.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
            dimView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ignoreTouchEventAndBackKeyEvent) {
                        dismissSheet();
                    }
                }
            });
        }
        if (dimView.getParent() == null) {
            addView(dimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        sheetView = view;
        expanded = false;
        view.setClickable(true);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Shows the whole sheet instead of its peeking part. */
    public void expandSheet() {
        expanded = true;
        if (sheetView != null) {
            sheetView.setTranslationY(0);
        }
    }

    /**
     * This stub removes the sheet and tells the listeners at once. The library first animates the
     * sheet out.
     */
    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        removeView(sheetView);
        sheetView = null;
        if (dimView != null) {
            removeView(dimView);
        }
        for (OnSheetDismissedListener listener : onSheetDismissedListeners) {
            listener.onDismissed(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A peeking sheet taller than the peek height shows only its top part.
        if (sheetView != null && !expanded && peekSheetTranslation > 0) {
            sheetView.setTranslationY(Math.max(0, sheetView.getHeight() - peekSheetTranslation));
        }
    }
}
