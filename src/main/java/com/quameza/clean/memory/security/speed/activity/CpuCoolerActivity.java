/*
 * Runs a CPU cooler flow: it obtains a CPU temperature, spins an icon for 3 s and then hands off
 * to a result page. onCreate logs the entry source and calls startCooling unless CleanHelper
 * reports that it is handling the intent. Within 2 minutes of the last cooling, startCooling goes
 * straight to finishCooling(true); otherwise it reads the temperature when the cached value is 0,
 * and showTemperature displays it in the chosen unit and posts ShowResultRunnable. The resumed
 * flag gates finishCooling, which opens the result page only while it is true, and Back and Up
 * clear it before finishing; onDestroy records a failure whenever no success was recorded.
 */
package com.quameza.clean.memory.security.speed.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.event.CoolerDoneEvent;
import com.quameza.clean.memory.security.speed.util.AnalyticsTracker;
import com.quameza.clean.memory.security.speed.util.AppLockHelper;
import com.quameza.clean.memory.security.speed.util.CleanHelper;
import com.quameza.clean.memory.security.speed.util.EventLogger;
import com.quameza.clean.memory.security.speed.util.TemperatureReader;

import java.util.Random;

public class CpuCoolerActivity extends BaseActivity {

    private Toolbar toolbar;
    TextView temperatureText;
    private ImageView coolerIcon;
    LinearLayout coolerLayout;
    private TextView tipsText;
    private Animation rotateAnimation;
    /**
     * temperature holds Celsius degrees from TemperatureReader.cpuTemperature, where 0 means not
     * read yet; cooldownStep is the drop in degrees chosen by startCoolingAnimation.
     */
    int temperature, cooldownStep;
    String unitSymbol;
    /**
     * A unit value of 1 means Fahrenheit in every check in this class; any other value means
     * Celsius.
     */
    int unitType;
    /**
     * Set by finishCooling; Up and Back read it to decide whether to raise a CoolerDoneEvent
     * before finishing.
     */
    private boolean coolingDone;
    private CleanHelper helper;
    /**
     * Starts true so that finishCooling, when reached from onCreate through the 2-minute shortcut
     * before onResume, still opens the result page.
     */
    private boolean resumed = true;

    private boolean succeeded = false;

    /**
     * Short form of the animation: one second and cooldownAd false.
     */
    final void animateTemperature(int start, int end) {
        animateTemperature(start, end, 1000L, false);
    }

    final void fadeOutLayout() {
        com.c.a.a.d_2 composer = com.c.a.a.c_2.a(com.c.a.a.b_2.FadeOut);
        composer.c = 500L;
        composer.a(new FadeOutListener(this)).a().a(coolerLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cpu_cooler);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.cpu_cooler));

        handleIntent(getIntent());

        coolerLayout = (LinearLayout) findViewById(R.id.cooler_layout);
        coolerIcon = (ImageView) findViewById(R.id.cooler_icon_circle);
        tipsText = (TextView) findViewById(R.id.cooler_tips);
        temperatureText = (TextView) findViewById(R.id.cooler_temperature);

        temperature = TemperatureReader.cpuTemperature;
        AppLockHelper.recordFeature(this, 5);
        helper = new CleanHelper(this);
        // When CleanHelper claims the intent, cooling is not started here; its listener is
        // attached in either case.
        boolean running = helper.handleIntent(getIntent());
        helper.listener = new CoolerProgressListener(this);
        if (!running) {
            startCooling();
        }

    }

    private void handleIntent(Intent intent) {
        if (intent != null && intent.getStringExtra("target") != null
                && intent.getStringExtra("target").equalsIgnoreCase("cooler")) {
            String noti = intent.getStringExtra("from_notification");
            if (noti != null) {
                EventLogger.logEntrance(this, "notify_cooler");
                EventLogger.logEventWithValue(this, "cooler_notice", noti);
                AnalyticsTracker.trackEvent(this, "notification", "click_notice");
            }

            String toggle = intent.getStringExtra("from_toggle");
            if (toggle != null) {
                EventLogger.logEntrance(this, "toggle_cooler");
                AnalyticsTracker.trackEvent(this, "notification", "click_toggle");
            }

            String home = intent.getStringExtra("from_home");
            if (home != null) {
                EventLogger.logEntrance(this, "home_cooler");
            }
        } else {
            EventLogger.logEntrance(this, "cpu_cooler");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    final void startCooling() {
        boolean shouldClean = false;
        // Example: a cooling 90 s ago gives 90000 ms, not over 120000, so the result page opens at
        // once with cooldownAd true.
        if ((System.currentTimeMillis() - AppLockHelper.getLastCpuCoolerTime(this)) > 2 * 60 * 1000) {
            shouldClean = true;
        }
        if (!shouldClean) {
            finishCooling(true);
        } else {
            if (temperature == 0) {
                TemperatureReader.read(this,
                        new TemperatureCallback(this));
            } else {
                showTemperature();
            }
        }
    }

    final void showTemperature() {
        // The unit setting is read three times here, and each read drives both the symbol and the
        // converted value.
        unitSymbol = AppLockHelper.getTemperatureUnit(this) == 1 ? "\u2109" : "\u2103";
        unitType = AppLockHelper.getTemperatureUnit(this);

        TextView textView = temperatureText;
        StringBuilder sb = new StringBuilder();
        // The shown value comes from the static TemperatureReader.cpuTemperature, not from the
        // temperature field; in Fahrenheit, toFahrenheit's result is truncated to an int.
        int defaultValue = TemperatureReader.cpuTemperature;
        int display;
        if (AppLockHelper.getTemperatureUnit(this) == 1) {
            display = (int) AppLockHelper.toFahrenheit(defaultValue);
        } else {
            display = defaultValue;
        }
        textView.setText(sb.append(display).append(unitSymbol).toString());

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.cooler_rotate_anim);
        coolerIcon.startAnimation(rotateAnimation);

        // The 3000 ms delay matches the spin so the result step follows the animation.
        new Handler().postDelayed(new ShowResultRunnable(this), 3000);
    }

    private void animateTemperature(int start, int end, long animationTime, boolean cooldownAd) {
        com.e.a.ak animation = new com.e.a.ak();
        animation.a(new Object[] { start, end });
        animation.c(animationTime);
        animation.a(new AnimationCallback(this));
        animation.a(new CoolerDoneCallback(this, cooldownAd));
        animation.a();
    }

    /**
     * finish() runs in every case, but the success event and the result page happen only while
     * resumed; only a call with cooldownAd false stores the current time under
     * last_cpu_cooler_time in the CleanAndroid preferences.
     */
    final void finishCooling(boolean cooldownAd) {
        coolingDone = true;
        if (resumed) {
            succeeded = true;
            AnalyticsTracker.trackEvent(this, "cpucooler", "cooler_success");

            if (!cooldownAd) {
                long curTime = System.currentTimeMillis();
                getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE)
                        .edit().putLong("last_cpu_cooler_time", curTime).commit();
            }

            AppLockHelper.showResultPage(this, 0L, "PAGE_COOLER", cooldownAd);
        }
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.clean, menu);

        helper.onCreateMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            // Clearing resumed first makes any later finishCooling skip the result page and leave
            // succeeded false, so onDestroy logs a failure.
            resumed = false;
            if (coolingDone) {
                de.a.a.c_2.a().c(new CoolerDoneEvent());
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When CleanHelper handles Back itself the screen stays; either way the key is
            // reported as consumed.
            if (!helper.handleBack()) {
                resumed = false;
                if (coolingDone) {
                    de.a.a.c_2.a().c(new CoolerDoneEvent());
                }
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        // succeeded is set only when the result page opened, so leaving early, or finishing while
        // not resumed, is counted as a failure.
        if (!succeeded) {
            AnalyticsTracker.trackEvent(this, "cpucooler", "cooler_fail");
        }
        helper.destroy();
    }

    final void startCoolingAnimation() {
        Random random = new Random();
        // hotter devices drop more degrees
        if (temperature > 55) {
            cooldownStep = random.nextInt(2) + 4;
        } else if (temperature > 50 && temperature <= 55) {
            cooldownStep = random.nextInt(2) + 3;
        } else if (temperature > 45 && temperature <= 50) {
            cooldownStep = random.nextInt(1) + 2;
        } else {
            cooldownStep = random.nextInt(1) + 1;
        }
        // Drops above 3 are capped: 58 °C with a step of 5 animates 58 to 55 over 3000 ms with
        // cooldownAd true, while a step of 2 animates over 2000 ms with false.
        if (cooldownStep > 3) {
            animateTemperature(temperature, temperature - 3, 3000L, true);
        } else {
            animateTemperature(temperature, temperature - cooldownStep, cooldownStep * 1000, false);
        }
    }

    /**
     * Converts Celsius for display using the unit cached by showTemperature; the Fahrenheit result
     * is truncated, not rounded.
     */
    final int toDisplayTemperature(int celsius) {
        return unitType == 1 ? (int) AppLockHelper.toFahrenheit(celsius) : celsius;
    }
}
