/*
 * Shows the swipe settings: a switch that stores the swipe preference and then starts or stops
 * swipe, a row that opens the trigger-method dialog, and a panels section whose visibility depends
 * on mode. mode comes from the launching intent, or is 2 when no mode extra was sent, in which
 * case the swipe ad config is also loaded here.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.traffic.dialog.MethodChoiceDialog;
import com.fw.basemodules.ad.config.item.SwipeAdConfig;
import com.fw.si.SwipeManager;
import com.fw.si.store.SwipePreferences;

public class SheepSwSet extends BaseActivity {
    private Toolbar toolbar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sw_settings);
        // A caller that passes "mode" sets the value; without the extra the screen acts as mode 2
        // and loads SwipeAdConfig itself, which SheepSet already does before launching with mode
        // 2.
        if (getIntent().hasExtra("mode")) {
            mode = getIntent().getIntExtra("mode", 1);
        } else {
            mode = 2;
            SwipeAdConfig swipeAdConfig = new SwipeAdConfig(getApplication());
            swipeAdConfig.load();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.swipe_settings));

        SwitchCompat swipeSwitcher = (SwitchCompat) findViewById(R.id.swipe_switcher);
        SwipeManager.getInstance();
        // The switch shows the current enabled state before its listener is attached, so setting
        // it here neither starts nor stops swipe.
        swipeSwitcher.setChecked(SwipeManager.isSwipeEnabled());
        swipeSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SwipeManager swipeManager = SwipeManager.getInstance();
                // The "se_sh" preference is written before startSwipe or stopSwipe is called.
                SwipePreferences.getInstance().preferences.edit().putBoolean("se_sh", isChecked).apply();
                if (isChecked) {
                    swipeManager.startSwipe();
                } else {
                    swipeManager.stopSwipe();
                }
            }
        });

        // select trigger method
        findViewById(R.id.trigger_method).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MethodChoiceDialog dialog = new MethodChoiceDialog(SheepSwSet.this);
                // The dialog window is given MethodChoiceDialog's width, a wrap-content height and
                // center gravity before it is shown.
                Window dlgWindow = dialog.dialog.getWindow();
                dlgWindow.setLayout(dialog.width,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                dlgWindow.setGravity(Gravity.CENTER);
                dialog.dialog.show();
            }
        });
        // The panels section is hidden only for mode 1; any other mode shows it.
        findViewById(R.id.panels_setting).setVisibility(
                mode == 1 ? View.GONE : View.VISIBLE);
    }

    private int mode;
}
