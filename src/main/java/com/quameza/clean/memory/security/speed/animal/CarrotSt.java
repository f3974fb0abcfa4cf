/*
 * Settings screen for the app lock, with a row that opens CarrotPt with ACTION_CHANGE_PATTERN, a
 * relock-delay picker and a hide-track switch. Both settings are written to the default
 * SharedPreferences with commit(), under "app_lock_delay_time" and "app_lock_hide_track". The
 * delay picker preselects the current delay from delayRelockTime, and only on OK does it store the
 * new value and post LockSettingsChangedEvent. The hide-track switch stores each change at once
 * and posts nothing.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.content.Intent;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.event.LockSettingsChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class CarrotSt extends BaseActivity {
	private Toolbar toolbar;
	/**
	 * Cached delay used to preselect the dialog's choice; it is loaded once in onCreate and
	 * replaced only on OK, so it matches what this screen last stored.
	 */
	long delayRelockTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applock_settings);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.actionbar_back);
		setTitle(getString(R.string.setting));
		LinearLayout layout = (LinearLayout) findViewById(R.id.change_pattern_it);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CarrotPt.ACTION_CHANGE_PATTERN,
						null, CarrotSt.this,
						CarrotPt.class);
				startActivity(intent);
			}
		});

		LinearLayout delayLayout = (LinearLayout) findViewById(R.id.delay_relock_item);
		final TextView tv = (TextView) findViewById(R.id.delay_relock_value);
		delayRelockTime = FormatUtils.getRelockDelay(this);
		tv.setText(FormatUtils.formatDelay(this, delayRelockTime));
		delayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Fixed choices, shown in this order with labels from FormatUtils.formatDelay; the
				// arrays and map are rebuilt on every click.
				final long[] delayTimes = new long[]{-1, 0, 15, 30, 60, 180, 300};
				final String[] items = new String[delayTimes.length];
				// Maps each delay back to its list position; for a stored delay of 30, get(30)
				// returns 3, and that item starts checked.
				final Map<Long, Integer> timeMap = new HashMap<Long, Integer>();
				for (int i = 0; i < delayTimes.length; i++) {
					final long t = delayTimes[i];
					items[i] = FormatUtils.formatDelay(CarrotSt.this, t);
					timeMap.put(t, i);
				}
				// One-element arrays let the anonymous listeners change the pending choice, since
				// captured locals must be final.
				final String[] pendingLabel = new String[1];
				final long[] pendingValue = new long[1];
				int idx = timeMap.get(delayRelockTime);
				// start from the current choice, so OK without a new selection keeps it
				pendingLabel[0] = items[idx];
				pendingValue[0] = delayTimes[idx];
				AlertDialog.Builder builder = new AlertDialog.Builder(CarrotSt.this)
						.setTitle(CarrotSt.this.getString(R.string.delay_relock_title));
				DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						// Tapping an item only records it; nothing is saved until OK.
						pendingLabel[0] = items[i];
						pendingValue[0] = delayTimes[i];
					}
				};
				// single-choice list with the current delay checked
				builder.setSingleChoiceItems(items, idx, itemListener);
				AlertDialog.Builder dialogBuilder = builder.setPositiveButton(CarrotSt.this.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tv.setText(pendingLabel[0]);
								// commit() writes before it returns, so the new delay is stored
								// before LockSettingsChangedEvent is created. Cancel leaves both
								// the stored value and delayRelockTime unchanged.
								PreferenceManager.getDefaultSharedPreferences(CarrotSt.this).edit()
										.putLong("app_lock_delay_time", pendingValue[0]).commit();
								EventBus.getDefault().post(new LockSettingsChangedEvent());
								delayRelockTime = pendingValue[0];
							}
						}).setNegativeButton(CarrotSt.this.getString(R.string.cancel), null);
				dialogBuilder.show();
			}
		});

		SwitchCompat hideTrackSwitcher = (SwitchCompat) findViewById(R.id.hide_lock_switcher);
		hideTrackSwitcher.setChecked(FormatUtils.isHideLockTrack(this));
		hideTrackSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Each toggle is committed at once; the switch's starting state comes from
				// FormatUtils.isHideLockTrack.
				PreferenceManager.getDefaultSharedPreferences(CarrotSt.this).edit()
						.putBoolean("app_lock_hide_track", isChecked).commit();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home button closes the screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
