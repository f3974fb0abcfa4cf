/*
 * Shows the charge reminder as a dialog-style screen, wiring the close button, OK button and
 * checkbox row to listeners that each get this activity. It logs a "lockscreen_guide" analytics
 * event on creation. The checked flag starts as true.
 */
package com.quameza.clean.memory.security.speed.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.util.AnalyticsHelper;

public class LockChargeNotifyActivity extends Activity{
    private LinearLayout checkBoxLayout;
    ImageView checkBoxImage;
    boolean checked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0, 0 turns off the window transition animation for this screen.
        overridePendingTransition(0,0);
        setContentView(R.layout.dialog_charge_reminder);
        checkBoxLayout = (LinearLayout) findViewById(R.id.checkbox_layout);
        checkBoxImage = (ImageView) findViewById(R.id.checkbox);
        findViewById(R.id.close_btn).setOnClickListener(new CloseClickListener(this));
        findViewById(R.id.ok_btn).setOnClickListener(new OkClickListener(this));
        checkBoxLayout.setOnClickListener(new CheckBoxClickListener(this));
        AnalyticsHelper.getInstance(this).sendEvent("lockscreen_guide", "notification", "click");
    }

    /**
     * The empty body keeps the back key from closing this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
