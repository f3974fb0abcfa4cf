/*
 * Settings screen for the app lock: change pattern, relock delay and a hide-lock switch. initViews
 * reads the saved delay into delayRelockMillis and shows its label. Tapping the delay row leads to
 * showDelayRelockDialog, which lists seven fixed options with the current one preselected. A click
 * listener and a confirm listener share two one-element arrays for the chosen label and value, and
 * the confirm listener receives the on-screen value view.
 */
package com.quameza.clean.memory.security.speed.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.util.AppLockHelper;

import java.util.HashMap;

/**
 * 应用锁的setting
 */
public class AppLockSettingsActivity extends BaseActivity {

    /**
     * Holds the current relock delay so the dialog can preselect it. It is set in initViews before
     * the row's click listener is attached.
     */
    long delayRelockMillis;
    private Toolbar toolbar;

    /**
     * Shows the single-choice dialog for the relock delay and updates the given value view.
     */
    static void showDelayRelockDialog(AppLockSettingsActivity activity, TextView valueView) {
        // The index of each option in this array is also its index in optionLabels and its value
        // in optionIndexes. For example, 30L is at index 3, so its label is optionLabels[3].
        long[] delayOptions = {-1L, 0L, 15L, 30L, 60L, 180L, 300L};
        HashMap<Long, Integer> optionIndexes = new HashMap<>();
        String[] optionLabels = new String[7];
        for (int i = 0; i < 7; i++) {
            long delay = delayOptions[i];
            optionLabels[i] = AppLockHelper.formatDelayRelockTime(activity, delay);
            optionIndexes.put(delay, i);
        }
        // One-element arrays act as mutable slots. The same arrays are passed to both the item
        // listener and the confirm listener, so both refer to the same storage.
        String[] selectedLabel = new String[1];
        long[] selectedDelay = new long[1];
        // The lookup gives an index only when the current delay equals one of the seven options.
        // The result is unboxed into an int.
        int checkedIndex = optionIndexes.get(activity.delayRelockMillis);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delay_relock_title));
        DelayRelockItemClickListener itemListener =
                new DelayRelockItemClickListener(activity, selectedLabel, optionLabels, selectedDelay, delayOptions);
        // checkedIndex marks the current delay as selected when the dialog opens. Cancel has a
        // null listener and only closes the dialog.
        builder.setSingleChoiceItems(optionLabels, checkedIndex, itemListener);
        builder.setPositiveButton(activity.getString(R.string.ok),
                        new DelayRelockConfirmListener(activity, valueView, selectedLabel, selectedDelay))
                .setNegativeButton(activity.getString(R.string.cancel), null).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_settings);
        initToolBar();
        initViews();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.setting));
    }

    private void initViews() {
        LinearLayout pwdItem = (LinearLayout) findViewById(R.id.change_pattern_it);
        pwdItem.setOnClickListener(new ChangePatternClickListener(this));

        LinearLayout delayRelockItem = (LinearLayout) findViewById(R.id.delay_relock_item);
        TextView delayRelockValue = (TextView) findViewById(R.id.delay_relock_value);
        // The saved delay is read once here. The label shown in the row is formatted by the same
        // helper that builds the dialog's option labels.
        delayRelockMillis = AppLockHelper.getDelayRelockTime(this);
        delayRelockValue.setText(AppLockHelper.formatDelayRelockTime(this, delayRelockMillis));
        delayRelockItem.setOnClickListener(new DelayRelockClickListener(this, delayRelockValue));

        SwitchCompat hideLockSwitch = (SwitchCompat) findViewById(R.id.hide_lock_switcher);
        // The switch starts from the stored hide-lock state before its listener is attached, so
        // setting the initial state does not reach the listener.
        hideLockSwitch.setChecked(AppLockHelper.isHideLockEnabled(this));
        hideLockSwitch.setOnCheckedChangeListener(new HideLockCheckedListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's back arrow arrives as android.R.id.home and closes the screen.
            case android.R.id.home: {
                finish();
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
