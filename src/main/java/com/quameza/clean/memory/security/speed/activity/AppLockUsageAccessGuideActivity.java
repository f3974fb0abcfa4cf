/*
 * Guides the user to grant usage access before the app lock can be used. Both the toolbar back
 * arrow and the hardware back key open a quit confirmation instead of leaving directly. When the
 * usage-access request returns under request code 103, any open guide dialog is closed. If access
 * is now granted, an AppLockStateEvent(true) is posted on the default EventBus and the screen
 * finishes. If access is still missing, the guide stays open.
 */
package com.quameza.clean.memory.security.speed.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.event.AppLockStateEvent;
import com.quameza.clean.memory.security.speed.util.UsageAccessHelper;
import com.quameza.clean.memory.security.speed.view.UsageGuideDialog;

import de.greenrobot.event.EventBus;

/**
 * 应用锁使用权限引导页
 * */
public class AppLockUsageAccessGuideActivity extends BaseActivity  {

  private Toolbar toolbar;

  /**
   * onActivityResult checks this field, dismisses the dialog only while its showing flag is set,
   * and then clears it.
   */
  UsageGuideDialog usageGuideDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_apps_lock_guide);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setNavigationIcon(R.drawable.actionbar_back);
    setTitle(getString(R.string.apps_locker));

    //设置引导内容
    android.widget.TextView tvGuideSummary = (TextView) findViewById(R.id.guide_summary);
    // The summary string is a format whose argument is the app name.
    tvGuideSummary.setText(getString(R.string.app_lock_guide_summary, getString(R.string.app_name)));

    findViewById(R.id.lock_guide_btn_layout).setOnClickListener(new GuideButtonClickListener(this));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home: {
        showQuitDialog();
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
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;
    // Back is consumed here, so it never reaches the default handling that would finish the
    // activity.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        showQuitDialog();
        result = true;
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.clear();
    return true;
  }


  /**
   * The negative button is labelled quit and the positive button continue. Each click is handled
   * by its own listener, which receives this activity.
   */
  private void showQuitDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.app_lock_guide_quit_dialog_title);
    builder.setMessage(R.string.app_lock_guide_quit_dialog_summary);
    DialogInterface.OnClickListener clickListener = new QuitDialogListener(this);
    builder.setNegativeButton(R.string.quit, clickListener);
    DialogInterface.OnClickListener cancelListener = new ContinueQuitListener(this);
    builder.setPositiveButton(R.string.continue_btn, cancelListener);
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 103:
        if (usageGuideDialog != null && usageGuideDialog.showing) {
          usageGuideDialog.dismiss();
          usageGuideDialog = null;
        }
        // Usage access is checked again on every return with code 103. The event is posted and the
        // screen finishes only when access is present.
        if (UsageAccessHelper.hasUsageAccess(this)) {
          EventBus.getDefault().post(new AppLockStateEvent(true));
          finish();
        }
    }
  }
}
