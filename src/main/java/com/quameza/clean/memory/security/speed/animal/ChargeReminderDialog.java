/*
 * Shows a charge reminder prompt as an activity that appears without a transition and offers a
 * checkbox (ticked at first), a close button and an OK button. OK turns the lock screen setting on
 * and logs an "open" event only while the box is ticked. It then posts a
 * ChargeReminderConfirmedEvent on the default EventBus and finishes, ticked or not. Close only
 * finishes, and posts nothing.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.AnalyticsTracker;
import com.quameza.clean.memory.security.speed.model2.ChargeReminderConfirmedEvent;
import com.fw.basemodules.utils.LockScreenPrefs;

import de.greenrobot.event.EventBus;

public class ChargeReminderDialog extends Activity
{
    private LinearLayout checkboxLayout;
    private ImageView checkboxImage;
    /**
     * Starts true, so OK enables the setting unless the checkbox row has been tapped an odd number
     * of times.
     */
    private boolean checked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Zero for both animations makes the activity appear with no enter or exit transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.dialog_charge_reminder);
        this.checkboxLayout = (LinearLayout)findViewById(R.id.checkbox_layout);
        this.checkboxImage = (ImageView)findViewById(R.id.checkbox);
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                finish();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                if (checked)
                {
                    LockScreenPrefs.setEnabled(ChargeReminderDialog.this, true);
                    AnalyticsTracker.getInstance(ChargeReminderDialog.this).track("lockscreen_guide", "notification", "open");
                }
                // Posted whether or not the box is ticked; the close button never posts it.
                EventBus.getDefault().post(new ChargeReminderConfirmedEvent());
                finish();
            }
        });
        this.checkboxLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // Each tap on the whole row flips the flag and swaps the icon to match, so the
                // image and the flag stay in step.
                checked = !checked;
                checkboxImage.setImageResource(checked ? R.drawable.ic_charge_guide_checkbox_selected
                        : R.drawable.ic_charge_guide_checkbox_normal);
            }
        });
        // Logged each time onCreate runs, before the user picks either button.
        AnalyticsTracker.getInstance(this).track("lockscreen_guide", "notification", "click");
    }

    // Back is ignored; the dialog only closes through its buttons.
    @Override
    public void onBackPressed()
    {
    }
}
