/*
 * Guides the user to grant the access the app lock needs and reports the outcome on the default
 * EventBus as a BooleanValue: true when the grant is found after returning, false when the user
 * picks quit. The guide button and the quit dialog's continue button both call
 * OverlayPermissionUtil.requestPermission with a UsageSettingHintWindow created on first use. For
 * REQUEST_USAGE_ACCESS, onActivityResult hides and drops that window, then finishes only if
 * OverlayPermissionUtil.isGranted now returns true.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.OverlayPermissionUtil;
import com.quameza.clean.memory.security.speed.model2.BooleanValue;
import com.quameza.clean.memory.security.speed.traffic.UsageSettingHintWindow;

import de.greenrobot.event.EventBus;

/**
 * Guide screen that asks for usage access for the app lock. Leaving by back or home goes
 * through the quit dialog.
 */
public class CarrotUAG extends BaseActivity {
	private Toolbar toolbar;
	/**
	 * Hint window created lazily and shared by the guide button, the continue button and
	 * onActivityResult; it is set back to null after a shown window is hidden.
	 */
	UsageSettingHintWindow lockGuideWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps_lock_guide);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.actionbar_back);
		setTitle(getString(R.string.apps_locker));

		TextView summary = (TextView) findViewById(R.id.guide_summary);
		summary.setText(getString(R.string.app_lock_guide_summary,
				getString(R.string.app_name)));


		View v = findViewById(R.id.lock_guide_btn_layout);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (lockGuideWindow == null) {
					lockGuideWindow = new UsageSettingHintWindow(CarrotUAG.this, getWindowManager());
				}
				OverlayPermissionUtil.requestPermission(CarrotUAG.this, lockGuideWindow);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				showQuitDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so it opens the quit dialog instead of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showQuitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing the menu and returning true leaves the toolbar with no option items.
		menu.clear();
		return true;
	}

	private void showQuitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_lock_guide_quit_dialog_title);
		AlertDialog.Builder messageBuilder = builder.setMessage(R.string.app_lock_guide_quit_dialog_summary);
		DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// false is posted before finish so subscribers learn the guide was left without
				// the grant.
				EventBus.getDefault().post(new BooleanValue(false));
				finish();
			}
		};
		// "quit" is the negative button
		messageBuilder.setNegativeButton(R.string.quit, quitListener);
		messageBuilder.setPositiveButton(R.string.continue_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Continue requests access again only when it is not yet granted; either way the
				// dialog closes and the screen stays open.
				if (!OverlayPermissionUtil.isGranted(CarrotUAG.this)) {
					if (lockGuideWindow == null) {
						lockGuideWindow = new UsageSettingHintWindow(CarrotUAG.this, getWindowManager());
					}
					OverlayPermissionUtil.requestPermission(CarrotUAG.this, lockGuideWindow);
				}
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == OverlayPermissionUtil.REQUEST_USAGE_ACCESS) {
			// Only a window marked as shown is hidden and dropped; a window that was never shown
			// is kept for reuse.
			if (lockGuideWindow != null && lockGuideWindow.shown) {
				lockGuideWindow.hide();
				lockGuideWindow = null;
			}
			// Without the grant the screen stays open, so the user can try again or quit.
			if (OverlayPermissionUtil.isGranted(CarrotUAG.this)) {
				EventBus.getDefault().post(new BooleanValue(true));
				finish();
			}
		}
	}
}
