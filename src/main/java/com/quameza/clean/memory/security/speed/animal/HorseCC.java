/*
 * Runs one CPU cooling pass. It shows the temperature and spins an icon, and after three seconds
 * it animates the number down by a small random amount, fades the layout out and calls
 * finishCooling. checkCooling starts the pass, either from onCreate or, when exitHelper shows an
 * ad for the launch intent, from CoolerDelayCallback. A pass that comes less than two minutes
 * after the last one goes straight to finishCooling. The active, succeeded and finished flags
 * decide what is logged or posted when the user leaves.
 */
package com.quameza.clean.memory.security.speed.animal;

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
import com.quameza.clean.memory.security.speed.device.AdLoadTask;
import com.quameza.clean.memory.security.speed.device.BoostHelper;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.TemperatureReader;
import com.quameza.clean.memory.security.speed.event.CpuCooledEvent;
import com.fw.basemodules.event.AnalyticsEvent;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.util.Random;

public class HorseCC extends BaseActivity {
	/**
	 * False once the user leaves through home or back, or once the screen is destroyed; onResume
	 * sets it back to true. finishCooling logs success, stores the time and shows the result page
	 * only while this is true.
	 */
	private boolean active = true;
	/**
	 * Set by finishCooling when it runs while active; onDestroy logs cooler_fail if it is still
	 * false.
	 */
	private boolean succeeded = false;
	private BoostHelper exitHelper;

	private Toolbar toolbar;
	private ImageView iconView;
	private TextView tipsView;
	private TextView temperatureView;
	private LinearLayout coolerLayout;
	private Animation rotateAnimation;
	private String unitSymbol;
	/**
	 * Celsius reading copied from TemperatureReader.currentTemp. A value of 0 means there is no
	 * reading yet, so checkCooling fetches one first.
	 */
	private int currentTemp;
	private int unitType;
	/**
	 * Set once finishCooling has run; leaving after that sends a CpuCooledEvent.
	 */
	private boolean finished;
	/**
	 * Number of degrees to drop, chosen in the delayed step of showTemperature and read again when
	 * the first animation stage ends.
	 */
	private int dropTemp;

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
		iconView = (ImageView) findViewById(R.id.cooler_icon_circle);
		tipsView = (TextView) findViewById(R.id.cooler_tips);
		temperatureView = (TextView) findViewById(R.id.cooler_temperature);
		currentTemp = TemperatureReader.currentTemp;

		if (!FormatUtils.isPremium(this) && !FormatUtils.isAdFree(this)) {
			new AdLoadTask(this, 29, null, true).execute();
		}

		exitHelper = new BoostHelper(this);
		boolean isAdShown = exitHelper.interceptIntent(getIntent());
		exitHelper.rescanCallback = new CoolerDelayCallback(this);
		// interceptIntent returns true when it shows an ad; in that case the check waits for
		// rescanCallback instead of running here.
		if (!isAdShown) {
			checkCooling();
		}
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			String target = intent.getStringExtra("target");
			if (target != null && target.equalsIgnoreCase("cooler")) {
				// 从通知栏进入
				boolean fromNotification = intent.getStringExtra("from_notification") != null;
				if (fromNotification) {
					EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_search"));
					EventTracker.logEvent(this, "notification", "click_notice");
				}

				// 从Toggle进入
				boolean fromToggle = intent.getStringExtra("from_toggle") != null;
				if (fromToggle) {
					EventTracker.logEvent(this, "notification", "click_toggle");
				}

				intent.getStringExtra("src");
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);
	}

	final void checkCooling() {
		// 120000 ms is two minutes, measured from getLastCpuCoolerTime. Example: a pass 90 s ago
		// gives 90000, which is not above the limit, so finishCooling(true) runs with no
		// animation.
		boolean showCooler = System.currentTimeMillis() - FormatUtils.getLastCpuCoolerTime(this) > 120000;
		if (showCooler) {
			// When there is no reading yet, the temperature is fetched asynchronously and the
			// listener copies the new static value before showing it.
			if (currentTemp == 0) {
				TemperatureReader.fetchTemperature(this, new TemperatureReader.TemperatureListener() {
					@Override
					public void onTemperature(TemperatureReader.TemperatureResult temperatureResult) {
						currentTemp = TemperatureReader.currentTemp;
						showTemperature();
					}
				});
			} else {
				showTemperature();
			}
		} else {
			// 两分钟内已降温过，直接结束
			finishCooling(true);
		}
	}

	private void showTemperature() {
		// A unit setting of 1 selects Fahrenheit for display; stored and animated values stay in
		// Celsius and are converted only for the text.
		unitSymbol = FormatUtils.getTemperatureUnit(this) == 1 ? "℉" : "℃";
		unitType = FormatUtils.getTemperatureUnit(this);
		temperatureView.setText((FormatUtils.getTemperatureUnit(this) == 1
				? (int) FormatUtils.celsiusToFahrenheit(TemperatureReader.currentTemp)
				: TemperatureReader.currentTemp) + unitSymbol);
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.cooler_rotate_anim);
		iconView.startAnimation(rotateAnimation);
		
		// After 3000 ms of spinning, the drop is chosen by temperature band. Above 55 gives 4 or 5
		// degrees, 51 to 55 gives 3 or 4, 46 to 50 gives 2, and anything lower gives 1, because
		// nextInt(1) is always 0.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Random random = new Random();
				if (currentTemp > 55) {
					dropTemp = random.nextInt(2) + 4;
				} else if (currentTemp > 50 && currentTemp <= 55) {
					dropTemp = random.nextInt(2) + 3;
				} else if (currentTemp > 45 && currentTemp <= 50) {
					dropTemp = random.nextInt(1) + 2;
				} else {
					dropTemp = random.nextInt(1) + 1;
				}
				// Drops above 3 run in two stages. Example: 58 with a drop of 5 animates 58 to 55
				// over 3000 ms, then 55 to 53 over 1000 ms. 52 with a drop of 3 animates 52 to 49
				// over 3000 ms in a single stage.
				if (dropTemp > 3) {
					animateTemperature(currentTemp, currentTemp - 3, 3000, true);
				} else {
					animateTemperature(currentTemp, currentTemp - dropTemp,
							dropTemp * 1000, false);
				}
			}
		}, 3000);
	}

	/**
	 * Animates the shown value from start to end over duration ms. If fading is true, the end
	 * starts a one-second stage from currentTemp - 3 to currentTemp - dropTemp; otherwise the end
	 * fades coolerLayout out, after which finishCooling runs.
	 */
	private void animateTemperature(int start, int end, long duration, final boolean fading) {
		ValueAnimator animator = new ValueAnimator();
		animator.setObjectValues(new Object[] { start, end });
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				// Uses the unit and symbol cached by showTemperature, so showTemperature must run
				// before any animation starts.
				temperatureView.setText((unitType == 1 ? (int) FormatUtils
						.celsiusToFahrenheit(value) : value)
						+ unitSymbol);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationEnd(Animator arg0) {
				if (fading) {
					animateTemperature(currentTemp - 3, currentTemp - dropTemp, 1000, false);
				} else {
					// The fade lasts 500 ms and starts after a 500 ms delay;
					// CoolerAnimatorListener then calls finishCooling(false), so the time of this
					// pass is stored.
					YoYo.AnimationComposer fadeOut = YoYo.with(Techniques.FadeOut);
					fadeOut.duration(500L);
					YoYo.AnimationComposer composer = fadeOut
							.withListener(new CoolerAnimatorListener(HorseCC.this));
					composer.delay(500L);
					composer.playOn(coolerLayout);
				}
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
		});

		animator.start();
	}

	/**
	 * recentChanged is true only when checkCooling skipped the animation; the stored time is then
	 * left as it was, so the two-minute window still counts from the last full pass. finished is
	 * set and finish() runs even when the screen is no longer active.
	 */
	void finishCooling(boolean recentChanged) {
		finished = true;
		if (active) {
			succeeded = true;
			EventTracker.logEvent(this, "cpucooler", "cooler_success");
			if (!recentChanged) {
				long now = System.currentTimeMillis();
				// Mode 0 is private, and commit writes the time before the result page is opened.
				getSharedPreferences("CleanAndroid", 0).edit()
						.putLong("last_cpu_cooler_time", now)
						.commit();
			}
			FormatUtils.showResultPage(this, 0L, "PAGE_COOLER", recentChanged);
		}
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.clean, menu);
		exitHelper.setupMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// Clearing active before finish stops a later finishCooling from opening the result
			// page. A CpuCooledEvent is posted only if finishCooling has already run.
			active = false;
			if (finished) {
				EventBus.getDefault().post(new CpuCooledEvent());
			}
			finish();

			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When handleBackPressed returns true, exitHelper has taken the press. The key is consumed in
			// both cases.
			if (!exitHelper.handleBackPressed()) {
				active = false;
				if (finished) {
					EventBus.getDefault().post(new CpuCooledEvent());
				}
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		active = true;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		active = false;

		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
		// Any exit before a successful finishCooling, including leaving during the animation, is
		// logged as a failure.
		if (!succeeded) {
			EventTracker.logEvent(this, "cpucooler", "cooler_fail");
		}

		exitHelper.release();
	}
}
