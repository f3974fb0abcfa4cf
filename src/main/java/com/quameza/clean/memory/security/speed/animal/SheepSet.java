/*
 * Builds the settings screen: onCreate inflates the layout, loads each stored setting into its
 * row, and attaches listeners that write changes straight back to preferences or helper classes.
 * Theme colors are resolved to ints once in onCreate and later compared by value in selectTheme
 * and updateThemeLabel. currentTheme, the four dialog icons and themeDialog are shared between the
 * theme row's click handler and selectTheme. Leaving by the back key or by the toolbar's home
 * button both go through closeSettings, which posts a restart event first when the screen was
 * opened after a language change.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.FlashController;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.model2.RestartMainEvent;
import com.quameza.clean.memory.security.speed.ptoer.NotificationShortcuts;
import com.quameza.clean.memory.security.speed.theme.ThemeStore;
import com.quameza.clean.memory.security.speed.theme.ToolbarStyler;
import com.fw.basemodules.ad.config.AdManager;
import com.fw.basemodules.ad.config.item.SwipeAdConfig;
import com.fw.basemodules.utils.DeviceInfo;
import com.fw.basemodules.utils.LockScreenUtils;
import de.greenrobot.event.EventBus;

public class SheepSet extends BaseActivity {

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.setting));

        // The four theme colors are resolved to color ints here, before any theme code runs;
        // selectTheme and updateThemeLabel match themes with ==, so they depend on these exact
        // resolved values.
        spaceGrayColor = getResources().getColor(R.color.space_gray);
        royalBlueColor = getResources().getColor(R.color.royal_blue);
        skyBlueColor = getResources().getColor(R.color.sky_blue);
        romanticPinkColor = getResources().getColor(R.color.romantic_pink);
        // one tap
        findViewById(R.id.one_tap_boost_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FormatUtils.addOneTapBoostShortcut(getApplicationContext());
            }
        });

        // lock screen
        View lockScreenItem = findViewById(R.id.lock_screen_item);
        // The lock screen row appears if the lock screen is enabled now or was enabled on any
        // earlier visit, which LS_ONCE_OPENED remembers. For example, a first visit with the lock
        // screen on stores the flag, so a later visit with it off still shows the row, with the
        // checkbox unchecked.
        boolean lockScreenOnceOpened = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LS_ONCE_OPENED",
                false);
        if (lockScreenOnceOpened || LockScreenUtils.isLockScreenEnabled(this)) {
            // The flag is written only while it is still false, so later visits do not write it
            // again.
            if (!lockScreenOnceOpened) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("LS_ONCE_OPENED",
                        true).apply();
            }
            lockScreenItem.setVisibility(View.VISIBLE);
            CheckBox lockScreenCheckbox = (CheckBox) findViewById(R.id.lock_checkbox);
            // setChecked runs before the listener is attached, so loading the current state does
            // not call setLockScreenEnabled.
            lockScreenCheckbox.setChecked(LockScreenUtils.isLockScreenEnabled(this));
            lockScreenCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    LockScreenUtils.setLockScreenEnabled(getApplicationContext(), isChecked);
                }
            });
        } else {
            // Hidden until the lock screen has been enabled once.
            lockScreenItem.setVisibility(View.GONE);
        }

        // tool shortcut
        CheckBox shortcutCheckBox = (CheckBox) findViewById(R.id.notification_toggle_checkbox);
        // The same order applies here: the initial state is set before the listener exists, so
        // opening the screen neither posts nor cancels the notification.
        shortcutCheckBox.setChecked(FormatUtils.isNotificationToggleOn(this));
        shortcutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FlashController controller = FlashController.getInstance(SheepSet.this);

                // Turning the toggle on posts the shortcut notification with the torch state read
                // from FlashController; turning it off cancels notification id 1001, so only a
                // notification posted under that id is removed.
                if (isChecked) {
                    // show notification
                    NotificationShortcuts.showNotification(SheepSet.this, controller.isTorchOn());
                } else {
                    // cancel notification
                    int notifyId = 1001;
                    NotificationManager notificationManager = (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(notifyId);
                }
                // The choice is saved as notify_toggle in the CleanAndroid preferences with
                // commit, which writes synchronously, after the notification has been shown or
                // cancelled.
                Context context = SheepSet.this;
                if (context != null) {
                    context.getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE).edit()
                            .putBoolean("notify_toggle", isChecked).commit();
                }
            }
        });

        // Enable pro-message
        SwitchCompat enableProSwitcher = (SwitchCompat) findViewById(R.id.boost_reminder_switcher);
        // The reminder counts as on when PRO_MESSAGE_ST has never been stored.
        enableProSwitcher.setChecked(
                DeviceInfo.getInstance(getApplicationContext()).getBoolean(
                        "PRO_MESSAGE_ST", true));
        enableProSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceInfo deviceManager = DeviceInfo.getInstance(SheepSet.this);
                deviceManager.putBoolean("PRO_MESSAGE_ST", isChecked);
                // Switching the reminder off also stores the current time under PRO_FC_CLO_LT;
                // switching it back on leaves that timestamp as it was.
                if (!isChecked) {
                    deviceManager.putLong("PRO_FC_CLO_LT",
                            System.currentTimeMillis());
                }
            }
        });
        // Enable junk
        SwitchCompat enableJunkSwitcher = (SwitchCompat) findViewById(R.id.junk_reminder_switcher);
        // Same pattern as the reminder above: on by default when MEM_MESSAGE_ST is unset, and
        // MEM_FC_CLO_LT receives the time it was switched off.
        enableJunkSwitcher.setChecked(
                DeviceInfo.getInstance(getApplicationContext()).getBoolean(
                        "MEM_MESSAGE_ST", true));
        enableJunkSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceInfo deviceManager = DeviceInfo.getInstance(SheepSet.this);
                deviceManager.putBoolean("MEM_MESSAGE_ST", isChecked);
                if (!isChecked) {
                    deviceManager.putLong("MEM_FC_CLO_LT",
                            System.currentTimeMillis());
                }
            }
        });

        // Select temperature unit(F/C)
        View tempUnitSwitchLayout = findViewById(R.id.temp_unit_switch_layout);
        fahrenheitIcon = (ImageView) findViewById(R.id.temp_unit_fahrenheit);
        celsiusIcon = (ImageView) findViewById(R.id.temp_unit_celsius);
        // A stored unit of 0 is shown as Celsius; any other value is shown as Fahrenheit.
        if (FormatUtils.getTemperatureUnit(this) == 0 /* Celsius */) {
            selectCelsius();
        } else {
            selectFahrenheit();
        }
        tempUnitSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each tap reads the stored unit rather than the icons, so 0 becomes 1 and any
                // non-zero value becomes 0, and the icons are then redrawn to match what was
                // stored.
                if (FormatUtils.getTemperatureUnit(SheepSet.this) == 0 /* Celsius */) {
                    FormatUtils.setTemperatureUnit(SheepSet.this, 1 /* Fahrenheit */);
                    selectFahrenheit();
                } else {
                    FormatUtils.setTemperatureUnit(SheepSet.this, 0 /* Celsius */);
                    selectCelsius();
                }
            }
        });

        // set item click listeners
        // about us
        findViewById(R.id.about_us_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(SheepSet.this, SheepAbout.class));
            }
        });
        // language
        findViewById(R.id.language_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(SheepSet.this, SheepLSet.class));
            }
        });

        // theme
        themeNameText = (TextView) findViewById(R.id.theme_name);
        themeColorText = (TextView) findViewById(R.id.theme_color);
        // currentTheme starts as the stored theme color and is what the dialog's checkmarks are
        // drawn from each time it opens.
        currentTheme = ThemeStore.getThemeColor(this);
        updateThemeLabel(currentTheme, false);
        findViewById(R.id.switch_theme_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A new dialog view is inflated on every tap, so the four icon fields are
                // re-pointed at the newest dialog's views before selectTheme touches them.
                View dialogContainer = LayoutInflater.from(SheepSet.this).inflate(
                        R.layout.select_theme_layout, null);
                spaceGrayIcon = (ImageView) dialogContainer.findViewById(R.id.icon_space_gray);
                royalBlueIcon = (ImageView) dialogContainer.findViewById(R.id.icon_royal_blue);
                skyBlueIcon = (ImageView) dialogContainer.findViewById(R.id.icon_sky_blue);
                romanticPinkIcon = (ImageView) dialogContainer.findViewById(R.id.icon_romantic_pink);
                // This call passes false only to draw the checkmarks; it runs before themeDialog
                // is assigned below, which works because only the true path uses the dialog.
                selectTheme(currentTheme, false);
                dialogContainer.findViewById(R.id.space_gray_item).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Item clicks pass true, so selectTheme may apply the color and
                                // dismiss themeDialog, which is already assigned because clicks
                                // can only arrive after show.
                                selectTheme(spaceGrayColor, true);
                            }
                        });
                dialogContainer.findViewById(R.id.royal_blue_item).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                selectTheme(royalBlueColor, true);
                            }
                        });
                dialogContainer.findViewById(R.id.sky_blue_item).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                selectTheme(skyBlueColor, true);
                            }
                        });
                dialogContainer.findViewById(R.id.romantic_pink_item).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                selectTheme(romanticPinkColor, true);
                            }
                        });
                themeDialog = new AlertDialog.Builder(SheepSet.this).setView(
                        dialogContainer).create();
                themeDialog.show();
            }
        });

        // The swipe row is shown only when AdManager reports the swipe config as enabled; load is
        // called first so that check runs on the loaded config.
        SwipeAdConfig swipeAdConfig = new SwipeAdConfig(getApplication());
        swipeAdConfig.load();
        AdManager adManager = AdManager.getInstance(getApplication());
        boolean isShowSwipeItem = adManager.isEnabled(swipeAdConfig, null);
        View swipeItem = findViewById(R.id.swipe_item);
        swipeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SheepSet.this, SheepSwSet.class);
                // Mode 2 makes SheepSwSet show its panels section; only mode 1 hides it.
                intent.putExtra("mode", 2);
                startActivity(intent);
            }
        });
        swipeItem.setVisibility(isShowSwipeItem ? View.VISIBLE : View.GONE);
        // Set when this screen was opened with "isLocaleChanged". It makes closeSettings post a
        // RestartMainEvent before finishing, so Lion restarts in the new language.
        final Intent intent = getIntent();
        if (intent != null) {
            isLocaleChanged = intent.getBooleanExtra("isLocaleChanged", false);
        }
    }

    /**
     * Only redraws the unit icons; the caller is responsible for storing the unit.
     */
    final void selectFahrenheit() {
        celsiusIcon.setImageResource(R.drawable.ic_celsius_unselected);
        fahrenheitIcon.setImageResource(R.drawable.ic_fahrenheit);
    }

    final void selectCelsius() {
        celsiusIcon.setImageResource(R.drawable.ic_celsius);
        fahrenheitIcon.setImageResource(R.drawable.ic_fahrenheit_unselected);
    }

    /**
     * Checks the icon whose color equals themeColor and clears the other three, so a color
     * matching none leaves all four unchecked. With updateTheme true it also applies the color,
     * which requires themeDialog and the four icons to be set already.
     */
    final void selectTheme(int themeColor, boolean updateTheme) {
        spaceGrayIcon.setImageResource(
                themeColor == spaceGrayColor
                        ? R.drawable.btn_check_on_selected
                        : R.drawable.btn_check_off_selected);
        royalBlueIcon.setImageResource(
                themeColor == royalBlueColor
                        ? R.drawable.btn_check_on_selected
                        : R.drawable.btn_check_off_selected);
        skyBlueIcon.setImageResource(
                themeColor == skyBlueColor
                        ? R.drawable.btn_check_on_selected
                        : R.drawable.btn_check_off_selected);
        romanticPinkIcon.setImageResource(
                themeColor == romanticPinkColor
                        ? R.drawable.btn_check_on_selected
                        : R.drawable.btn_check_off_selected);
        if (updateTheme) {
            // Choosing the color that is already stored just closes the dialog without restyling
            // anything.
            if (ThemeStore.getThemeColor(this) == themeColor) {
                themeDialog.dismiss();
                return;
            }
            // Otherwise the color is applied through ToolbarStyler, currentTheme is updated so the
            // next dialog opens with this color checked, and the row label is refreshed before the
            // dialog closes.
            ToolbarStyler.from(
                    this).setThemeColor(themeColor).apply();
            // Update UI directly.
            currentTheme = themeColor;
            updateThemeLabel(themeColor, true);
            themeDialog.dismiss();
        }
    }

    /**
     * Maps a color int to its name and swatch resources, starting from space gray as the default,
     * so a color matching none of the four is shown as space gray. For example, royalBlueColor
     * yields R.string.royal_blue and R.color.royal_blue.
     */
    private void updateThemeLabel(int themeColor, boolean isUserChanged) {
        int nameResId = R.string.space_gray;
        int colorResId = R.color.space_gray;
        if (themeColor == spaceGrayColor) {
            // Do nothing and use default
        } else if (themeColor == royalBlueColor) {
            nameResId = R.string.royal_blue;
            colorResId = R.color.royal_blue;
        } else if (themeColor == skyBlueColor) {
            nameResId = R.string.sky_blue;
            colorResId = R.color.sky_blue;
        } else if (themeColor == romanticPinkColor) {
            nameResId = R.string.romantic_pink;
            colorResId = R.color.romantic_pink;
        }
        themeNameText.setText(nameResId);
        themeColorText.setBackgroundColor(getResources().getColor(colorResId));
        if (isUserChanged) {
            String name = getString(nameResId);
        }
    }

    /**
     * The back key is taken over so it goes through closeSettings and can post the restart event;
     * every other key is passed to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeSettings();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The toolbar's navigation icon arrives as android.R.id.home and is handled exactly
            // like the back key.
            case android.R.id.home:
                closeSettings();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Posts RestartMainEvent on the default EventBus only when isLocaleChanged is set, then
     * finishes in either case.
     */
    private void closeSettings() {
        if (isLocaleChanged) {
            RestartMainEvent event = new RestartMainEvent();
            EventBus.getDefault().post(event);
        }
        finish();
    }

    /**
     * Unit icons, assigned in onCreate before selectCelsius or selectFahrenheit is first called.
     */
    ImageView fahrenheitIcon;
    ImageView celsiusIcon;

    /**
     * Checkmark icons of the most recently inflated theme dialog; they stay null until the theme
     * row is first tapped.
     */
    ImageView spaceGrayIcon;
    ImageView royalBlueIcon;
    ImageView skyBlueIcon;
    ImageView romanticPinkIcon;

    /**
     * The most recently created theme dialog, which selectTheme dismisses once a color is chosen.
     */
    AlertDialog themeDialog;
    boolean isLocaleChanged;

    /**
     * Resolved theme color ints, compared by value against the color stored in ThemeStore.
     */
    int spaceGrayColor;
    int royalBlueColor;
    int skyBlueColor;
    int romanticPinkColor;

    /**
     * The theme color this screen currently shows, kept in step with the stored theme by
     * selectTheme.
     */
    int currentTheme;

    private TextView themeNameText;
    private TextView themeColorText;

}
