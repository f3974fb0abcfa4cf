// Stand-in for the maker's library class com.fw.basemodules.view.RobotoTextView (a TextView in the Roboto font: the system font here) (no registry serves it): com.fw.basemodules.view.RobotoTextView.
package com.fw.basemodules.view;


import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
