/*
 * Drives a LockPatternView through one of two flows, chosen once from the intent action. Compare
 * checks each drawn pattern's SHA-1 against the expected hash. Create takes a first pattern, then
 * a second one that must match it. patternListener routes each finished pattern, showPrompt sets
 * the step text from comparing and firstPattern, and showWrong marks an error and posts
 * resetPatternTask to clear it. Results go back through setResult, and successes are also
 * announced through EventBus posts.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.bean.CharBuffer;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.model2.AppsDbEvent;
import com.quameza.clean.memory.security.speed.model2.PackageNameRecord;

import de.greenrobot.event.EventBus;

import haibison.android.lockpattern.utils.AlpSettings;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.List;

/**
 * The pattern screen. ACTION_SETUP and ACTION_CHANGE_PATTERN ask for a new pattern twice (draw,
 * then confirm) and store its hash; ACTION_COMPARE_PATTERN checks a drawn pattern against
 * EXTRA_PATTERN (or the stored one) and, when it matches, posts a PackageNameRecord for
 * EXTRA_PACKAGE_NAME and finishes.
 */
public class CarrotPt extends BaseActivity {

    /**
     * The action and extra names are built from the class name, so callers must use these
     * constants and not literal strings.
     */
    private static final String CLASS_NAME = CarrotPt.class.getName();

    public static final String ACTION_SETUP = CLASS_NAME + ".CREATE_PATTERN";
    public static final String ACTION_CHANGE_PATTERN = CLASS_NAME + ".CHANGE_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = CLASS_NAME + ".COMPARE_PATTERN";
    /** char[]: the pattern hash to compare with; a result extra after set-up. */
    public static final String EXTRA_PATTERN = CLASS_NAME + ".PATTERN";
    /** String: the package the compare unlocks, handed on in the PackageNameRecord. */
    public static final String EXTRA_PACKAGE_NAME = CLASS_NAME + ".LOCK_PKG_NAME";

    /** Result code after too many wrong tries. */
    public static final int RESULT_FAILED = RESULT_FIRST_USER + 2;

    /**
     * Fixed in onCreate. Any action other than ACTION_COMPARE_PATTERN, a null action included,
     * runs the create flow.
     */
    private boolean comparing;
    /**
     * minWiredDots and maxRetries are read once from AlpSettings at start, so a change made while
     * this screen is open has no effect on it.
     */
    private int minWiredDots;
    private int maxRetries;
    /**
     * Counts the wrong compare tries on this screen. It is not saved, so it starts again at 0 when
     * the activity is recreated.
     */
    private int retryCount;
    /**
     * The first pattern drawn while creating. Null means the user is on step one, and a mismatch
     * at the confirm step sets it back to null.
     */
    private List<LockPatternView.Cell> firstPattern;

    private TextView infoText;
    private TextView errorText;
    private ImageView stepNumber;
    private LockPatternView patternView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);

        Intent intent = getIntent();
        comparing = ACTION_COMPARE_PATTERN.equals(intent.getAction());
        minWiredDots = AlpSettings.Display.getMinWiredDots(this);
        maxRetries = AlpSettings.Display.getMaxRetries(this);

        infoText = (TextView) findViewById(R.id.alp_42447968_textview_info);
        errorText = (TextView) findViewById(R.id.error_text);
        stepNumber = (ImageView) findViewById(R.id.step_number);
        patternView = (LockPatternView) findViewById(R.id.alp_42447968_view_lock_pattern);
        // Stealth mode, with no drawn path, applies only when comparing and the hide-track option
        // is on. Creating always shows the path.
        patternView.setInStealthMode(comparing && FormatUtils.isHideLockTrack(this));
        patternView.setOnPatternListener(patternListener);

        findViewById(R.id.create_step_layout).setVisibility(comparing ? View.GONE : View.VISIBLE);
        findViewById(R.id.pattern_app_launcher_layout).setVisibility(comparing ? View.VISIBLE : View.GONE);
        // SHOW_ACTIONBAR defaults to false, so the toolbar shows only when a caller asks for it,
        // as AppsLockerClickListener in HorseBtF does.
        findViewById(R.id.toolbar_layout).setVisibility(
                intent.getBooleanExtra("SHOW_ACTIONBAR", false) ? View.VISIBLE : View.GONE);
        CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
        ((ImageView) findViewById(R.id.pattern_app_icon)).setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        ((TextView) findViewById(R.id.pattern_app_name)).setText(label);
        ((ImageView) findViewById(R.id.toolbar_app_icon)).setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        ((TextView) findViewById(R.id.toolbar_app_name)).setText(label);
        findViewById(R.id.bottom_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back gives RESULT_CANCELED, which a caller can tell apart from RESULT_FAILED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Sets the step-one text, or the compare text, before the first touch.
        showPrompt();
    }

    /** The prompt of the current step. */
    private void showPrompt() {
        if (comparing) {
            infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        } else if (firstPattern == null) {
            stepNumber.setImageResource(R.drawable.ic_pattern_step_1);
            infoText.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
        } else {
            stepNumber.setImageResource(R.drawable.ic_pattern_step_2);
            infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
        }
    }

    /**
     * Posting this clears a wrong pattern after a delay. onPatternStart and onPatternCleared
     * remove it, so a pending reset does not wipe a pattern the user has just started.
     */
    private final Runnable resetPatternTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
            errorText.setVisibility(View.GONE);
            showPrompt();
        }
    };

    /** Shows the pattern as wrong with the given message and clears it a second later. */
    private void showWrong(CharSequence message) {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        infoText.setText(message);
        // Runs on the view's handler one second later, unless the next drawing removes it first.
        patternView.postDelayed(resetPatternTask, 1000L);
    }

    private final LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Cancels a reset queued by the last wrong try, so it cannot clear the pattern that is
            // now being drawn.
            patternView.removeCallbacks(resetPatternTask);
            errorText.setVisibility(View.GONE);
            showPrompt();
        }

        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(resetPatternTask);
            showPrompt();
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (comparing) {
                comparePattern(pattern);
            } else if (firstPattern == null) {
                // Length is checked only on the first draw. The confirm step must match it
                // exactly, so it cannot be shorter. For example, with minWiredDots 4, a three-cell
                // pattern is rejected and step one repeats.
                if (pattern.size() < minWiredDots) {
                    showWrong(getString(R.string.alp_42447968_msg_connect_x_dots, minWiredDots));
                    return;
                }
                // Stored as drawn; its hash is computed only at the confirm step.
                firstPattern = pattern;
                patternView.clearPattern();
                showPrompt();
            } else {
                confirmPattern(pattern);
            }
        }
    };

    private void confirmPattern(List<LockPatternView.Cell> pattern) {
        // Both patterns are compared by their SHA-1 text, so equal hashes stand for the same cells
        // in the same order.
        String hash = LockPatternUtils.patternToSha1(pattern);
        if (!hash.equals(LockPatternUtils.patternToSha1(firstPattern))) {
            // Back to the first step: the user draws the new pattern again.
            firstPattern = null;
            showWrong(getString(R.string.lock_pattern_mismatch));
            return;
        }
        // The hash is stored only when auto-save is on. The result intent below carries it either
        // way, so a caller can store it itself.
        if (AlpSettings.Security.isAutoSavePattern(this)) {
            AlpSettings.Security.setPattern(this, hash.toCharArray());
        }
        Toast.makeText(this, R.string.lock_pattern_saved, Toast.LENGTH_SHORT).show();
        if (ACTION_SETUP.equals(getIntent().getAction())) {
            // Only first-time setup posts AppsDbEvent; a pattern change does not post it.
            EventBus.getDefault().post(new AppsDbEvent());
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, hash.toCharArray()));
        finish();
    }

    private void comparePattern(List<LockPatternView.Cell> pattern) {
        // A pattern passed in the intent takes precedence over the stored one.
        char[] expected = getIntent().getCharArrayExtra(EXTRA_PATTERN);
        if (expected == null) {
            expected = AlpSettings.Security.getPattern(this);
        }
        // When there is no expected hash at all, every try counts as wrong, so with nothing stored
        // the screen can only fail or be cancelled.
        if (expected != null && Arrays.equals(expected, LockPatternUtils.patternToSha1(pattern).toCharArray())) {
            CharBuffer tries = new CharBuffer();
            // length carries the number of tries including this one. For example, two wrong tries
            // and then a match give 3.
            tries.length = retryCount + 1;
            EventBus.getDefault().post(new PackageNameRecord(tries, getIntent().getStringExtra(EXTRA_PACKAGE_NAME)));
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Counted before the limit check. With maxRetries 3, the third wrong try finishes with
        // RESULT_FAILED and no reset is posted.
        retryCount++;
        errorText.setText(R.string.app_lock_error);
        errorText.setVisibility(View.VISIBLE);
        if (retryCount >= maxRetries) {
            setResult(RESULT_FAILED);
            finish();
            return;
        }
        showWrong(getString(R.string.alp_42447968_msg_try_again));
    }
}
