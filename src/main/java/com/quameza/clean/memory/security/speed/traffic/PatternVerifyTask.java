/*
 * Checks one drawn pattern against the saved one and applies the result to its AppLockOverlay. The
 * check reloads the saved pattern from settings. It then either decrypts it with the overlay's
 * patternChecker and compares cell lists, or compares it with the SHA-1 text of the drawn cells. A
 * match resets attempts, dismisses the overlay, messages its handler and posts a record of the
 * attempt count. A mismatch counts the failure, shakes the grid and animates the error text
 * through ErrorAnimationListener.
 */
package com.quameza.clean.memory.security.speed.traffic;

import android.os.Message;
import android.view.View;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.bean.CharBuffer;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.model2.PackageNameRecord;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import de.greenrobot.event.EventBus;

import haibison.android.lockpattern.utils.AlpSettings;
import haibison.android.lockpattern.utils.LoadingView;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.List;

final class PatternVerifyTask extends LoadingView<Void, Void, Object> {
    final AppLockOverlay overlay;
    final List patternList;

    PatternVerifyTask(AppLockOverlay overlay, View bindingView, List pattern) {
        super(bindingView);
        this.overlay = overlay;
        this.patternList = pattern;
    }

    @Override
    protected Object doInBackground(Void... params) {
        // Reloaded on every check, so a pattern changed in settings applies to the next attempt; a
        // null pattern makes the check fail.
        overlay.storedPattern = AlpSettings.Security.getPattern(overlay.context);


        Boolean solutionCorrect = false;

        if (overlay.storedPattern != null) {
            if (overlay.patternChecker != null) {
                solutionCorrect = patternList.equals(
                        overlay.patternChecker.decrypt(overlay.context, overlay.storedPattern)
                );
            } else
                solutionCorrect = Arrays.equals(
                        overlay.storedPattern,
                        LockPatternUtils.patternToSha1(patternList).toCharArray()
                );
        }

        return solutionCorrect;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        if ((Boolean) result) {

            CharBuffer buffer = new CharBuffer();
            // Counts attempts including this success: two failures and then a match give 3, and
            // the counter then restarts at 0.
            buffer.length = overlay.attempts + 1;
            overlay.attempts = 0;

            overlay.dismiss();

            Message message = Message.obtain();
            message.obj = overlay.packageName;
            message.what = 2;
            overlay.handler.sendMessage(message);

            EventBus.getDefault().post(new PackageNameRecord(buffer, overlay.packageName));
            return;

        } else {
            overlay.attempts++;
            overlay.intent.putExtra(AppLockOverlay.EXTRA_RETRY_COUNT, overlay.attempts);

            FormatUtils.shake(overlay.patternView);

            overlay.errorText.setText(overlay.context.getString(R.string.app_lock_error));
            YoYo.AnimationComposer animator = YoYo.with(Techniques.SlideInDown);
            animator.duration(500L);
            animator.withListener(new ErrorAnimationListener(overlay)).playOn(overlay.errorText);
            // With maxRetries 3, failures 1 and 2 mark the grid Wrong and clear it after a second;
            // from the third failure on, the drawn cells stay as they are.
            if (overlay.attempts < overlay.maxRetries) {
                overlay.patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                overlay.infoText.setText(R.string.alp_42447968_msg_try_again);
                overlay.patternView.postDelayed(overlay.resetPatternTask, 1000L);
            }
        }
    }
}
