/*
 * Frame layout that inflates one native-ad card layout from each constructor and sizes its media
 * view to the screen width minus side margins. The height is fixed at 55% of that width. The
 * action button and container are public fields for outside code to use.
 */
package com.quameza.clean.memory.security.speed.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.facebook.ads.MediaView;

public class GeelyNF extends FrameLayout {

    public TextView actionButton;

    public ViewGroup container;

    private MediaView mediaView;
    private TextView titleView;
    private TextView descView;
    private LinearLayout choiceContainer;
    private int contentWidth;

    public GeelyNF(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews();
    }

    public GeelyNF(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
    }

    public GeelyNF(Context context) {
        super(context);
        inflateViews();
    }

    private void inflateViews() {

        // With a null root, the inflated root's layout attributes are not applied; addView then
        // gives it default FrameLayout parameters.
        View whirlView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_miaa_lite, null, false);

        int margin = getResources().getDimensionPixelSize(R.dimen.margin_30);// 左右边距
        // Based on the full display width, read at construction time before any measure pass.
        contentWidth = getResources().getDisplayMetrics().widthPixels - margin * 2;

        container = (ViewGroup) whirlView.findViewById(R.id.dialog_view_container);

        mediaView = (MediaView) whirlView.findViewById(R.id.whirl_ad_mediaview);
        titleView = (TextView) whirlView.findViewById(R.id.whirl_ad_title);
        descView = (TextView) whirlView.findViewById(R.id.whirl_ad_desc);
        actionButton = (TextView) whirlView.findViewById(R.id.whirl_ad_action);
        choiceContainer = (LinearLayout) whirlView.findViewById(R.id.whirl_ad_choice_container);


        // Multiplication runs before the integer division: a 1080 px screen with 90 px margins
        // gives contentWidth 900 and height 495.
        int height = contentWidth * 55/100;
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        layoutParams.width = contentWidth;
        layoutParams.height = height;
        mediaView.setLayoutParams(layoutParams);

        this.addView(whirlView);
    }

}
